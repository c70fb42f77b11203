/*
 * Offers the area types for selection, taking names from the string array R.array.AreaText and
 * icons from R.array.AreaIconSel. Entry 0 of both arrays is hidden, so list position p shows entry
 * p+1, and the icon array must have at least as many entries as the text array. The class also
 * holds a static map from module index to an XML selector resource.
 */
package com.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.elsator.smarthome.R;

import java.util.HashMap;
import java.util.Map;

public class AdapterSmartAreaType extends BaseAdapter {
	private Context m_Context;
	private LayoutInflater m_inflater;
	private String[] m_strAreaText; // 区域类型文字
	private int[] m_iconIds;// 区域类型选中图标

	public AdapterSmartAreaType(Context context) {
		this.m_Context = context;
		m_inflater = LayoutInflater.from(m_Context);
		m_strAreaText = m_Context.getResources().getStringArray(
				R.array.AreaText);
		TypedArray ar = context.getResources()
				.obtainTypedArray(R.array.AreaIconSel);
		m_iconIds = new int[ar.length()];
		for (int i = 0; i < ar.length(); i++) {
			m_iconIds[i] = ar.getResourceId(i, 0);
		}
		ar.recycle();
	}

	@Override
	public int getCount() {
		// For example, 8 texts give 7 rows.
		return m_strAreaText.length - 1; // 第一项不显示
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@SuppressLint("ViewHolder")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View itemView = m_inflater.inflate(R.layout.item_area, null);
		ImageView iv_icon = (ImageView) itemView.findViewById(R.id.item_icon);
		// Offset by one to skip the hidden first entry: position 0 shows icon 1 and text 1.
		iv_icon.setImageResource(m_iconIds[position + 1]);
		TextView tv_name = (TextView) itemView.findViewById(R.id.item_name);
		String strText = m_strAreaText[position + 1];
		tv_name.setText(strText);
		return itemView;
	}

	/**
	 * Public and mutable; keys 0 to 8 map to selector resources, and keys 6 to 8 repeat the
	 * selectors of 0 to 2.
	 */
	public static Map<Integer, Integer> moduleColor = new HashMap<Integer, Integer>();

	static {
		moduleColor.put(0, R.xml.index_module_area_selector); // 防区
		moduleColor.put(1, R.xml.index_module_center_selector); // 报警中心
		moduleColor.put(2, R.xml.index_module_scene_selector); // 情景模式
		moduleColor.put(3, R.xml.index_module_timer_selector); // 定时布防
		moduleColor.put(4, R.xml.index_module_setting_selector); // 系统设置
		moduleColor.put(5, R.xml.index_module_help_selector); // 帮助
		moduleColor.put(6, R.xml.index_module_area_selector); // 防区
		moduleColor.put(7, R.xml.index_module_center_selector); // 报警中心
		moduleColor.put(8, R.xml.index_module_scene_selector); // 情景模式
	}
}
