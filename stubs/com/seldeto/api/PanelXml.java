package com.seldeto.api;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

/**
 * STAND-IN part of CmsStandIn: the alarm panel's settings over XML (requests under the Host label).
 *
 * Each alarm panel (device kind 0x60) keeps its own settings, starting from stubs/panel-data.xml (or the
 * file named by -Dpanel.data), which describes them. The settings come in groups: Host/Get<X> answers from
 * group X, Host/Set<X> stores into it.
 *
 * A get fills each element of the request that names a stored label with its value, in the typed text the
 * screens parse ("S32,min,max|v", "STR,len|text", "TYP,...|i", "BOL|T" ...), and leaves the others empty.
 * A group with a list also answers the page that Offset asks for: Total, Offset, Ln and L0.. (a value, or
 * the labels of one entry). A set stores each value it is given: as one entry of the list when it carries
 * Pos (and Type TYP,L|1 when it has one), otherwise as the group's own labels (Type TYP,F|0); Type and
 * Pos are settings like the others where the group or its entries have settings of those names. A value that
 * does not fit its stored type (a number outside its range, a switch that is not T or F) is refused with
 * Err ERR|01 and nothing is stored; otherwise Err is ERR|00. Reset restarts the panel. A command with no
 * group is not answered (the app sees a timeout).
 */
public class PanelXml implements CmsStandIn.XmlPart
{
	static final String ERR_OK = "ERR|00";
	static final String ERR_VALUE = "ERR|01";
	private static final String CLOCK_FORMAT = "yyyy.MM.dd.HH.mm.ss";

	/** One group of settings: its labels, and the list some groups have. */
	static class Group
	{
		final Map<String, String> m_mapValue = new LinkedHashMap<String, String>();
		/** Labels that are running clocks: their value is the time now plus this offset (ms). */
		final Map<String, Long> m_mapClock = new LinkedHashMap<String, Long>();
		/** Entries of the list: a value, or a map of labels to values. Null for a group with no list. */
		List<Object> m_list;
		int m_s32Page = 16;
	}

	/** The settings of one panel, by group name. */
	static class Panel
	{
		final Map<String, Group> m_mapGroup = new LinkedHashMap<String, Group>();
		int m_s32Restarts;
	}

	private static PanelXml s_last;

	private final Map<String, Panel> m_mapPanel = new LinkedHashMap<String, Panel>();

	PanelXml()
	{
		s_last = this;
	}

	/** The stored value of a label of the panel that the stand-in now plays, as a get would give it. */
	public static String value(String strDevId, String strGroup, String strLabel)
	{
		synchronized(CmsStandIn.get())
		{
			Group group = s_last.panel(strDevId).m_mapGroup.get(strGroup);
			return group == null ? null : read(group, strLabel);
		}
	}

	/** An entry of a group's list: the value, or the value of one of its labels. */
	@SuppressWarnings("unchecked")
	public static String listValue(String strDevId, String strGroup, int s32Pos, String strLabel)
	{
		synchronized(CmsStandIn.get())
		{
			Object entry = s_last.panel(strDevId).m_mapGroup.get(strGroup).m_list.get(s32Pos);
			return entry instanceof String ? (String) entry : ((Map<String, String>) entry).get(strLabel);
		}
	}

	/** How many times the panel was restarted. */
	public static int restarts(String strDevId)
	{
		synchronized(CmsStandIn.get())
		{
			return s_last.panel(strDevId).m_s32Restarts;
		}
	}

	@Override
	public boolean answer(CmsStandIn.Session session, CmsStandIn.Device dev, Document doc) throws Exception
	{
		if(((dev.m_s32Type >> 24) & 0xFF) != 0x60)
		{
			return false;
		}
		Element third = firstElement(firstElement(doc.getDocumentElement()));
		if(third == null)
		{
			return false;
		}
		Panel panel = panel(dev.m_strId);
		String strCommand = third.getNodeName();
		if(strCommand.equals("Reset"))
		{
			panel.m_s32Restarts++;
			setErr(doc, third, ERR_OK);
			return true;
		}
		if(strCommand.length() <= 3)
		{
			return false;
		}
		Group group = panel.m_mapGroup.get(strCommand.substring(3));
		if(group == null)
		{
			return false;
		}
		if(strCommand.startsWith("Get"))
		{
			get(doc, group, third);
			return true;
		}
		if(strCommand.startsWith("Set"))
		{
			setErr(doc, third, set(group, third) ? ERR_OK : ERR_VALUE);
			return true;
		}
		return false;
	}

