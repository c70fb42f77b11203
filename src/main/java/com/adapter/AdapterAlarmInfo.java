/*
 * Displays alarm records as rows. Each row has a title made of the alarm name and user id, the
 * zone, a message looked up from the alarm code, and a row number starting at 1. The count is
 * fixed when the adapter is built, so a changed list needs a new adapter. Rows are recycled, with
 * their child views stored in a ViewCache tag.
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
import com.tech.struct.StructAlarmInfo;

import java.util.List;

public class AdapterAlarmInfo extends BaseAdapter {
	
	private Context m_Context;
	private LayoutInflater m_inflater;
	/**
	 * Taken from the list once in the constructor; nothing updates it later.
	 */
	private int size;
	private List<StructAlarmInfo> mAlarmInfoList;

	public AdapterAlarmInfo(Context context, List<StructAlarmInfo> listData) {
		m_Context = context;
		m_inflater = LayoutInflater.from(m_Context);
		mAlarmInfoList = listData;
		if(mAlarmInfoList == null)
			size = 0;
		else
			size = mAlarmInfoList.size();
	}

	public int getCount() {
		return size;
	}

	public Object getItem(int position) {
		return position;
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) 
	{
		View rowView = convertView;
		ViewCache viewCache;
		
		if(rowView == null) {
			rowView = m_inflater.inflate(R.layout.item_alarm_info, null);
			viewCache = new ViewCache(rowView);
			rowView.setTag(viewCache);
		}else{
			viewCache = (ViewCache) rowView.getTag();
		}
		
		TextView titleView = viewCache.getTitleView();
		String strUserName = mAlarmInfoList.get(position).getAlarmName();
		String strUserId = mAlarmInfoList.get(position).getUserId();
		// A null or empty user id and a null or empty name each fall back to "admin". For example,
		// a record named "Door" with no user id shows "Door(admin)".
		if(strUserId == null || strUserId.equals(""))
			strUserId = "admin";
		if(strUserName == null || strUserName.equals(""))
			strUserName = "admin";
		String name = strUserName + "(" + strUserId + ")";
		titleView.setText(name);
		
		TextView zoneView = viewCache.getZoneView();
		// For zone 3 this reads as the alarm_zone text followed by "(3)".
		String zone = m_Context.getString(R.string.alarm_zone) + "(" + mAlarmInfoList.get(position).getZone() + ")";
		zoneView.setText(zone);
		TextView contentView = viewCache.getContentView();
		
		String strCid = mAlarmInfoList.get(position).getCid();
		int alarmInformation;
		try
		{
			// Any exception thrown while looking up or unboxing the string resource id for the
			// code falls back to the alarm_wrong text.
			alarmInformation = (AlarmDefined.ALARM.get(strCid));
		}
		catch(Exception e)
		{
			e.printStackTrace();
			alarmInformation = R.string.alarm_wrong;
		}
		contentView.setText(m_Context.getString(alarmInformation));
		TextView numView = viewCache.getNumView();
		numView.setText(String.valueOf(position + 1));
		return rowView;
	}
	
	/**
	 * Caches the four child views of one row, finding each on first request.
	 */
	public class ViewCache {
		private TextView titleView;
		private TextView zoneView;
		private TextView contentView;
		private View baseView;
		private TextView numView;
		
		public ViewCache(View baseView) {
			this.baseView = baseView;
		}
		
		public TextView getTitleView() {
			if(titleView == null) {
				titleView = (TextView) baseView.findViewById(R.id.tv_title);
			}
			return titleView;
		}
		
		public TextView getZoneView() {
			if(zoneView == null) {
				zoneView = (TextView) baseView.findViewById(R.id.tv_zone);
			}
			return zoneView;
		}
		
		public TextView getContentView() {
			if(contentView == null) {
				contentView = (TextView) baseView.findViewById(R.id.tv_content);
			}
			return contentView;
		}
		
		public TextView getNumView() {
			if(numView == null) {
				numView = (TextView) baseView.findViewById(R.id.tv_num);
			}
			return numView;
		}
	}
}
