/*
 * Shows each StructScene of the given list as a row whose icon and name come from its scene type,
 * plus a select mark on the one row whose position setSelectedDataChange last set. The icon and
 * name tables are read once from resources in the constructor.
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
import com.tech.struct.StructScene;

import java.util.List;

/**
 * Lists the scenes to choose one from: the scene's icon and name, and a mark on the chosen row.
 */
public class AdapterScene extends BaseAdapter
{
	private LayoutInflater m_inflater;
	private List<StructScene> m_listScene;
	private int[] m_iconIds;
	private String[] m_arrayName;
	/**
	 * -1 marks no row and matches no position, since positions start at 0.
	 */
	private int m_s32SelectPos = -1;

	public AdapterScene(Context context, List<StructScene> listScene)
	{
		m_inflater = LayoutInflater.from(context);
		m_listScene = listScene;
		m_arrayName = context.getResources().getStringArray(R.array.SceneTypeName);
		TypedArray ar = context.getResources().obtainTypedArray(R.array.SceneIcon);
		// Resource ids are copied out so the TypedArray can be recycled right after; an entry that
		// is not a resource gives 0.
		m_iconIds = new int[ar.length()];
		for (int i = 0; i < ar.length(); i++)
		{
			m_iconIds[i] = ar.getResourceId(i, 0);
		}
		ar.recycle();
	}

	/** Marks the row at this position as chosen (-1: none). */
	public void setSelectedDataChange(int s32Pos)
	{
		m_s32SelectPos = s32Pos;
		notifyDataSetChanged();
	}

	public void clearData()
	{
		// This clears the caller's own list, the one passed to the constructor, and drops the
		// selection with it.
		m_listScene.clear();
		m_s32SelectPos = -1;
		notifyDataSetChanged();
	}

	@Override
	public int getCount()
	{
		return m_listScene.size();
	}

	@Override
	public Object getItem(int position)
	{
		return m_listScene.get(position);
	}

	@Override
	public long getItemId(int position)
	{
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		View view = m_inflater.inflate(R.layout.item_smart_device_with_action, null);
		TextView tvName = (TextView) view.findViewById(R.id.tv_name);
		ImageView ivIcon = (ImageView) view.findViewById(R.id.iv_icon);
		ImageView ivSelect = (ImageView) view.findViewById(R.id.iv_select);

		StructScene stScene = m_listScene.get(position);
		int s32Type = stScene.getScenceType();
		// Types beyond the icons and names take the last ones, as the scene list does.
		int s32Index = s32Type < m_iconIds.length ? s32Type : m_iconIds.length - 1;
		ivIcon.setImageResource(m_iconIds[s32Index]);
		String strName = stScene.getScenceName();
		// A scene without its own name shows its type's name, capped the same way: with 5 names,
		// type 7 shows name 4.
		if (strName == null)
		{
			strName = m_arrayName[s32Type < m_arrayName.length ? s32Type : m_arrayName.length - 1];
		}
		tvName.setText(strName);
		ivSelect.setVisibility(position == m_s32SelectPos ? View.VISIBLE : View.GONE);
		return view;
	}
}
