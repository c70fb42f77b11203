package com.network;

import android.util.Log;

import java.io.DataInput;
import java.io.IOException;

/**
 * An alarm or arm-state event of an alarm host, as the screens and the alarm services pass it on.
 * The 0x9010 frame carries it in binary; the 0x1098 CMS alarm is mapped into one through the
 * setters.
 * <p>
 * Wire layout of the 0x9010 body read by readObject, 12 bytes, ints little-endian (read through
 * ReverseDataInput):
 * <pre>
 * offset size
 *      0    4  alarm code  int, a Contact ID code such as 1401 (disarm), 3441 (stay arm),
 *                          3401 (arm) or 1130 (burglary); kept as its decimal text, "1401"
 *      4    4  channel     int, the video channel of the alarm, -1 for none
 *      8    4  zone        int, the zone number (getFangNum)
 * </pre>
 * A 16-byte body has 4 more bytes after these, which readObject leaves unread.
 */
public class EavsAlarmStatus
{
	private final String TAG = "smart_" + getClass().getSimpleName();

	private String m_strAlarmStatus = "";
	private int m_s32AlarmCh;
	private int m_s32AlarmZoneNum;
	private String m_strAlarmUserId = "";
	private String m_strAlarmUserName = "";
	private String m_strZoneName = "";
	private String m_strAlarmId = "";

	/**
	 * The alarm code as decimal text, for example "1401".
	 */
	public String getAlarmStatus()
	{
		return m_strAlarmStatus;
	}

	public void setAlarmStatus(String strAlarmStatus)
	{
		m_strAlarmStatus = strAlarmStatus;
	}

	public int getAlarmCh()
	{
		return m_s32AlarmCh;
	}

	public void setAlarmCh(int s32AlarmCh)
	{
		m_s32AlarmCh = s32AlarmCh;
	}

	/**
	 * The zone number, read from a 0x9010 body or set from a CMS alarm (0x1098); getFangNum gives
	 * the same number.
	 */
	public int getAlarmZoneNum()
	{
		return m_s32AlarmZoneNum;
	}

	public void setAlarmZoneNum(int s32AlarmZoneNum)
	{
		m_s32AlarmZoneNum = s32AlarmZoneNum;
	}

	/**
	 * The zone number, as getAlarmZoneNum: AlarmService reads it here for both kinds of alarm.
	 */
	public int getFangNum()
	{
		return m_s32AlarmZoneNum;
	}

	public String getAlarmUserId()
	{
		return m_strAlarmUserId;
	}

	public void setAlarmUserId(String strAlarmUserId)
	{
		m_strAlarmUserId = strAlarmUserId;
	}

	public String getAlarmUserName()
	{
		return m_strAlarmUserName;
	}

	public void setAlarmUserName(String strAlarmUserName)
	{
		m_strAlarmUserName = strAlarmUserName;
	}

	public String getZoneName()
	{
		return m_strZoneName;
	}

	public void setZoneName(String strZoneName)
	{
		m_strZoneName = strZoneName;
	}

	public String getAlarmId()
	{
		return m_strAlarmId;
	}

	public void setAlarmId(String strAlarmId)
	{
		m_strAlarmId = strAlarmId;
	}

	/**
	 * Reads the 12-byte body laid out above from the current position of the stream.
	 */
	public void readObject(DataInput in) throws IOException
	{
		m_strAlarmStatus = String.valueOf(in.readInt());
		m_s32AlarmCh = in.readInt();
		m_s32AlarmZoneNum = in.readInt();
		Log.d(TAG, "Recv : alarmStatus = " + m_strAlarmStatus + ", ch = " + m_s32AlarmCh
				+ ", zone = " + m_s32AlarmZoneNum);
	}
}
