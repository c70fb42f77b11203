package com.tech.struct;

/**
 * One wireless device of the alarm host as the device configuration screens list it: its kind
 * (1 zone sensor, 2 remote, 3 switch), its slot on the host, and the name and ID shown for that
 * kind.
 */
public class StructMainPanelParaMux
{
	private int m_s32DevType;
	private int m_s32Position;
	private String m_strZoneName;
	private String m_strZoneID;
	private String m_strRemoteName;
	private String m_strRemoteID;
	private String m_strSwitchName;
	private String m_strSwitchID;

	public int getDevType()
	{
		return m_s32DevType;
	}

	public void setDevType(int s32DevType)
	{
		m_s32DevType = s32DevType;
	}

	/**
	 * The slot on the host, which a delete sends back to it.
	 */
	public int getPosition()
	{
		return m_s32Position;
	}

	public void setPosition(int s32Position)
	{
		m_s32Position = s32Position;
	}

	public String getZoneName()
	{
		return m_strZoneName;
	}

	public void setZoneName(String strZoneName)
	{
		m_strZoneName = strZoneName;
	}

	public String getZoneID()
	{
		return m_strZoneID;
	}

	public void setZoneID(String strZoneID)
	{
		m_strZoneID = strZoneID;
	}

	public String getRemoteName()
	{
		return m_strRemoteName;
	}

	public void setRemoteName(String strRemoteName)
	{
		m_strRemoteName = strRemoteName;
	}

	public String getRemoteID()
	{
		return m_strRemoteID;
	}

	public void setRemoteID(String strRemoteID)
	{
		m_strRemoteID = strRemoteID;
	}

	public String getSwitchName()
	{
		return m_strSwitchName;
	}

	public void setSwitchName(String strSwitchName)
	{
		m_strSwitchName = strSwitchName;
	}

	public String getSwitchID()
	{
		return m_strSwitchID;
	}

	public void setSwitchID(String strSwitchID)
	{
		m_strSwitchID = strSwitchID;
	}
}
