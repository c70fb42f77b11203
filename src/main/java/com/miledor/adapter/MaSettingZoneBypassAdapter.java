package com.miledor.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.android.SlipButton;
import com.elsator.smarthome.R;
import com.tech.custom.CallBackListener;

import java.util.ArrayList;
import java.util.List;

/**
 * Backs the zone bypass list: one row per zone, from the zone's status as the panel gives it. Value 4
 * of a status marks a bypassed zone, which the row's switch shows; toggling the switch reports
 * (0, row position, "T" to bypass or "F" to restore).
 */
public class MaSettingZoneBypassAdapter extends BaseAdapter {

	private Context m_context;
	private LayoutInflater m_inflater;
	private List<Integer> m_list;
	/**
	 * Cached row count, refreshed in notifyDataSetChanged, as in MaSimpleEditAdapter.
	 */
	private int m_size;
	private CallBackListener m_callBackListener;

	public MaSettingZoneBypassAdapter(Context context, List<Integer> list) {
		m_context = context;
		m_inflater = LayoutInflater.from(m_context);
		if (list != null) {
			m_list = list;
		} else {
			m_list = new ArrayList<Integer>();
		}
		m_size = m_list.size();
	}

	public int getCount() {
		return m_size;
	}

	public Integer getItem(int position) {
		return m_list.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	@Override
	public void notifyDataSetChanged() {
		m_size = m_list.size();
		super.notifyDataSetChanged();
	}

	public List<Integer> getList() {
		return m_list;
	}

	public void setCallBackListener(CallBackListener callBackListener) {
		this.m_callBackListener = callBackListener;
	}

	/**
	 * Sets or clears the bypass value 4 of the zone's status; the switch follows on the next bind.
	 */
	public void updateCheckStatus(int position, boolean state) {
		if (state) {
			m_list.set(position, m_list.get(position) | 4);
		} else {
			m_list.set(position, m_list.get(position) & ~4);
		}
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		convertView = m_inflater.inflate(R.layout.item_ma_enable_slide, null);
		TextView tv = (TextView) convertView.findViewById(R.id.tv_item_title);
		tv.setText(m_context.getString(R.string.zone_id) + (position + 1));
		SlipButton slipBtn = (SlipButton) convertView.findViewById(R.id.sbtn_zone_bypass);
		slipBtn.setCheck((m_list.get(position) & 4) == 4);
		slipBtn.setTag(position);
		slipBtn.SetOnChangedListener(new SlipButton.OnChangedListener() {
			public void OnChanged(View view, boolean CheckState) {
				int pos = (Integer) view.getTag();
				if (m_callBackListener != null) {
					m_callBackListener.onVideoCallBack(0, pos, CheckState ? "T" : "F");
				}
			}
		});
		return convertView;
	}
}
