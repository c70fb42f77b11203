package com.seldeto.api;

import com.seldeto.manage.NetManage;
import com.server.PushService;
import com.tech.io.ReverseDataInput;
import com.tech.io.ReverseDataOutput;
import com.tech.struct.StructComUserBasicInfoEX1;
import com.tech.struct.StructHeader;
import com.tech.struct.StructNetInfo;
import com.tech.util.StreamUtil;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInput;
import java.io.DataInputStream;
import java.io.DataOutput;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

/**
 * STAND-IN for the CMS server and the alarm panels behind it, played in process for the NetCore and
 * PushCore stand-ins. Its starting state (accounts, devices, arm states, alarm logs, the devices reached by
 * direct logins) comes from stubs/netcore-data.xml, or the file named by -Dnetcore.data. Answers are
 * computed from that state and from what the app sent, and written in the frame layout that
 * NetManage.NMCallBack and PushService.APCallBack read: a StructHeader (command, payload length), then the
 * payload, little-endian. It serves only this machine's addresses; any other gets the network failure.
 */
public class CmsStandIn
{
	/** Login refusals that the login screen knows. */
	public static final int ERR_USER = 117;
	public static final int ERR_PASSWORD = 112;
	public static final int ERR_NET = -10;

	static final String TIME_FORMAT = "yyyy-MM-dd HH:mm:ss";

	static class Account
	{
		String m_strId;
		String m_strPsw;
		int m_s32AccountType;
		int m_s32Attribute;
		int m_s32Permiss;
		StructComUserBasicInfoEX1 m_info = new StructComUserBasicInfoEX1();
		List<String> m_listDevId = new ArrayList<String>();
	}

	static class Device
	{
		String m_strId;
		String m_strName;
		String m_strPsw;
		String m_strArea;
		/** The number of its area: the areas are numbered from 1 as they first come in the data file; 0 for none. */
		int m_s32AreaId;
		/** The end of its service (yyyy-MM-dd HH:mm:ss), or empty. */
		String m_strEndTime;
		int m_s32Type;
		int m_s32Online;
		/** 0 disarmed, 1 stay-armed, 2 armed. */
		int m_s32Status;
		List<LogEntry> m_listLog = new ArrayList<LogEntry>();
	}

	static class LogEntry
	{
		String m_strAlarmId;
		String m_strTime;
		String m_strCode;
		int m_s32Zone;
		int m_s32Ch;
		boolean m_bRead;

		/** The text the server gives an entry: the event's name, its code, zone and channel. */
		String text()
		{
			String strName = EVENT_NAME.containsKey(m_strCode) ? EVENT_NAME.get(m_strCode) : "Event";
			return strName + " (" + m_strCode + "), zone " + m_s32Zone + ", channel " + m_s32Ch;
		}
	}

	/** Names of the events the stand-in writes itself; the data file's own entries may be any code. */
	static final Map<String, String> EVENT_NAME = new LinkedHashMap<String, String>();
	static
	{
		EVENT_NAME.put("1130", "Burglary");
		EVENT_NAME.put("1401", "Disarmed");
		EVENT_NAME.put("1406", "Alarm cleared");
		EVENT_NAME.put("3401", "Armed");
		EVENT_NAME.put("3441", "Stay armed");
	}

	private static CmsStandIn s_instance;

	private final Map<String, Account> m_mapAccount = new LinkedHashMap<String, Account>();
	final Map<String, Device> m_mapDevice = new LinkedHashMap<String, Device>();
	/** The P2P links (P2pCore): the callback of each linked device, by its id. */
	final Map<String, P2pCore.P2pCallBack> m_mapLink = new LinkedHashMap<String, P2pCore.P2pCallBack>();
	/** The names of the areas, by number less one. */
	private final List<String> m_listArea = new ArrayList<String>();
	private final Map<Long, Session> m_mapSession = new LinkedHashMap<Long, Session>();
	private final Map<Long, PushSession> m_mapPush = new LinkedHashMap<Long, PushSession>();
	/** The direct logins: by user, its password and the device it reaches. */
	private final Map<String, String[]> m_mapLocal = new LinkedHashMap<String, String[]>();
	/** The parts of a device's XML protocol, by the second label of their requests. */
	private final Map<String, XmlPart> m_mapXmlPart = new LinkedHashMap<String, XmlPart>();
	private long m_s64NextHandle = 1;
	private int m_s32NextAlarmId = 1;

	public static synchronized CmsStandIn get()
	{
		if(s_instance == null)
		{
			s_instance = new CmsStandIn();
		}
		return s_instance;
	}

