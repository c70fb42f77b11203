package com.seldeto.api;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.xml.parsers.DocumentBuilderFactory;

/**
 * STAND-IN part of CmsStandIn: the panel's smart-home gateway over XML (requests under the Home label).
 *
 * The model: each panel (CmsStandIn.Device) has a Gateway holding its Areas and Devices. A Device has a
 * type (the app's device type numbers), the Actions it takes (a function name such as "on" or "zb_open"
 * with its DevActionNo, which the app sends back as Ctrl), and its state as a list of Status entries (a
 * function name with a number; GetDevStatus answers them in order, so for a switch entry i is channel
 * i). A remote (TV, air conditioner) also keeps the keys learned for it. The starting state comes from
 * stubs/smarthome-data.xml (or -Dsmarthome.data=PATH): device kinds with their actions and first state,
 * then per panel its areas and devices.
 *
 * Each request is answered in place: the values it asks for are filled in and Err is set ("ERR|00"
 * done, "ERR|01" refused: no such area or device, wrong password, unknown command, key not learned).
 * Lists come in the form the request names: ListN with List0 ... (the older form: area AreaNo, Type,
 * Name, VideoCh, Status; device DevNo, WlId, Type, Name, Status, AreaNo), or Ln with L0 ... (Total,
 * Offset when asked; device DevNo, Name, CtlType, AreaNo, DevType, DevSubType, WlId, Online, Status and
 * its state as Sn with S0 ...).
 *
 * CtrlDev: the older form carries Ctrl as OPEN, CLOSE or STOP and sets the device's Status (1 open, 0
 * closed, 2 stopped). The newer form carries Index (the channel), Ctrl (a DevActionNo; for a remote the
 * key), maybe Pwd (a lock refuses a wrong one) and maybe value items L0 ... (Fun, StatusInt). The action
 * then changes the state: on / off set the channel to 1 / 2; zb_open, zb_close, zb_stop name the
 * curtain's state; lock_open / lock_close set lock_status to 1 / 2; gas_reset clears the gas alarm
 * (system 1, gasStatus 0), gas_test and gas_close turn monitoring on (system 2) and off (system 3);
 * warm_test sounds the siren (warmStatus 1), warm_clear silences it (0); each value item is stored under
 * its Fun name (brightness, hue, saturation, colour temperature). IrEncode, IrEncodeTest and
 * IrEncodeSave learn a remote's key: the first listens for it, the second works only for the key being
 * learned, the third stores it; a stored key is then sent by CtrlDev.
 */
class SmartHomeXml implements CmsStandIn.XmlPart
{
	static final String ERR_OK = "ERR|00";
	static final String ERR_REFUSED = "ERR|01";

	static class Area
	{
		int m_s32No;
		int m_s32Type;
		String m_strName;
		int m_s32VideoCh;
		int m_s32Status;
	}

	static class Action
	{
		String m_strFun;
		int m_s32No;

		Action(String strFun, int s32No)
		{
			m_strFun = strFun;
			m_s32No = s32No;
		}
	}

	static class Status
	{
		String m_strFun;
		int m_s32Int;

		Status(String strFun, int s32Int)
		{
			m_strFun = strFun;
			m_s32Int = s32Int;
		}
	}

	/** A device type: the actions its devices take and the state they start in. */
	static class Kind
	{
		int m_s32Type;
		List<Action> m_listAction = new ArrayList<Action>();
		List<Status> m_listStatus = new ArrayList<Status>();
		boolean m_bRemote;
	}

	static class Device
	{
		int m_s32No;
		String m_strWlId = "";
		int m_s32Type;
		int m_s32SubType;
		String m_strName;
		int m_s32AreaNo;
		int m_s32CtlType;
		int m_s32Online = 1;
		/** The older protocol's status: 1 open, 0 closed, 2 stopped. */
		int m_s32Status;
		/** A lock's password; null for devices without one. */
		String m_strPwd;
		boolean m_bRemote;
		List<Action> m_listAction = new ArrayList<Action>();
		List<Status> m_listStatus = new ArrayList<Status>();
		Set<Integer> m_setKey = new LinkedHashSet<Integer>();
		/** The key being learned (-1 none) and the last key sent (-1 none). */
		int m_s32LearnKey = -1;
		int m_s32LastKey = -1;

