/*
 * Lists the selectable device types: one item for each DeviceDefined.DeviceOn entry, followed by a
 * video entry. getCount adds the size of DeviceDefined.Media to the DeviceOn count. getView
 * handles two cases: the position equal to DeviceOn.size() shows the Media icon for key 101 with
 * the device_video label, and every other position shows a device-type icon and name.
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

public class AdapterDeviceType extends BaseAdapter{
	private final String TAG = "smart_"+getClass().getSimpleName();
	private Context m_Context;
	private LayoutInflater m_inflater;
	private String[] m_strDeviceName;
	
	public AdapterDeviceType(Context context){
		m_Context = context;
		m_inflater = LayoutInflater.from(m_Context);
		m_strDeviceName = m_Context.getResources().getStringArray(R.array.DeviceName);
	}

	@Override
	public int getCount() {
		return DeviceDefined.DeviceOn.size() + DeviceDefined.Media.size();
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
		// With, say, 6 DeviceOn entries, positions 0 to 5 are device types and position 6 is the
		// video item.
		if (position == DeviceDefined.DeviceOn.size()) {
			item_icom.setBackgroundResource(DeviceDefined.Media.get(101));
			item_name.setText(m_Context.getResources().getString(R.string.device_video));
		}else {
			// DeviceOn keys start at 1 while positions start at 0, e.g. position 0 shows the icon
			// stored under key 1 beside the first DeviceName string.
			item_icom.setBackgroundResource(DeviceDefined.DeviceOn.get(position + 1));
			item_name.setText(m_strDeviceName[position]);
		}		
	    return item;
	}
}