	/** Drops every handle and reads the data file again: the state a fresh server would have. */
	public static synchronized void reset()
	{
		if(s_instance != null)
		{
			for(Session session : s_instance.m_mapSession.values())
			{
				session.m_worker.shutdownNow();
			}
		}
		s_instance = null;
	}

	private CmsStandIn()
	{
		try
		{
			String strPath = System.getProperty("netcore.data", "stubs/netcore-data.xml");
			Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder()
					.parse(new File(strPath)).getDocumentElement();
			NodeList listDev = root.getElementsByTagName("Device");
			for(int i = 0; i < listDev.getLength(); i++)
			{
				Element e = (Element) listDev.item(i);
				Device dev = new Device();
				dev.m_strId = e.getAttribute("id");
				dev.m_strName = e.getAttribute("name");
				dev.m_strPsw = e.getAttribute("password");
				dev.m_strArea = e.getAttribute("area");
				if(dev.m_strArea.length() > 0 && !m_listArea.contains(dev.m_strArea))
				{
					m_listArea.add(dev.m_strArea);
				}
				dev.m_s32AreaId = m_listArea.indexOf(dev.m_strArea) + 1;
				dev.m_strEndTime = e.getAttribute("endTime");
				dev.m_s32Type = (int) Long.decode(e.getAttribute("type")).longValue();
				dev.m_s32Online = Integer.parseInt(e.getAttribute("online"));
				dev.m_s32Status = Integer.parseInt(e.getAttribute("status"));
				NodeList listLog = e.getElementsByTagName("Log");
				for(int j = 0; j < listLog.getLength(); j++)
				{
					Element l = (Element) listLog.item(j);
					addLog(dev, l.getAttribute("time"), l.getAttribute("code"),
							Integer.parseInt(l.getAttribute("zone")), Integer.parseInt(l.getAttribute("ch")))
							.m_bRead = "1".equals(l.getAttribute("read"));
				}
				m_mapDevice.put(dev.m_strId, dev);
			}
			NodeList listAccount = root.getElementsByTagName("Account");
			for(int i = 0; i < listAccount.getLength(); i++)
			{
				Element e = (Element) listAccount.item(i);
				Account account = new Account();
				account.m_strId = e.getAttribute("id");
				account.m_strPsw = e.getAttribute("password");
				account.m_s32AccountType = Integer.parseInt(e.getAttribute("accountType"));
				account.m_s32Attribute = Integer.parseInt(e.getAttribute("attribute"));
				account.m_s32Permiss = Integer.parseInt(e.getAttribute("permiss"));
				account.m_info.setUserID(account.m_strId);
				account.m_info.setPsw(account.m_strPsw);
				account.m_info.setUserName(e.getAttribute("name"));
				account.m_info.setLinkPhone1(e.getAttribute("phone"));
				account.m_info.setEmail(e.getAttribute("email"));
				account.m_info.setAddress1(e.getAttribute("address"));
				NodeList listId = e.getElementsByTagName("Dev");
				for(int j = 0; j < listId.getLength(); j++)
				{
					account.m_listDevId.add(((Element) listId.item(j)).getAttribute("id"));
				}
				m_mapAccount.put(account.m_strId, account);
			}
			NodeList listLocal = root.getElementsByTagName("Local");
			for(int i = 0; i < listLocal.getLength(); i++)
			{
				Element e = (Element) listLocal.item(i);
				m_mapLocal.put(e.getAttribute("user"), new String[] {e.getAttribute("password"), e.getAttribute("device")});
			}
		}
		catch(Exception e)
		{
			throw new IllegalStateException("netcore stand-in: cannot read its data file", e);
		}
		m_mapXmlPart.put("Host", new PanelXml());
		m_mapXmlPart.put("Home", new SmartHomeXml());
		m_mapXmlPart.put("Plug", new PlugXml());
		m_mapXmlPart.put("Gas", m_mapXmlPart.get("Plug"));
	}

	/**
	 * One part of a device's XML protocol: answers, in place, the requests under one second label. Called
	 * with the stand-in locked; returns false for a request it cannot answer (the app then gets a timeout).
	 */
	interface XmlPart
	{
		boolean answer(Session session, Device dev, Document doc) throws Exception;
	}

	synchronized long open(int s32Type)
	{
		Session session = new Session(m_s64NextHandle++, s32Type);
		m_mapSession.put(session.m_hHandle, session);
		return session.m_hHandle;
	}

