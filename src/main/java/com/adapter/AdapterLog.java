/*
 * Shows one row per EventLog in the given list. Each row has a running number, the event time with
 * its source label, and a text chosen by event type; a zone line appears only for alarm events.
 * The list is held by reference and not copied, so the caller's later changes show up the next
 * time the list view redraws.
 */
package com.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.database.AlarmDefined;
import com.elsator.smarthome.R;
import com.network.EventLog;

import java.util.List;

public class AdapterLog extends BaseAdapter
{
	private Context m_Context;
	private LayoutInflater m_inflater;
	/**
	 * Shared with the caller; getCount and getView read it directly on every call.
	 */
	List<EventLog> m_arrayEventLogs;
	
	public AdapterLog(Context context, List<EventLog> arrayEventLogs)
	{
		m_Context = context;
		m_inflater = LayoutInflater.from(m_Context);
		m_arrayEventLogs = arrayEventLogs;
	}

	@Override
	public int getCount() 
	{
		return m_arrayEventLogs.size();
	}

	@Override
	public Object getItem(int position) 
	{
		return position;
	}

	@Override
	public long getItemId(int position) 
	{
		return position;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) 
	{
		View itemView = m_inflater.inflate(R.layout.item_log, null);
		TextView tvNum = (TextView)itemView.findViewById(R.id.tv_num);
		TextView tvTime = (TextView)itemView.findViewById(R.id.tv_time);
		TextView tvContent = (TextView)itemView.findViewById(R.id.tv_content);
		TextView tvZone = (TextView)itemView.findViewById(R.id.tv_zone);
		
		// Numbering starts at 1, so position 0 shows "1".
		tvNum.setText((position + 1) + "");
		// Operation mode 0 labels the time as local, 1 as remote, and any other value as CMS, each
		// after a fixed run of spaces.
		if (m_arrayEventLogs.get(position).getOperMode() == 0)
		{
			tvTime.setText(m_arrayEventLogs.get(position).getTime() + "        " + m_Context.getString(R.string.log_local));
		}
		else if (m_arrayEventLogs.get(position).getOperMode() == 1)
		{
			tvTime.setText(m_arrayEventLogs.get(position).getTime() + "        " + m_Context.getString(R.string.log_remote));
		}
		else
		{
			tvTime.setText(m_arrayEventLogs.get(position).getTime() + "        " + m_Context.getString(R.string.log_cms));
		}
		
		// Types 65, 79 and 83 look up their text in the matching AlarmDefined table; 77 has its
		// own string, and every other type, 76 and 70 included, shows the generic system-event
		// error.
		if (m_arrayEventLogs.get(position).getEventType() == 65)
		{
			// Fallback text that stays if the table lookup throws, so an unknown code still
			// produces a readable row.
			int alarmInformation = R.string.alarm_wrong;
			try
			{
				alarmInformation = AlarmDefined.ALARM.get(m_arrayEventLogs.get(position).getUserAlarmEvent().getAlarmStatus());
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}
			tvContent.setText(m_Context.getString(alarmInformation));
			
			EventLog.UserAlarmEvent userAlarmEvent = m_arrayEventLogs.get(position).getUserAlarmEvent();
			// The zone number is appended directly after the label string, so zone 4 adds "4" with
			// no separator.
			String strZone = m_Context.getString(R.string.alarm_zone) + userAlarmEvent.getZoneNum();
			tvZone.setText(strZone);
			// Only alarm rows set the zone line visible; for types 77, 76, 70 and others, its
			// visibility stays as the layout declares it.
			tvZone.setVisibility(View.VISIBLE);
		}
		else if (m_arrayEventLogs.get(position).getEventType() == 79)
		{
			tvZone.setVisibility(View.GONE);
			int operCode = R.string.open_event_wrong;
			try
			{
				operCode = AlarmDefined.OPER_EVENT.get(m_arrayEventLogs.get(position).getUserOperEvent().getOperCode());
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}
			// The operator name comes first, two spaces before the looked-up action text.
			tvContent.setText(m_arrayEventLogs.get(position).getUserOperEvent().getOperator() + "  " + m_Context.getString(operCode));
		}
		else if (m_arrayEventLogs.get(position).getEventType() == 83)
		{
			tvZone.setVisibility(View.GONE);
			int systemCode = R.string.sys_event_wrong;
			try
			{
				systemCode = AlarmDefined.SYS_EVENT.get(m_arrayEventLogs.get(position).getUserSystemEvent().getSystemCode());
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}
			tvContent.setText(m_Context.getString(systemCode));
		}
		else if (m_arrayEventLogs.get(position).getEventType() == 77)
		{
			tvContent.setText(m_Context.getString(R.string.alarm_9999));
		}
		else if (m_arrayEventLogs.get(position).getEventType() == 76)
		{
			tvContent.setText(m_Context.getString(R.string.sys_event_wrong));
		}
		else if (m_arrayEventLogs.get(position).getEventType() == 70)
		{
			tvContent.setText(m_Context.getString(R.string.sys_event_wrong));
		}
		else
		{
			tvContent.setText(m_Context.getString(R.string.sys_event_wrong));
		}
		
		return itemView;
	}

}
