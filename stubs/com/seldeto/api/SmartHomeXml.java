package com.seldeto.api;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.xml.parsers.DocumentBuilderFactory;

/**
 * STAND-IN part of CmsStandIn: a device's smart-home gateway over XML (requests under the Home label).
 *
 * The model: each device (CmsStandIn.Device) has a Gateway holding its Areas and Devices. A Device has a
 * type (the app's device type numbers), the Actions it takes (a function name such as "on" or "zb_open"
 * with its DevActionNo, which the app sends back as Ctrl), and its state as a list of Status entries (a
 * function name with a number; GetDevStatus answers them in order, so for a switch entry i is channel
 * i). A remote (TV, air conditioner) also keeps the keys learned for it. The starting state comes from
 * stubs/smarthome-data.xml (or -Dsmarthome.data=PATH): device kinds with their actions and first state,
 * then per device its areas, devices, devices in range not added yet, scenes and triggers.
 *
 * Each request is answered in place: the values it asks for are filled in and Err is set ("ERR|00"
 * done, "ERR|01" refused: no such area or device, wrong password, unknown command, key not learned).
 * Each list comes in both forms, whatever the request names, so that the older parser (ListN with
 * List0 ...) and the newer one (Ln with L0 ..., from Offset, with Total and Offset when asked) both read
 * it. An area carries AreaNo, Type, Name, VideoCh, Status; a device DevNo, WlId, Type, Name, Status,
 * AreaNo (the older fields) and CtlType, DevType, DevSubType, Online and its state as Sn with S0 ...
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
 *
 * Finding and adding devices: the gateway holds the devices in its range that are not added yet
 * (Findable, by kind of radio: WlType ASK 0 for RF, ZIGBEE 1, WIFI 2). DevSearch with Status START
 * reports each one of that kind whose address no device has yet as a NewDev document (DevType, and the
 * address as WlId, ZgbAddr or Mac), ahead of its answer; STOP and ClearDevSearch only answer. AddDev,
 * AddRfDev and AddWifiDev add a device into an existing area, its address taken from WlId, ZgbAddr or
 * Mac (which the answer carries back); an added address is no longer found.
 *
 * Scenes: each has a number, Type, Name, its actions (DevNo, DevActionNo, ActDelay, Fun; the command is
 * the one the app's action picker gives: 1 open or on, 2 close or off, 3 stop), a timer (Time in minutes
 * from midnight, WorkDay a mask of days, bit 0 Monday) and at most one trigger (a device that sets the
 * scene off: DevNo, EnTrigger T/F, TriggerMode, CompareMode and BasicValue kept as sent). ScenceList
 * gives ScenceNo, Type, Name and ControlMode (2 when an enabled trigger runs it, else 1 when its timer
 * has days, else 0). AddScence(Act) and EditScence(Act) need a name; their list L0 ... (if sent)
 * replaces the actions and may name existing devices only. GetScenceAct, GetScenceTimer,
 * EditScenceTimer, DelScence (its trigger goes with it). CtrlScence runs a scene at once (the delays
 * are not waited for): each action sets the device's older Status (1 open, 0 closed, 2 stopped), every
 * switch channel of its state on (1) or off (2), and a curtain's state to zb_open, zb_close or zb_stop.
 * ScenceTriggerList, EditScenceTrigger (sets the trigger of ScenceNo; a new one needs a DevNo),
 * GetScenceTrigger (of ScenceNo), DelScenceTrigger (the triggers of DevNo).
 */
class SmartHomeXml implements CmsStandIn.XmlPart
{
	static final String ERR_OK = "ERR|00";
	static final String ERR_REFUSED = "ERR|01";
	/** The kinds of radio a search or an add names in WlType, by their number. */
	static final List<String> WL_TYPE = Arrays.asList("ASK", "ZIGBEE", "WIFI");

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

	/** A device in the gateway's range that is not added yet: a search of its kind of radio finds it. */
	static class Findable
	{
		int m_s32WlType;
		int m_s32Type;
		String m_strAddr;
	}

