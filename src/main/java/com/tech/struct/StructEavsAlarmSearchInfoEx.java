package com.tech.struct;

import android.util.Log;

import com.tech.io.ReverseDataOutput;
import com.tech.util.StreamUtil;

import java.io.ByteArrayOutputStream;
import java.io.DataOutput;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Which alarms to count, fetch or mark read: one device and a time range. Sent with the unread
 * alarm count, unread alarm list and mark-all-read requests.
 * <p>
 * Wire layout, 96 bytes, no ints:
 * <pre>
 * offset size
 *      0   32  camId           string, GBK, NUL-padded: the device's user id
 *     32   32  alarmDateTimeS  string, GBK, NUL-padded, "yyyy-MM-dd HH:mm:ss", start of the range
 *     64   32  alarmDateTimeE  string, GBK, NUL-padded, "yyyy-MM-dd HH:mm:ss", end of the range
 * </pre>
 */
public class StructEavsAlarmSearchInfoEx
{
	private final String TAG = "smart_" + getClass().getSimpleName();

	private static final int STR_SIZE_ID = 32;
	private static final int STR_SIZE_TIME = 32;

	private String m_strCamId = "";
	private String m_strAlarmDateTimeS = "";
	private String m_strAlarmDateTimeE = "";

	public void setCamId(String strCamId)
	{
		m_strCamId = strCamId;
	}

	public void setAlarmDateTimeS(String strAlarmDateTimeS)
	{
		m_strAlarmDateTimeS = strAlarmDateTimeS;
	}

	public void setAlarmDateTimeE(String strAlarmDateTimeE)
	{
		m_strAlarmDateTimeE = strAlarmDateTimeE;
	}

	public ByteArrayOutputStream getByteArrayOutputStream() throws IOException
	{
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		DataOutput out = new ReverseDataOutput(new DataOutputStream(baos));
		StreamUtil.writeStringGbk(out, m_strCamId, STR_SIZE_ID);
		StreamUtil.writeStringGbk(out, m_strAlarmDateTimeS, STR_SIZE_TIME);
		StreamUtil.writeStringGbk(out, m_strAlarmDateTimeE, STR_SIZE_TIME);
		Log.d(TAG, "Send : " + toString());
		return baos;
	}

	@Override
	public String toString()
	{
		return "{camId = '" + m_strCamId + "', alarmDateTimeS = '" + m_strAlarmDateTimeS
				+ "', alarmDateTimeE = '" + m_strAlarmDateTimeE + "'}";
	}
}
