package com.tech.struct;

import android.util.Log;

import com.tech.util.StreamUtil;

import java.io.DataInput;
import java.io.IOException;

/**
 * The arm state of an alarm host, as the 0x000B push carries it after its leading int.
 * <p>
 * Wire layout, 36 bytes, ints little-endian (through ReverseDataInput /
 * ReverseDataOutput):
 * <pre>
 * offset size
 *      0   32  userId      string, ISO-8859-1, NUL-padded: the host's user id
 *     32    4  userStatus  int: 0 disarmed, 1 stay armed, 2 armed
 * </pre>
 */
public class StructDeviceHostStatus
{
	private final String TAG = "smart_" + getClass().getSimpleName();

	private static final int STR_SIZE_ID = 32;

	private String m_strUserId = "";
	private int m_s32UserStatus;

	public String getUserId()
	{
		return m_strUserId;
	}

	/**
	 * 0 disarmed, 1 stay armed, 2 armed.
	 */
	public int getUserStatus()
	{
		return m_s32UserStatus;
	}

	public void readObject(DataInput in) throws IOException
	{
		m_strUserId = StreamUtil.readString8859(in, STR_SIZE_ID);
		m_s32UserStatus = in.readInt();
		Log.d(TAG, "Recv : " + toString());
	}

	@Override
	public String toString()
	{
		return "{userId = '" + m_strUserId + "', userStatus = " + m_s32UserStatus + "}";
	}
}