		Action action(int s32No)
		{
			for(Action action : m_listAction)
			{
				if(action.m_s32No == s32No)
				{
					return action;
				}
			}
			return null;
		}

		/** The state entry with this name, made (at the end, 0) when there is none. */
		Status status(String strFun)
		{
			for(Status status : m_listStatus)
			{
				if(status.m_strFun.equals(strFun))
				{
					return status;
				}
			}
			Status status = new Status(strFun, 0);
			m_listStatus.add(status);
			return status;
		}
	}

	/** The smart-home state of one panel. */
	static class Gateway
	{
		List<Area> m_listArea = new ArrayList<Area>();
		List<Device> m_listDevice = new ArrayList<Device>();

		Area area(int s32No)
		{
			for(Area area : m_listArea)
			{
				if(area.m_s32No == s32No)
				{
					return area;
				}
			}
			return null;
		}

		Device device(int s32No)
		{
			for(Device device : m_listDevice)
			{
				if(device.m_s32No == s32No)
				{
					return device;
				}
			}
			return null;
		}

		int nextAreaNo()
		{
			int s32No = 0;
			for(Area area : m_listArea)
			{
				s32No = Math.max(s32No, area.m_s32No);
			}
			return s32No + 1;
		}

		int nextDeviceNo()
		{
			int s32No = 0;
			for(Device device : m_listDevice)
			{
				s32No = Math.max(s32No, device.m_s32No);
			}
			return s32No + 1;
		}
	}

	private final Map<Integer, Kind> m_mapKind = new LinkedHashMap<Integer, Kind>();
	private final Map<String, Gateway> m_mapGateway = new LinkedHashMap<String, Gateway>();

	SmartHomeXml()
	{
		try
		{
			String strPath = System.getProperty("smarthome.data", "stubs/smarthome-data.xml");
			Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder()
					.parse(new File(strPath)).getDocumentElement();
			for(Element e : children(root, "Kind"))
			{
				Kind kind = new Kind();
				kind.m_s32Type = Integer.parseInt(e.getAttribute("type"));
				kind.m_bRemote = "1".equals(e.getAttribute("remote"));
				for(Element a : children(e, "Action"))
				{
					kind.m_listAction.add(new Action(a.getAttribute("fun"), Integer.parseInt(a.getAttribute("no"))));
				}
				kind.m_listStatus.addAll(readStatus(e));
				m_mapKind.put(kind.m_s32Type, kind);
			}
			for(Element g : children(root, "Gateway"))
			{
				Gateway gateway = new Gateway();
				for(Element e : children(g, "Area"))
				{
					Area area = new Area();
					area.m_s32No = Integer.parseInt(e.getAttribute("no"));
					area.m_s32Type = Integer.parseInt(e.getAttribute("type"));
					area.m_strName = e.getAttribute("name");
					area.m_s32VideoCh = intAttr(e, "videoCh", 0);
					gateway.m_listArea.add(area);
				}
				for(Element e : children(g, "Dev"))
				{
					Device device = newDevice(Integer.parseInt(e.getAttribute("type")));
					device.m_s32No = Integer.parseInt(e.getAttribute("no"));
					device.m_s32SubType = intAttr(e, "subType", 0);
					device.m_strName = e.getAttribute("name");
					device.m_s32AreaNo = Integer.parseInt(e.getAttribute("area"));
					device.m_strWlId = e.getAttribute("wlId");
					device.m_s32Online = intAttr(e, "online", 1);
					device.m_s32Status = intAttr(e, "status", 0);
					device.m_strPwd = e.hasAttribute("password") ? e.getAttribute("password") : null;
					List<Status> listStatus = readStatus(e);
					if(!listStatus.isEmpty())
					{
						device.m_listStatus = listStatus;
					}
					if(e.getAttribute("keys").length() > 0)
					{
						for(String strKey : e.getAttribute("keys").split(","))
						{
							device.m_setKey.add(Integer.parseInt(strKey.trim()));
						}
					}
					gateway.m_listDevice.add(device);
				}
				m_mapGateway.put(g.getAttribute("device"), gateway);
			}
		}
		catch(Exception e)
		{
			throw new IllegalStateException("smart-home stand-in: cannot read its data file", e);
		}
	}