	/** One action of a scene. */
	static class SceneAct
	{
		int m_s32DevNo;
		int m_s32Cmd;
		int m_s32Delay;
		String m_strFun = "";
	}

	static class Scene
	{
		int m_s32No;
		int m_s32Type;
		String m_strName;
		List<SceneAct> m_listAct = new ArrayList<SceneAct>();
		/** Minutes from midnight, and the days it runs on (bit 0 Monday ... bit 6 Sunday). */
		int m_s32Time;
		int m_s32WorkDay;
	}

	/** A device that sets a scene off. */
	static class Trigger
	{
		int m_s32SceneNo;
		int m_s32DevNo;
		boolean m_bEnable = true;
		String m_strTriggerMode = "TYP,DETECTOR|1";
		String m_strCompareMode = "TYP,DEFAULT|3";
		String m_strBasicValue = "S32,5,0|0";
	}

	/** The smart-home state of one device. */
	static class Gateway
	{
		List<Area> m_listArea = new ArrayList<Area>();
		List<Device> m_listDevice = new ArrayList<Device>();
		List<Findable> m_listFindable = new ArrayList<Findable>();
		List<Scene> m_listScene = new ArrayList<Scene>();
		List<Trigger> m_listTrigger = new ArrayList<Trigger>();

		Scene scene(int s32No)
		{
			for(Scene scene : m_listScene)
			{
				if(scene.m_s32No == s32No)
				{
					return scene;
				}
			}
			return null;
		}

		Trigger trigger(int s32SceneNo)
		{
			for(Trigger trigger : m_listTrigger)
			{
				if(trigger.m_s32SceneNo == s32SceneNo)
				{
					return trigger;
				}
			}
			return null;
		}

