package com.tech.struct;

import android.util.Log;

import com.tech.io.ReverseDataOutput;

import java.io.ByteArrayOutputStream;
import java.io.DataOutput;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Which recordings of a DVR to list: a channel mask, a record type and a day, sent with the
 * playback list request.
 * <p>
 * Wire layout, 20 bytes, ints little-endian (through ReverseDataInput /
 * ReverseDataOutput):
 * <pre>
 * offset size
 *      0    4  channel     int, channel bit mask: bit n for channel n (from 0)
 *      4    4  recordType  int, the record type chosen on the screen
 *      8    4  year        int, years since 2000 (2024 is 24)
 *     12    4  mon         int, month 1 to 12
 *     16    4  mday        int, day of the month 1 to 31
 * </pre>
 */
public class StructSearchRecordFile
{
	private final String TAG = "smart_" + getClass().getSimpleName();

	private int m_s32Channel;
	private int m_s32RecordType;
	private SysTime m_stSysTime = new SysTime();

	/**
	 * The day searched, which the caller fills in place.
	 */
	public SysTime getSysTime()
	{
		return m_stSysTime;
	}

	public void setChannel(int s32Channel)
	{
		m_s32Channel = s32Channel;
	}

	public void setRecordType(int s32RecordType)
	{
		m_s32RecordType = s32RecordType;
	}

	public ByteArrayOutputStream getByteArrayOutputStream() throws IOException
	{
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		DataOutput out = new ReverseDataOutput(new DataOutputStream(baos));
		out.writeInt(m_s32Channel);
		out.writeInt(m_s32RecordType);
		out.writeInt(m_stSysTime.m_s32Year);
		out.writeInt(m_stSysTime.m_s32Mon);
		out.writeInt(m_stSysTime.m_s32Mday);
		Log.d(TAG, "Send : " + toString());
		return baos;
	}

	@Override
	public String toString()
	{
		return "{channel = " + m_s32Channel + ", recordType = " + m_s32RecordType + ", year = "
				+ m_stSysTime.m_s32Year + ", mon = " + m_stSysTime.m_s32Mon + ", mday = "
				+ m_stSysTime.m_s32Mday + "}";
	}

	/**
	 * The day of a search: years since 2000, month from 1, day of the month.
	 */
	public class SysTime
	{
		private int m_s32Year;
		private int m_s32Mon;
		private int m_s32Mday;

		public void setYear(int s32Year)
		{
			m_s32Year = s32Year;
		}

		public void setMon(int s32Mon)
		{
			m_s32Mon = s32Mon;
		}

		public void setMday(int s32Mday)
		{
			m_s32Mday = s32Mday;
		}
	}
}
