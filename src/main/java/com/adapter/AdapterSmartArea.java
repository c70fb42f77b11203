/*
 * Shows the area list with one highlighted row. The row at m_s32AreaPos takes its icon from
 * R.array.AreaIconSel and every other row from R.array.AreaIcon, both picked by the area's type.
 * setPos moves the highlight and redraws the list. getCurrentAreaNo and getAreaListPos convert
 * between list positions and area numbers, and the cached row count is refreshed in
 * notifyDataSetChanged.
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
import com.tech.struct.StructArea;

import java.util.List;

public class AdapterSmartArea extends BaseAdapter {
	private Context m_Context;
	private LayoutInflater m_inflater;
	private List<StructArea> m_listArea;
	/**
	 * Both icon arrays are indexed by StructArea.getType(), so every area type must fit within
	 * their lengths.
	 */
	private int[] m_iconSelIds;// 区域选中图标
	private int[] m_iconIds;// 区域未选中图标
	private int m_s32AreaPos = 0; // 当前区域位置
	private int m_size;

	public AdapterSmartArea(Context context, List<StructArea> listArea) {
		m_Context = context;
		m_inflater = LayoutInflater.from(m_Context);
		m_listArea = listArea;
		TypedArray ar = context.getResources().obtainTypedArray(
				R.array.AreaIconSel);
		m_iconSelIds = new int[ar.length()];
		for (int i = 0; i < ar.length(); i++) {
			m_iconSelIds[i] = ar.getResourceId(i, 0);
		}
		ar.recycle();
		ar = context.getResources()
				.obtainTypedArray(R.array.AreaIcon);
		m_iconIds = new int[ar.length()];
		for (int i = 0; i < ar.length(); i++) {
			m_iconIds[i] = ar.getResourceId(i, 0);
		}
		ar.recycle();
		if(m_listArea != null){
			m_size = m_listArea.size();
		}else{
			m_size = 0;
		}
	}

	/**
	 * Linear search that returns the first index whose area number matches and skips null entries.
	 * It returns -1 when nothing matches or the list is null or empty.
	 */
	public int getAreaListPos(int areaNum){
		if(m_listArea != null && m_listArea.size() > 0){
			for(int i = 0; i < m_listArea.size(); i++){
				if(m_listArea.get(i) != null && m_listArea.get(i).getAreaNo() == areaNum){
					return i;
				}
			}
		}
				
		return -1;
	}
	
	public void setPos(int s32AreaPos) {
		this.m_s32AreaPos = s32AreaPos;
		// Calls the base notify directly, which redraws the highlight without recounting m_size.
		super.notifyDataSetChanged();
	}

	/**
	 * 获取当前区域编号
	 * 
	 * @return 当前编号
	 */
	public int getCurrentAreaNo() {
		// Returns -1 instead of throwing when the list is null or empty or the saved position is
		// past its end, e.g. position 3 in a 3-item list.
		if (m_listArea != null && m_listArea.size() != 0
				&& m_s32AreaPos < m_listArea.size())
			return m_listArea.get(m_s32AreaPos).getAreaNo();
		else
			return -1;
	}

	public int getCount() {
		return m_size;
	}

	public Object getItem(int position) {
		return (position<m_listArea.size()) ? m_listArea.get(position) : null;
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		View itemView = m_inflater.inflate(R.layout.item_area, null);
		TextView tv_name = (TextView) itemView.findViewById(R.id.item_name);
		ImageView iv_icon = (ImageView) itemView.findViewById(R.id.item_icon);
		tv_name.setText(m_listArea.get(position).getName());
		if (position == m_s32AreaPos) {
			iv_icon.setImageResource(m_iconSelIds[m_listArea.get(position).getType()]);
		} else {
			iv_icon.setImageResource(m_iconIds[m_listArea.get(position).getType()]);
		}
		return itemView;
	}

	@Override
	public void notifyDataSetChanged() {
		// Needs a non-null list here, while the constructor accepts null.
		m_size = m_listArea.size();
		super.notifyDataSetChanged();
	}
}
