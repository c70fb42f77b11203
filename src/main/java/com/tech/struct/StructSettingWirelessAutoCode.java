package com.tech.struct;

/**
 * One wireless device as the host learns or lists it: its type, its slot on the host, its code
 * and the longest code allowed, the study status (0 learned, 1 timed out) and the error number of
 * the reply. It is also sent back to the host to save a learned device.
 */
public class StructSettingWirelessAutoCode
{
	private int m_s32Type;
	private int m_s32Position;
	private String m_strCode;
	private int m_s32CodeMaxLen;
	private int m_s32Status;
	private int m_s32ErrNo;

	public int getType()
	{
		return m_s32Type;
	}

	public void setType(int s32Type)
	{
		m_s32Type = s32Type;
	}

	public int getPosition()
	{
		return m_s32Position;
	}

	public void setPosition(int s32Position)
	{
		m_s32Position = s32Position;
	}

	/**
	 * Null until set; "000000000" stands for no device.
	 */
	public String getCode()
	{
		return m_strCode;
	}

	public void setCode(String strCode)
	{
		m_strCode = strCode;
	}

	public void setCodeMaxLen(int s32CodeMaxLen)
	{
		m_s32CodeMaxLen = s32CodeMaxLen;
	}

	public int getStatus()
	{
		return m_s32Status;
	}

	public void setStatus(int s32Status)
	{
		m_s32Status = s32Status;
	}

	/**
	 * 0 when the host answered without error.
	 */
	public int getErrNo()
	{
		return m_s32ErrNo;
	}

	public void setErrNo(int s32ErrNo)
	{
		m_s32ErrNo = s32ErrNo;
	}
}
