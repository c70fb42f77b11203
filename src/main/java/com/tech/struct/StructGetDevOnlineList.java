package com.tech.struct;

import java.io.DataInput;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * A list of device online states, as the 0x0005 push carries it after its leading int.
 * <p>
 * Wire layout, ints little-endian (through ReverseDataInput / ReverseDataOutput):
 * <pre>
 * offset size
 *      0    4  count    int, number of records that follow
 *      4  100  record   StructDevOnlineInfo, repeated count times (4 + count * 100 bytes in all)
 * </pre>
 */
public class StructGetDevOnlineList
{
	private List<StructDevOnlineInfo> m_listDevOnlineInfo = new ArrayList<StructDevOnlineInfo>();

	/**
	 * The records in wire order; empty until a read.
	 */
	public List<StructDevOnlineInfo> getDevOnlineInfoList()
	{
		return m_listDevOnlineInfo;
	}

	/**
	 * Reads the count, then that many records, replacing what the list held.
	 */
	public void readObject(DataInput in) throws IOException
	{
		m_listDevOnlineInfo.clear();
		int s32Count = in.readInt();
		for(int i = 0; i < s32Count; i++)
		{
			StructDevOnlineInfo stDevOnlineInfo = new StructDevOnlineInfo();
			stDevOnlineInfo.readObject(in);
			m_listDevOnlineInfo.add(stDevOnlineInfo);
		}
	}
}
