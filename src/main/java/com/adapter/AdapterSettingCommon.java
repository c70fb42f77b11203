/*
 * Builds a fixed list of setting entries for one of three screen types chosen at construction.
 * Only TYPE_SETTING has items: two rows, the alarm mode entry and the alarm center entry. The
 * other types leave the count at zero, so their lists are empty.
 */
package com.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.elsator.smarthome.R;

public class AdapterSettingCommon extends BaseAdapter {
	private Context m_Context;
	private LayoutInflater m_inflater;
	public static final int TYPE_SETTING = 0; // 系统设置
	public static final int TYPE_ALARM = 1; // 报警模式设置
	public static final int TYPE_CMS = 2;	// 报警中心设置
	private int m_nCount = 0; // 项目总数
	/**
	 * Sets both the row count and the labels; it is fixed in the constructor.
	 */
	private int m_nType = 0;	// 类型
	
	public AdapterSettingCommon(Context context, int nType){
		m_Context = context;
		m_inflater = LayoutInflater.from(m_Context);	
		m_nType = nType;
		switch(m_nType){
		case TYPE_SETTING:
			// Two rows, matching the two labels chosen in getView.
			m_nCount = 2;
			break;
		case TYPE_ALARM:
			break;
		case TYPE_CMS:
			break;
		default:
			break;
		}
	}

	@Override
	public int getCount() {
		return m_nCount;
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View itemViewDefault = m_inflater.inflate(R.layout.item_setting_common, null);
		TextView tvOption = (TextView)itemViewDefault.findViewById(R.id.tv_option);
		// tvOption gets no text here and keeps what the layout gives it.
		TextView tvContent = (TextView)itemViewDefault.findViewById(R.id.tv_content);
		
		switch(m_nType){
		case TYPE_SETTING:	
			// Position 0 is the alarm entry and any other position is the center entry, which fits
			// the count of 2.
			if(position == 0)
				tvContent.setText(m_Context.getString(R.string.setting_alarm));	
			else
				tvContent.setText(m_Context.getString(R.string.setting_cms));	
			break;
		case TYPE_ALARM:
			break;
		case TYPE_CMS:
			break;
		default:
			break;
		}
		
		return itemViewDefault;
	}
}
