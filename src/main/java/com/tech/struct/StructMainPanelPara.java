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
 * The main settings of an alarm host: its name, the center phone, the entry and exit delays, the
 * siren, the key tone and the daily auto arm and disarm times. Read from a 0x9101 reply whose
 * payload is getSize() bytes long, and sent back whole by NetManage.setMainPanelPara.
 * <p>
 * Wire layout, 148 bytes (getSize), ints little-endian (through ReverseDataInput /
 * ReverseDataOutput):
 * <pre>
 * offset size
 *      0   64  hostName        string, GBK, NUL-padded
 *     64   32  centerTel       string, ISO-8859-1, NUL-padded
 *     96    4  entryDelay      int, seconds
 *    100    4  exitDelay       int, seconds
 *    104    4  sirenTime       int, minutes
 *    108    4  sirenVolume     int, 0 silent and up
 *    112    4  keyTone         int: 1 on, 0 off
 *    116   16  autoArmTime     string, ISO-8859-1, NUL-padded, "HH:mm", "" when off
 *    132   16  autoDisarmTime  string, ISO-8859-1, NUL-padded, "HH:mm", "" when off
 * </pre>
 */
public class StructMainPanelPara
{
	private final String TAG = "smart_" + getClass().getSimpleName();

	private static final int STR_SIZE_NAME = 64;
	private static final int STR_SIZE_PHONE = 32;
	private static final int STR_SIZE_TIME = 16;

	private String m_strHostName = "";
	private String m_strCenterTel = "";
	private int m_s32EntryDelay;
	private int m_s32ExitDelay;
	private int m_s32SirenTime;
	private int m_s32SirenVolume;
	private int m_s32KeyTone;
	private String m_strAutoArmTime = "";
	private String m_strAutoDisarmTime = "";

	public String getHostName()
	{
		return m_strHostName;
	}

	public void setHostName(String strHostName)
	{
		m_strHostName = strHostName;
	}

	public String getCenterTel()
	{
		return m_strCenterTel;
	}

	public void setCenterTel(String strCenterTel)
	{
		m_strCenterTel = strCenterTel;
	}

	public int getEntryDelay()
	{
		return m_s32EntryDelay;
	}

	public void setEntryDelay(int s32EntryDelay)
	{
		m_s32EntryDelay = s32EntryDelay;
	}

	public int getExitDelay()
	{
		return m_s32ExitDelay;
	}

	public void setExitDelay(int s32ExitDelay)
	{
		m_s32ExitDelay = s32ExitDelay;
	}

	public int getSirenTime()
	{
		return m_s32SirenTime;
	}

	public void setSirenTime(int s32SirenTime)
	{
		m_s32SirenTime = s32SirenTime;
	}

	public int getSirenVolume()
	{
		return m_s32SirenVolume;
	}

	public void setSirenVolume(int s32SirenVolume)
	{
		m_s32SirenVolume = s32SirenVolume;
	}

	public int getKeyTone()
	{
		return m_s32KeyTone;
	}

	public void setKeyTone(int s32KeyTone)
	{
		m_s32KeyTone = s32KeyTone;
	}

	public String getAutoArmTime()
	{
		return m_strAutoArmTime;
	}

	public void setAutoArmTime(String strAutoArmTime)
	{
		m_strAutoArmTime = strAutoArmTime;
	}

	public String getAutoDisarmTime()
	{
		return m_strAutoDisarmTime;
	}

	public void setAutoDisarmTime(String strAutoDisarmTime)
	{
		m_strAutoDisarmTime = strAutoDisarmTime;
	}

	/**
	 * Size in bytes of the record on the wire. It differs from the other 0x9101 payloads
	 * (StructWifiNetworkPara, EavsNetworkPara), which is how the reply is told apart.
	 */
	public static int getSize()
	{
		return 148;
	}

	public ByteArrayOutputStream getByteArrayOutputStream() throws IOException
	{
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		DataOutput out = new ReverseDataOutput(new DataOutputStream(baos));
		StreamUtil.writeStringGbk(out, m_strHostName, STR_SIZE_NAME);
		StreamUtil.writeStringGbk(out, m_strCenterTel, STR_SIZE_PHONE);
		out.writeInt(m_s32EntryDelay);
		out.writeInt(m_s32ExitDelay);
		out.writeInt(m_s32SirenTime);
		out.writeInt(m_s32SirenVolume);
		out.writeInt(m_s32KeyTone);
		StreamUtil.writeStringGbk(out, m_strAutoArmTime, STR_SIZE_TIME);
		StreamUtil.writeStringGbk(out, m_strAutoDisarmTime, STR_SIZE_TIME);
		Log.d(TAG, "Send : " + toString());
		return baos;
	}

	public void readObject(DataInput in) throws IOException
	{
		m_strHostName = StreamUtil.readStringGbk(in, STR_SIZE_NAME);
		m_strCenterTel = StreamUtil.readString8859(in, STR_SIZE_PHONE);
		m_s32EntryDelay = in.readInt();
		m_s32ExitDelay = in.readInt();
		m_s32SirenTime = in.readInt();
		m_s32SirenVolume = in.readInt();
		m_s32KeyTone = in.readInt();
		m_strAutoArmTime = StreamUtil.readString8859(in, STR_SIZE_TIME);
		m_strAutoDisarmTime = StreamUtil.readString8859(in, STR_SIZE_TIME);
		Log.d(TAG, "Recv : " + toString());
	}

	@Override
	public String toString()
	{
		return "{hostName = '" + m_strHostName + "', centerTel = '" + m_strCenterTel
				+ "', entryDelay = " + m_s32EntryDelay + ", exitDelay = " + m_s32ExitDelay
				+ ", sirenTime = " + m_s32SirenTime + ", sirenVolume = " + m_s32SirenVolume
				+ ", keyTone = " + m_s32KeyTone + ", autoArmTime = '" + m_strAutoArmTime
				+ "', autoDisarmTime = '" + m_strAutoDisarmTime + "'}";
	}
}