	synchronized Session session(long hHandle)
	{
		return m_mapSession.get(hHandle);
	}

	synchronized void close(long hHandle)
	{
		Session session = m_mapSession.remove(hHandle);
		if(session != null)
		{
			session.m_worker.shutdown();
		}
	}

	synchronized long openPush()
	{
		PushSession push = new PushSession(m_s64NextHandle++);
		m_mapPush.put(push.m_hHandle, push);
		return push.m_hHandle;
	}

	synchronized PushSession push(long hHandle)
	{
		return m_mapPush.get(hHandle);
	}

	synchronized void closePush(long hHandle)
	{
		PushSession push = m_mapPush.remove(hHandle);
		if(push != null)
		{
			push.m_worker.shutdown();
		}
	}

	/** The server is reached only at this machine's own addresses. */
	static boolean isThisMachine(String strDomain)
	{
		try
		{
			InetAddress address = InetAddress.getByName(strDomain);
			return address.isLoopbackAddress() || address.isAnyLocalAddress()
					|| NetworkInterface.getByInetAddress(address) != null;
		}
		catch(Exception e)
		{
			return false;
		}
	}

	private LogEntry addLog(Device dev, String strTime, String strCode, int s32Zone, int s32Ch)
	{
		LogEntry entry = new LogEntry();
		entry.m_strAlarmId = String.valueOf(m_s32NextAlarmId++);
		entry.m_strTime = strTime;
		entry.m_strCode = strCode;
		entry.m_s32Zone = s32Zone;
		entry.m_s32Ch = s32Ch;
		dev.m_listLog.add(entry);
		return entry;
	}

	/** Entries of one device whose time lies in [start, end]: the times compare as text. */
	private synchronized List<LogEntry> findLog(String strDevId, String strStart, String strEnd, boolean bUnReadOnly)
	{
		List<LogEntry> list = new ArrayList<LogEntry>();
		Device dev = m_mapDevice.get(strDevId);
		if(dev != null)
		{
			for(LogEntry entry : dev.m_listLog)
			{
				if(entry.m_strTime.compareTo(strStart) >= 0 && entry.m_strTime.compareTo(strEnd) <= 0
						&& !(bUnReadOnly && entry.m_bRead))
				{
					list.add(entry);
				}
			}
		}
		return list;
	}

	/**
	 * Arms, stay-arms or disarms a device as a panel does (the app's set codes: 0 arm, 1 stay, 2 disarm,
	 * 3 clear the alarm), writes the event in its log and reports it to every running handle that watches it.
	 * A clear changes no arm state: the panel reports its host status (0x000B) alone, with no alarm code.
	 */
	private void changeStatus(Device dev, int s32Set)
	{
		String strCode;
		synchronized(this)
		{
			if(s32Set == 0)
			{
				dev.m_s32Status = 2;
				strCode = "3401";
			}
			else if(s32Set == 1)
			{
				dev.m_s32Status = 1;
				strCode = "3441";
			}
			else if(s32Set == 2)
			{
				dev.m_s32Status = 0;
				strCode = "1401";
			}
			else
			{
				strCode = "1406";
			}
			addLog(dev, new SimpleDateFormat(TIME_FORMAT).format(new Date()), strCode, 0, 0);
		}
		for(Session session : sessionsOf(dev))
		{
			session.sendHostStatus(dev);
			if(s32Set <= 2)
			{
				session.sendAlarmStatus(strCode);
			}
		}
		if(s32Set > 2)
		{
			return;
		}
		for(PushSession push : pushSessions())
		{
			push.sendAlarmStatus(strCode);
		}
	}

	/** Whether the alarm with this id has been confirmed (0x1018) or read. */
	public static synchronized boolean isRead(String strAlarmId)
	{
		for(Device dev : get().m_mapDevice.values())
		{
			for(LogEntry entry : dev.m_listLog)
			{
				if(entry.m_strAlarmId.equals(strAlarmId))
				{
					return entry.m_bRead;
				}
			}
		}
		return false;
	}

	/**
	 * Takes a device on or off line, as its panel connecting or dropping, and tells who watches it; off
	 * line, its P2P link drops.
	 */
	public static void setOnline(String strDevId, boolean bOnline)
	{
		CmsStandIn cms = get();
		Device dev;
		synchronized(cms)
		{
			dev = cms.m_mapDevice.get(strDevId);
			dev.m_s32Online = bOnline ? 1 : 0;
		}
		if(!bOnline)
		{
			P2pCore.P2PDisconnect(strDevId);
		}
		for(Session session : cms.sessionsOf(dev))
		{
			session.sendOnline(dev);
		}
		for(PushSession push : cms.pushSessions())
		{
			push.sendOnline(dev);
		}
	}

