package com.tech.struct;

/**
 * The host's answer to a set on one slot (a bypass, a switch): the slot, its new status, the error
 * number and whether the set succeeded.
 */
public class StructSettingPosSuccess
{
	private int m_s32Position;
	private int m_s32Status;
	private int m_s32ErrNo;
	private boolean m_bSetSuccess = false;

	public void setPosition(int s32Position)
	{
		m_s32Position = s32Position;
	}

	public void setStatus(int s32Status)
	{
		m_s32Status = s32Status;
	}

	public void setErrNo(int s32ErrNo)
	{
		m_s32ErrNo = s32ErrNo;
	}

	public void setSetSuccess(boolean bSetSuccess)
	{
		m_bSetSuccess = bSetSuccess;
	}
}