		/** The device with this address, or null. */
		Device deviceAt(String strAddr)
		{
			for(Device device : m_listDevice)
			{
				if(device.m_strWlId.equals(strAddr))
				{
					return device;
				}
			}
			return null;
		}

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
				for(Element e : children(g, "Findable"))
				{
					Findable findable = new Findable();
					findable.m_s32WlType = WL_TYPE.indexOf(e.getAttribute("wlType"));
					findable.m_s32Type = Integer.parseInt(e.getAttribute("type"));
					findable.m_strAddr = e.getAttribute("addr");
					gateway.m_listFindable.add(findable);
				}
				for(Element e : children(g, "Scene"))
				{
					Scene scene = new Scene();
					scene.m_s32No = Integer.parseInt(e.getAttribute("no"));
					scene.m_s32Type = Integer.parseInt(e.getAttribute("type"));
					scene.m_strName = e.getAttribute("name");
					scene.m_s32Time = intAttr(e, "time", 0);
					scene.m_s32WorkDay = intAttr(e, "days", 0);
					for(Element a : children(e, "Act"))
					{
						SceneAct act = new SceneAct();
						act.m_s32DevNo = Integer.parseInt(a.getAttribute("dev"));
						act.m_s32Cmd = Integer.parseInt(a.getAttribute("cmd"));
						act.m_s32Delay = intAttr(a, "delay", 0);
						scene.m_listAct.add(act);
					}
					gateway.m_listScene.add(scene);
				}
				for(Element e : children(g, "Trigger"))
				{
					Trigger trigger = new Trigger();
					trigger.m_s32SceneNo = Integer.parseInt(e.getAttribute("scene"));
					trigger.m_s32DevNo = Integer.parseInt(e.getAttribute("dev"));
					trigger.m_bEnable = intAttr(e, "enable", 1) == 1;
					gateway.m_listTrigger.add(trigger);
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

	/** The device's gateway; a device not in the data file starts with none of either. */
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
	public boolean answer(CmsStandIn.Session session, CmsStandIn.Device dev, Document doc) throws Exception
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
		else if(strLabel.equals("AddDev") || strLabel.equals("AddRfDev") || strLabel.equals("AddWifiDev"))
		{
			strErr = addDev(gateway, doc, req);
		}
		else if(strLabel.equals("DevSearch"))
		{
			strErr = devSearch(session, gateway, req);
		}
		else if(strLabel.equals("ClearDevSearch"))
		{
			strErr = ERR_OK;
		}
		else if(strLabel.equals("ScenceList"))
		{
			strErr = sceneList(gateway, doc, req);
		}
		else if(strLabel.equals("AddScence") || strLabel.equals("AddScenceAct")
				|| strLabel.equals("EditScence") || strLabel.equals("EditScenceAct"))
		{
			strErr = setScene(gateway, doc, req, strLabel.startsWith("Add"));
		}
		else if(strLabel.equals("DelScence"))
		{
			strErr = delScene(gateway, req);
		}
		else if(strLabel.equals("GetScenceAct"))
		{
			strErr = getSceneAct(gateway, doc, req);
		}
		else if(strLabel.equals("GetScenceTimer") || strLabel.equals("EditScenceTimer"))
		{
			strErr = sceneTimer(gateway, doc, req, strLabel.startsWith("Edit"));
		}
		else if(strLabel.equals("CtrlScence"))
		{
			strErr = ctrlScene(gateway, req);
		}
		else if(strLabel.equals("ScenceTriggerList"))
		{
			strErr = triggerList(gateway, doc, req);
		}
		else if(strLabel.equals("EditScenceTrigger"))
		{
			strErr = editTrigger(gateway, req);
		}
		else if(strLabel.equals("GetScenceTrigger"))
		{
			strErr = getTrigger(gateway, doc, req);
		}
		else if(strLabel.equals("DelScenceTrigger"))
		{
			strErr = delTrigger(gateway, req);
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
		List<Element> list = new ArrayList<Element>();
		for(Device device : gateway.m_listDevice)
		{
			Element item = doc.createElement("Item");
			set(doc, item, "DevNo", s32(device.m_s32No));
			set(doc, item, "WlId", str(device.m_strWlId));
			set(doc, item, "Type", s32(device.m_s32Type));
			set(doc, item, "Name", str(device.m_strName));
			set(doc, item, "Status", s32(device.m_s32Status));
			set(doc, item, "AreaNo", s32(device.m_s32AreaNo));
			set(doc, item, "CtlType", s32(device.m_s32CtlType));
			set(doc, item, "DevType", s32(device.m_s32Type));
			set(doc, item, "DevSubType", s32(device.m_s32SubType));
			set(doc, item, "Online", s32(device.m_s32Online));
			set(doc, item, "Sn", s32(device.m_listStatus.size()));
			for(int i = 0; i < device.m_listStatus.size(); i++)
			{
				Element s = doc.createElement("S" + i);
				set(doc, s, "Fun", str(device.m_listStatus.get(i).m_strFun));
				set(doc, s, "StatusInt", s32(device.m_listStatus.get(i).m_s32Int));
				item.appendChild(s);
			}
			list.add(item);
		}
		fillList(doc, req, list);
		return ERR_OK;
	}

	/**
	 * Adds a device into an existing area: the older form names its Type and WlId, the newer one its
	 * DevType, DevSubType and, for a remote, the IR repeater (IrDevNo) it is learned through; a device
	 * found by a search is named by its address (WlId, ZgbAddr or Mac).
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
		for(String strAddrLabel : new String[] {"ZgbAddr", "Mac"})
		{
			if(strWlId == null || strWlId.length() == 0)
			{
				strWlId = value(req, strAddrLabel);
			}
		}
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

	// ---- finding devices ----

	/**
	 * START reports each device of that kind of radio in range whose address no device has yet, as a
	 * NewDev document (sent ahead of the answer), and answers; STOP only answers.
	 */
	private String devSearch(CmsStandIn.Session session, Gateway gateway, Element req) throws Exception
	{
		int s32WlType = intValue(req, "WlType", -1);
		if(s32WlType < 0 || s32WlType >= WL_TYPE.size())
		{
			return ERR_REFUSED;
		}
		// Status: TYP,START|0 or TYP,STOP|1
		if(intValue(req, "Status", -1) != 0)
		{
			return ERR_OK;
		}
		for(Findable findable : gateway.m_listFindable)
		{
			if(findable.m_s32WlType == s32WlType && gateway.deviceAt(findable.m_strAddr) == null)
			{
				Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
				Element root = doc.createElement("Root");
				Element home = doc.createElement("Home");
				Element newDev = doc.createElement("NewDev");
				doc.appendChild(root);
				root.appendChild(home);
				home.appendChild(newDev);
				set(doc, newDev, "WlType", "TYP," + WL_TYPE.get(s32WlType) + "|" + s32WlType);
				set(doc, newDev, "DevType", "TYP,DEVICE|" + findable.m_s32Type);
				set(doc, newDev, new String[] {"WlId", "ZgbAddr", "Mac"}[s32WlType], str(findable.m_strAddr));
				session.sendXml(doc);
			}
		}
		return ERR_OK;
	}

	// ---- scenes ----

	/** 2 when an enabled trigger sets the scene off, else 1 when its timer has days, else 0. */
	private static int controlMode(Gateway gateway, Scene scene)
	{
		Trigger trigger = gateway.trigger(scene.m_s32No);
		if(trigger != null && trigger.m_bEnable)
		{
			return 2;
		}
		return scene.m_s32WorkDay != 0 ? 1 : 0;
	}

	private String sceneList(Gateway gateway, Document doc, Element req)
	{
		List<Element> list = new ArrayList<Element>();
		for(Scene scene : gateway.m_listScene)
		{
			Element item = doc.createElement("Item");
			set(doc, item, "ScenceNo", s32(scene.m_s32No));
			set(doc, item, "Type", s32(scene.m_s32Type));
			set(doc, item, "Name", str(scene.m_strName));
			set(doc, item, "ControlMode", s32(controlMode(gateway, scene)));
			list.add(item);
		}
		fillList(doc, req, list);
		return ERR_OK;
	}

	/** Adds a scene, or edits the one ScenceNo names; a list of actions, when sent, replaces its actions. */
	private String setScene(Gateway gateway, Document doc, Element req, boolean bAdd)
	{
		String strName = value(req, "Name");
		Scene scene = bAdd ? new Scene() : gateway.scene(intValue(req, "ScenceNo", -1));
		if(scene == null || strName == null || strName.length() == 0)
		{
			return ERR_REFUSED;
		}
		List<SceneAct> listAct = new ArrayList<SceneAct>();
		for(int i = 0; child(req, "L" + i) != null; i++)
		{
			Element item = child(req, "L" + i);
			SceneAct act = new SceneAct();
			act.m_s32DevNo = intValue(item, "DevNo", -1);
			act.m_s32Cmd = intValue(item, "DevActionNo", 0);
			act.m_s32Delay = intValue(item, "ActDelay", 0);
			act.m_strFun = value(item, "Fun") != null ? value(item, "Fun") : "";
			if(gateway.device(act.m_s32DevNo) == null)
			{
				return ERR_REFUSED;
			}
			listAct.add(act);
		}
		if(bAdd)
		{
			int s32No = 0;
			for(Scene other : gateway.m_listScene)
			{
				s32No = Math.max(s32No, other.m_s32No);
			}
			scene.m_s32No = s32No + 1;
			gateway.m_listScene.add(scene);
		}
		scene.m_strName = strName;
		scene.m_s32Type = intValue(req, "Type", scene.m_s32Type);
		if(child(req, "Ln") != null)
		{
			scene.m_listAct = listAct;
		}
		set(doc, req, "ScenceNo", s32(scene.m_s32No));
		return ERR_OK;
	}

	/** Deleting a scene deletes its trigger. */
	private String delScene(Gateway gateway, Element req)
	{
		Scene scene = gateway.scene(intValue(req, "ScenceNo", -1));
		if(scene == null)
		{
			return ERR_REFUSED;
		}
		gateway.m_listScene.remove(scene);
		gateway.m_listTrigger.remove(gateway.trigger(scene.m_s32No));
		return ERR_OK;
	}

	private String getSceneAct(Gateway gateway, Document doc, Element req)
	{
		Scene scene = gateway.scene(intValue(req, "ScenceNo", -1));
		if(scene == null)
		{
			return ERR_REFUSED;
		}
		List<Element> list = new ArrayList<Element>();
		for(SceneAct act : scene.m_listAct)
		{
			Device device = gateway.device(act.m_s32DevNo);
			Element item = doc.createElement("Item");
			set(doc, item, "DevNo", s32(act.m_s32DevNo));
			set(doc, item, "DevType", "TYP,DEVICE|" + (device != null ? device.m_s32Type : 0));
			set(doc, item, "Name", str(device != null ? device.m_strName : ""));
			set(doc, item, "Fun", str(act.m_strFun));
			set(doc, item, "DevActionNo", s32(act.m_s32Cmd));
			set(doc, item, "ActDelay", s32(act.m_s32Delay));
			list.add(item);
		}
		fillList(doc, req, list);
		return ERR_OK;
	}

	/** GetScenceTimer fills Time and WorkDay; EditScenceTimer stores them (Time below 24 hours). */
	private String sceneTimer(Gateway gateway, Document doc, Element req, boolean bEdit)
	{
		Scene scene = gateway.scene(intValue(req, "ScenceNo", -1));
		if(scene == null)
		{
			return ERR_REFUSED;
		}
		if(bEdit)
		{
			int s32Time = intValue(req, "Time", -1);
			int s32WorkDay = intValue(req, "WorkDay", -1);
			if(s32Time < 0 || s32Time >= 24 * 60 || s32WorkDay < 0 || s32WorkDay > 0x7F)
			{
				return ERR_REFUSED;
			}
			scene.m_s32Time = s32Time;
			scene.m_s32WorkDay = s32WorkDay;
			return ERR_OK;
		}
		set(doc, req, "Time", "S32,0,2147483647|" + scene.m_s32Time);
		set(doc, req, "WorkDay", "S32,0,127|" + scene.m_s32WorkDay);
		return ERR_OK;
	}

	/** Runs the scene's actions in order, at once; actions on devices since deleted do nothing. */
	private String ctrlScene(Gateway gateway, Element req)
	{
		Scene scene = gateway.scene(intValue(req, "ScenceNo", -1));
		if(scene == null)
		{
			return ERR_REFUSED;
		}
		for(SceneAct act : scene.m_listAct)
		{
			Device device = gateway.device(act.m_s32DevNo);
			if(device == null || act.m_s32Cmd < 1 || act.m_s32Cmd > 3)
			{
				continue;
			}
			device.m_s32Status = act.m_s32Cmd == 1 ? 1 : act.m_s32Cmd == 2 ? 0 : 2;
			for(Status status : device.m_listStatus)
			{
				if(status.m_strFun.equals("switch") && act.m_s32Cmd != 3)
				{
					status.m_s32Int = act.m_s32Cmd;
				}
				else if(status.m_strFun.startsWith("zb_"))
				{
					status.m_strFun = new String[] {"zb_open", "zb_close", "zb_stop"}[act.m_s32Cmd - 1];
				}
			}
		}
		return ERR_OK;
	}

	// ---- triggers ----

	private String triggerList(Gateway gateway, Document doc, Element req)
	{
		List<Element> list = new ArrayList<Element>();
		for(Trigger trigger : gateway.m_listTrigger)
		{
			Element item = doc.createElement("Item");
			set(doc, item, "ScenceNo", s32(trigger.m_s32SceneNo));
			fillTrigger(gateway, doc, item, trigger);
			list.add(item);
		}
		fillList(doc, req, list);
		return ERR_OK;
	}

	/** The trigger's device (its number, type and name) and its settings. */
	private static void fillTrigger(Gateway gateway, Document doc, Element parent, Trigger trigger)
	{
		Device device = gateway.device(trigger.m_s32DevNo);
		set(doc, parent, "DevNo", s32(trigger.m_s32DevNo));
		set(doc, parent, "DevType", "TYP,DEV|" + (device != null ? device.m_s32Type : 0));
		set(doc, parent, "Name", str(device != null ? device.m_strName : ""));
		set(doc, parent, "EnTrigger", "BOL|" + (trigger.m_bEnable ? "T" : "F"));
		set(doc, parent, "TriggerMode", trigger.m_strTriggerMode);
		set(doc, parent, "CompareMode", trigger.m_strCompareMode);
		set(doc, parent, "BasicValue", trigger.m_strBasicValue);
	}

	/** Sets the trigger of the scene ScenceNo names: what the request carries replaces what it had. */
	private String editTrigger(Gateway gateway, Element req)
	{
		Scene scene = gateway.scene(intValue(req, "ScenceNo", -1));
		int s32DevNo = intValue(req, "DevNo", -1);
		if(scene == null || (s32DevNo != -1 && gateway.device(s32DevNo) == null))
		{
			return ERR_REFUSED;
		}
		Trigger trigger = gateway.trigger(scene.m_s32No);
		if(trigger == null)
		{
			if(s32DevNo == -1)
			{
				return ERR_REFUSED;
			}
			trigger = new Trigger();
			trigger.m_s32SceneNo = scene.m_s32No;
			gateway.m_listTrigger.add(trigger);
		}
		if(s32DevNo != -1)
		{
			trigger.m_s32DevNo = s32DevNo;
		}
		if(value(req, "EnTrigger") != null)
		{
			trigger.m_bEnable = value(req, "EnTrigger").equals("T");
		}
		if(value(req, "TriggerMode") != null)
		{
			trigger.m_strTriggerMode = child(req, "TriggerMode").getTextContent();
		}
		if(value(req, "CompareMode") != null)
		{
			trigger.m_strCompareMode = child(req, "CompareMode").getTextContent();
		}
		if(value(req, "BasicValue") != null)
		{
			trigger.m_strBasicValue = child(req, "BasicValue").getTextContent();
		}
		return ERR_OK;
	}

	private String getTrigger(Gateway gateway, Document doc, Element req)
	{
		Trigger trigger = gateway.trigger(intValue(req, "ScenceNo", -1));
		if(trigger == null)
		{
			return ERR_REFUSED;
		}
		fillTrigger(gateway, doc, req, trigger);
		return ERR_OK;
	}

	private String delTrigger(Gateway gateway, Element req)
	{
		int s32DevNo = intValue(req, "DevNo", -1);
		boolean bFound = false;
		for(Trigger trigger : new ArrayList<Trigger>(gateway.m_listTrigger))
		{
			if(trigger.m_s32DevNo == s32DevNo)
			{
				gateway.m_listTrigger.remove(trigger);
				bFound = true;
			}
		}
		return bFound ? ERR_OK : ERR_REFUSED;
	}

	// ---- the request document ----

	/**
	 * Fills the list in both forms (each item an element whose children are the item's values): ListN
	 * with List0 ... holding every item, and Ln with L0 ... from Offset, with Total and Offset where asked.
	 */
	private static void fillList(Document doc, Element req, List<Element> listItem)
	{
		int s32Offset = Math.max(0, Math.min(listItem.size(), intValue(req, "Offset", 0)));
		if(child(req, "Total") != null)
		{
			set(doc, req, "Total", s32(listItem.size()));
		}
		if(child(req, "Offset") != null)
		{
			set(doc, req, "Offset", s32(s32Offset));
		}
		set(doc, req, "ListN", s32(listItem.size()));
		set(doc, req, "Ln", s32(listItem.size() - s32Offset));
		for(int i = 0; i < listItem.size(); i++)
		{
			Node named = req.appendChild(doc.renameNode(listItem.get(i), null, "List" + i));
			if(i >= s32Offset)
			{
				req.appendChild(doc.renameNode(named.cloneNode(true), null, "L" + (i - s32Offset)));
			}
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
