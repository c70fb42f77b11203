package com.network;

import android.util.Log;

import com.tech.util.StreamUtil;

import java.io.DataInput;
import java.io.IOException;

/**
 * One device (alarm host or DVR) of a CMS account, with its online and arm state. The 0x1003 reply
 * carries a count of these records, and MaDataBase keeps each in its online table.
 * <p>
 * Wire layout, 208 bytes, ints little-endian (read through ReverseDataInput):
 * <pre>
 * offset size
 *      0   32  userId     string, ISO-8859-1, NUL-padded
 *     32   32  password   string, ISO-8859-1, NUL-padded
 *     64   64  userName   string, GBK, NUL-padded
 *    128    4  devType    int: bits 24..31 the device kind, bits 0..7 the channel count
 *    132    4  isOnline   int: 1 online, 0 offline
 *    136    4  devStatus  int: 0 disarmed, 1 stay armed, 2 armed
 *    140   64  areaName   string, GBK, NUL-padded
 *    204    4  areaIndex  int
 * </pre>
 */
public class CmsDevOnlineInfo
{
	private final String TAG = "smart_" + getClass().getSimpleName();

	private static final int STR_SIZE_ID = 32;
	private static final int STR_SIZE_PSW = 32;
	private static final int STR_SIZE_NAME = 64;

	private String m_strUserId = "";
	private String m_strPassword = "";
	private String m_strUserName = "";
	private int m_s32DevType;
	private int m_s32IsOnline;
	private int m_s32DevStatus;
	private String m_strAreaName = "";
	private int m_s32AreaIndex;

	public String getUserId()
	{
		return m_strUserId;
	}

	public void setUserId(String strUserId)
	{
		m_strUserId = strUserId;
	}

	public String getPassword()
	{
		return m_strPassword;
	}

	public void setPassword(String strPassword)
	{
		m_strPassword = strPassword;
	}

	public String getUserName()
	{
		return m_strUserName;
	}

	public void setUserName(String strUserName)
	{
		m_strUserName = strUserName;
	}

	public int getDevType()
	{
		return m_s32DevType;
	}

	public void setDevType(int s32DevType)
	{
		m_s32DevType = s32DevType;
	}

	public int getIsOnline()
	{
		return m_s32IsOnline;
	}

	public void setIsOnline(int s32IsOnline)
	{
		m_s32IsOnline = s32IsOnline;
	}

	/**
	 * 0 disarmed, 1 stay armed, 2 armed; the screens set -1 while the state is unknown.
	 */
	public int getDevStatus()
	{
		return m_s32DevStatus;
	}

	public void setDevStatus(int s32DevStatus)
	{
		m_s32DevStatus = s32DevStatus;
	}

	public String getAreaName()
	{
		return m_strAreaName;
	}

	public void setAreaName(String strAreaName)
	{
		m_strAreaName = strAreaName;
	}

	public int getAreaIndex()
	{
		return m_s32AreaIndex;
	}

	public void setAreaIndex(int s32AreaIndex)
	{
		m_s32AreaIndex = s32AreaIndex;
	}

	/**
	 * Reads one record from the current position of the stream, in the layout above.
	 */
	public void readObject(DataInput in) throws IOException
	{
		m_strUserId = StreamUtil.readString8859(in, STR_SIZE_ID);
		m_strPassword = StreamUtil.readString8859(in, STR_SIZE_PSW);
		m_strUserName = StreamUtil.readStringGbk(in, STR_SIZE_NAME);
		m_s32DevType = in.readInt();
		m_s32IsOnline = in.readInt();
		m_s32DevStatus = in.readInt();
		m_strAreaName = StreamUtil.readStringGbk(in, STR_SIZE_NAME);
		m_s32AreaIndex = in.readInt();
		Log.d(TAG, "Recv : userId = " + m_strUserId + ", userName = " + m_strUserName
				+ ", devType = 0x" + Integer.toHexString(m_s32DevType) + ", isOnline = " + m_s32IsOnline
				+ ", devStatus = " + m_s32DevStatus);
	}
}
