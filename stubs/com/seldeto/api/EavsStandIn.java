package com.seldeto.api;

import com.tech.io.ReverseDataOutput;
import com.tech.util.StreamUtil;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import java.io.ByteArrayOutputStream;
import java.io.DataInput;
import java.io.DataOutput;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

/**
 * STAND-IN part of CmsStandIn: the binary requests that an EAVS device (a DVR or camera with an alarm panel)
 * answers itself, passed on by NetCore. Its event log (0x9700, 48-byte records); its network, main panel and Wi-Fi
 * parameters (120, 148 and 200 bytes, every answer as 0x9101, told apart by its length; a set stores the record it
 * is sent and answers with what the device now holds); the text of one of its alarm codes (0x8082); its output
 * switches (0x9B01, a set acknowledged as 0xA900). Each device keeps its own records, switches and events; their
 * starting state comes from stubs/eavs-data.xml, or the file named by -Deavs.data, and is read again when
 * CmsStandIn starts afresh. The event log joins the device's own events with the alarm log that CmsStandIn keeps
 * for it, so an arm made through the stand-in shows in it. A device that is not reached (none chosen, or offline)
 * gives the library's timeout frame.
 */
class EavsStandIn
{
	static final int PARA_NETWORK = 0;
	static final int PARA_PANEL = 1;
	static final int PARA_WIFI = 2;

	/** Record sizes by PARA_*: EavsNetworkPara, StructMainPanelPara, StructWifiNetworkPara. */
	private static final int[] PARA_SIZE = {120, 148, 200};

	private static final int EVENT_ALARM = 'A';
	private static final int EVENT_OPER = 'O';
	private static final int EVENT_SYSTEM = 'S';

	/** One entry of a device's event log. */
	static class Event
	{
		String m_strTime;
		int m_s32Type;
		int m_s32OperMode;
		int m_s32Code;
		int m_s32Zone;
		String m_strOperator = "";
	}

	/** What one device keeps. */
	static class EavsDevice
	{
		final byte[][] m_arrayPara = {new byte[PARA_SIZE[0]], new byte[PARA_SIZE[1]], new byte[PARA_SIZE[2]]};
		final Map<Integer, Integer> m_mapSwitch = new LinkedHashMap<Integer, Integer>();
		final List<Event> m_listEvent = new ArrayList<Event>();
		final Map<Integer, String> m_mapAlarmText = new LinkedHashMap<Integer, String>();
	}

	private static CmsStandIn s_owner;
	private static EavsStandIn s_instance;

	private final Map<String, EavsDevice> m_mapDevice = new LinkedHashMap<String, EavsDevice>();

	/** The state that belongs to the running CmsStandIn: a fresh one after each CmsStandIn.reset(). */
	static synchronized EavsStandIn get()
	{
		CmsStandIn cms = CmsStandIn.get();
		if(s_instance == null || s_owner != cms)
		{
			s_instance = new EavsStandIn();
			s_owner = cms;
		}
		return s_instance;
	}

