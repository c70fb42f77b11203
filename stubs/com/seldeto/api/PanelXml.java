package com.seldeto.api;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

/**
 * STAND-IN part of CmsStandIn: the alarm panel's settings over XML (requests under the Host label).
 *
 * Each alarm panel (device kind 0x60) keeps its own settings, starting from stubs/panel-data.xml (or the
 * file named by -Dpanel.data), which describes them. The settings come in groups: Host/Get<X> answers from
 * group X, Host/Set<X> stores into it; a command that is a group's own name (SwList) reads it as a get.
 *
 * A get fills each element of the request that names a stored label with its value, in the typed text the
 * screens parse ("S32,min,max|v", "STR,len|text", "TYP,...|i", "BOL|T" ...), and leaves the others empty.
 * A group with a list also answers the page that Offset asks for: Total, Offset, Ln and L0.. (a value, or
 * the labels of one entry). A set stores each value it is given: as one entry of the list when it carries
 * Pos (and Type TYP,L|1 when it has one; an entry that is a value keeps its slot's type), otherwise as
 * the group's own labels (Type TYP,F|0); Type and Pos are settings like the others where the group or its
 * entries have settings of those names. A value that does not fit its stored type (a number outside its
 * range, a switch that is not T or F) is refused with Err ERR|01 and nothing is stored; otherwise Err is
 * ERR|00. A group with a key label (key="Cid") names its entries by that label: a get or set that carries
 * the key's value reads or writes the entry with that value (Err ERR|01 when there is none). Reset
 * restarts the panel. A command with no group is not answered (the app sees a timeout).
 *
 * Some commands are the panel's operations on its groups rather than a get or set of one:
 * - WlsStudy: learning a wireless device. The panel reports the device it hears (Type, Num: the first free
 *   slot of the group whose study="Type", Code), or the empty code 000000000 when it hears none; ERR|03 for
 *   a kind it has no group for. A device is heard once transmit() played it sending.
 * - WlsSave: stores the learned Code in that group's slot Num (or its first free one): ERR|01 when the
 *   code is learned already, ERR|02 when no slot is free, ERR|03 for an unknown Type. A code of zeros or
 *   an empty one is a free slot; SetRemote / SetSensor / SetSwitch with an empty code free it again.
 * - FskStudy: Study T learns into WlsList the device heard (Status 0, with its Num, Type and Code),
 *   Status 1 when none is heard, Status 2 when it is listed already; Study F ends learning.
 * - DelWlsDev and GetWlsStatus: the WlsList entry with that Num, removed or read.
 * - SwScan: the wireless switches within reach (SwRange) become the list SwList; ERR|01 when there are none.
 * - OpSwitch: turns the SwitchInfo entry at Pos on (En BOL|T, Status 1) or off (Status 0) and answers
 *   its Status. SetByWay: bypasses (En BOL|T) or restores the ByWay entry at Pos (value 4 of the zone's
 *   status), which writes an event in the panel's log.
 * - GetLog: the panel's event log, newest first, a page at a time: its own events (the Log group, which
 *   bypassing adds to) with the alarm log that CmsStandIn keeps for the device (arming, alarms), each as
 *   Time, Event (the Contact ID code) and Area (the zone).
 */
public class PanelXml implements CmsStandIn.XmlPart
{
	static final String ERR_OK = "ERR|00";
	static final String ERR_VALUE = "ERR|01";
	static final String ERR_NO_SLOT = "ERR|02";
	static final String ERR_UNKNOWN = "ERR|03";
	private static final String CLOCK_FORMAT = "yyyy.MM.dd.HH.mm.ss";
	/** The code a study reports when it heard nothing, as a free slot holds it. */
	private static final String NO_CODE = "000000000";
	/** Events the panel logs itself: a bypass and its restore (Contact ID 570). */
	static final String EVENT_BYPASS = "1570";
	static final String EVENT_UNBYPASS = "3570";

	/** One group of settings: its labels, and the list some groups have. */
	static class Group
	{
		final Map<String, String> m_mapValue = new LinkedHashMap<String, String>();
		/** Labels that are running clocks: their value is the time now plus this offset (ms). */
		final Map<String, Long> m_mapClock = new LinkedHashMap<String, Long>();
		/** Entries of the list: a value, or a map of labels to values. Null for a group with no list. */
		List<Object> m_list;
		int m_s32Page = 16;
		/** The label that names an entry of the list, or null. */
		String m_strKey;
		/** The kind of wireless device learned into this group (WlsStudy Type), or -1. */
		int m_s32Study = -1;
	}

	/** The settings of one panel, by group name. */
	static class Panel
	{
		final Map<String, Group> m_mapGroup = new LinkedHashMap<String, Group>();
		int m_s32Restarts;
		/** The wireless device the panel hears now: its kind and code (null: none). */
		int m_s32HeardType;
		String m_strHeardCode;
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

