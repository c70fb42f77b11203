package com.seldeto.api;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

/**
 * STAND-IN part of CmsStandIn: the Wi-Fi smart plugs and gas detectors on the local network (requests under the
 * Plug and Gas labels). Each is reached by a direct login (type 0) to its own address and port with its own user
 * and password; CmsStandIn.Session.login asks find() for it. Their starting state comes from stubs/plug-data.xml
 * (or the file named by -Dplug.data), described at its top. Answers are computed from the state kept here: the
 * plug's switch and clock (the clock runs on from the file's time, a SetSysTime moves it), the detector's status
 * and temperature. setGasStatus plays a detector sensing gas: it pushes PushGasSta to the app and keeps whether
 * the app answered. PlugSearchStandIn answers the app's search on the network from the same devices.
 */
public class PlugXml implements CmsStandIn.XmlPart
{
	static final String CLOCK_FORMAT = "yyyy.MM.dd.HH.mm.ss";

	/** One device on the network: a device of the stand-in with its address, its login, its kind and state. */
	static class Plug extends CmsStandIn.Device
	{
		String m_strMac;
		String m_strIp;
		int m_s32Port;
		String m_strUser;
		/** 1 smart plug, 2 gas detector. */
		int m_s32DevType;
		boolean m_bOn;
		/** Device clock minus this machine's clock, in milliseconds. */
		long m_s64ClockOffset;
		/** 0 normal, 1 gas alarm, 2 fault. */
		int m_s32GasStatus;
		int m_s32Temp;
		boolean m_bPushAnswered;
		/** The connections that have sent this device a request: a push goes to those still running. */
		final List<CmsStandIn.Session> m_listSession = new ArrayList<CmsStandIn.Session>();
	}

	/** The devices of the stand-in that CmsStandIn.get() holds now. */
	private static PlugXml s_current;

	final List<Plug> m_listPlug = new ArrayList<Plug>();

	PlugXml()
	{
		try
		{
			String strPath = System.getProperty("plug.data", "stubs/plug-data.xml");
			Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder()
					.parse(new File(strPath)).getDocumentElement();
			NodeList listDev = root.getElementsByTagName("Device");
			for(int i = 0; i < listDev.getLength(); i++)
			{
				Element e = (Element) listDev.item(i);
				Plug plug = new Plug();
				plug.m_strMac = e.getAttribute("mac");
				plug.m_strId = plug.m_strMac;
				plug.m_strName = e.getAttribute("name");
				plug.m_strIp = e.getAttribute("ip");
				plug.m_s32Port = Integer.parseInt(e.getAttribute("port"));
				plug.m_strUser = e.getAttribute("user");
				plug.m_strPsw = e.getAttribute("password");
				plug.m_strArea = "";
				plug.m_s32Online = 1;
				plug.m_s32DevType = Integer.parseInt(e.getAttribute("type"));
				plug.m_s64ClockOffset = new SimpleDateFormat(CLOCK_FORMAT).parse(e.getAttribute("clock")).getTime()
						- System.currentTimeMillis();
				plug.m_bOn = "1".equals(e.getAttribute("on"));
				plug.m_s32GasStatus = e.hasAttribute("gas") ? Integer.parseInt(e.getAttribute("gas")) : 0;
				plug.m_s32Temp = e.hasAttribute("temp") ? Integer.parseInt(e.getAttribute("temp")) : 0;
				m_listPlug.add(plug);
			}
		}
		catch(Exception e)
		{
			throw new IllegalStateException("plug stand-in: cannot read its data file", e);
		}
		s_current = this;
	}

	static PlugXml current()
	{
		CmsStandIn.get();
		return s_current;
	}

	/** The device at this address and port, or null. Called with the stand-in locked. */
	Plug find(String strIp, int s32Port)
	{
		for(Plug plug : m_listPlug)
		{
			if(plug.m_strIp.equals(strIp) && plug.m_s32Port == s32Port)
			{
				return plug;
			}
		}
		return null;
	}

	private Plug findMac(String strMac)
	{
		for(Plug plug : m_listPlug)
		{
			if(plug.m_strMac.equalsIgnoreCase(strMac))
			{
				return plug;
			}
		}
		throw new IllegalArgumentException("no device " + strMac + " in the plug data file");
	}