	/**
	 * The elements that frame a request rather than name a setting: Err and the page of a list, and in a
	 * set, Type (TYP,F|0 or TYP,L|1) and Pos where neither the group nor its entries have a setting of that
	 * name.
	 */
	@SuppressWarnings("unchecked")
	private static boolean isMeta(Group group, String strName)
	{
		if(strName.equals("Err") || strName.equals("Total") || strName.equals("Offset") || strName.equals("Ln"))
		{
			return true;
		}
		if(!strName.equals("Type") && !strName.equals("Pos") || group.m_mapValue.containsKey(strName))
		{
			return false;
		}
		return group.m_list == null || group.m_list.isEmpty() || !(group.m_list.get(0) instanceof Map)
				|| !((Map<String, String>) group.m_list.get(0)).containsKey(strName);
	}

	private void get(Document doc, Group group, Element third)
	{
		for(Node node = third.getFirstChild(); node != null; node = node.getNextSibling())
		{
			if(node instanceof Element && !isMeta(group, node.getNodeName()))
			{
				String strValue = read(group, node.getNodeName());
				if(strValue != null)
				{
					setText(doc, (Element) node, strValue);
				}
			}
		}
		if(group.m_list != null)
		{
			int s32Offset = Math.max(0, number(childText(third, "Offset")));
			int s32Total = group.m_list.size();
			int s32End = Math.min(s32Total, s32Offset + group.m_s32Page);
			int s32Count = Math.max(0, s32End - s32Offset);
			setText(doc, child(doc, third, "Total"), "S32,0,255|" + s32Total);
			setText(doc, child(doc, third, "Offset"), "S32,0,255|" + s32Offset);
			setText(doc, child(doc, third, "Ln"), "S32,0,255|" + s32Count);
			for(int i = 0; i < s32Count; i++)
			{
				Element item = doc.createElement("L" + i);
				writeEntry(doc, item, group.m_list.get(s32Offset + i));
				third.appendChild(item);
			}
		}
		setErr(doc, third, ERR_OK);
	}

	@SuppressWarnings("unchecked")
	private static void writeEntry(Document doc, Element item, Object entry)
	{
		if(entry instanceof String)
		{
			item.appendChild(doc.createTextNode((String) entry));
			return;
		}
		for(Map.Entry<String, String> label : ((Map<String, String>) entry).entrySet())
		{
			Element e = doc.createElement(label.getKey());
			e.appendChild(doc.createTextNode(label.getValue()));
			item.appendChild(e);
		}
	}

	/** Stores what a set carries; false, with nothing stored, when a value does not fit. */
	@SuppressWarnings("unchecked")
	private boolean set(Group group, Element third)
	{
		Map<String, String> mapGiven = new LinkedHashMap<String, String>();
		for(Node node = third.getFirstChild(); node != null; node = node.getNextSibling())
		{
			String strText = node instanceof Element ? text(node) : null;
			if(strText != null && !isMeta(group, node.getNodeName()))
			{
				mapGiven.put(node.getNodeName(), strText);
			}
		}
		String strType = isMeta(group, "Type") ? childText(third, "Type") : null;
		String strPos = isMeta(group, "Pos") ? childText(third, "Pos") : null;
		boolean bList = strType != null ? "L".equals(typeParam(strType)) : strPos != null;
		if(!bList)
		{
			for(Map.Entry<String, String> given : mapGiven.entrySet())
			{
				if(!fits(read(group, given.getKey()), given.getValue()))
				{
					return false;
				}
			}
			for(Map.Entry<String, String> given : mapGiven.entrySet())
			{
				write(group, given.getKey(), given.getValue());
			}
			return true;
		}
		int s32Pos = strPos == null ? -1 : number(strPos);
		if(group.m_list == null || s32Pos < 0 || s32Pos >= group.m_list.size() || mapGiven.isEmpty())
		{
			return false;
		}
		Object entry = group.m_list.get(s32Pos);
		if(entry instanceof String)
		{
			String strValue = mapGiven.values().iterator().next();
			if(!fits((String) entry, strValue))
			{
				return false;
			}
			group.m_list.set(s32Pos, strValue);
			return true;
		}
		Map<String, String> mapEntry = (Map<String, String>) entry;
		for(Map.Entry<String, String> given : mapGiven.entrySet())
		{
			if(!fits(mapEntry.get(given.getKey()), given.getValue()))
			{
				return false;
			}
		}
		mapEntry.putAll(mapGiven);
		return true;
	}

