/*
 * Supplies a grid of twelve cells, each an icon over a localized name. Two parallel arrays are
 * read by position: ICON for the image and NAME for the text.
 */
package com.miledor.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.elsator.smarthome.R;

/**
 * The twelve cells of the panel's settings grid, an icon over a name each, in the order that
 * MainGridViewSettingActivity maps positions to screens.
 */
public class MaSettingGridViewAdapter extends BaseAdapter
{
	/**
	 * Index i here has to match index i in NAME. getCount uses NAME's length, so this array needs
	 * at least as many entries.
	 */
	private static final int[] ICON = {
		R.drawable.setting_grid_center,
		R.drawable.setting_grid_network,
		R.drawable.setting_grid_system,
		R.drawable.setting_grid_phone,
		R.drawable.setting_grid_wireless,
		R.drawable.setting_grid_zone,
		R.drawable.setting_grid_rfid,
		R.drawable.setting_grid_alarm_info,
		R.drawable.setting_grid_gprs,
		R.drawable.setting_grid_time_defense,
		R.drawable.setting_grid_email,
		R.drawable.setting_grid_time,
	};

	private static final int[] NAME = {
		R.string.setting_center,
		R.string.setting_network,
		R.string.setting_system,
		R.string.setting_phone,
		R.string.setting_wireless,
		R.string.setting_zone,
		R.string.setting_rfid,
		R.string.alarm_system,
		R.string.alarm_gprs_setting,
		R.string.time_defensing,
		R.string.setting_email,
		R.string.setting_time,
	};

	private Context mContext;
	private LayoutInflater m_inflater;

	public MaSettingGridViewAdapter(Context context)
	{
		mContext = context;
		m_inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount()
	{
		return NAME.length;
	}

	@Override
	public Object getItem(int position)
	{
		// Returns the localized name, not the resource id.
		return mContext.getString(NAME[position]);
	}

	@Override
	public long getItemId(int position)
	{
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		if (convertView == null)
		{
			// A cell is inflated only when no recycled view is offered. The icon and name are set
			// on every bind, so a reused cell never keeps the previous position's content.
			convertView = m_inflater.inflate(R.layout.item_setting_gridview, parent, false);
		}
		ImageView ivIcon = (ImageView) convertView.findViewById(R.id.iv_icon);
		ivIcon.setImageResource(ICON[position]);
		TextView tvName = (TextView) convertView.findViewById(R.id.tv_name);
		tvName.setText(NAME[position]);
		return convertView;
	}
}
