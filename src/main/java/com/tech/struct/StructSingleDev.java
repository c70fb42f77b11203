package com.tech.struct;

/**
 * One video channel of a device as the live-view screens list it: the device's user id and name,
 * the channel number (from 0) and whether the device is online.
 */
public class StructSingleDev
{
	private String m_strUserId = "";
	private String m_strUserName = "";
	private int m_s32Ch;
	private boolean m_bOnline = false;

	public String getUserId()
	{
		return m_strUserId;
	}

	public void setUserId(String strUserId)
	{
		m_strUserId = strUserId;
	}

	public void setUserName(String strUserName)
	{
		m_strUserName = strUserName;
	}

	public int getCh()
	{
		return m_s32Ch;
	}

	public void setCh(int s32Ch)
	{
		m_s32Ch = s32Ch;
	}

	public boolean isOnline()
	{
		return m_bOnline;
	}

	public void setOnline(boolean bOnline)
	{
		m_bOnline = bOnline;
	}
}
