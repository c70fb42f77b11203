/*
 * Supplies a fixed menu whose labels come from the AccountMenu string array and whose icons come
 * from the account icon table, both keyed by row position. getView inflates a new row on every
 * call and ignores the recycled view, so nothing is cached between rows.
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

public class AdapterAccountMenu extends BaseAdapter {
	private Context m_Context;
	private LayoutInflater m_inflater;
	private String[] m_arrayAreaMenu;
	
	public Map<Integer, Integer> accountIcon;
	
	public AdapterAccountMenu(Context context) {
		m_Context = context;
		m_inflater = LayoutInflater.from(m_Context);
		m_arrayAreaMenu = m_Context.getResources().getStringArray(R.array.AccountMenu);
		initIcon();
	}
	
	private void initIcon()
	{
		accountIcon = new HashMap<Integer, Integer>();
		accountIcon.put(0, R.drawable.account_local);
		accountIcon.put(1, R.drawable.account_platform);
		accountIcon.put(2, R.drawable.account_p2p);
		accountIcon.put(3, R.drawable.account_multi);
	}

	/**
	 * Only positions 0 and 1 are shown, so only the local and platform icons are used. The
	 * AccountMenu array needs at least two entries.
	 */
	public int getCount() {
		return 2;
	}

	public Object getItem(int position) {
		return position;
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View view, ViewGroup parent) {
		
		view = m_inflater.inflate(R.layout.item_common_h, null);

		ImageView ivIcon = (ImageView) view.findViewById(R.id.iv_icon);
		TextView tvName = (TextView) view.findViewById(R.id.tv_name);
		
		ivIcon.setBackgroundResource(accountIcon.get(position));
		tvName.setText(m_arrayAreaMenu[position]);
		
		return view;
	}
}