	/**
	 * Sets off a zone of a device as its panel does: when the panel is armed or stay-armed, it writes a
	 * burglary (1130) in the device's log and reports it to every running handle that watches the device,
	 * and returns the new entry's alarm id; a disarmed panel ignores the zone and null comes back. A
	 * direct login gets the panel's 0x9010; a CMS login, and a push handle of one, get the CMS alarm 0x1098
	 * (with the alarm id that confirming it names) and the message 0x0008 that the CMS pushes with it. The
	 * zone is the one the user sees (from 1); the frames carry it from 0, as the app adds 1. Channel -1 is
	 * an alarm without video.
	 */
	public static String raiseAlarm(String strDevId, int s32Zone, int s32Ch)
	{
		CmsStandIn cms = get();
		final Device dev;
		final LogEntry entry;
		synchronized(cms)
		{
			dev = cms.m_mapDevice.get(strDevId);
			if(dev.m_s32Status == 0)
			{
				return null;
			}
			entry = cms.addLog(dev, new SimpleDateFormat(TIME_FORMAT).format(new Date()), "1130", s32Zone, s32Ch);
		}
		List<Handle> listHandle = new ArrayList<Handle>(cms.sessionsOf(dev));
		listHandle.addAll(cms.pushSessions());
		List<Handle> listCms = new ArrayList<Handle>();
		for(Handle handle : listHandle)
		{
			boolean bCms = handle instanceof Session ? ((Session) handle).m_account != null
					: ((PushSession) handle).m_stNetInfo.getType() == 1;
			if(bCms)
			{
				listCms.add(handle);
				continue;
			}
			handle.send(0x9010, new Payload()
			{
				public void write(DataOutput out) throws IOException
				{
					// EavsAlarmStatus layout: alarm code, channel, zone
					out.writeInt(Integer.parseInt(entry.m_strCode));
					out.writeInt(entry.m_s32Ch);
					out.writeInt(entry.m_s32Zone - 1);
				}
			});
		}
		for(Handle handle : listCms)
		{
			handle.send(0x1098, new Payload()
			{
				public void write(DataOutput out) throws IOException
				{
					// CmsAlarmInfoMobile layout: alarmID 32, userID 32, userName 64, alarmCode 32, channel,
					// defenceArea, streamingType (2 without video), zoneName 64
					out.writeInt(0);
					StreamUtil.writeStringGbk(out, entry.m_strAlarmId, 32);
					StreamUtil.writeStringGbk(out, dev.m_strId, 32);
					StreamUtil.writeStringGbk(out, dev.m_strName, 64);
					StreamUtil.writeStringGbk(out, entry.m_strCode, 32);
					out.writeInt(entry.m_s32Ch);
					out.writeInt(entry.m_s32Zone - 1);
					out.writeInt(entry.m_s32Ch < 0 ? 2 : 0);
					StreamUtil.writeStringGbk(out, "Zone " + entry.m_s32Zone, 64);
				}
			});
			handle.send(0x0008, new Payload()
			{
				public void write(DataOutput out) throws IOException
				{
					// CmsMessagePushLogNewInfo layout: pushTime 32, messageTitle 64, messageCon 256
					out.writeInt(0);
					StreamUtil.writeStringGbk(out, entry.m_strTime, 32);
					StreamUtil.writeStringGbk(out, EVENT_NAME.get(entry.m_strCode), 64);
					StreamUtil.writeStringGbk(out, dev.m_strName + ": " + entry.text(), 256);
				}
			});
		}
		return entry.m_strAlarmId;
	}

	private synchronized List<Session> sessionsOf(Device dev)
	{
		List<Session> list = new ArrayList<Session>();
		for(Session session : m_mapSession.values())
		{
			boolean bWatches = session.m_account != null ? session.m_account.m_listDevId.contains(dev.m_strId)
					: session.m_bLoggedIn && session.m_device == dev;
			if(bWatches && session.m_bRunning)
			{
				list.add(session);
			}
		}
		return list;
	}

	private synchronized List<PushSession> pushSessions()
	{
		List<PushSession> list = new ArrayList<PushSession>();
		for(PushSession push : m_mapPush.values())
		{
			if(push.m_bRunning)
			{
				list.add(push);
			}
		}
		return list;
	}

