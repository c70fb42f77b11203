package com.network;

/**
 * The user id and password of the device currently chosen on a CMS account.
 */
public class CmsDeviceInfo
{
	private String m_strUserId = "";
	private String m_strPassword = "";

	public void setUserId(String strUserId)
	{
		m_strUserId = strUserId;
	}

	public void setPassword(String strPassword)
	{
		m_strPassword = strPassword;
	}
}
