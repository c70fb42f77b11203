/*
 * Shows four fixed safety actions by position: arm, stay, disarm and clear alarm. The row given to
 * setSelect is highlighted. Each row starts with its selector icon and normal colours; the
 * selected row then takes a filled icon from safetySelect, the highlight background and white
 * text.
 */
package com.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elsator.smarthome.R;

import java.util.HashMap;
import java.util.Map;

public class AdapterSafety extends BaseAdapter {

	private Context m_Context;
	private LayoutInflater m_inflater;
	/**
	 * Position-keyed icons for unselected rows; both maps cover positions 0 to 3, matching
	 * getCount.
	 */
	public static Map<Integer,Integer> safetyStatus = new HashMap<Integer,Integer>();
	public static Map<Integer,Integer> safetySelect;
	static
	{
		safetyStatus.put(0, R.xml.safety_leave_defense_selector);
		safetyStatus.put(1, R.xml.safety_home_defense_selector);
		safetyStatus.put(2, R.xml.safety_exit_defense_selector);
		safetyStatus.put(3, R.xml.safety_clear_alarm_selector);
		
		safetySelect = new HashMap<Integer,Integer>();
		safetySelect.put(0, R.drawable.index_safety_defense_sel);
		safetySelect.put(1, R.drawable.index_safety_stay_sel);
		safetySelect.put(2, R.drawable.index_safety_cancel_sel);
		safetySelect.put(3, R.drawable.index_safety_clear_sel);
	}
	/**
	 * Row 0 is highlighted until setSelect is called.
	 */
	private int m_nSelect = 0;
	
	public AdapterSafety(Context context)
	{
		m_Context = context;
		m_inflater = LayoutInflater.from(m_Context);
	}
	
	/**
	 * Takes effect only when the rows are redrawn, for example after notifyDataSetChanged; a value
	 * outside 0 to 3 leaves every row unhighlighted.
	 */
	public void setSelect(int nSelect)
	{
		m_nSelect = nSelect;
	}
	
	@Override
	public int getCount() 
	{
		// Fixed at four to match the two maps and the four labels set in getView.
		return 4;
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
		View itemView = m_inflater.inflate(R.layout.item_common_v, null);
		ImageView ivIcon = (ImageView)itemView.findViewById(R.id.item_icon);
		ivIcon.setBackgroundResource(safetyStatus.get(position));
		
		TextView tvName = (TextView)itemView.findViewById(R.id.item_name);
		// The default text colour is set first so unselected rows keep it; the selected row
		// overrides it below.
		tvName.setTextColor(m_Context.getResources().getColor(R.color.index_safety_text));
		if (position == 0)
		{
			tvName.setText(m_Context.getString(R.string.alarm_btn_arm));
		}
		else if (position == 1)
		{
			tvName.setText(m_Context.getString(R.string.alarm_btn_stay));
		}
		else if (position == 2)
		{
			tvName.setText(m_Context.getString(R.string.alarm_btn_disarm));
		}
		else if (position == 3)
		{
			tvName.setText(m_Context.getString(R.string.index_clear_alarm));
		}
		
		LinearLayout layout = (LinearLayout)itemView.findViewById(R.id.layout_item);
		// With m_nSelect at 2, row 2 swaps in index_safety_cancel_sel and the highlight
		// background, while rows 0, 1 and 3 get the plain background.
		if (m_nSelect == position)
		{
			layout.setBackgroundColor(m_Context.getResources().getColor(R.color.index_safety_sel_bg));
			ivIcon.setBackgroundResource(safetySelect.get(position));
			tvName.setTextColor(m_Context.getResources().getColor(R.color.white));
		}
		else
		{
			layout.setBackgroundColor(m_Context.getResources().getColor(R.color.index_safety_bg));
		}
		return itemView;
	}

}