	/** One frame: header (command, payload length), then the payload. */
	static byte[] frame(int s32Command, byte[] payload, int s32Length) throws IOException
	{
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		StructHeader stHeader = new StructHeader();
		stHeader.setCommand(s32Command);
		stHeader.setLength(s32Length);
		stHeader.writeObject(new ReverseDataOutput(new DataOutputStream(baos)));
		baos.write(payload);
		return baos.toByteArray();
	}

	interface Payload
	{
		void write(DataOutput out) throws IOException;
	}

	static DataInput reader(byte[] data)
	{
		return new ReverseDataInput(new DataInputStream(new ByteArrayInputStream(data)));
	}

	/** Online info of one device, as the 0x1003 list and 0x0005 carry it. */
	static void writeDevOnline(DataOutput out, Device dev) throws IOException
	{
		// CmsDevOnlineInfo layout: userId 32, password 32, userName 64, devType, isOnline, devStatus,
		// areaName 64, areaIndex
		StreamUtil.writeStringGbk(out, dev.m_strId, 32);
		StreamUtil.writeStringGbk(out, dev.m_strPsw, 32);
		StreamUtil.writeStringGbk(out, dev.m_strName, 64);
		out.writeInt(dev.m_s32Type);
		out.writeInt(dev.m_s32Online);
		out.writeInt(dev.m_s32Status);
		StreamUtil.writeStringGbk(out, dev.m_strArea, 64);
		out.writeInt(dev.m_s32AreaId);
	}

	abstract class Handle
	{
		final long m_hHandle;
		final ExecutorService m_worker = Executors.newSingleThreadExecutor();
		volatile boolean m_bRunning;

		Handle(long hHandle)
		{
			m_hHandle = hHandle;
		}

		abstract void deliver(byte[] data);

		/** Sends one frame from the worker thread, as the library answers. */
		void send(final int s32Command, final Payload payload)
		{
			m_worker.execute(new Runnable()
			{
				@Override
				public void run()
				{
					try
					{
						ByteArrayOutputStream baos = new ByteArrayOutputStream();
						payload.write(new ReverseDataOutput(new DataOutputStream(baos)));
						deliver(frame(s32Command, baos.toByteArray(), baos.size()));
					}
					catch(IOException e)
					{
						e.printStackTrace();
					}
				}
			});
		}

		void sendOnline(final Device dev)
		{
			send(0x0005, new Payload()
			{
				public void write(DataOutput out) throws IOException
				{
					// StructGetDevOnlineList: count, then StructDevOnlineInfo: userId 32, userName 64, isOnline
					out.writeInt(0);
					out.writeInt(1);
					StreamUtil.writeStringGbk(out, dev.m_strId, 32);
					StreamUtil.writeStringGbk(out, dev.m_strName, 64);
					out.writeInt(dev.m_s32Online);
				}
			});
		}

		void sendAlarmStatus(final String strCode)
		{
			send(0x9010, new Payload()
			{
				public void write(DataOutput out) throws IOException
				{
					out.writeInt(Integer.parseInt(strCode));
					out.writeInt(-1);
					out.writeInt(0);
				}
			});
		}
	}

	/** One NetCore handle: a connection of the app to the CMS server or to a panel. */
	class Session extends Handle
	{
		final int m_s32Type;
		final StructNetInfo m_stNetInfo = new StructNetInfo();
		NetManage m_callBack;
		volatile boolean m_bKeepAlive;
		volatile boolean m_bLoggedIn;
		Account m_account;
		Device m_device;

		Session(long hHandle, int s32Type)
		{
			super(hHandle);
			m_s32Type = s32Type;
		}

		@Override
		void deliver(byte[] data)
		{
			if(m_callBack != null)
			{
				m_callBack.NMCallBack(data);
			}
		}

		void setNetInfo(byte[] data)
		{
			try
			{
				m_stNetInfo.readObject(data);
			}
			catch(IOException e)
			{
				e.printStackTrace();
			}
		}

		void timeout(final int s32Command)
		{
			m_worker.execute(new Runnable()
			{
				@Override
				public void run()
				{
					try
					{
						deliver(frame(s32Command, new byte[0], StructHeader.TIMEOUT_LENGTH));
					}
					catch(IOException e)
					{
						e.printStackTrace();
					}
				}
			});
		}

		void ack(int s32Command, final int s32Ack)
		{
			send(s32Command, new Payload()
			{
				public void write(DataOutput out) throws IOException
				{
					out.writeInt(s32Ack);
				}
			});
		}

