/*
 * Lists the device types from DeviceDefined.DeviceOn, with no video entry, pairing each position
 * with an icon from DeviceOn and a label from the DeviceName string array.
 */
package com.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.database.DeviceDefined;
import com.elsator.smarthome.R;

public class AdapterEavsDeviceType extends BaseAdapter{
	private final String TAG = "smart_"+getClass().getSimpleName();
	private Context m_Context;
	private LayoutInflater m_inflater;
	private String[] m_strDeviceName;
	
	public AdapterEavsDeviceType(Context context){
		m_Context = context;
		m_inflater = LayoutInflater.from(m_Context);
		m_strDeviceName = m_Context.getResources().getStringArray(R.array.DeviceName);
	}

	@Override
	public int getCount() {
		// One row per DeviceOn entry, so DeviceName needs at least that many strings for every
		// label lookup to succeed.
		return DeviceDefined.DeviceOn.size();
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent){
		View item = m_inflater.inflate(R.layout.item_area, null);
		//image
		ImageView item_icom = (ImageView) item.findViewById(R.id.item_icon);
		//text
		TextView item_name = (TextView) item.findViewById(R.id.item_name);
		// Keys sit one above positions, e.g. position 2 uses the icon stored under key 3 alongside
		// the third DeviceName string.
		item_icom.setBackgroundResource(DeviceDefined.DeviceOn.get(position + 1));
		item_name.setText(m_strDeviceName[position]);
	    return item;
	}

}
