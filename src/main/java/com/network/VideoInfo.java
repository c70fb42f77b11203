package com.network;

/**
 * A camera attached to a home controller, as MaDataBase stores it in its device table.
 */
public class VideoInfo
{
	private int m_s32DeviceType;
	private String m_strDeviceName = "";
	private int m_s32AreaNum;
	private String m_strReserveds = "";
	private int m_s32DeviceNum;
	private String m_strLocalIp = "";
	private int m_s32LocalPort;

	public int getDeviceType()
	{
		return m_s32DeviceType;
	}

	public String getDeviceName()
	{
		return m_strDeviceName;
	}

	public int getAreaNum()
	{
		return m_s32AreaNum;
	}

	public String getReserveds()
	{
		return m_strReserveds;
	}

	public int getDeviceNum()
	{
		return m_s32DeviceNum;
	}

	public String getLocalIp()
	{
		return m_strLocalIp;
	}

	public int getLocalPort()
	{
		return m_s32LocalPort;
	}
}
