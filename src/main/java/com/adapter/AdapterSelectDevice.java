/*
 * Binds device rows from a Cursor into a layout with four views: a status image, the name, a
 * selection mark and the id text. Columns are found by name from the first five entries of the
 * from array in a fixed order: name, online flag, selected flag, status and id. The to array must
 * give the four view ids in the order image, name, selection mark, id.
 */
package com.adapter;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import com.elsator.smarthome.R;

public class AdapterSelectDevice extends SimpleCursorAdapter {
	private static final String TAG = "Eavs_CmsAdapter";
	private LayoutInflater m_inflater;;
	private int m_layout;
	private int m_to[];
	private String m_from[];

	public AdapterSelectDevice(Context context, int layout, Cursor c,
			String[] from, int[] to) {
		super(context, layout, c, from, to);
		m_from = from;
		m_layout = layout;
		m_to = to;
	}

	@Override
	public void bindView(View view, final Context context, Cursor cursor) {
		RelativeLayout cms_item = null;
		if (view != null)
			cms_item = (RelativeLayout) view;
		// Only the name is kept as a column index; the other four columns are read at once as
		// values.
		int Index_Name = cursor.getColumnIndex(m_from[0]);
		int  Index_onlineStatus = cursor.getInt(cursor.getColumnIndex(m_from[1]));
		int  Index_select = cursor.getInt(cursor.getColumnIndex(m_from[2]));
		int  Index_status = cursor.getInt(cursor.getColumnIndex(m_from[3]));
		String Index_id = cursor.getString(cursor.getColumnIndex(m_from[4]));
		ImageView iv_img = (ImageView) cms_item.findViewById(m_to[0]);
		TextView tv_name = (TextView) cms_item.findViewById(m_to[1]);
		ImageView isSelect = (ImageView) cms_item.findViewById(m_to[2]);
		TextView tv_id = (TextView) cms_item.findViewById(m_to[3]);
		tv_name.setText(cursor.getString(Index_Name));
		tv_id.setText(Index_id);
		// Offline wins over status. An online device shows the arm image for status 2, the
		// home-stay image for status 1 and the plain online image for anything else.
		if (Index_onlineStatus == 1){
			if(Index_status==2)
				iv_img.setBackgroundResource(R.drawable.device_arm);
			else if(Index_status==1)
				iv_img.setBackgroundResource(R.drawable.device_home_stay);
			else
				iv_img.setBackgroundResource(R.drawable.device_online);
		}
		else
			iv_img.setBackgroundResource(R.drawable.device_not_online);
		
		// Value 1 marks a device as selected; any other value shows it unselected.
		if(Index_select ==1)
			isSelect.setBackgroundResource(R.drawable.device_select);
		else 
			isSelect.setBackgroundResource(R.drawable.device_not_select);
	}
}
