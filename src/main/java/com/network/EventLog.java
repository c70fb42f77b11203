package com.network;

import com.tech.util.StreamUtil;

import java.io.DataInput;
import java.io.IOException;

/**
 * One entry of an alarm host's event log (48-byte records of the 0x9700 reply): when it happened,
 * where the action came from, and an alarm, operation or system event depending on its type.
 * <p>
 * Wire layout, 48 bytes, ints little-endian (read through ReverseDataInput):
 * <pre>
 * offset size
 *      0   20  time       string, ISO-8859-1, NUL-padded, "yyyy-MM-dd HH:mm:ss"
 *     20    4  eventType  int, an ASCII letter: 65 'A' alarm, 79 'O' operation, 83 'S' system
 *                         (77, 76 and 70 are other kinds with no further fields)
 *     24    4  operMode   int: 0 local, 1 remote, anything else CMS
 *     28    4  code       int: the alarm's Contact ID code (kept as its decimal text, "1130"),
 *                         the operation code or the system code
 *     32   16  for 'A': int zoneNum, then 12 unused bytes;
 *              for 'O': operator, string, GBK, NUL-padded;
 *              otherwise unused
 * </pre>
 */
public class EventLog
{
	private static final int STR_SIZE_TIME = 20;
	private static final int STR_SIZE_OPERATOR = 16;

	private static final int EVENT_TYPE_ALARM = 65;
	private static final int EVENT_TYPE_OPER = 79;
	private static final int EVENT_TYPE_SYSTEM = 83;

	private String m_strTime = "";
	private int m_s32EventType;
	private int m_s32OperMode;
	private UserAlarmEvent m_userAlarmEvent = new UserAlarmEvent();
	private UserOperEvent m_userOperEvent = new UserOperEvent();
	private UserSystemEvent m_userSystemEvent = new UserSystemEvent();

	/**
	 * The alarm part of an 'A' entry.
	 */
	public static class UserAlarmEvent
	{
		private String m_strAlarmStatus = "";
		private int m_s32ZoneNum;

		/**
		 * The Contact ID code as decimal text, for example "1130".
		 */
		public String getAlarmStatus()
		{
			return m_strAlarmStatus;
		}

		public int getZoneNum()
		{
			return m_s32ZoneNum;
		}
	}

	/**
	 * The operation part of an 'O' entry.
	 */
	public static class UserOperEvent
	{
		private int m_s32OperCode;
		private String m_strOperator = "";

		public int getOperCode()
		{
			return m_s32OperCode;
		}

		public String getOperator()
		{
			return m_strOperator;
		}
	}

	/**
	 * The system part of an 'S' entry.
	 */
	public static class UserSystemEvent
	{
		private int m_s32SystemCode;

		public int getSystemCode()
		{
			return m_s32SystemCode;
		}
	}

	public String getTime()
	{
		return m_strTime;
	}

	public int getEventType()
	{
		return m_s32EventType;
	}

	public int getOperMode()
	{
		return m_s32OperMode;
	}

	public UserAlarmEvent getUserAlarmEvent()
	{
		return m_userAlarmEvent;
	}

	public UserOperEvent getUserOperEvent()
	{
		return m_userOperEvent;
	}

	public UserSystemEvent getUserSystemEvent()
	{
		return m_userSystemEvent;
	}

	/**
	 * Reads one 48-byte entry from the current position of the stream, in the layout above. Only
	 * the part that matches the event type is filled.
	 */
	public void readObject(DataInput in) throws IOException
	{
		m_strTime = StreamUtil.readString8859(in, STR_SIZE_TIME);
		m_s32EventType = in.readInt();
		m_s32OperMode = in.readInt();
		int s32Code = in.readInt();
		byte[] rest = new byte[16];

		if (m_s32EventType == EVENT_TYPE_ALARM)
		{
			m_userAlarmEvent.m_strAlarmStatus = String.valueOf(s32Code);
			m_userAlarmEvent.m_s32ZoneNum = in.readInt();
			in.readFully(rest, 0, 12);
		}
		else if (m_s32EventType == EVENT_TYPE_OPER)
		{
			m_userOperEvent.m_s32OperCode = s32Code;
			m_userOperEvent.m_strOperator = StreamUtil.readStringGbk(in, STR_SIZE_OPERATOR);
		}
		else
		{
			if (m_s32EventType == EVENT_TYPE_SYSTEM)
			{
				m_userSystemEvent.m_s32SystemCode = s32Code;
			}
			in.readFully(rest);
		}
	}
}