		/** CMS accounts (type 1) get 0x1000; a direct login to a device (0, 2) gets 0x9A00. */
		void login()
		{
			boolean bReached = isThisMachine(m_stNetInfo.getDomain());
			String strId = m_stNetInfo.getId();
			String strPsw = m_stNetInfo.getPsw();
			if(m_s32Type == 1)
			{
				ack(0x1000, bReached ? accountLogin(strId, strPsw) : ERR_NET);
			}
			else
			{
				final int s32Status;
				final int s32Flag;
				synchronized(CmsStandIn.this)
				{
					// a direct login (type 0) to the address and port of a Wi-Fi plug reaches that plug
					PlugXml.Plug plug = m_s32Type == 0 ? ((PlugXml) m_mapXmlPart.get("Plug"))
							.find(m_stNetInfo.getDomain(), m_stNetInfo.getPort()) : null;
					if(!bReached)
					{
						s32Status = 1;
						s32Flag = ERR_NET;
					}
					else if(plug != null ? !plug.m_strUser.equals(strId) : !m_mapLocal.containsKey(strId))
					{
						s32Status = 1;
						s32Flag = ERR_USER;
					}
					else if(!(plug != null ? plug.m_strPsw : m_mapLocal.get(strId)[0]).equals(strPsw))
					{
						s32Status = 1;
						s32Flag = ERR_PASSWORD;
					}
					else
					{
						s32Status = 0;
						s32Flag = 0;
						m_device = plug != null ? plug : m_mapDevice.get(m_mapLocal.get(strId)[1]);
						m_bLoggedIn = true;
					}
				}
				send(0x9A00, new Payload()
				{
					public void write(DataOutput out) throws IOException
					{
						out.writeInt(s32Status);
						out.writeInt(s32Flag);
					}
				});
			}
		}

		/** Logs the session in to an account; 0, or the refusal (ERR_USER, ERR_PASSWORD). */
		int accountLogin(String strId, String strPsw)
		{
			synchronized(CmsStandIn.this)
			{
				Account account = m_mapAccount.get(strId);
				if(account == null)
				{
					return ERR_USER;
				}
				if(!account.m_strPsw.equals(strPsw))
				{
					return ERR_PASSWORD;
				}
				m_account = account;
				m_bLoggedIn = true;
				return 0;
			}
		}

		/**
		 * Types 3 and up log in with XML (Id and Psw as "STR,len|text"), checked as a CMS login is; the
		 * answer names Login under its root, its Err 00 or the refusal.
		 */
		void xmlLogin(final byte[] data)
		{
			m_worker.execute(new Runnable()
			{
				@Override
				public void run()
				{
					if(isThisMachine(m_stNetInfo.getDomain()) && m_callBack != null)
					{
						try
						{
							Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder()
									.parse(new ByteArrayInputStream(data));
							String strId = doc.getElementsByTagName("Id").item(0).getTextContent();
							String strPsw = doc.getElementsByTagName("Psw").item(0).getTextContent();
							int s32Ack = accountLogin(strId.substring(strId.indexOf('|') + 1), strPsw.substring(strPsw.indexOf('|') + 1));
							m_callBack.NdkXmlCallBack(("<?xml version=\"1.0\" encoding=\"utf-8\"?><Root><Login><Err>"
									+ (s32Ack == 0 ? "00" : String.valueOf(s32Ack)) + "</Err></Login></Root>").getBytes("UTF-8"));
						}
						catch(Exception e)
						{
							e.printStackTrace();
						}
					}
				}
			});
		}

		void getDeviceType()
		{
			if(m_device == null)
			{
				timeout(0x9009);
				return;
			}
			final int s32Type = m_device.m_s32Type;
			send(0x9009, new Payload()
			{
				public void write(DataOutput out) throws IOException
				{
					out.writeInt(s32Type);
				}
			});
		}

		void getOnlineDev()
		{
			if(m_account == null)
			{
				timeout(0x1003);
				return;
			}
			final List<Device> list = new ArrayList<Device>();
			synchronized(CmsStandIn.this)
			{
				for(String strId : m_account.m_listDevId)
				{
					list.add(m_mapDevice.get(strId));
				}
			}
			send(0x1003, new Payload()
			{
				public void write(DataOutput out) throws IOException
				{
					out.writeInt(0);
					out.writeInt(list.size());
					for(Device dev : list)
					{
						writeDevOnline(out, dev);
					}
				}
			});
		}

