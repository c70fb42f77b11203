package com.tech.struct;

import android.util.Log;

import com.tech.util.StreamUtil;

import java.io.DataInput;
import java.io.IOException;

/**
 * The online state of one device of the account, as the 0x0005 push carries it inside a
 * StructGetDevOnlineList.
 * <p>
 * Wire layout, 100 bytes, ints little-endian (through ReverseDataInput /
 * ReverseDataOutput):
 * <pre>
 * offset size
 *      0   32  userId    string, ISO-8859-1, NUL-padded
 *     32   64  userName  string, GBK, NUL-padded
 *     96    4  isOnline  int: 1 online, 0 offline
 * </pre>
 */
public class StructDevOnlineInfo
{
	private final String TAG = "smart_" + getClass().getSimpleName();

	private static final int STR_SIZE_ID = 32;
	private static final int STR_SIZE_NAME = 64;

	private String m_strUserId = "";
	private String m_strUserName = "";
	private int m_s32IsOnline;

	public String getUserId()
	{
		return m_strUserId;
	}

	public String getUserName()
	{
		return m_strUserName;
	}

	/**
	 * 1 online, 0 offline.
	 */
	public int getIsOnline()
	{
		return m_s32IsOnline;
	}

	public void readObject(DataInput in) throws IOException
	{
		m_strUserId = StreamUtil.readString8859(in, STR_SIZE_ID);
		m_strUserName = StreamUtil.readStringGbk(in, STR_SIZE_NAME);
		m_s32IsOnline = in.readInt();
		Log.d(TAG, "Recv : " + toString());
	}

	@Override
	public String toString()
	{
		return "{userId = '" + m_strUserId + "', userName = '" + m_strUserName + "', isOnline = "
				+ m_s32IsOnline + "}";
	}
}