	/** A device of this type with its kind's actions and a copy of its first state. */
	private Device newDevice(int s32Type)
	{
		Device device = new Device();
		device.m_s32Type = s32Type;
		Kind kind = m_mapKind.get(s32Type);
		if(kind != null)
		{
			device.m_listAction.addAll(kind.m_listAction);
			for(Status status : kind.m_listStatus)
			{
				device.m_listStatus.add(new Status(status.m_strFun, status.m_s32Int));
			}
			device.m_bRemote = kind.m_bRemote;
		}
		return device;
	}

	private static List<Status> readStatus(Element e)
	{
		List<Status> list = new ArrayList<Status>();
		for(Element s : children(e, "Status"))
		{
			list.add(new Status(s.getAttribute("fun"), Integer.parseInt(s.getAttribute("int"))));
		}
		return list;
	}

	private static int intAttr(Element e, String strName, int s32Default)
	{
		return e.hasAttribute(strName) ? Integer.parseInt(e.getAttribute(strName)) : s32Default;
	}

	/** The panel's gateway; a panel not in the data file starts with none of either. */
	Gateway gateway(CmsStandIn.Device dev)
	{
		Gateway gateway = m_mapGateway.get(dev.m_strId);
		if(gateway == null)
		{
			gateway = new Gateway();
			m_mapGateway.put(dev.m_strId, gateway);
		}
		return gateway;
	}

	@Override
	public boolean answer(CmsStandIn.Session session, CmsStandIn.Device dev, Document doc)
	{
		Element home = (Element) doc.getDocumentElement().getFirstChild();
		Element req = (Element) home.getFirstChild();
		if(req == null)
		{
			return false;
		}
		Gateway gateway = gateway(dev);
		String strLabel = req.getNodeName();
		String strErr;
		if(strLabel.equals("AreaList"))
		{
			strErr = areaList(gateway, doc, req);
		}
		else if(strLabel.equals("AddArea"))
		{
			strErr = addArea(gateway, doc, req);
		}
		else if(strLabel.equals("EditArea"))
		{
			strErr = editArea(gateway, req);
		}
		else if(strLabel.equals("DelArea"))
		{
			strErr = delArea(gateway, req);
		}
		else if(strLabel.equals("DevList"))
		{
			strErr = devList(gateway, doc, req);
		}
		else if(strLabel.equals("AddDev"))
		{
			strErr = addDev(gateway, doc, req);
		}
		else if(strLabel.equals("EditDev"))
		{
			strErr = editDev(gateway, req);
		}
		else if(strLabel.equals("DelDev"))
		{
			strErr = delDev(gateway, req);
		}
		else if(strLabel.equals("CtrlDev"))
		{
			strErr = ctrlDev(gateway, req);
		}
		else if(strLabel.equals("GetDevActList"))
		{
			strErr = getDevActList(gateway, doc, req);
		}
		else if(strLabel.equals("GetDevStatus"))
		{
			strErr = getDevStatus(gateway, doc, req);
		}
		else if(strLabel.equals("IrEncode") || strLabel.equals("IrEncodeTest") || strLabel.equals("IrEncodeSave"))
		{
			strErr = irEncode(gateway, strLabel, req);
		}
		else
		{
			return false;
		}
		set(doc, req, "Err", strErr);
		return true;
	}

	// ---- areas ----

	private String areaList(Gateway gateway, Document doc, Element req)
	{
		List<Element> list = new ArrayList<Element>();
		for(Area area : gateway.m_listArea)
		{
			Element item = doc.createElement("Item");
			set(doc, item, "AreaNo", s32(area.m_s32No));
			set(doc, item, "Type", s32(area.m_s32Type));
			set(doc, item, "Name", str(area.m_strName));
			set(doc, item, "VideoCh", s32(area.m_s32VideoCh));
			set(doc, item, "Status", s32(area.m_s32Status));
			list.add(item);
		}
		fillList(doc, req, list);
		return ERR_OK;
	}

	private String addArea(Gateway gateway, Document doc, Element req)
	{
		String strName = value(req, "Name");
		if(strName == null || strName.length() == 0)
		{
			return ERR_REFUSED;
		}
		Area area = new Area();
		area.m_s32No = gateway.nextAreaNo();
		area.m_s32Type = intValue(req, "Type", 0);
		area.m_strName = strName;
		area.m_s32VideoCh = intValue(req, "VideoCh", 0);
		gateway.m_listArea.add(area);
		set(doc, req, "AreaNo", s32(area.m_s32No));
		set(doc, req, "Status", s32(area.m_s32Status));
		return ERR_OK;
	}

