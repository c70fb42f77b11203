package com.tech.struct;

import java.util.ArrayList;
import java.util.List;

/**
 * One page of a host list of plain strings (zone types, voice types, RFID types, event codes):
 * the values, the list total, the offset of the next page to ask for when more remain, and the
 * error number of the reply.
 */
public class StructSettingListString
{
	private List<String> m_list = new ArrayList<String>();
	private int m_s32Total;
	private int m_s32Offset;
	private boolean m_bReqContinue = false;
	private int m_s32ErrNum;

	/**
	 * Never null on a fresh instance, so screens can gather pages in it.
	 */
	public List<String> getM_list()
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

	/**
	 * The offset of this page, or of the next page to request while isM_bReqContinue is true.
	 */
	public int getOffset()
	{
		return m_s32Offset;
	}

	public void setOffset(int s32Offset)
	{
		m_s32Offset = s32Offset;
	}

	public boolean isM_bReqContinue()
	{
		return m_bReqContinue;
	}

	public void setM_bReqContinue(boolean bReqContinue)
	{
		m_bReqContinue = bReqContinue;
	}

	public void setErrNum(int s32ErrNum)
	{
		m_s32ErrNum = s32ErrNum;
	}
}
