/*
 * Shows the entries of the DeviceMenu string array, each paired with an icon looked up by position
 * in the static AreaCtrl map. The number of entries comes from the string array, while AreaCtrl
 * holds icons only for keys 0 to 3.
 */
package com.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.elsator.smarthome.R;

import java.util.HashMap;
import java.util.Map;

public class AdapterDeviceMenu extends BaseAdapter{

	private Context m_Context;
	private LayoutInflater m_inflater;
	private String[] m_arrayDeviceMenu;
	/**
	 * Shared by every instance and filled once when the class loads; positions 0 and 1 map to the
	 * same drawable.
	 */
	public static Map<Integer,Integer> AreaCtrl = new HashMap<Integer, Integer>();
	static{
		AreaCtrl.put(0, R.drawable.area_add_area);
		AreaCtrl.put(1, R.drawable.area_add_area);
		AreaCtrl.put(2, R.drawable.area_show_list);
		AreaCtrl.put(3, R.drawable.area_show_video);
	}
	
	public AdapterDeviceMenu(Context context){
		m_Context = context;
		m_inflater = LayoutInflater.from(m_Context);
		m_arrayDeviceMenu = m_Context.getResources().getStringArray(R.array.DeviceMenu);
	}
	
	@Override
	public int getCount() {
		return m_arrayDeviceMenu.length;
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
	public View getView(int position, View view, ViewGroup parent){
		View item = m_inflater.inflate(R.layout.item_area_menu, null);
		//image
		ImageView iv_icon = (ImageView) item.findViewById(R.id.iv_icon);
		//text
		TextView tv_name = (TextView) item.findViewById(R.id.tv_name);
		// Each position needs an AreaCtrl key, because a missing key returns null and cannot be
		// unboxed to a resource id, so the menu array is expected to hold at most four entries.
		iv_icon.setBackgroundResource(AreaCtrl.get(position));
		tv_name.setText(m_arrayDeviceMenu[position]);		
		
	    return item;
	}

}
