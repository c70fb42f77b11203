package com.tech.struct;

import android.util.Log;

import com.tech.io.ReverseDataOutput;
import com.tech.util.StreamUtil;

import java.io.ByteArrayOutputStream;
import java.io.DataInput;
import java.io.DataOutput;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * The mapping of one alarm code of a device to its text. The alarm code request sends the device
 * and the code; the 0x8082 reply carries the same record with the text filled in.
 * <p>
 * Wire layout, 164 bytes, ints little-endian (through ReverseDataInput /
 * ReverseDataOutput):
 * <pre>
 * offset size
 *      0   32  userId     string, ISO-8859-1, NUL-padded: the device's user id
 *     32    4  alarmCode  int, the alarm code
 *     36  128  alarmText  string, GBK, NUL-padded: what the code means, "" in the request
 * </pre>
 */
public class StructMappComplex
{
	private final String TAG = "smart_" + getClass().getSimpleName();

	private static final int STR_SIZE_ID = 32;
	private static final int STR_SIZE_TEXT = 128;

	private String m_strUserId = "";
	private int m_s32AlarmCode;
	private String m_strAlarmText = "";

	public void setUserId(String strUserId)
	{
		m_strUserId = strUserId;
	}

	public void setAlarmCode(int s32AlarmCode)
	{
		m_s32AlarmCode = s32AlarmCode;
	}

	public String getAlarmText()
	{
		return m_strAlarmText;
	}

	public ByteArrayOutputStream getByteArrayOutputStream() throws IOException
	{
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		DataOutput out = new ReverseDataOutput(new DataOutputStream(baos));
		StreamUtil.writeStringGbk(out, m_strUserId, STR_SIZE_ID);
		out.writeInt(m_s32AlarmCode);
		StreamUtil.writeStringGbk(out, m_strAlarmText, STR_SIZE_TEXT);
		Log.d(TAG, "Send : " + toString());
		return baos;
	}

	public void readObject(DataInput in) throws IOException
	{
		m_strUserId = StreamUtil.readString8859(in, STR_SIZE_ID);
		m_s32AlarmCode = in.readInt();
		m_strAlarmText = StreamUtil.readStringGbk(in, STR_SIZE_TEXT);
		Log.d(TAG, "Recv : " + toString());
	}

	@Override
	public String toString()
	{
		return "{userId = '" + m_strUserId + "', alarmCode = " + m_s32AlarmCode + ", alarmText = '"
				+ m_strAlarmText + "'}";
	}
}
