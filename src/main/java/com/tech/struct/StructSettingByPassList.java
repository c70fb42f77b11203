package com.tech.struct;

import java.util.ArrayList;
import java.util.List;

/**
 * One page of the host's zone bypass list (GetByWay): one value per zone in zone order, the list
 * total, whether another page must be asked for and at which offset, and the error number of the
 * reply.
 */
public class StructSettingByPassList
{
	private List<Integer> m_list = new ArrayList<Integer>();
	private int m_s32Total;
	private boolean m_bReqContinue = false;
	private int m_s32ReqOffset;
	private int m_s32ErrNo;

	/**
	 * The bypass values in zone order. Never null on a fresh instance.
	 */
	public List<Integer> getM_list()
	{
		return m_list;
	}

	public int getM_total()
	{
		return m_s32Total;
	}

	public void setM_total(int s32Total)
	{
		m_s32Total = s32Total;
	}

	public void setM_bReqContinue(boolean bReqContinue)
	{
		m_bReqContinue = bReqContinue;
	}

	public void setM_bReqOffset(int s32ReqOffset)
	{
		m_s32ReqOffset = s32ReqOffset;
	}

	public void set_ErrNo(int s32ErrNo)
	{
		m_s32ErrNo = s32ErrNo;
	}
}
