/*
 * Binds each cursor row to an account list item. The integer in the first `from` column picks one
 * of four account drawables, and the string in the second column becomes the label. The
 * constructor keeps the column names and view ids so that bindView can look them up by position.
 * It also fills the icon table once for each adapter.
 */
package com.adapter;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import com.elsator.smarthome.R;

import java.util.HashMap;
import java.util.Map;

public class AdapterAccount extends SimpleCursorAdapter {
	private int m_layout;
	private LayoutInflater mInflater;
	private String[] m_from;
	private int[] m_to;
	
	/**
	 * Maps account types 0 to 3 to their drawables. bindView expects every type read from the
	 * cursor to be one of these keys.
	 */
	public Map<Integer, Integer> accountIcon;
	
	@SuppressWarnings("deprecation")
	public AdapterAccount(Context context, int layout, Cursor c, String[] from,
			int[] to) {
		super(context, layout, c, from, to);
		m_from = from;
		m_layout = layout;
		m_to = to;
		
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

	@Override
	public void bindView(View view, Context context, Cursor cursor) {
		LinearLayout ll;
		
		if (view == null) {
			ll = (LinearLayout) mInflater.inflate(m_layout, null);
		} else {
			ll = (LinearLayout) view;
		}
		
		final ImageView ivIcon;
		final TextView tvName;
		
		// m_to[0] must be the icon view id and m_to[1] the text view id, in the same order as
		// m_from[0] (the type column) and m_from[1] (the name column).
		ivIcon = (ImageView) ll.findViewById(m_to[0]);
		tvName = (TextView) ll.findViewById(m_to[1]);
		
		int nType = cursor.getInt(cursor.getColumnIndex(m_from[0]));
		ivIcon.setBackgroundResource(accountIcon.get(nType));
		tvName.setText(cursor.getString(cursor.getColumnIndex(m_from[1])));
	}
}