	@Override
	public boolean answer(CmsStandIn.Session session, CmsStandIn.Device dev, Document doc) throws Exception
	{
		// a connection to the alarm panel has no plug behind it
		if(!(dev instanceof Plug))
		{
			return false;
		}
		Plug plug = (Plug) dev;
		if(!plug.m_listSession.contains(session))
		{
			plug.m_listSession.add(session);
		}
		Element second = (Element) doc.getDocumentElement().getFirstChild();
		Element third = (Element) second.getFirstChild();
		String strReq = third.getNodeName();
		String strErr = "00";
		if(second.getNodeName().equals("Plug") && plug.m_s32DevType == 1)
		{
			if(strReq.equals("GetSysTime"))
			{
				Calendar calendar = Calendar.getInstance();
				calendar.setTimeInMillis(System.currentTimeMillis() + plug.m_s64ClockOffset);
				// weeks as the app sends them: Monday 1 to Sunday 7
				int s32Week = calendar.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY ? 7 : calendar.get(Calendar.DAY_OF_WEEK) - 1;
				fill(third, "Date", "DAT,19|" + new SimpleDateFormat(CLOCK_FORMAT).format(calendar.getTime()));
				fill(third, "Week", "S32,1,7|" + s32Week);
			}
			else if(strReq.equals("SetSysTime"))
			{
				try
				{
					Date date = new SimpleDateFormat(CLOCK_FORMAT).parse(value(third, "Date"));
					plug.m_s64ClockOffset = date.getTime() - System.currentTimeMillis();
				}
				catch(ParseException e)
				{
					strErr = "01";
				}
			}
			else if(strReq.equals("GetSwSta"))
			{
				fill(third, "Stat", plug.m_bOn ? "BOL|T" : "BOL|F");
			}
			else if(strReq.equals("SetSwSta"))
			{
				// the switch obeys only a request that names its own MAC
				if(plug.m_strMac.equalsIgnoreCase(value(third, "MacAddr")))
				{
					plug.m_bOn = "T".equals(value(third, "Stat"));
				}
				else
				{
					strErr = "01";
				}
				fill(third, "Stat", plug.m_bOn ? "BOL|T" : "BOL|F");
			}
			else
			{
				return false;
			}
		}
		else if(second.getNodeName().equals("Gas") && plug.m_s32DevType == 2)
		{
			if(strReq.equals("ChkGasSta"))
			{
				fill(third, "Status", "TYP,0|" + plug.m_s32GasStatus);
				fill(third, "Temp", "S32,-40,100|" + plug.m_s32Temp);
			}
			else if(strReq.equals("GasCtrl"))
			{
				// 0 initialises the detector (back to normal), 1 and 2 switch it on and off
				String strOption = value(third, "Option");
				if("0".equals(strOption))
				{
					plug.m_s32GasStatus = 0;
				}
				else if(!"1".equals(strOption) && !"2".equals(strOption))
				{
					strErr = "01";
				}
			}
			else if(strReq.equals("PushGasSta"))
			{
				// the app's answer to a push
				plug.m_bPushAnswered = "00".equals(value(third, "Err"));
			}
			else
			{
				return false;
			}
		}
		else
		{
			return false;
		}
		fill(third, "Err", "ERR|" + strErr);
		return true;
	}

	/** The value after the type of an element of the request ("BOL|T" gives "T"), or null. */
	static String value(Element third, String strName)
	{
		NodeList list = third.getElementsByTagName(strName);
		if(list.getLength() == 0)
		{
			return null;
		}
		String strText = list.item(0).getTextContent();
		int s32Bar = strText.indexOf('|');
		return s32Bar < 0 ? strText : strText.substring(s32Bar + 1);
	}

	/** Fills an element that the request carries; the answer holds only what was asked for. */
	static void fill(Element third, String strName, String strValue)
	{
		for(Node node = third.getFirstChild(); node != null; node = node.getNextSibling())
		{
			if(node.getNodeName().equals(strName))
			{
				node.setTextContent(strValue);
			}
		}
	}

	/**
	 * Plays the detector sensing gas (3), a fault (4) or clearing (0): keeps the status and pushes PushGasSta to
	 * every running connection that has talked to it; the push counts as answered once the app answers it.
	 */
	public static void setGasStatus(String strMac, int s32Status) throws Exception
	{
		CmsStandIn cms = CmsStandIn.get();
		List<CmsStandIn.Session> list = new ArrayList<CmsStandIn.Session>();
		Document doc;
		synchronized(cms)
		{
			Plug plug = current().findMac(strMac);
			plug.m_s32GasStatus = s32Status;
			plug.m_bPushAnswered = false;
			for(CmsStandIn.Session session : plug.m_listSession)
			{
				if(cms.session(session.m_hHandle) == session && session.m_bRunning && session.m_device == plug)
				{
					list.add(session);
				}
			}
			doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
			Element root = doc.createElement("Root");
			Element gas = doc.createElement("Gas");
			Element push = doc.createElement("PushGasSta");
			Element status = doc.createElement("Status");
			status.setTextContent("TYP,0|" + s32Status);
			Element temp = doc.createElement("Temp");
			temp.setTextContent("S32,-40,100|" + plug.m_s32Temp);
			doc.appendChild(root);
			root.appendChild(gas);
			gas.appendChild(push);
			push.appendChild(status);
			push.appendChild(temp);
		}
		for(CmsStandIn.Session session : list)
		{
			session.sendXml(doc);
		}
	}

	/** Plays a press on the plug's own button: the switch changes without the app. */
	public static void setSwitch(String strMac, boolean bOn)
	{
		synchronized(CmsStandIn.get())
		{
			current().findMac(strMac).m_bOn = bOn;
		}
	}

	public static boolean isOn(String strMac)
	{
		synchronized(CmsStandIn.get())
		{
			return current().findMac(strMac).m_bOn;
		}
	}

	/** The device's clock now, yyyy.MM.dd.HH.mm.ss. */
	public static String getClock(String strMac)
	{
		synchronized(CmsStandIn.get())
		{
			return new SimpleDateFormat(CLOCK_FORMAT).format(new Date(System.currentTimeMillis()
					+ current().findMac(strMac).m_s64ClockOffset));
		}
	}

	public static boolean isPushAnswered(String strMac)
	{
		synchronized(CmsStandIn.get())
		{
			return current().findMac(strMac).m_bPushAnswered;
		}
	}
}
