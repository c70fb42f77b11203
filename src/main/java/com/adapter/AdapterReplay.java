/*
 * Lists replay file names from the caller's list, one text row per name.
 */
package com.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.elsator.smarthome.R;

import java.util.ArrayList;

public class AdapterReplay extends BaseAdapter 
{
	private Context m_Context;
	private LayoutInflater m_inflater;
	/**
	 * Held by reference; getCount and getView read the caller's current list, so changes show only
	 * after notifyDataSetChanged or a redraw.
	 */
	ArrayList<String> m_fileName;
	
	public AdapterReplay(Context context, ArrayList<String> fileName)
	{
		m_Context = context;
		m_inflater = LayoutInflater.from(m_Context);
		m_fileName = fileName;
	}
	
	@Override
	public int getCount() 
	{
		return m_fileName.size();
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
		View itemView = m_inflater.inflate(R.layout.item_replay, null);
		TextView tvName = (TextView)itemView.findViewById(R.id.tv_name);
		tvName.setText(m_fileName.get(position));
		
		return itemView;
	}

}