	/** The value a label reads now: a clock label gives the panel's time. */
	private static String read(Group group, String strLabel)
	{
		String strValue = group.m_mapValue.get(strLabel);
		Long offset = group.m_mapClock.get(strLabel);
		if(strValue == null || offset == null)
		{
			return strValue;
		}
		return header(strValue) + "|" + new SimpleDateFormat(CLOCK_FORMAT).format(new Date(System.currentTimeMillis() + offset));
	}

	private static void write(Group group, String strLabel, String strValue)
	{
		if(group.m_mapClock.containsKey(strLabel))
		{
			group.m_mapClock.put(strLabel, clockOffset(strValue));
		}
		group.m_mapValue.put(strLabel, strValue);
	}

	/** The offset from now of the time a clock value gives. */
	private static long clockOffset(String strValue)
	{
		try
		{
			return new SimpleDateFormat(CLOCK_FORMAT).parse(valueOf(strValue)).getTime() - System.currentTimeMillis();
		}
		catch(ParseException e)
		{
			return 0;
		}
	}

	/**
	 * Whether a new value fits the type of the stored one: the typed text with its '|', a number of an S32
	 * within its range, T or F for a BOL, a time for a clock.
	 */
	private static boolean fits(String strOld, String strNew)
	{
		if(strNew.indexOf('|') < 0)
		{
			return false;
		}
		if(strOld == null)
		{
			return true;
		}
		String[] arrayType = header(strOld).split(",");
		String strValue = valueOf(strNew);
		if(arrayType[0].equals("S32") && arrayType.length == 3)
		{
			try
			{
				long s64Value = Long.parseLong(strValue);
				return s64Value >= Long.parseLong(arrayType[1]) && s64Value <= Long.parseLong(arrayType[2]);
			}
			catch(NumberFormatException e)
			{
				return false;
			}
		}
		if(arrayType[0].equals("BOL"))
		{
			return strValue.equals("T") || strValue.equals("F");
		}
		if(arrayType[0].equals("DTA") || arrayType[0].equals("DAT"))
		{
			SimpleDateFormat format = new SimpleDateFormat(CLOCK_FORMAT);
			format.setLenient(false);
			try
			{
				format.parse(strValue);
				return true;
			}
			catch(ParseException e)
			{
				return false;
			}
		}
		return true;
	}

	private static String header(String strTyped)
	{
		int s32Bar = strTyped.indexOf('|');
		return s32Bar < 0 ? strTyped : strTyped.substring(0, s32Bar);
	}

	private static String valueOf(String strTyped)
	{
		int s32Bar = strTyped.indexOf('|');
		return s32Bar < 0 ? "" : strTyped.substring(s32Bar + 1);
	}

	/** "TYP,L|1" gives "L". */
	private static String typeParam(String strTyped)
	{
		String[] arrayType = header(strTyped).split(",");
		return arrayType.length > 1 ? arrayType[1] : null;
	}

	private static int number(String strTyped)
	{
		if(strTyped == null)
		{
			return 0;
		}
		try
		{
			return Integer.parseInt(valueOf(strTyped).trim());
		}
		catch(NumberFormatException e)
		{
			return -1;
		}
	}

	private static Element firstElement(Node parent)
	{
		if(parent == null)
		{
			return null;
		}
		for(Node node = parent.getFirstChild(); node != null; node = node.getNextSibling())
		{
			if(node instanceof Element)
			{
				return (Element) node;
			}
		}
		return null;
	}

