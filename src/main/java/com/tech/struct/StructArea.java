package com.tech.struct;

/**
 * One smart-home area of the host (a room): its number, its kind (which picks its icon), its
 * name, the video channel tied to it, and its status.
 */
public class StructArea
{
	private int m_s32AreaNo;
	private int m_s32Type;
	private String m_strName = "";
	private int m_s32VideoCh;
	private int m_s32Status;

	public int getAreaNo()
	{
		return m_s32AreaNo;
	}

	public void setAreaNo(int s32AreaNo)
	{
		m_s32AreaNo = s32AreaNo;
	}

	/**
	 * Indexes the area icon tables, so it starts at 0.
	 */
	public int getType()
	{
		return m_s32Type;
	}

	public void setType(int s32Type)
	{
		m_s32Type = s32Type;
	}

	public String getName()
	{
		return m_strName;
	}

	public void setName(String strName)
	{
		m_strName = strName;
	}

	public int getVideoCh()
	{
		return m_s32VideoCh;
	}

	public void setVideoCh(int s32VideoCh)
	{
		m_s32VideoCh = s32VideoCh;
	}

	public void setStatus(int s32Status)
	{
		m_s32Status = s32Status;
	}
}
