package com.tech.struct;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * One page of a host list as XmlDevice reads it: the list total and page offset, the items either
 * as raw "TYPE,params|value" strings (one value per item) or as maps from child label to raw text
 * (several fields per item), and the Err result text.
 */
public class StructMuxList
{
	private int m_s32Total;
	private int m_s32Offset;
	private List<String> m_listStringData = new ArrayList<String>();
	private List<HashMap<String, String>> m_listMapLabelData = new ArrayList<HashMap<String, String>>();
	private String m_strErrNum;

	public int getTotal()
	{
		return m_s32Total;
	}

	public void setTotal(int s32Total)
	{
		m_s32Total = s32Total;
	}

	public int getOffset()
	{
		return m_s32Offset;
	}

	public void setOffset(int s32Offset)
	{
		m_s32Offset = s32Offset;
	}

	/**
	 * Items with one value each, in list order. Never null on a fresh instance.
	 */
	public List<String> getmListStringData()
	{
		return m_listStringData;
	}

	/**
	 * Items with several fields each, in list order. Never null on a fresh instance.
	 */
	public List<HashMap<String, String>> getmListMapLabelData()
	{
		return m_listMapLabelData;
	}

	public void setStrErrNum(String strErrNum)
	{
		m_strErrNum = strErrNum;
	}
}
