package com.network;

/**
 * Credentials of a login straight to a home controller.
 */
public class UserInfo
{
	private String m_strUserId = "";
	private String m_strPassword = "";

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
}