	private String editArea(Gateway gateway, Element req)
	{
		Area area = gateway.area(intValue(req, "AreaNo", -1));
		String strName = value(req, "Name");
		if(area == null || strName == null || strName.length() == 0)
		{
			return ERR_REFUSED;
		}
		area.m_strName = strName;
		area.m_s32Type = intValue(req, "Type", area.m_s32Type);
		area.m_s32VideoCh = intValue(req, "VideoCh", area.m_s32VideoCh);
		return ERR_OK;
	}

	/** Deleting an area deletes the devices in it. */
	private String delArea(Gateway gateway, Element req)
	{
		Area area = gateway.area(intValue(req, "AreaNo", -1));
		if(area == null)
		{
			return ERR_REFUSED;
		}
		gateway.m_listArea.remove(area);
		for(Device device : new ArrayList<Device>(gateway.m_listDevice))
		{
			if(device.m_s32AreaNo == area.m_s32No)
			{
				gateway.m_listDevice.remove(device);
			}
		}
		return ERR_OK;
	}

	// ---- devices ----

	private String devList(Gateway gateway, Document doc, Element req)
	{
		boolean bOld = child(req, "ListN") != null;
		List<Element> list = new ArrayList<Element>();
		for(Device device : gateway.m_listDevice)
		{
			Element item = doc.createElement("Item");
			set(doc, item, "DevNo", s32(device.m_s32No));
			if(bOld)
			{
				set(doc, item, "WlId", str(device.m_strWlId));
				set(doc, item, "Type", s32(device.m_s32Type));
				set(doc, item, "Name", str(device.m_strName));
				set(doc, item, "Status", s32(device.m_s32Status));
				set(doc, item, "AreaNo", s32(device.m_s32AreaNo));
			}
			else
			{
				set(doc, item, "Name", str(device.m_strName));
				set(doc, item, "CtlType", s32(device.m_s32CtlType));
				set(doc, item, "AreaNo", s32(device.m_s32AreaNo));
				set(doc, item, "DevType", s32(device.m_s32Type));
				set(doc, item, "DevSubType", s32(device.m_s32SubType));
				set(doc, item, "WlId", str(device.m_strWlId));
				set(doc, item, "Online", s32(device.m_s32Online));
				set(doc, item, "Status", str(String.valueOf(device.m_s32Status)));
				set(doc, item, "Sn", s32(device.m_listStatus.size()));
				for(int i = 0; i < device.m_listStatus.size(); i++)
				{
					Element s = doc.createElement("S" + i);
					set(doc, s, "Fun", str(device.m_listStatus.get(i).m_strFun));
					set(doc, s, "StatusInt", s32(device.m_listStatus.get(i).m_s32Int));
					item.appendChild(s);
				}
			}
			list.add(item);
		}
		fillList(doc, req, list);
		return ERR_OK;
	}

	/**
	 * Adds a device into an existing area: the older form names its Type and WlId, the newer one its
	 * DevType, DevSubType and, for a remote, the IR repeater (IrDevNo) it is learned through.
	 */
	private String addDev(Gateway gateway, Document doc, Element req)
	{
		String strName = value(req, "Name");
		int s32AreaNo = intValue(req, "AreaNo", -1);
		if(strName == null || strName.length() == 0 || gateway.area(s32AreaNo) == null)
		{
			return ERR_REFUSED;
		}
		int s32Type = child(req, "DevType") != null ? intValue(req, "DevType", 0) : intValue(req, "Type", 0);
		Device device = newDevice(s32Type);
		device.m_s32No = gateway.nextDeviceNo();
		device.m_s32SubType = intValue(req, "DevSubType", 0);
		device.m_strName = strName;
		device.m_s32AreaNo = s32AreaNo;
		String strWlId = value(req, "WlId");
		device.m_strWlId = strWlId != null ? strWlId : "";
		gateway.m_listDevice.add(device);
		set(doc, req, "DevNo", s32(device.m_s32No));
		if(child(req, "Status") != null)
		{
			set(doc, req, "Status", s32(device.m_s32Status));
		}
		return ERR_OK;
	}

