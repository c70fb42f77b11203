package com.network;

import android.util.Log;

import com.tech.util.StreamUtil;

import java.io.DataInput;
import java.io.IOException;

/**
 * An alarm that the CMS server pushes to the phone (0x1098): which alarm, from which device, with
 * its Contact ID code, channel and zone.
 * <p>
 * Wire layout, 236 bytes, ints little-endian (read through ReverseDataInput):
 * <pre>
 * offset size
 *      0   32  alarmID        string, ISO-8859-1, NUL-padded
 *     32   32  userID         string, ISO-8859-1, NUL-padded: the device's user id
 *     64   64  userName       string, GBK, NUL-padded: the device's user name
 *    128   32  alarmCode      string, ISO-8859-1, NUL-padded: the Contact ID code, e.g. "1130"
 *    160    4  channel        int, the video channel
 *    164    4  defenceArea    int, the zone number (the low 8 bits are used)
 *    168    4  streamingType  int, 2 when the alarm has no video channel
 *    172   64  zoneName       string, GBK, NUL-padded
 * </pre>
 */
public class CmsAlarmInfoMobile
{
	private final String TAG = "smart_" + getClass().getSimpleName();

	private static final int STR_SIZE_ID = 32;
	private static final int STR_SIZE_NAME = 64;
	private static final int STR_SIZE_CODE = 32;

	private String m_strAlarmID = "";
	private String m_strUserID = "";
	private String m_strUserName = "";
	private String m_strAlarmCode = "";
	private int m_s32Channel;
	private int m_s32DefenceArea;
	private int m_s32StreamingType;
	private String m_strZoneName = "";

	public String getAlarmID()
	{
		return m_strAlarmID;
	}

	public String getUserID()
	{
		return m_strUserID;
	}

	public String getUserName()
	{
		return m_strUserName;
	}

	public String getAlarmCode()
	{
		return m_strAlarmCode;
	}

	public int getChannel()
	{
		return m_s32Channel;
	}

	public int getDefenceArea()
	{
		return m_s32DefenceArea;
	}

	public int getStreamingType()
	{
		return m_s32StreamingType;
	}

	public String getZoneName()
	{
		return m_strZoneName;
	}

	/**
	 * Reads one record from the current position of the stream, in the layout above.
	 */
	public void readObject(DataInput in) throws IOException
	{
		m_strAlarmID = StreamUtil.readString8859(in, STR_SIZE_ID);
		m_strUserID = StreamUtil.readString8859(in, STR_SIZE_ID);
		m_strUserName = StreamUtil.readStringGbk(in, STR_SIZE_NAME);
		m_strAlarmCode = StreamUtil.readString8859(in, STR_SIZE_CODE);
		m_s32Channel = in.readInt();
		m_s32DefenceArea = in.readInt();
		m_s32StreamingType = in.readInt();
		m_strZoneName = StreamUtil.readStringGbk(in, STR_SIZE_NAME);
		Log.d(TAG, "Recv : alarmID = " + m_strAlarmID + ", userID = " + m_strUserID
				+ ", alarmCode = " + m_strAlarmCode + ", channel = " + m_s32Channel
				+ ", defenceArea = " + m_s32DefenceArea + ", streamingType = " + m_s32StreamingType);
	}
}
