package com.network;

/**
 * A switch command or state report for one device of a home controller: which switch, and its new
 * status.
 */
public class DevicePacket
{
	private String m_strSwitchID = "";
	private int m_s32Status;

	public String getSwitchID()
	{
		return m_strSwitchID;
	}

	public int getStatus()
	{
		return m_s32Status;
	}
}