	private String editDev(Gateway gateway, Element req)
	{
		Device device = gateway.device(intValue(req, "DevNo", -1));
		String strName = value(req, "Name");
		if(device == null || strName == null || strName.length() == 0)
		{
			return ERR_REFUSED;
		}
		device.m_strName = strName;
		int s32AreaNo = intValue(req, "AreaNo", device.m_s32AreaNo);
		if(gateway.area(s32AreaNo) != null)
		{
			device.m_s32AreaNo = s32AreaNo;
		}
		return ERR_OK;
	}

	private String delDev(Gateway gateway, Element req)
	{
		Device device = gateway.device(intValue(req, "DevNo", -1));
		if(device == null)
		{
			return ERR_REFUSED;
		}
		gateway.m_listDevice.remove(device);
		return ERR_OK;
	}

	// ---- control and state ----

	private String ctrlDev(Gateway gateway, Element req)
	{
		Device device = gateway.device(intValue(req, "DevNo", -1));
		String strCtrl = value(req, "Ctrl");
		if(device == null || strCtrl == null)
		{
			return ERR_REFUSED;
		}
		if(child(req, "Index") == null)
		{
			// the older form: OPEN, CLOSE or STOP
			if(strCtrl.equals("OPEN"))
			{
				device.m_s32Status = 1;
			}
			else if(strCtrl.equals("CLOSE"))
			{
				device.m_s32Status = 0;
			}
			else if(strCtrl.equals("STOP"))
			{
				device.m_s32Status = 2;
			}
			else
			{
				return ERR_REFUSED;
			}
			return ERR_OK;
		}
		int s32Ctrl = intValue(req, "Ctrl", -1);
		int s32Index = intValue(req, "Index", 0);
		if(device.m_bRemote)
		{
			if(!device.m_setKey.contains(s32Ctrl))
			{
				return ERR_REFUSED;
			}
			device.m_s32LastKey = s32Ctrl;
			return ERR_OK;
		}
		if(device.m_strPwd != null && !device.m_strPwd.equals(value(req, "Pwd")))
		{
			return ERR_REFUSED;
		}
		Action action = device.action(s32Ctrl);
		if(action == null)
		{
			return ERR_REFUSED;
		}
		String strFun = action.m_strFun;
		if(strFun.equals("on") || strFun.equals("off"))
		{
			if(s32Index < 0 || s32Index >= device.m_listStatus.size())
			{
				return ERR_REFUSED;
			}
			device.m_listStatus.get(s32Index).m_s32Int = strFun.equals("on") ? 1 : 2;
		}
		else if(strFun.equals("zb_open") || strFun.equals("zb_close") || strFun.equals("zb_stop"))
		{
			if(s32Index < 0 || s32Index >= device.m_listStatus.size())
			{
				return ERR_REFUSED;
			}
			device.m_listStatus.get(s32Index).m_strFun = strFun;
		}
		else if(strFun.equals("lock_open") || strFun.equals("lock_close"))
		{
			device.status("lock_status").m_s32Int = strFun.equals("lock_open") ? 1 : 2;
		}
		else if(strFun.equals("gas_reset"))
		{
			device.status("system").m_s32Int = 1;
			device.status("gasStatus").m_s32Int = 0;
		}
		else if(strFun.equals("gas_test") || strFun.equals("gas_close"))
		{
			device.status("system").m_s32Int = strFun.equals("gas_test") ? 2 : 3;
		}
		else if(strFun.equals("warm_test") || strFun.equals("warm_clear"))
		{
			device.status("warmStatus").m_s32Int = strFun.equals("warm_test") ? 1 : 0;
		}
		// value items: each is stored under its own name
		for(int i = 0; child(req, "L" + i) != null; i++)
		{
			Element item = child(req, "L" + i);
			String strName = value(item, "Fun");
			if(strName != null && strName.length() > 0)
			{
				device.status(strName).m_s32Int = intValue(item, "StatusInt", 0);
			}
		}
		return ERR_OK;
	}

	private String getDevActList(Gateway gateway, Document doc, Element req)
	{
		Device device = gateway.device(intValue(req, "DevNo", -1));
		if(device == null)
		{
			return ERR_REFUSED;
		}
		List<Element> list = new ArrayList<Element>();
		for(Action action : device.m_listAction)
		{
			Element item = doc.createElement("Item");
			set(doc, item, "Fun", str(action.m_strFun));
			set(doc, item, "DevActionNo", s32(action.m_s32No));
			list.add(item);
		}
		fillList(doc, req, list);
		return ERR_OK;
	}

