/*
 * Shows the device types from the fixed DeviceText and DeviceIcon arrays, leaving out their first
 * entry, so row p shows entry p+1. The icon resource ids are copied before the TypedArray is
 * recycled, and each row is inflated fresh with convertView ignored.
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
public class AdapterSmartDeviceTypeOld extends BaseAdapter {
	
	private Context m_Context;// 上下文
	private LayoutInflater m_inflater;
	private String[] m_strAreaText;// 设备类型名
	private int[] m_iconIds;// 设备类型图标资源ID

	public AdapterSmartDeviceTypeOld(Context context) {
		m_Context = context;
		m_inflater = LayoutInflater.from(m_Context);
		m_strAreaText = m_Context.getResources().getStringArray(
				R.array.DeviceText);
		// 获取自定义数组资源ID
		TypedArray ar = context.getResources().obtainTypedArray(
				R.array.DeviceIcon);
		// 初始化数组长度
		m_iconIds = new int[ar.length()];
		for (int i = 0; i < ar.length(); i++) {
			m_iconIds[i] = ar.getResourceId(i, 0);
		}
		ar.recycle();
	}

	@Override
	public int getCount() {
		// For example, 10 names give 9 rows, and positions 0 to 8 map to entries 1 to 9. An empty
		// name array would give -1.
		return m_strAreaText.length - 1;//跳过第一项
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
		View view = m_inflater.inflate(R.layout.item_area, null);
		// 获取控件
		ImageView ivIcon = (ImageView) view.findViewById(R.id.item_icon);
		// The +1 offset must match the one used for the name, and DeviceIcon needs at least as
		// many entries as DeviceText.
		ivIcon.setImageResource(m_iconIds[position+1]);

		TextView tvName = (TextView) view.findViewById(R.id.item_name);
		tvName.setText(m_strAreaText[position+1]);
		return view;
	}
}
