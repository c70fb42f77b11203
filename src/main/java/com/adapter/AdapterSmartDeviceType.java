/*
 * Shows one row per entry of a string array chosen by the caller, each with the icon at the same
 * index of a caller-chosen icon array. The constructor copies the icon resource ids and then
 * recycles the TypedArray. The row count comes from the string array, so the icon array must be at
 * least as long, or getView throws ArrayIndexOutOfBoundsException.
 */
package com.adapter;

import android.content.Context;
import android.content.res.TypedArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.elsator.smarthome.R;

/**
 * 智能家居设备类型适配器
 * 
 */
public class AdapterSmartDeviceType extends BaseAdapter {
	
	private Context m_Context;// 上下文
	private LayoutInflater m_inflater;
	private String[] m_strAreaText;// 设备类型名
	private int[] m_iconIds;// 设备类型图标资源ID

	public AdapterSmartDeviceType(Context context, int DeviceTextId, int DeviceIconId) {
		m_Context = context;
		m_inflater = LayoutInflater.from(m_Context);
		m_strAreaText = m_Context.getResources().getStringArray(
				DeviceTextId);
		// 获取自定义数组资源ID
		TypedArray ar = context.getResources().obtainTypedArray(
				DeviceIconId);
		// 初始化数组长度
		m_iconIds = new int[ar.length()];
		for (int i = 0; i < ar.length(); i++) {
			// An entry that is not a resource gives id 0.
			m_iconIds[i] = ar.getResourceId(i, 0);
		}
		ar.recycle();
	}

	@Override
	public int getCount() {
		return m_strAreaText.length;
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
	public View getView(int position, View convertView, ViewGroup parent) {
		// A new view is inflated on every call; convertView is not reused.
		View view = m_inflater.inflate(R.layout.item_area, null);
		// 获取控件
		ImageView ivIcon = (ImageView) view.findViewById(R.id.item_icon);
		ivIcon.setImageResource(m_iconIds[position]);

		TextView tvName = (TextView) view.findViewById(R.id.item_name);
		tvName.setText(m_strAreaText[position]);
		return view;
	}
}
