package com.tech.struct;

import java.util.ArrayList;
import java.util.List;

/**
 * One page of the host's phone list (GetPhone): the numbers, the list total and offset, whether
 * another page must be asked for, the longest number allowed, the redial count with its range, and
 * the error number of the reply.
 */
public class StructSettingPhone
{
	private List<String> m_list = new ArrayList<String>();
	private int m_s32Total;
	private int m_s32Offset;
	private boolean m_bReqContinue = false;
	private int m_s32PhoneMaxLen;
	private int m_s32RepeatCall;
	private int m_s32RepeatMinVal;
	private int m_s32RepeatMaxVal;
	private int m_s32ErrNo;

	/**
	 * The numbers in list order. Never null on a fresh instance.
	 */
	public List<String> getList()
	{
		return m_list;
	}

	public int getTotal()
	{
		return m_s32Total;
	}

	public void setTotal(int s32Total)
	{
		m_s32Total = s32Total;
	}

	public void setOffset(int s32Offset)
	{
		m_s32Offset = s32Offset;
	}

	public void setM_bReqContinue(boolean bReqContinue)
	{
		m_bReqContinue = bReqContinue;
	}

	public void setPhoneMaxLen(int s32PhoneMaxLen)
	{
		m_s32PhoneMaxLen = s32PhoneMaxLen;
	}

	public void setRepeatCall(int s32RepeatCall)
	{
		m_s32RepeatCall = s32RepeatCall;
	}

	public void setRepeatMinVal(int s32RepeatMinVal)
	{
		m_s32RepeatMinVal = s32RepeatMinVal;
	}

	public void setRepeatMaxVal(int s32RepeatMaxVal)
	{
		m_s32RepeatMaxVal = s32RepeatMaxVal;
	}

	public void setErrNo(int s32ErrNo)
	{
		m_s32ErrNo = s32ErrNo;
	}
}
