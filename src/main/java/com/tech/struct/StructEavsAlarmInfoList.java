package com.tech.struct;

import java.io.DataInput;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * The unread alarms of a device, the whole payload of the 0x1186 reply.
 * <p>
 * Wire layout, ints little-endian (through ReverseDataInput / ReverseDataOutput):
 * <pre>
 * offset size
 *      0    4  count    int, number of records that follow
 *      4  288  record   StructEavsAlarmInfo, repeated count times (4 + count * 288 bytes in all)
 * </pre>
 */
public class StructEavsAlarmInfoList
{
	private List<StructEavsAlarmInfo> m_listEavsAlarmInfo = new ArrayList<StructEavsAlarmInfo>();

	/**
	 * The alarms in wire order; empty until a read.
	 */
	public List<StructEavsAlarmInfo> getListEavsAlarmInfo()
	{
		return m_listEavsAlarmInfo;
	}

	/**
	 * Reads the count, then that many records, replacing what the list held.
	 */
	public void readObject(DataInput in) throws IOException
	{
		m_listEavsAlarmInfo.clear();
		int s32Count = in.readInt();
		for(int i = 0; i < s32Count; i++)
		{
			StructEavsAlarmInfo stEavsAlarmInfo = new StructEavsAlarmInfo();
			stEavsAlarmInfo.readObject(in);
			m_listEavsAlarmInfo.add(stEavsAlarmInfo);
		}
	}
}
