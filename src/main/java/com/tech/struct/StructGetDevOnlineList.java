package com.tech.struct;

import com.tech.io.ReverseDataOutput;

import java.io.ByteArrayOutputStream;
import java.io.DataInput;
import java.io.DataOutput;
import java.io.DataOutputStream;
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
public class StructGetDevOnlineList extends StructBase
{
	private List<StructDevOnlineInfo> m_listDevOnlineInfo = new ArrayList<StructDevOnlineInfo>();

	/**
	 * The records in wire order; empty until a read.
	 */
	public List<StructDevOnlineInfo> getDevOnlineInfoList()
	{
		return m_listDevOnlineInfo;
	}

	@Override
	public ByteArrayOutputStream getByteArrayOutputStream() throws IOException
	{
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		DataOutput out = new ReverseDataOutput(new DataOutputStream(baos));
		out.writeInt(m_listDevOnlineInfo.size());
		for(int i = 0; i < m_listDevOnlineInfo.size(); i++)
		{
			out.write(m_listDevOnlineInfo.get(i).getByteArrayOutputStream().toByteArray());
		}
		return baos;
	}

	@Override
	public void readObject(byte[] byteArray) throws IOException
	{
		readObject(getDataInput(byteArray));
	}

	/**
	 * Reads the count, then that many records, replacing what the list held.
	 */
	@Override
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
