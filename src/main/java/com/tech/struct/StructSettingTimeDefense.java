package com.tech.struct;

import java.util.ArrayList;
import java.util.List;

/**
 * One page of the host's timed arming list (GetDefense): each entry pairs an arm time with a
 * disarm time. Holds the list total, the offset of the next page to ask for when more remain, and
 * the error number of the reply.
 */
public class StructSettingTimeDefense
{
	private List<StructSingleTimeDefense> m_list = new ArrayList<StructSingleTimeDefense>();
	private int m_s32Total;
	private int m_s32Offset;
	private boolean m_bReqContinue = false;
	private int m_s32ErrNo;

	/**
	 * Appends one entry in reply order.
	 */
	public void addTimeDefense(String strDefTime, String strUnDefTime)
	{
		m_list.add(new StructSingleTimeDefense(strDefTime, strUnDefTime));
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

	public void setErrNo(int s32ErrNo)
	{
		m_s32ErrNo = s32ErrNo;
	}

	/**
	 * One arm time and one disarm time, as the host writes them.
	 */
	public class StructSingleTimeDefense
	{
		private String m_strDefTime;
		private String m_strUnDefTime;

		public StructSingleTimeDefense(String strDefTime, String strUnDefTime)
		{
			m_strDefTime = strDefTime;
			m_strUnDefTime = strUnDefTime;
		}
	}
}
