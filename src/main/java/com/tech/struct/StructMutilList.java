package com.tech.struct;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * One page of a host list whose items carry several fields each, as XmlDevice.parseMultilList
 * reads it: every item is a map from a child label (Name, Code, Def ...) to its raw
 * "TYPE,params|value" text, together with the list total, the page offset and the Err text. The
 * setting screens also keep one to gather the pages they have received.
 */
public class StructMutilList
{
	private List<HashMap<String, String>> m_list = new ArrayList<HashMap<String, String>>();
	private int m_s32Total;
	private int m_s32Offset;
	private String m_strErrNo;

	/**
	 * Never null on a fresh instance, so pages can be added to it straight away.
	 */
	public List<HashMap<String, String>> getList()
	{
		return m_list;
	}

	public void setList(List<HashMap<String, String>> list)
	{
		m_list = list;
	}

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
	 * The Err result text of the reply, "00" on success.
	 */
	public void setErrNo(String strErrNo)
	{
		m_strErrNo = strErrNo;
	}
}