	private static Element findChild(Element parent, String strName)
	{
		for(Node node = parent.getFirstChild(); node != null; node = node.getNextSibling())
		{
			if(node instanceof Element && node.getNodeName().equals(strName))
			{
				return (Element) node;
			}
		}
		return null;
	}

	/** The child of that name, added (before Err) when the request has none. */
	private static Element child(Document doc, Element parent, String strName)
	{
		Element e = findChild(parent, strName);
		if(e == null)
		{
			e = doc.createElement(strName);
			parent.insertBefore(e, findChild(parent, "Err"));
		}
		return e;
	}

	private static String childText(Element parent, String strName)
	{
		Element e = findChild(parent, strName);
		return e == null ? null : text(e);
	}

	private static String text(Node node)
	{
		Node first = node.getFirstChild();
		return first != null && first.getNodeType() == Node.TEXT_NODE && first.getNodeValue().length() > 0
				? first.getNodeValue() : null;
	}

	private static void setText(Document doc, Element e, String strText)
	{
		while(e.getFirstChild() != null)
		{
			e.removeChild(e.getFirstChild());
		}
		e.appendChild(doc.createTextNode(strText));
	}

	/** Err goes last, as the panel writes it. */
	private static void setErr(Document doc, Element third, String strErr)
	{
		Element err = findChild(third, "Err");
		if(err == null)
		{
			err = doc.createElement("Err");
		}
		third.appendChild(err);
		setText(doc, err, strErr);
	}

	/** The settings of a panel, read from the data file the first time it is asked about. */
	private Panel panel(String strDevId)
	{
		Panel panel = m_mapPanel.get(strDevId);
		if(panel == null)
		{
			panel = load();
			m_mapPanel.put(strDevId, panel);
		}
		return panel;
	}

	private static Panel load()
	{
		Panel panel = new Panel();
		try
		{
			String strPath = System.getProperty("panel.data", "stubs/panel-data.xml");
			Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder()
					.parse(new File(strPath)).getDocumentElement();
			for(Node node = root.getFirstChild(); node != null; node = node.getNextSibling())
			{
				if(!(node instanceof Element) || !node.getNodeName().equals("Group"))
				{
					continue;
				}
				Element e = (Element) node;
				Group group = new Group();
				if(e.hasAttribute("page"))
				{
					group.m_s32Page = Integer.parseInt(e.getAttribute("page"));
				}
				for(Node n = e.getFirstChild(); n != null; n = n.getNextSibling())
				{
					if(!(n instanceof Element))
					{
						continue;
					}
					Element label = (Element) n;
					if(label.getNodeName().equals("List"))
					{
						group.m_list = readList(label);
					}
					else
					{
						String strValue = label.getTextContent().trim();
						group.m_mapValue.put(label.getNodeName(), strValue);
						if("1".equals(label.getAttribute("clock")))
						{
							group.m_mapClock.put(label.getNodeName(), clockOffset(strValue));
						}
					}
				}
				panel.m_mapGroup.put(e.getAttribute("name"), group);
			}
		}
		catch(Exception e)
		{
			throw new IllegalStateException("panel stand-in: cannot read its data file", e);
		}
		return panel;
	}

	/** Entries L: a value, or child elements giving the labels of the entry. */
	private static List<Object> readList(Element list)
	{
		List<Object> listEntry = new ArrayList<Object>();
		for(Node node = list.getFirstChild(); node != null; node = node.getNextSibling())
		{
			if(!(node instanceof Element))
			{
				continue;
			}
			Element first = firstElement(node);
			if(first == null)
			{
				listEntry.add(node.getTextContent().trim());
				continue;
			}
			Map<String, String> mapEntry = new LinkedHashMap<String, String>();
			for(Node n = node.getFirstChild(); n != null; n = n.getNextSibling())
			{
				if(n instanceof Element)
				{
					mapEntry.put(n.getNodeName(), n.getTextContent().trim());
				}
			}
			listEntry.add(mapEntry);
		}
		return listEntry;
	}
}
