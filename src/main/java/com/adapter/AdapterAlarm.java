/*
 * Lists alarm records from the ArrayAdapter's backing list, showing each record's date-time, its
 * text and a row number that starts at 1. Rows are inflated only when no recycled view is passed
 * in, and their child views are kept in a ViewCache attached as the view tag. getContext is cast
 * to Activity, which works because the constructor only accepts an Activity.
 */
package com.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.elsator.smarthome.R;
import com.tech.struct.StructEavsAlarmInfo;

import java.util.List;

public class AdapterAlarm extends ArrayAdapter<StructEavsAlarmInfo> {
	private final String TAG = "smart_" + this.getClass().getSimpleName();
	
	private View m_parentView;
	
	public AdapterAlarm(Activity activity, List<StructEavsAlarmInfo> listStructEavsAlarmInfo) {
		// Resource id 0 is passed because getView inflates its own layout and never lets
		// ArrayAdapter build rows.
		super(activity, 0, listStructEavsAlarmInfo);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Activity activity = (Activity) getContext();
		View rowView = convertView;
		ViewCache viewCache;
		
		if(rowView == null) {
			rowView = activity.getLayoutInflater().inflate(R.layout.item_alarm, null);
			viewCache = new ViewCache(rowView);
			rowView.setTag(viewCache);
		}else{
			viewCache = (ViewCache) rowView.getTag();
		}
		
		StructEavsAlarmInfo stEavsAlarmInfo = getItem(position);
		
		TextView timeView = viewCache.getTimeView();
		timeView.setText(stEavsAlarmInfo.getAlarmDateTime());
		TextView contentView = viewCache.getContentView();
		contentView.setText(stEavsAlarmInfo.getAlarmText());
		TextView numView = viewCache.getNumView();
		// Position 0 shows "1", so the number counts from one.
		numView.setText("" + (position + 1));
		return rowView;
	}
	
	/**
	 * Finds each child view on first use and reuses it for every later bind of the same row view.
	 */
	public class ViewCache {
		private TextView timeView;
		private TextView contentView;
		private View baseView;
		private TextView numView;
		
		public ViewCache(View baseView) {
			this.baseView = baseView;
		}
		
		public TextView getTimeView() {
			if(timeView == null) {
				timeView = (TextView) baseView.findViewById(R.id.tv_time);
			}
			return timeView;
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
