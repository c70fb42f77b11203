package com.network;

import android.util.Log;

import java.io.DataInput;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * The alarm host's reply to an event-log request (0x9700): the payload is a run of 48-byte
 * EventLog records with nothing before or between them, so the count is the payload length / 48.
 */
public class EavsGetLogResponse
{
	private final String TAG = "smart_" + getClass().getSimpleName();

	private List<EventLog> m_listEventLog = new ArrayList<EventLog>();

	public List<EventLog> getListEventLog()
	{
		return m_listEventLog;
	}

	/**
	 * Reads s32Count EventLog records from the current position of the stream.
	 */
	public void readObject(DataInput in, int s32Count) throws IOException
	{
		m_listEventLog.clear();
		for (int i = 0; i < s32Count; i++)
		{
			EventLog eventLog = new EventLog();
			eventLog.readObject(in);
			m_listEventLog.add(eventLog);
		}
		Log.d(TAG, "Recv : " + m_listEventLog.size() + " log entries");
	}
}