		/**
		 * The areas that hold the account's devices, in the order of its devices, each a top area (parent 0):
		 * the ids are the area numbers that its devices carry.
		 */
		void getAllAreaInfo()
		{
			if(m_account == null)
			{
				timeout(0x1035);
				return;
			}
			final List<Integer> list = new ArrayList<Integer>();
			synchronized(CmsStandIn.this)
			{
				for(String strId : m_account.m_listDevId)
				{
					int s32AreaId = m_mapDevice.get(strId).m_s32AreaId;
					if(s32AreaId != 0 && !list.contains(s32AreaId))
					{
						list.add(s32AreaId);
					}
				}
			}
			send(0x1035, new Payload()
			{
				public void write(DataOutput out) throws IOException
				{
					// StructAreaInfoList layout: status, count, then StructAreaInfo: areaID, parentAreaID,
					// areaName 64, type
					out.writeInt(0);
					out.writeInt(list.size());
					for(int s32AreaId : list)
					{
						out.writeInt(s32AreaId);
						out.writeInt(0);
						StreamUtil.writeStringGbk(out, m_listArea.get(s32AreaId - 1), 64);
						out.writeInt(0);
					}
				}
			});
		}

		void getPermiss()
		{
			if(m_account == null)
			{
				timeout(0x1021);
				return;
			}
			final int s32Permiss = m_account.m_s32Permiss;
			send(0x1021, new Payload()
			{
				public void write(DataOutput out) throws IOException
				{
					out.writeInt(0);
					out.writeInt(0);
					StreamUtil.writeStringGbk(out, "user", 64);
					out.writeInt(s32Permiss);
				}
			});
		}

		/** The basic info of one of the account's devices when the id names one; else the account's own. */
		void getUserInfo(String strId)
		{
			if(m_account == null)
			{
				timeout(0x104F);
				return;
			}
			StructComUserBasicInfoEX1 infoDev = null;
			synchronized(CmsStandIn.this)
			{
				if(m_account.m_listDevId.contains(strId))
				{
					Device dev = m_mapDevice.get(strId);
					infoDev = new StructComUserBasicInfoEX1();
					infoDev.setUserID(dev.m_strId);
					infoDev.setUserName(dev.m_strName);
					infoDev.setAreaID(dev.m_s32AreaId);
					infoDev.setAreaName(dev.m_strArea);
					infoDev.setEndTime(dev.m_strEndTime);
				}
			}
			final StructComUserBasicInfoEX1 info = infoDev != null ? infoDev : m_account.m_info;
			send(0x104F, new Payload()
			{
				public void write(DataOutput out) throws IOException
				{
					out.writeInt(0);
					synchronized(CmsStandIn.this)
					{
						out.write(info.getByteArrayOutputStream().toByteArray());
					}
				}
			});
		}

		void modifyUserInfo(byte[] data)
		{
			if(m_account == null)
			{
				timeout(0x1107);
				return;
			}
			try
			{
				synchronized(CmsStandIn.this)
				{
					StructComUserBasicInfoEX1 info = new StructComUserBasicInfoEX1();
					info.readObject(data);
					m_account.m_info = info;
					m_account.m_strPsw = info.getPsw();
				}
				ack(0x1107, 0);
			}
			catch(IOException e)
			{
				ack(0x1107, -1);
			}
		}

		void setDevice(String strUserId)
		{
			synchronized(CmsStandIn.this)
			{
				if(m_account != null && m_account.m_listDevId.contains(strUserId))
				{
					m_device = m_mapDevice.get(strUserId);
				}
			}
		}

		/** The panel's own status codes: 1 disarmed, 2 stay-armed, 3 armed. */
		void getAlarmStatus()
		{
			if(m_device == null)
			{
				timeout(0x9810);
				return;
			}
			final int s32Status = m_device.m_s32Status + 1;
			send(0x9810, new Payload()
			{
				public void write(DataOutput out) throws IOException
				{
					out.writeInt(0);
					out.writeInt(s32Status);
				}
			});
		}

		void setAlarmStatus(int s32Set)
		{
			if(m_device == null || m_device.m_s32Online == 0)
			{
				ack(0xA800, -1);
				return;
			}
			ack(0xA800, 0);
			changeStatus(m_device, s32Set);
		}

		void sendHostStatus(final Device dev)
		{
			send(0x000B, new Payload()
			{
				public void write(DataOutput out) throws IOException
				{
					out.writeInt(0);
					// StructDeviceHostStatus layout: userId 32, userStatus
					StreamUtil.writeStringGbk(out, dev.m_strId, 32);
					out.writeInt(dev.m_s32Status);
				}
			});
		}

