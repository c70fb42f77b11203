/*
 * Lists the probe types, each with an icon and a name taken by row position: names come from the
 * ProbeName array and icons from the static m_mapType.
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

public class AdapterProbeType extends BaseAdapter
{
	private LayoutInflater m_inflater;
	private Context m_Context;
	private String[] m_strName;
	/**
	 * Keys run 0 to 5, one below AdapterProbe's 1 to 6, with the same drawables in the same order;
	 * so row n here shows the icon of stored type n + 1, and row 2 and type 3 both show probe_gas.
	 */
	public static Map<Integer,Integer> m_mapType = new HashMap<Integer,Integer>();
	static
	{
		m_mapType.put(0, R.drawable.probe_door);
		m_mapType.put(1, R.drawable.probe_body);
		m_mapType.put(2, R.drawable.probe_gas);
		m_mapType.put(3, R.drawable.probe_ray);
		m_mapType.put(4, R.drawable.probe_smoke);
		m_mapType.put(5, R.drawable.probe_remote);
	}
	
	public AdapterProbeType(Context context)
	{
		m_Context = context;
		m_inflater = LayoutInflater.from(m_Context);		
		m_strName = m_Context.getResources().getStringArray(R.array.ProbeName);
	}
	
	@Override
	public int getCount()
	{
		return m_strName.length;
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
		View itemView = m_inflater.inflate(R.layout.item_area, null);
		ImageView ivIcon = (ImageView)itemView.findViewById(R.id.item_icon);
		// Each position needs a key in the map, so ProbeName must keep at most six entries, in the
		// same order as the map.
		ivIcon.setImageResource(m_mapType.get(position));
		TextView tvName = (TextView)itemView.findViewById(R.id.item_name);
		tvName.setText(m_strName[position]);
		return itemView;
	}

}
