package com.network;

/**
 * Credentials of a login to the CMS server, with the kind of client that logs in.
 */
public class CmsUserInfo
{
	private String m_strUserId = "";
	private String m_strPassword = "";
	private int m_s32Type;

	public String getUserId()
	{
		return m_strUserId;
	}

	public void setUserId(String strUserId)
	{
		m_strUserId = strUserId;
	}

	public String getPassword()
	{
		return m_strPassword;
	}

	public void setPassword(String strPassword)
	{
		m_strPassword = strPassword;
	}

	public void setType(int s32Type)
	{
		m_s32Type = s32Type;
	}
}