	/**
	 * Plays a wireless device of the panel sending (a remote's key pressed, a sensor set off): the next
	 * study hears it. The kind is the study's Type (WlsStudy: the group's study number; FskStudy: the FSK
	 * device type), the code its identity.
	 */
	public static void transmit(String strDevId, int s32Type, String strCode)
	{
		synchronized(CmsStandIn.get())
		{
			Panel panel = s_last.panel(strDevId);
			panel.m_s32HeardType = s32Type;
			panel.m_strHeardCode = strCode;
		}
	}

	/** The number of entries of a group's list. */
	public static int listSize(String strDevId, String strGroup)
	{
		synchronized(CmsStandIn.get())
		{
			return s_last.panel(strDevId).m_mapGroup.get(strGroup).m_list.size();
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
		Boolean operated = operation(panel, dev, doc, third, strCommand);
		if(operated != null)
		{
			return operated;
		}
		if(panel.m_mapGroup.containsKey(strCommand))
		{
			get(doc, panel.m_mapGroup.get(strCommand), third);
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
		if(group.m_strKey != null && childText(third, group.m_strKey) != null)
		{
			Map<String, String> mapEntry = keyed(group, third);
			if(mapEntry != null)
			{
				fill(doc, third, mapEntry);
			}
			setErr(doc, third, mapEntry != null ? ERR_OK : ERR_VALUE);
			return;
		}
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
			page(doc, third, group.m_list, group.m_s32Page);
		}
		setErr(doc, third, ERR_OK);
	}

	/** The page of a list that Offset asks for: Total, Offset, Ln and L0... */
	private static void page(Document doc, Element third, List<?> list, int s32Page)
	{
		int s32Offset = Math.max(0, number(childText(third, "Offset")));
		int s32Total = list.size();
		int s32End = Math.min(s32Total, s32Offset + s32Page);
		int s32Count = Math.max(0, s32End - s32Offset);
		setText(doc, child(doc, third, "Total"), "S32,0,255|" + s32Total);
		setText(doc, child(doc, third, "Offset"), "S32,0,255|" + s32Offset);
		setText(doc, child(doc, third, "Ln"), "S32,0,255|" + s32Count);
		for(int i = 0; i < s32Count; i++)
		{
			Element item = doc.createElement("L" + i);
			writeEntry(doc, item, list.get(s32Offset + i));
			third.appendChild(item);
		}
	}

	/** Fills each element of the request that names a label of the entry. */
	private static void fill(Document doc, Element third, Map<String, String> mapEntry)
	{
		for(Node node = third.getFirstChild(); node != null; node = node.getNextSibling())
		{
			if(node instanceof Element && mapEntry.containsKey(node.getNodeName()))
			{
				setText(doc, (Element) node, mapEntry.get(node.getNodeName()));
			}
		}
	}

	/** The entry of a keyed group whose key has the value the request carries, or null. */
	private static Map<String, String> keyed(Group group, Element third)
	{
		return find(group, group.m_strKey, valueOf(childText(third, group.m_strKey)));
	}

	/** The entry of a group's list whose label has that value (the text after the '|'), or null. */
	@SuppressWarnings("unchecked")
	private static Map<String, String> find(Group group, String strLabel, String strValue)
	{
		for(Object entry : group.m_list)
		{
			if(entry instanceof Map && ((Map<String, String>) entry).get(strLabel) != null
					&& valueOf(((Map<String, String>) entry).get(strLabel)).equals(strValue))
			{
				return (Map<String, String>) entry;
			}
		}
		return null;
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
		if(group.m_strKey != null && mapGiven.containsKey(group.m_strKey))
		{
			Map<String, String> mapEntry = keyed(group, third);
			if(mapEntry == null)
			{
				return false;
			}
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
			group.m_list.set(s32Pos, header((String) entry) + "|" + valueOf(strValue));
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

	// ---- the panel's operations

	/** Answers an operation of the panel (true), or null when the command is none. */
	private Boolean operation(Panel panel, CmsStandIn.Device dev, Document doc, Element third, String strCommand)
	{
		if(strCommand.equals("WlsStudy"))
		{
			setErr(doc, third, wlsStudy(panel, doc, third));
		}
		else if(strCommand.equals("WlsSave"))
		{
			setErr(doc, third, wlsSave(panel, third));
		}
		else if(strCommand.equals("FskStudy"))
		{
			fskStudy(panel, doc, third);
			setErr(doc, third, ERR_OK);
		}
		else if(strCommand.equals("DelWlsDev"))
		{
			Group group = panel.m_mapGroup.get("WlsList");
			Object entry = find(group, "Num", valueOf(childText(third, "Num")));
			setErr(doc, third, entry != null && group.m_list.remove(entry) ? ERR_OK : ERR_VALUE);
		}
		else if(strCommand.equals("GetWlsStatus"))
		{
			get(doc, panel.m_mapGroup.get("WlsList"), third);
		}
		else if(strCommand.equals("SwScan"))
		{
			List<Object> listRange = panel.m_mapGroup.get("SwRange").m_list;
			panel.m_mapGroup.get("SwList").m_list = copy(listRange);
			setErr(doc, third, listRange.isEmpty() ? ERR_VALUE : ERR_OK);
		}
		else if(strCommand.equals("OpSwitch"))
		{
			setErr(doc, third, opSwitch(panel, doc, third));
		}
		else if(strCommand.equals("SetByWay"))
		{
			setErr(doc, third, setByWay(panel, third));
		}
		else if(strCommand.equals("GetLog"))
		{
			page(doc, third, log(panel, dev), panel.m_mapGroup.get("Log").m_s32Page);
			setErr(doc, third, ERR_OK);
		}
		else if(strCommand.equals("GetAlarmStatus"))
		{
			// the arm state the panel keeps, in the codes of this reply: 0 stay-armed, 1 disarmed, 2 armed
			Map<String, String> mapStatus = new HashMap<String, String>();
			mapStatus.put("DevStatus", "S32,0,3|" + (dev.m_s32Status == 2 ? 2 : 1 - dev.m_s32Status));
			fill(doc, third, mapStatus);
			setErr(doc, third, ERR_OK);
		}
		else
		{
			return null;
		}
		return true;
	}

	/** The group that a wireless device of this kind is learned into, or null. */
	private static Group studyGroup(Panel panel, int s32Type)
	{
		for(Group group : panel.m_mapGroup.values())
		{
			if(group.m_s32Study == s32Type)
			{
				return group;
			}
		}
		return null;
	}

	/** A slot with no code, or the code of zeros. */
	private static boolean isFree(Object slot)
	{
		return valueOf((String) slot).matches("0*");
	}

	private static int freeSlot(Group group)
	{
		for(int i = 0; i < group.m_list.size(); i++)
		{
			if(isFree(group.m_list.get(i)))
			{
				return i;
			}
		}
		return -1;
	}

	/** Reports the device heard now (once), with the slot it would take. */
	private static String wlsStudy(Panel panel, Document doc, Element third)
	{
		int s32Type = 0;
		int s32Num = 0;
		String strCode = NO_CODE;
		String strErr = ERR_OK;
		if(panel.m_strHeardCode != null)
		{
			Group group = studyGroup(panel, panel.m_s32HeardType);
			s32Type = panel.m_s32HeardType;
			strCode = panel.m_strHeardCode;
			s32Num = group == null ? 0 : Math.max(0, freeSlot(group));
			strErr = group == null ? ERR_UNKNOWN : ERR_OK;
			panel.m_strHeardCode = null;
		}
		setText(doc, child(doc, third, "Type"), "TYP,NO|" + s32Type);
		setText(doc, child(doc, third, "Num"), "S32,0,255|" + s32Num);
		setText(doc, child(doc, third, "Code"), "STR," + strCode.length() + "|" + strCode);
		return strErr;
	}

	private static String wlsSave(Panel panel, Element third)
	{
		Group group = studyGroup(panel, number(childText(third, "Type")));
		String strCode = valueOf(childText(third, "Code"));
		if(group == null)
		{
			return ERR_UNKNOWN;
		}
		for(Group g : panel.m_mapGroup.values())
		{
			for(int i = 0; g.m_s32Study >= 0 && i < g.m_list.size(); i++)
			{
				if(valueOf((String) g.m_list.get(i)).equals(strCode))
				{
					return ERR_VALUE;
				}
			}
		}
		int s32Num = number(childText(third, "Num"));
		if(s32Num < 0 || s32Num >= group.m_list.size() || !isFree(group.m_list.get(s32Num)))
		{
			s32Num = freeSlot(group);
		}
		if(s32Num < 0)
		{
			return ERR_NO_SLOT;
		}
		group.m_list.set(s32Num, header((String) group.m_list.get(s32Num)) + "|" + strCode);
		return ERR_OK;
	}

	/** FSK learning: the device heard joins WlsList under the next free number. */
	@SuppressWarnings("unchecked")
	private static void fskStudy(Panel panel, Document doc, Element third)
	{
		if(!"T".equals(valueOf(childText(third, "Study"))))
		{
			return;
		}
		Group group = panel.m_mapGroup.get("WlsList");
		String strCode = panel.m_strHeardCode;
		int s32Status = strCode == null ? 1 : find(group, "Code", strCode) != null ? 2 : 0;
		panel.m_strHeardCode = null;
		setText(doc, child(doc, third, "Status"), "S32,0,2|" + s32Status);
		if(s32Status != 0)
		{
			return;
		}
		int s32Num = 0;
		while(find(group, "Num", String.valueOf(s32Num)) != null)
		{
			s32Num++;
		}
		Map<String, String> mapEntry = new LinkedHashMap<String, String>();
		mapEntry.put("Num", "S32,0,99|" + s32Num);
		mapEntry.put("Type", "S32,0,255|" + panel.m_s32HeardType);
		mapEntry.put("Code", "STR," + strCode.length() + "|" + strCode);
		mapEntry.put("Bat", "S32,0,999|30");
		mapEntry.put("Tamp", "BOL|F");
		mapEntry.put("Status", "S32,0,2|0");
		group.m_list.add(mapEntry);
		for(String strLabel : new String[] {"Type", "Num", "Code"})
		{
			setText(doc, child(doc, third, strLabel), mapEntry.get(strLabel));
		}
	}

	@SuppressWarnings("unchecked")
	private static String opSwitch(Panel panel, Document doc, Element third)
	{
		List<Object> list = panel.m_mapGroup.get("SwitchInfo").m_list;
		int s32Pos = number(childText(third, "Pos"));
		String strEn = valueOf(childText(third, "En"));
		if(s32Pos < 0 || s32Pos >= list.size() || !(strEn.equals("T") || strEn.equals("F")))
		{
			return ERR_VALUE;
		}
		Map<String, String> mapEntry = (Map<String, String>) list.get(s32Pos);
		String strStatus = header(mapEntry.get("Status")) + "|" + (strEn.equals("T") ? 1 : 0);
		mapEntry.put("Status", strStatus);
		setText(doc, child(doc, third, "Status"), strStatus);
		return ERR_OK;
	}

	private static String setByWay(Panel panel, Element third)
	{
		List<Object> list = panel.m_mapGroup.get("ByWay").m_list;
		int s32Pos = number(childText(third, "Pos"));
		String strEn = valueOf(childText(third, "En"));
		if(s32Pos < 0 || s32Pos >= list.size() || !(strEn.equals("T") || strEn.equals("F")))
		{
			return ERR_VALUE;
		}
		String strZone = (String) list.get(s32Pos);
		int s32Status = number(strZone);
		s32Status = strEn.equals("T") ? s32Status | 4 : s32Status & ~4;
		list.set(s32Pos, header(strZone) + "|" + s32Status);
		addEvent(panel, strEn.equals("T") ? EVENT_BYPASS : EVENT_UNBYPASS, s32Pos + 1);
		return ERR_OK;
	}

	/** Writes an event of the panel's own, newest first, at the time now. */
	private static void addEvent(Panel panel, String strCode, int s32Area)
	{
		panel.m_mapGroup.get("Log").m_list.add(0, logEntry(
				new SimpleDateFormat(CLOCK_FORMAT).format(new Date()), strCode, s32Area));
	}

	private static Map<String, String> logEntry(String strTime, String strCode, int s32Area)
	{
		Map<String, String> mapEntry = new LinkedHashMap<String, String>();
		mapEntry.put("Time", "DTA,19|" + strTime);
		mapEntry.put("Event", "STR," + strCode.length() + "|" + strCode);
		mapEntry.put("Area", "S32,0,255|" + s32Area);
		return mapEntry;
	}

	/** The panel's events with the device's alarm log, newest first. */
	@SuppressWarnings("unchecked")
	private static List<Object> log(Panel panel, CmsStandIn.Device dev)
	{
		List<Object> list = copy(panel.m_mapGroup.get("Log").m_list);
		for(CmsStandIn.LogEntry entry : dev.m_listLog)
		{
			list.add(logEntry(entry.m_strTime.replaceAll("[- :]", "."), entry.m_strCode, entry.m_s32Zone));
		}
		Collections.sort(list, new Comparator<Object>()
		{
			public int compare(Object a, Object b)
			{
				String strTimeA = valueOf(((Map<String, String>) a).get("Time"));
				return valueOf(((Map<String, String>) b).get("Time")).compareTo(strTimeA);
			}
		});
		return list;
	}

	/** A copy of a list whose entries are copies too. */
	@SuppressWarnings("unchecked")
	private static List<Object> copy(List<Object> list)
	{
		List<Object> listCopy = new ArrayList<Object>();
		for(Object entry : list)
		{
			listCopy.add(entry instanceof Map ? new LinkedHashMap<String, String>((Map<String, String>) entry) : entry);
		}
		return listCopy;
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
				if(e.hasAttribute("key"))
				{
					group.m_strKey = e.getAttribute("key");
				}
				if(e.hasAttribute("study"))
				{
					group.m_s32Study = Integer.parseInt(e.getAttribute("study"));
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
