/*
 * Lists selectable device types, pairing each string of one resource array with the icon at the
 * same index of a typed resource array, both passed to the constructor as resource ids. getCount
 * follows the string array, so the icon array must be at least as long or getView throws.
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

public class AdapterSmartDeviceAddType extends BaseAdapter {
	private LayoutInflater	     m_inflater;
	private Context				 m_Context;
	private String[]			 m_strAreaText;
	private int[]				 m_iconIds;

	public AdapterSmartDeviceAddType(Context _Context, int DeviceTextId, int DeviceIconId) {
		this.m_Context = _Context;
		this.m_inflater = LayoutInflater.from(m_Context);
		this.m_strAreaText = this.m_Context.getResources().getStringArray(DeviceTextId);
		// Icon ids are resolved once here, with 0 for non-resource entries, and the TypedArray is
		// recycled afterwards.
		TypedArray iconArray = _Context.getResources().obtainTypedArray(DeviceIconId);
		this.m_iconIds = new int[iconArray.length()];
		for (int i = 0; i < iconArray.length(); i++) {
			this.m_iconIds[i] = iconArray.getResourceId(i, 0);
		}
		iconArray.recycle();
	}
	
	@Override
	public int getCount() {
		return m_strAreaText.length;
	}

	@Override
	public Object getItem(int position) {
		// The position itself stands in for the item, so callers get an Integer.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A fresh row is inflated per call without reusing convertView.
		View view = m_inflater.inflate(R.layout.item_area, null);
		ImageView itemIcon = (ImageView) view.findViewById(R.id.item_icon);
		itemIcon.setImageResource(this.m_iconIds[position]);
		TextView itemName = (TextView) view.findViewById(R.id.item_name);
		itemName.setText(m_strAreaText[position]);
		return view;
	}
}
