/*
 * A mutable description of one device: its number, wireless id, type and subtype, control link
 * type, name, open or close status, area, online flag, bit-status string, MAC, an attached
 * StructDeviceAction and per-endpoint states. It only stores values and validates none of them.
 */
package com.tech.struct;

public class StructDevice
{
	/**
	 * Values meant for CtrlType. That field is a plain int with no check, and it defaults to 0,
	 * which equals CTRL_TYPE_RF.
	 */
	public static final int CTRL_TYPE_RF =0;
	public static final int CTRL_TYPE_WIFI =1;
	public static final int CTRL_TYPE_ZIGBEE =2;

	/**
	 * STATUS_OPEN is 0 and STATUS_CLOSE is 1; status starts at STATUS_OPEN.
	 */
	public static final int STATUS_OPEN = 0;
	public static final int STATUS_CLOSE = 1;

	int devNo;
	public int getDevNo()
	{
		return devNo;
	}
	public void setDevNo(int devNo)
	{
		this.devNo = devNo;
	}
	
	String wlId;
	public String getWlId()
	{
		return wlId;
	}
	public void setWlId(String wlId)
	{
		this.wlId = wlId;
	}
	
	
	int type;
	public int getType()
	{
		return type;
	}
	public void setType(int type)
	{
		this.type = type;
	}
	
	int mSubType;
	public int getSubType()
	{
		return mSubType;
	}
	public void setSubType(int type)
	{
		mSubType = type;
	}

	int CtrlType;
	public int getCtrlType()
	{
		return CtrlType;
	}
	public void setCtrlType(int type)
	{
		CtrlType = type;
	}
	
	String name;
	public String getName()
	{
		return name;
	}
	public void setName(String name)
	{
		this.name = name;
	}
	
	int status = STATUS_OPEN;
	public int getStatus()
	{
		return status;
	}
	public void setStatus(int status)
	{
		this.status = status;
	}
	
	
	int areaNo;
	public int getAreaNo()
	{
		return areaNo;
	}
	public void setAreaNo(int areaNo)
	{
		this.areaNo = areaNo;
	}

	int isOnline;
	public int getIsOnline()
	{
		return isOnline;
	}
	public void setIsOnline(int flag)
	{
		isOnline = flag;
	}

	String ledbitStatus;
	public String getBitStatus()
	{
		return ledbitStatus;
	}
	public void setBitStatus(String flag)
	{
		ledbitStatus = flag;
	}

	String strMac;
	public String getDevMac()
	{
		return strMac;
	}
	public void setDevMac(String mac)
	{
		strMac = mac;
	}

	private StructDeviceAction mDevStatus;
	public StructDeviceAction getDevStatus()
	{
		return mDevStatus;
	}
	public void setDevStatus(StructDeviceAction status)
	{
		mDevStatus = status;
	}

	/**
	 * Stores the caller's array reference itself, so later changes to that array show through
	 * getEndpointStatus. It stays null until this is called.
	 */
	public void setEndpointStatus(int[] statusArray)
	{
		endpointStatus = statusArray;
	}

	int[] endpointStatus;
	public int[] getEndpointStatus()
	{
		return endpointStatus;
	}
}