	private String getDevStatus(Gateway gateway, Document doc, Element req)
	{
		Device device = gateway.device(intValue(req, "DevNo", -1));
		if(device == null)
		{
			return ERR_REFUSED;
		}
		List<Element> list = new ArrayList<Element>();
		for(Status status : device.m_listStatus)
		{
			Element item = doc.createElement("Item");
			set(doc, item, "Fun", str(status.m_strFun));
			set(doc, item, "StatusInt", s32(status.m_s32Int));
			list.add(item);
		}
		fillList(doc, req, list);
		return ERR_OK;
	}

	/** Learning a remote's key: listen (IrEncode), test the key heard, store it (IrEncodeSave). */
	private String irEncode(Gateway gateway, String strLabel, Element req)
	{
		Device device = gateway.device(intValue(req, "DevNo", -1));
		int s32Key = intValue(req, "KeyValue", -1);
		if(device == null || !device.m_bRemote || s32Key < 0)
		{
			return ERR_REFUSED;
		}
		if(strLabel.equals("IrEncode"))
		{
			device.m_s32LearnKey = s32Key;
			return ERR_OK;
		}
		if(device.m_s32LearnKey != s32Key)
		{
			return ERR_REFUSED;
		}
		if(strLabel.equals("IrEncodeSave"))
		{
			device.m_setKey.add(s32Key);
			device.m_s32LearnKey = -1;
		}
		return ERR_OK;
	}

	// ---- the request document ----

	/**
	 * Fills the list the request names with these items (each an element whose children are the
	 * item's values): ListN with List0 ..., or Ln with L0 ... and Total and Offset where asked. The
	 * newer form starts at Offset.
	 */
	private static void fillList(Document doc, Element req, List<Element> listItem)
	{
		boolean bOld = child(req, "ListN") != null;
		List<Element> list = listItem;
		if(!bOld)
		{
			int s32Offset = Math.max(0, Math.min(listItem.size(), intValue(req, "Offset", 0)));
			list = listItem.subList(s32Offset, listItem.size());
			if(child(req, "Total") != null)
			{
				set(doc, req, "Total", s32(listItem.size()));
			}
			if(child(req, "Offset") != null)
			{
				set(doc, req, "Offset", s32(s32Offset));
			}
		}
		set(doc, req, bOld ? "ListN" : "Ln", s32(list.size()));
		for(int i = 0; i < list.size(); i++)
		{
			Element item = list.get(i);
			Element named = doc.createElement((bOld ? "List" : "L") + i);
			while(item.getFirstChild() != null)
			{
				named.appendChild(item.getFirstChild());
			}
			req.appendChild(named);
		}
	}

	private static List<Element> children(Element parent, String strName)
	{
		List<Element> list = new ArrayList<Element>();
		NodeList nodes = parent.getChildNodes();
		for(int i = 0; i < nodes.getLength(); i++)
		{
			Node node = nodes.item(i);
			if(node.getNodeType() == Node.ELEMENT_NODE && node.getNodeName().equals(strName))
			{
				list.add((Element) node);
			}
		}
		return list;
	}

	private static Element child(Element parent, String strName)
	{
		List<Element> list = children(parent, strName);
		return list.isEmpty() ? null : list.get(0);
	}

	/** The value of a "TYPE,...|value" element: the text after the first "|"; null when absent. */
	private static String value(Element parent, String strName)
	{
		Element e = child(parent, strName);
		if(e == null)
		{
			return null;
		}
		String strText = e.getTextContent();
		int s32Bar = strText.indexOf('|');
		return s32Bar < 0 ? null : strText.substring(s32Bar + 1);
	}

	private static int intValue(Element parent, String strName, int s32Default)
	{
		try
		{
			String strValue = value(parent, strName);
			return strValue == null ? s32Default : Integer.parseInt(strValue.trim());
		}
		catch(NumberFormatException e)
		{
			return s32Default;
		}
	}

	/** Sets the text of the child with this name, made at the end when there is none. */
	private static void set(Document doc, Element parent, String strName, String strText)
	{
		Element e = child(parent, strName);
		if(e == null)
		{
			e = doc.createElement(strName);
			parent.appendChild(e);
		}
		e.setTextContent(strText);
	}

	private static String s32(int s32Value)
	{
		return "S32,0,65535|" + s32Value;
	}

	private static String str(String strText)
	{
		return "STR," + strText.length() + "|" + strText;
	}
}
