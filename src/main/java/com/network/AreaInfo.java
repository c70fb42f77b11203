package com.network;

/**
 * A room or area of a home controller, as MaDataBase stores it in its area table.
 */
public class AreaInfo
{
	private int m_s32AreaNum;
	private int m_s32AreaType;
	private String m_strAreaName = "";

	public int getAreaNum()
	{
		return m_s32AreaNum;
	}

	public int getAreaType()
	{
		return m_s32AreaType;
	}

	public String getAreaName()
	{
		return m_strAreaName;
	}
}
