package com.tech.struct;

import android.util.Log;

import com.tech.io.ReverseDataOutput;
import com.tech.util.StreamUtil;

import java.io.ByteArrayOutputStream;
import java.io.DataOutput;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Which cloud recordings of a device to count or list: the device, a channel and a time range,
 * sent with the cloud playback count and list requests.
 * <p>
 * Wire layout, 100 bytes, ints little-endian (through ReverseDataInput /
 * ReverseDataOutput):
 * <pre>
 * offset size
 *      0   32  userID     string, GBK, NUL-padded: the device's user id
 *     32    4  channel    int, channel number from 1
 *     36   32  startTime  string, GBK, NUL-padded, "yyyy-MM-dd HH:mm:ss"
 *     68   32  endTime    string, GBK, NUL-padded, "yyyy-MM-dd HH:mm:ss"
 * </pre>
 */
public class EavsLogFileVideo
{
	private final String TAG = "smart_" + getClass().getSimpleName();

	private static final int STR_SIZE_ID = 32;
	private static final int STR_SIZE_TIME = 32;

	private String m_strUserID = "";
	private int m_s32Channel;
	private String m_strStartTime = "";
	private String m_strEndTime = "";

	public void setUserID(String strUserID)
	{
		m_strUserID = strUserID;
	}

	public void setChannel(int s32Channel)
	{
		m_s32Channel = s32Channel;
	}

	public void setStartTime(String strStartTime)
	{
		m_strStartTime = strStartTime;
	}

	public void setEndTime(String strEndTime)
	{
		m_strEndTime = strEndTime;
	}

	public ByteArrayOutputStream getByteArrayOutputStream() throws IOException
	{
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		DataOutput out = new ReverseDataOutput(new DataOutputStream(baos));
		StreamUtil.writeStringGbk(out, m_strUserID, STR_SIZE_ID);
		out.writeInt(m_s32Channel);
		StreamUtil.writeStringGbk(out, m_strStartTime, STR_SIZE_TIME);
		StreamUtil.writeStringGbk(out, m_strEndTime, STR_SIZE_TIME);
		Log.d(TAG, "Send : " + toString());
		return baos;
	}

	@Override
	public String toString()
	{
		return "{userID = '" + m_strUserID + "', channel = " + m_s32Channel + ", startTime = '"
				+ m_strStartTime + "', endTime = '" + m_strEndTime + "'}";
	}
}
