/*
 * Shows the probe menu. The names come from the ProbeMenu string array, and each row's icon is
 * looked up in m_mapIcon using the row's position.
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

public class AdapterProbeMenu extends BaseAdapter
{
	private LayoutInflater m_inflater;
	private Context m_Context;
	private String[] m_arrayName;
	/**
	 * Keys 0 to 2 are row positions, so ProbeMenu must stay within three names for every row to
	 * have an icon entry.
	 */
	public Map<Integer,Integer> m_mapIcon;

	public AdapterProbeMenu(Context context)
	{
		m_Context = context;
		m_inflater = LayoutInflater.from(m_Context);
		m_arrayName = m_Context.getResources().getStringArray(R.array.ProbeMenu);
		
		// Runs in the constructor because getView reads the map for every row.
		initIcon();
	}
	
	private void initIcon()
	{
		m_mapIcon = new HashMap<Integer,Integer>();
		
		m_mapIcon.put(0, R.drawable.area_refresh);
		m_mapIcon.put(1, R.drawable.area_add_area);
		m_mapIcon.put(2, R.drawable.area_show_list);
	}
	
	@Override
	public int getCount()
	{
		return m_arrayName.length;
	}

	@Override
	public Object getItem(int position)
	{
		return position;
	}

	@Override
	public long getItemId(int position)
	{
		return position;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent)
	{
		View itemView = m_inflater.inflate(R.layout.item_area_menu, null);
		ImageView ivIcon = (ImageView)itemView.findViewById(R.id.iv_icon);
		TextView tvName = (TextView)itemView.findViewById(R.id.tv_name);
		
		// Position 1, for example, gets area_add_area beside the second menu name.
		ivIcon.setBackgroundResource(m_mapIcon.get(position));
		tvName.setText(m_arrayName[position]);
		
		return itemView;
	}

}
