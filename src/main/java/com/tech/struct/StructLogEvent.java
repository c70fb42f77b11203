package com.tech.struct;

import java.util.ArrayList;
import java.util.List;

/**
 * One page of the host's event log (GetLog): each entry has a time, an area number and an event
 * text. Holds the log total, the offset of the next page to ask for when more remain, and the
 * error number of the reply.
 */
public class StructLogEvent
{
	private List<StructSingleLog> m_list = new ArrayList<StructSingleLog>();
	private int m_s32Total;
	private int m_s32Offset;
	private boolean m_bReqContinue = false;
	private int m_s32ErrNum;

	/**
	 * Appends one entry in reply order.
	 */
	public void addLog(String strTime, int s32AreaNo, String strEvent)
	{
		m_list.add(new StructSingleLog(strTime, s32AreaNo, strEvent));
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

	public void set_bReqContinue(boolean bReqContinue)
	{
		m_bReqContinue = bReqContinue;
	}

	public void setErrNum(int s32ErrNum)
	{
		m_s32ErrNum = s32ErrNum;
	}

	/**
	 * One log entry: when, in which area, and what happened.
	 */
	public class StructSingleLog
	{
		private String m_strTime;
		private int m_s32AreaNo;
		private String m_strEvent;

		public StructSingleLog(String strTime, int s32AreaNo, String strEvent)
		{
			m_strTime = strTime;
			m_s32AreaNo = s32AreaNo;
			m_strEvent = strEvent;
		}
	}
}