	private EavsStandIn()
	{
		try
		{
			String strPath = System.getProperty("eavs.data", "stubs/eavs-data.xml");
			Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder()
					.parse(new File(strPath)).getDocumentElement();
			NodeList listDev = root.getElementsByTagName("Device");
			for(int i = 0; i < listDev.getLength(); i++)
			{
				Element e = (Element) listDev.item(i);
				EavsDevice dev = new EavsDevice();
				Element net = child(e, "Network");
				if(net != null)
				{
					dev.m_arrayPara[PARA_NETWORK] = networkRecord(net);
				}
				Element panel = child(e, "Panel");
				if(panel != null)
				{
					dev.m_arrayPara[PARA_PANEL] = panelRecord(panel);
				}
				Element wifi = child(e, "Wifi");
				if(wifi != null)
				{
					dev.m_arrayPara[PARA_WIFI] = wifiRecord(wifi);
				}
				NodeList list = e.getElementsByTagName("Switch");
				for(int j = 0; j < list.getLength(); j++)
				{
					Element s = (Element) list.item(j);
					dev.m_mapSwitch.put(Integer.parseInt(s.getAttribute("num")), Integer.parseInt(s.getAttribute("status")));
				}
				list = e.getElementsByTagName("Event");
				for(int j = 0; j < list.getLength(); j++)
				{
					Element l = (Element) list.item(j);
					Event event = new Event();
					event.m_strTime = l.getAttribute("time");
					event.m_s32Type = l.getAttribute("type").charAt(0);
					event.m_s32OperMode = Integer.parseInt(l.getAttribute("mode"));
					event.m_s32Code = Integer.parseInt(l.getAttribute("code"));
					if(l.hasAttribute("zone"))
					{
						event.m_s32Zone = Integer.parseInt(l.getAttribute("zone"));
					}
					event.m_strOperator = l.getAttribute("operator");
					dev.m_listEvent.add(event);
				}
				list = e.getElementsByTagName("AlarmText");
				for(int j = 0; j < list.getLength(); j++)
				{
					Element t = (Element) list.item(j);
					dev.m_mapAlarmText.put(Integer.parseInt(t.getAttribute("code")), t.getAttribute("text"));
				}
				m_mapDevice.put(e.getAttribute("id"), dev);
			}
		}
		catch(Exception e)
		{
			throw new IllegalStateException("eavs stand-in: cannot read its data file", e);
		}
	}

	private static Element child(Element parent, String strName)
	{
		NodeList list = parent.getElementsByTagName(strName);
		return list.getLength() > 0 ? (Element) list.item(0) : null;
	}

	private interface Writer
	{
		void write(DataOutput out) throws IOException;
	}

	private static byte[] record(Writer writer) throws IOException
	{
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		writer.write(new ReverseDataOutput(new DataOutputStream(baos)));
		return baos.toByteArray();
	}

	/** EavsNetworkPara layout: dhcp, ip 16, mask 16, gateway 16, dns1 16, dns2 16, mac 32, port. */
	private static byte[] networkRecord(final Element e) throws IOException
	{
		return record(new Writer()
		{
			public void write(DataOutput out) throws IOException
			{
				out.writeInt(Integer.parseInt(e.getAttribute("dhcp")));
				StreamUtil.writeStringGbk(out, e.getAttribute("ip"), 16);
				StreamUtil.writeStringGbk(out, e.getAttribute("mask"), 16);
				StreamUtil.writeStringGbk(out, e.getAttribute("gateway"), 16);
				StreamUtil.writeStringGbk(out, e.getAttribute("dns1"), 16);
				StreamUtil.writeStringGbk(out, e.getAttribute("dns2"), 16);
				StreamUtil.writeStringGbk(out, e.getAttribute("mac"), 32);
				out.writeInt(Integer.parseInt(e.getAttribute("port")));
			}
		});
	}

	/**
	 * StructMainPanelPara layout: hostName 64, centerTel 32, entryDelay, exitDelay, sirenTime, sirenVolume, keyTone,
	 * autoArmTime 16, autoDisarmTime 16.
	 */
	private static byte[] panelRecord(final Element e) throws IOException
	{
		return record(new Writer()
		{
			public void write(DataOutput out) throws IOException
			{
				StreamUtil.writeStringGbk(out, e.getAttribute("name"), 64);
				StreamUtil.writeStringGbk(out, e.getAttribute("centerTel"), 32);
				out.writeInt(Integer.parseInt(e.getAttribute("entryDelay")));
				out.writeInt(Integer.parseInt(e.getAttribute("exitDelay")));
				out.writeInt(Integer.parseInt(e.getAttribute("sirenTime")));
				out.writeInt(Integer.parseInt(e.getAttribute("sirenVolume")));
				out.writeInt(Integer.parseInt(e.getAttribute("keyTone")));
				StreamUtil.writeStringGbk(out, e.getAttribute("autoArm"), 16);
				StreamUtil.writeStringGbk(out, e.getAttribute("autoDisarm"), 16);
			}
		});
	}

