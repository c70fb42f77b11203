package com.tech.struct;

import android.util.Log;

import com.tech.util.StreamUtil;

import java.io.DataInput;
import java.io.IOException;

/**
 * One alarm of a device as the alarm list shows it: when it happened, what it says, and the
 * picture taken with it (empty when none).
 * <p>
 * Wire layout, 288 bytes, no ints:
 * <pre>
 * offset size
 *      0   32  alarmDateTime  string, ISO-8859-1, NUL-padded, "yyyy-MM-dd HH:mm:ss"
 *     32  128  alarmText      string, GBK, NUL-padded
 *    160  128  alarmPicture   string, GBK, NUL-padded: path or name of the picture, "" when none
 * </pre>
 */
public class StructEavsAlarmInfo
{
	private final String TAG = "smart_" + getClass().getSimpleName();

	private static final int STR_SIZE_TIME = 32;
	private static final int STR_SIZE_TEXT = 128;
	private static final int STR_SIZE_PICTURE = 128;

	private String m_strAlarmDateTime = "";
	private String m_strAlarmText = "";
	private String m_strAlarmPicture = "";

	public String getAlarmDateTime()
	{
		return m_strAlarmDateTime;
	}

	public String getAlarmText()
	{
		return m_strAlarmText;
	}

	public String getAlarmPicture()
	{
		return m_strAlarmPicture;
	}

	public void readObject(DataInput in) throws IOException
	{
		m_strAlarmDateTime = StreamUtil.readString8859(in, STR_SIZE_TIME);
		m_strAlarmText = StreamUtil.readStringGbk(in, STR_SIZE_TEXT);
		m_strAlarmPicture = StreamUtil.readStringGbk(in, STR_SIZE_PICTURE);
		Log.d(TAG, "Recv : " + toString());
	}

	@Override
	public String toString()
	{
		return "{alarmDateTime = '" + m_strAlarmDateTime + "', alarmText = '" + m_strAlarmText
				+ "', alarmPicture = '" + m_strAlarmPicture + "'}";
	}
}
