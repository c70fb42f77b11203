/*
 * Lists m_nCh video channel rows labelled from "CH 1" upward. The row matching the selected
 * channel gets a fixed selected background and all other rows get a selector drawable. setSelect
 * does not redraw the list, so callers must call notifyDataSetChanged afterwards.
 */
package com.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.elsator.smarthome.R;

/**
 * 视频通道适配器
 * 
 */
@SuppressLint("ViewHolder")
public class AdapterVideo extends BaseAdapter {
	private Context m_Context;// 上下文
	private LayoutInflater m_Inflater;
	private int m_nCh;// 通道数
	/**
	 * 0 selects the first row; a value outside 0 to m_nCh-1 highlights no row.
	 */
	private int m_nSelect = 0;// 通道选中值

	public AdapterVideo(Context context, int nCh) {
		m_Context = context;
		m_Inflater = LayoutInflater.from(m_Context);
		m_nCh = nCh;
	}
	/**
	 * 通道选中值
	 * @param nSelect
	 */
	public void setSelect(int nSelect) {
		this.m_nSelect = nSelect;
	}

	@Override
	public int getCount() {
		return m_nCh;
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
		View view = m_Inflater.inflate(R.layout.item_video, null);
		TextView text = (TextView) view.findViewById(R.id.item_name);
		// Labels are 1-based: position 0 shows "CH 1" and position 3 shows "CH 4".
		text.setText("CH " + (position + 1));
		ImageView image = (ImageView) view.findViewById(R.id.item_icon);
		if (position == m_nSelect) {
			image.setBackgroundResource(R.drawable.video_page_sel);
		} else {
			image.setBackgroundResource(R.xml.video_page_selector);
		}
		return view;
	}
}
