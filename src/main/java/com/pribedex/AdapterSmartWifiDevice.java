/*
 * Shows each cursor row of a device list in the row layout: two text columns are copied into text
 * views, and an icon is picked from an integer type column. The from and to arrays are read by
 * fixed index rather than in pairs, so both arrays must keep the order this class expects.
 */
package com.pribedex;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import com.elsator.smarthome.R;

public class AdapterSmartWifiDevice extends SimpleCursorAdapter
{ 

	private String[] m_from;
	private int m_layout,m_to[];
	private LayoutInflater m_inflater;

	public AdapterSmartWifiDevice(Context context, int layout, Cursor c, String[] from, int[] to)
	{
		super(context,layout,c,from,to);
		m_from = from;
		m_layout = layout;
		m_to = to;
	}

	@Override
	public void bindView(View view, Context context, Cursor cursor)
	{
		LinearLayout ll;
		if (view == null)
		{
			ll = (LinearLayout) m_inflater.inflate(m_layout, null);
		}
		else
		{
			ll = (LinearLayout) view;
		}
		
		// Index pairs cross over here: from[1] fills to[0], from[3] fills to[2], and from[2] picks
		// the icon in to[1].
		String strIp = cursor.getString(cursor.getColumnIndex(m_from[1]));
		TextView tvIp = (TextView) ll.findViewById(m_to[0]);
		tvIp.setText(strIp);
		
		String strName = cursor.getString(cursor.getColumnIndex(m_from[3]));
		TextView tvName = (TextView) ll.findViewById(m_to[2]);
		tvName.setText(strName);
		
		int devType = cursor.getInt(cursor.getColumnIndex(m_from[2]));
		ImageView ivIcon = (ImageView) ll.findViewById(m_to[1]);
		// 2: gas device, 1: switch device
		if(devType == 2)
		{
			ivIcon.setImageResource(R.drawable.device_gas_on);
		}
		else if(devType == 1)
		{
			ivIcon.setImageResource(R.drawable.device_switch_on);
		}
		else
		{
			ivIcon.setImageResource(R.drawable.device_default_on);
		}
	}
}