	/** StructWifiNetworkPara layout: ssid 64, password 64, encryptType, dhcp, ip 16, mask 16, gateway 16, dns 16. */
	private static byte[] wifiRecord(final Element e) throws IOException
	{
		return record(new Writer()
		{
			public void write(DataOutput out) throws IOException
			{
				StreamUtil.writeStringGbk(out, e.getAttribute("ssid"), 64);
				StreamUtil.writeStringGbk(out, e.getAttribute("password"), 64);
				out.writeInt(Integer.parseInt(e.getAttribute("encrypt")));
				out.writeInt(Integer.parseInt(e.getAttribute("dhcp")));
				StreamUtil.writeStringGbk(out, e.getAttribute("ip"), 16);
				StreamUtil.writeStringGbk(out, e.getAttribute("mask"), 16);
				StreamUtil.writeStringGbk(out, e.getAttribute("gateway"), 16);
				StreamUtil.writeStringGbk(out, e.getAttribute("dns"), 16);
			}
		});
	}

	/** The state of the session's device, or null when the device is not reached. */
	private synchronized EavsDevice reached(CmsStandIn.Session session)
	{
		CmsStandIn.Device dev = session.m_device;
		if(dev == null || dev.m_s32Online == 0)
		{
			return null;
		}
		EavsDevice eavs = m_mapDevice.get(dev.m_strId);
		if(eavs == null)
		{
			eavs = new EavsDevice();
			m_mapDevice.put(dev.m_strId, eavs);
		}
		return eavs;
	}

	void getPara(CmsStandIn.Session session, int s32Para)
	{
		EavsDevice dev = reached(session);
		if(dev == null)
		{
			session.timeout(0x9101);
			return;
		}
		sendPara(session, dev, s32Para);
	}

	/** Stores a whole record of the right size; the answer is the record that the device now holds. */
	void setPara(CmsStandIn.Session session, int s32Para, byte[] data)
	{
		EavsDevice dev = reached(session);
		if(dev == null || data == null || data.length != PARA_SIZE[s32Para])
		{
			session.timeout(0x9101);
			return;
		}
		synchronized(this)
		{
			dev.m_arrayPara[s32Para] = data.clone();
		}
		sendPara(session, dev, s32Para);
	}

	private void sendPara(CmsStandIn.Session session, EavsDevice dev, int s32Para)
	{
		final byte[] record;
		synchronized(this)
		{
			record = dev.m_arrayPara[s32Para].clone();
		}
		session.send(0x9101, new CmsStandIn.Payload()
		{
			public void write(DataOutput out) throws IOException
			{
				out.write(record);
			}
		});
	}

	/**
	 * The search (StructFindUserLog: userId 32, startTime 32, endTime 32, empty for no bound) picks the entries of
	 * the session's device within the times, oldest first; a search for another device finds none.
	 */
	void getEventLog(CmsStandIn.Session session, byte[] data)
	{
		EavsDevice dev = reached(session);
		if(dev == null)
		{
			session.timeout(0x9700);
			return;
		}
		final List<Event> list = new ArrayList<Event>();
		try
		{
			DataInput in = CmsStandIn.reader(data);
			String strId = StreamUtil.readStringGbk(in, 32);
			String strStart = StreamUtil.readStringGbk(in, 32);
			String strEnd = StreamUtil.readStringGbk(in, 32);
			CmsStandIn.Device device = session.m_device;
			if(strId.equals("") || strId.equals(device.m_strId))
			{
				List<Event> listAll = new ArrayList<Event>();
				synchronized(this)
				{
					listAll.addAll(dev.m_listEvent);
				}
				synchronized(CmsStandIn.get())
				{
					for(CmsStandIn.LogEntry entry : device.m_listLog)
					{
						listAll.add(alarmEvent(entry));
					}
				}
				for(Event event : listAll)
				{
					if((strStart.equals("") || event.m_strTime.compareTo(strStart) >= 0)
							&& (strEnd.equals("") || event.m_strTime.compareTo(strEnd) <= 0))
					{
						list.add(event);
					}
				}
				Collections.sort(list, new Comparator<Event>()
				{
					public int compare(Event a, Event b)
					{
						return a.m_strTime.compareTo(b.m_strTime);
					}
				});
			}
		}
		catch(IOException e)
		{
			session.timeout(0x9700);
			return;
		}
		session.send(0x9700, new CmsStandIn.Payload()
		{
			public void write(DataOutput out) throws IOException
			{
				for(Event event : list)
				{
					// EventLog layout: time 20, eventType, operMode, code, then 16 bytes: the zone of an alarm, the
					// operator of an operation, nothing for a system event
					StreamUtil.writeStringGbk(out, event.m_strTime, 20);
					out.writeInt(event.m_s32Type);
					out.writeInt(event.m_s32OperMode);
					out.writeInt(event.m_s32Code);
					if(event.m_s32Type == EVENT_ALARM)
					{
						out.writeInt(event.m_s32Zone);
						out.write(new byte[12]);
					}
					else if(event.m_s32Type == EVENT_OPER)
					{
						StreamUtil.writeStringGbk(out, event.m_strOperator, 16);
					}
					else
					{
						out.write(new byte[16]);
					}
				}
			}
		});
	}

