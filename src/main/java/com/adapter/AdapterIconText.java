/*
 * Turns two parallel arrays into grid cells. The text array sets the cell count, and each cell
 * inflates R.layout.item_area afresh and fills its icon and name from the same index.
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

/**
 * Grid cells of an icon over a text, from two arrays of the same length: cell i shows iconIds[i]
 * and texts[i].
 */
public class AdapterIconText extends BaseAdapter
{
	private LayoutInflater m_inflater;
	private String[] m_strText;
	private int[] m_iconIds;

	public AdapterIconText(Context context, String[] strText, int[] iconIds)
	{
		m_inflater = LayoutInflater.from(context);
		m_strText = strText;
		m_iconIds = iconIds;
	}

	@Override
	public int getCount()
	{
		// The count comes from the texts alone, so iconIds must hold at least as many entries, or
		// getView fails on the last cells.
		return m_strText.length;
	}

	@Override
	public Object getItem(int position)
	{
		// The item is only the position itself; callers look up the arrays by that index.
		return position;
	}

	@Override
	public long getItemId(int position)
	{
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		View view = m_inflater.inflate(R.layout.item_area, null);
		ImageView ivIcon = (ImageView) view.findViewById(R.id.item_icon);
		ivIcon.setImageResource(m_iconIds[position]);
		TextView tvName = (TextView) view.findViewById(R.id.item_name);
		tvName.setText(m_strText[position]);
		return view;
	}
}
