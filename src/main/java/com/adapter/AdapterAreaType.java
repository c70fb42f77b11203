/*
 * Offers the nine area types as a picker. Each row shows the type's icon over a colored selector
 * background, with the matching name from the AreaName array. Position is the only key: icon,
 * selector and name are all looked up by the same index 0 to 8, so the three tables must stay in
 * the same order. getView inflates a new row every time.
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

public class AdapterAreaType extends BaseAdapter {
	private Context m_Context;
	private LayoutInflater m_inflater;
	private String[] m_strAreaName;
	
	public static Map<Integer, Integer> AreaType = new HashMap<Integer, Integer>();
	/**
	 * Background selector for each position. Six module selectors are used, so positions 6, 7 and
	 * 8 reuse those of positions 0, 1 and 2.
	 */
	public static Map<Integer, Integer> moduleColor;
	
	static {
		AreaType.put(0, R.drawable.area_hall);
		AreaType.put(1, R.drawable.area_room);
		AreaType.put(2, R.drawable.area_kitchen);
		AreaType.put(3, R.drawable.area_dining);
		AreaType.put(4, R.drawable.area_garage);
		AreaType.put(5, R.drawable.area_veranda);
		AreaType.put(6, R.drawable.area_bathroom);
		AreaType.put(7, R.drawable.area_balcony);
		AreaType.put(8, R.drawable.area_book);
		
		moduleColor = new HashMap<Integer, Integer>();
		moduleColor.put(0, R.xml.index_module_area_selector);
		moduleColor.put(1, R.xml.index_module_center_selector);
		moduleColor.put(2, R.xml.index_module_scene_selector);
		moduleColor.put(3, R.xml.index_module_timer_selector);
		moduleColor.put(4, R.xml.index_module_setting_selector);
		moduleColor.put(5, R.xml.index_module_help_selector);
		moduleColor.put(6, R.xml.index_module_area_selector);
		moduleColor.put(7, R.xml.index_module_center_selector);
		moduleColor.put(8, R.xml.index_module_scene_selector);
	}
	
	public AdapterAreaType(Context context) {
		m_Context = context;
		m_inflater = LayoutInflater.from(m_Context);
		m_strAreaName = m_Context.getResources().getStringArray(R.array.AreaName);
	}

	/**
	 * Nine rows, matching the nine keys in both maps. The AreaName array needs at least nine
	 * entries.
	 */
	public int getCount() {
		return 9;
	}

	public Object getItem(int position) {
		return position;
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View view, ViewGroup parent) {
		
		view = m_inflater.inflate(R.layout.item_area, null);

		ImageView ivIcon = (ImageView) view.findViewById(R.id.item_icon);
		// The position equals the AreaType key, so position 2 shows the kitchen icon. The selector
		// is set as the background, drawn under this image.
		ivIcon.setImageResource(AreaType.get(position));
		ivIcon.setBackgroundResource(moduleColor.get(position));
		TextView tvName = (TextView) view.findViewById(R.id.item_name);
		tvName.setText(m_strAreaName[position]);
		
		return view;
	}
}