	/**
	 * An entry of the alarm log as the device logs it: an alarm event with its Contact ID code and zone. Arming and
	 * disarming (events 4xx) are done from afar, through the stand-in; everything else happens at the device.
	 */
	private static Event alarmEvent(CmsStandIn.LogEntry entry)
	{
		Event event = new Event();
		event.m_strTime = entry.m_strTime;
		event.m_s32Type = EVENT_ALARM;
		event.m_s32Code = Integer.parseInt(entry.m_strCode);
		event.m_s32OperMode = entry.m_strCode.charAt(1) == '4' ? 1 : 0;
		event.m_s32Zone = entry.m_s32Zone;
		return event;
	}

	/**
	 * The request (StructMappComplex: userId 32, alarmCode, alarmText 128) comes back with the text that the device
	 * gives the code, or the name the stand-in gives the events it writes itself, or empty for a code it does not
	 * know.
	 */
	void getAlarmCode(CmsStandIn.Session session, byte[] data)
	{
		EavsDevice dev = reached(session);
		if(dev == null)
		{
			session.timeout(0x8082);
			return;
		}
		try
		{
			DataInput in = CmsStandIn.reader(data);
			final String strId = StreamUtil.readString8859(in, 32);
			final int s32Code = in.readInt();
			String strText;
			synchronized(this)
			{
				strText = dev.m_mapAlarmText.get(s32Code);
			}
			if(strText == null)
			{
				strText = CmsStandIn.EVENT_NAME.get(String.valueOf(s32Code));
			}
			final String strAnswer = strText != null ? strText : "";
			session.send(0x8082, new CmsStandIn.Payload()
			{
				public void write(DataOutput out) throws IOException
				{
					StreamUtil.writeStringGbk(out, strId, 32);
					out.writeInt(s32Code);
					StreamUtil.writeStringGbk(out, strAnswer, 128);
				}
			});
		}
		catch(IOException e)
		{
			session.timeout(0x8082);
		}
	}

	/** The answer carries the switch's number, then its status (1 on, 0 off; a switch never set is off). */
	void getSwitch(CmsStandIn.Session session, final int s32Num)
	{
		EavsDevice dev = reached(session);
		if(dev == null)
		{
			session.timeout(0x9B01);
			return;
		}
		final int s32Status;
		synchronized(this)
		{
			Integer status = dev.m_mapSwitch.get(s32Num);
			s32Status = status != null ? status : 0;
		}
		session.send(0x9B01, new CmsStandIn.Payload()
		{
			public void write(DataOutput out) throws IOException
			{
				out.writeInt(s32Num);
				out.writeInt(s32Status);
			}
		});
	}

	/** Stores the status (any value but 0 is on) and acknowledges it; a device that is not reached refuses. */
	void setSwitch(CmsStandIn.Session session, int s32Num, int s32Status)
	{
		EavsDevice dev = reached(session);
		if(dev == null)
		{
			session.ack(0xA900, -1);
			return;
		}
		synchronized(this)
		{
			dev.m_mapSwitch.put(s32Num, s32Status != 0 ? 1 : 0);
		}
		session.ack(0xA900, 0);
	}
}
