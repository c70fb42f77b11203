package com.tech.struct;

import android.util.Log;

import com.tech.io.ReverseDataOutput;
import com.tech.util.StreamUtil;

import java.io.ByteArrayOutputStream;
import java.io.DataOutput;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Which event log entries to fetch: one device and a time range, sent with the event log request.
 * Empty strings ask for everything.
 * <p>
 * Wire layout, 96 bytes, no ints:
 * <pre>
 * offset size
 *      0   32  userId     string, GBK, NUL-padded: the device's user id
 *     32   32  startTime  string, GBK, NUL-padded, "yyyy-MM-dd HH:mm:ss"
 *     64   32  endTime    string, GBK, NUL-padded, "yyyy-MM-dd HH:mm:ss"
 * </pre>
 */
public class StructFindUserLog
{
	private final String TAG = "smart_" + getClass().getSimpleName();

	private static final int STR_SIZE_ID = 32;
	private static final int STR_SIZE_TIME = 32;

	private String m_strUserId = "";
	private String m_strStartTime = "";
	private String m_strEndTime = "";

	public void setUserId(String strUserId)
	{
		m_strUserId = strUserId;
	}

	public ByteArrayOutputStream getByteArrayOutputStream() throws IOException
	{
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		DataOutput out = new ReverseDataOutput(new DataOutputStream(baos));
		StreamUtil.writeStringGbk(out, m_strUserId, STR_SIZE_ID);
		StreamUtil.writeStringGbk(out, m_strStartTime, STR_SIZE_TIME);
		StreamUtil.writeStringGbk(out, m_strEndTime, STR_SIZE_TIME);
		Log.d(TAG, "Send : " + toString());
		return baos;
	}

	@Override
	public String toString()
	{
		return "{userId = '" + m_strUserId + "', startTime = '" + m_strStartTime + "', endTime = '"
				+ m_strEndTime + "'}";
	}
}
