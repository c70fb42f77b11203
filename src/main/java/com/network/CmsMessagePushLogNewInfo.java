package com.network;

import android.util.Log;

import com.tech.util.StreamUtil;

import java.io.DataInput;
import java.io.IOException;

/**
 * A text message that the CMS server pushes to the phone (0x0008): when it was sent, its title and
 * its text.
 * <p>
 * Wire layout, 352 bytes (read through ReverseDataInput):
 * <pre>
 * offset size
 *      0   32  pushTime      string, ISO-8859-1, NUL-padded, e.g. "2024-05-01 08:30:00"
 *     32   64  messageTitle  string, GBK, NUL-padded
 *     96  256  messageCon    string, GBK, NUL-padded: the message text
 * </pre>
 */
public class CmsMessagePushLogNewInfo
{
	private final String TAG = "smart_" + getClass().getSimpleName();

	private static final int STR_SIZE_TIME = 32;
	private static final int STR_SIZE_TITLE = 64;
	private static final int STR_SIZE_CONTENT = 256;

	private String m_strPushTime = "";
	private String m_strMessageTitle = "";
	private String m_strMessageCon = "";

	public String getPushTime()
	{
		return m_strPushTime;
	}

	public String getMessageTitle()
	{
		return m_strMessageTitle;
	}

	public String getMessageCon()
	{
		return m_strMessageCon;
	}

	/**
	 * Reads one record from the current position of the stream, in the layout above.
	 */
	public void readObject(DataInput in) throws IOException
	{
		m_strPushTime = StreamUtil.readString8859(in, STR_SIZE_TIME);
		m_strMessageTitle = StreamUtil.readStringGbk(in, STR_SIZE_TITLE);
		m_strMessageCon = StreamUtil.readStringGbk(in, STR_SIZE_CONTENT);
		Log.d(TAG, "Recv : pushTime = " + m_strPushTime + ", title = " + m_strMessageTitle);
	}
}
