package com.network;

/**
 * One saved login account: the label shown in the list, the user id and password, whether the
 * password is remembered, the login type and the address of the server or device. MaDataBase
 * stores every field in its account table.
 */
public class MaAccount
{
	/**
	 * Login types. 0 logs in straight to a device. TYPE_CMS logs in to the CMS server; its video,
	 * voice and replay ports are the fixed CMS ports. TYPE_P2P reaches the device through P2P. Types
	 * from 3 on log in with XML.
	 */
	public static final int TYPE_CMS = 1;
	public static final int TYPE_P2P = 2;

	private String m_strAccount = "";
	private String m_strId = "";
	private String m_strPsw = "";
	private int m_s32Remember;
	private int m_s32Type;
	private String m_strIp = "";
	private int m_s32Port;
	private String m_strUid = "";

	public String getAccount()
	{
		return m_strAccount;
	}

	public void setAccount(String strAccount)
	{
		m_strAccount = strAccount;
	}

	public String getId()
	{
		return m_strId;
	}

	public void setId(String strId)
	{
		m_strId = strId;
	}

	public String getPsw()
	{
		return m_strPsw;
	}

	public void setPsw(String strPsw)
	{
		m_strPsw = strPsw;
	}

	/**
	 * 1 when the password is remembered, 0 otherwise.
	 */
	public int getRemember()
	{
		return m_s32Remember;
	}

	public void setRemember(int s32Remember)
	{
		m_s32Remember = s32Remember;
	}

	public int getType()
	{
		return m_s32Type;
	}

	public void setType(int s32Type)
	{
		m_s32Type = s32Type;
	}

	/**
	 * An IP address or a domain name.
	 */
	public String getIp()
	{
		return m_strIp;
	}

	public void setIp(String strIp)
	{
		m_strIp = strIp;
	}

	public int getPort()
	{
		return m_s32Port;
	}

	public void setPort(int s32Port)
	{
		m_s32Port = s32Port;
	}

	/**
	 * Device id used for P2P.
	 */
	public String getUid()
	{
		return m_strUid;
	}

	public void setUid(String strUid)
	{
		m_strUid = strUid;
	}
}