		/** The search of the alarm log: device id, then the start and end times of the day asked for. */
		private String[] readSearch(byte[] data) throws IOException
		{
			DataInput in = reader(data);
			// StructEavsAlarmSearchInfoEx layout: camId 32, alarmDateTimeS 32, alarmDateTimeE 32
			String strId = StreamUtil.readString8859(in, 32);
			String strStart = StreamUtil.readString8859(in, 32);
			String strEnd = StreamUtil.readString8859(in, 32);
			return new String[] {strId, strStart, strEnd};
		}

		void getAlarmCount(byte[] data)
		{
			try
			{
				String[] search = readSearch(data);
				final int s32Count = findLog(search[0], search[1], search[2], false).size();
				send(0x1185, new Payload()
				{
					public void write(DataOutput out) throws IOException
					{
						out.writeInt(0);
						out.writeInt(s32Count);
					}
				});
			}
			catch(IOException e)
			{
				timeout(0x1185);
			}
		}

		void getAlarmInfo(byte[] data, int s32Start, int s32Count)
		{
			try
			{
				String[] search = readSearch(data);
				List<LogEntry> listAll = findLog(search[0], search[1], search[2], false);
				final List<LogEntry> list = listAll.subList(Math.min(s32Start, listAll.size()),
						Math.min(s32Start + s32Count, listAll.size()));
				send(0x1186, new Payload()
				{
					public void write(DataOutput out) throws IOException
					{
						out.writeInt(list.size());
						for(LogEntry entry : list)
						{
							// StructEavsAlarmInfo layout: alarmDateTime 32, alarmText 128, alarmPicture 128
							StreamUtil.writeStringGbk(out, entry.m_strTime, 32);
							StreamUtil.writeStringGbk(out, entry.text(), 128);
							StreamUtil.writeStringGbk(out, "", 128);
						}
					}
				});
			}
			catch(IOException e)
			{
				timeout(0x1186);
			}
		}

		void setAllRead(byte[] data)
		{
			try
			{
				String[] search = readSearch(data);
				synchronized(CmsStandIn.this)
				{
					for(LogEntry entry : findLog(search[0], search[1], search[2], true))
					{
						entry.m_bRead = true;
					}
				}
				ack(0xA101, 0);
			}
			catch(IOException e)
			{
				timeout(0xA101);
			}
		}

		/** Confirms an alarm: the log entry with that id is read from now on. */
		void confirmAlarm(String strAlarmId)
		{
			synchronized(CmsStandIn.this)
			{
				for(Device dev : m_mapDevice.values())
				{
					for(LogEntry entry : dev.m_listLog)
					{
						if(entry.m_strAlarmId.equals(strAlarmId))
						{
							entry.m_bRead = true;
						}
					}
				}
			}
			send(0x1018, new Payload()
			{
				public void write(DataOutput out) throws IOException
				{
					out.writeInt(0);
				}
			});
		}

		/**
		 * An XML request to the current device: the part of the device's protocol named by the request's
		 * second label (Host, Home, Plug, Gas) fills in the answer, which comes back as 0xA106.
		 */
		void deviceXml(byte[] data)
		{
			try
			{
				Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder()
						.parse(new ByteArrayInputStream(data));
				String strLabel = doc.getDocumentElement().getFirstChild().getNodeName();
				XmlPart part = m_mapXmlPart.get(strLabel);
				boolean bAnswered;
				synchronized(CmsStandIn.this)
				{
					bAnswered = part != null && m_device != null && part.answer(this, m_device, doc);
				}
				if(bAnswered)
				{
					sendXml(doc);
					return;
				}
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}
			timeout(0xA106);
		}

		/** Sends a document as an 0xA106 frame: the header, then the XML text. */
		void sendXml(Document doc) throws Exception
		{
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			Transformer transformer = TransformerFactory.newInstance().newTransformer();
			transformer.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
			transformer.transform(new DOMSource(doc), new StreamResult(baos));
			final byte[] xml = baos.toByteArray();
			send(0xA106, new Payload()
			{
				public void write(DataOutput out) throws IOException
				{
					out.write(xml);
				}
			});
		}
	}

	/** One PushCore handle: the background connection that brings alarms while the app is away. */
	class PushSession extends Handle
	{
		PushService m_callBack;
		final StructNetInfo m_stNetInfo = new StructNetInfo();

		PushSession(long hHandle)
		{
			super(hHandle);
		}

		@Override
		void deliver(byte[] data)
		{
			if(m_callBack != null)
			{
				m_callBack.APCallBack(data);
			}
		}
	}
}
