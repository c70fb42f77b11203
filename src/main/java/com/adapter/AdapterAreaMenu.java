/*
 * Supplies a fixed three-row area menu. Each row takes its label from the AreaMenu string array
 * and its icon from AreaCtrl, both by position. getView inflates a fresh row on every call and
 * ignores the recycled view.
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

public class AdapterAreaMenu extends BaseAdapter {
	private Context m_Context;
	private LayoutInflater m_inflater;
	private String[] m_arrayAreaMenu;
	
	/**
	 * Icons keyed by menu position. Positions 1 and 2 share the add-area icon, and key 3 is not
	 * reached because getCount returns 3.
	 */
	public static Map<Integer, Integer> AreaCtrl = new HashMap<Integer, Integer>();
	
	static {
		AreaCtrl.put(0, R.drawable.area_refresh);
		AreaCtrl.put(1, R.drawable.area_add_area);
		AreaCtrl.put(2, R.drawable.area_add_area);
		AreaCtrl.put(3, R.drawable.area_show_list);
	}
	
	public AdapterAreaMenu(Context context) {
		m_Context = context;
		m_inflater = LayoutInflater.from(m_Context);
		m_arrayAreaMenu = m_Context.getResources().getStringArray(R.array.AreaMenu);
	}

	/**
	 * The AreaMenu array needs at least three entries, for positions 0 to 2.
	 */
	public int getCount() {
		return 3;
	}

	public Object getItem(int position) {
		return position;
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View view, ViewGroup parent) {
		
		view = m_inflater.inflate(R.layout.item_area_menu, null);

		ImageView ivIcon = (ImageView) view.findViewById(R.id.iv_icon);
		TextView tvName = (TextView) view.findViewById(R.id.tv_name);
		
		ivIcon.setBackgroundResource(AreaCtrl.get(position));
		tvName.setText(m_arrayAreaMenu[position]);
		
		return view;
	}
}
