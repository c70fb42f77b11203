package com.network;

/**
 * A wireless sensor of a home controller, as MaDataBase stores it in its sensor table.
 */
public class SensorInfo
{
	private int m_s32WlsDevType;
	private String m_strWlsDevID = "";
	private int m_s32WlsDevEnable;
	private int m_s32BuzzAndType;
	private String m_strWlsDevName = "";

	public int getWlsDevType()
	{
		return m_s32WlsDevType;
	}

	public String getWlsDevID()
	{
		return m_strWlsDevID;
	}

	public int getWlsDevEnable()
	{
		return m_s32WlsDevEnable;
	}

	public int getBuzzAndType()
	{
		return m_s32BuzzAndType;
	}

	public String getWlsDevName()
	{
		return m_strWlsDevName;
	}
}
