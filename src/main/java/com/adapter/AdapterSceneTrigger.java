/*
 * Lists the trigger devices of a scene from maps of string fields, showing an icon chosen by
 * "DevType", the "Name" text and a SlipButton set from "EnTrigger". Flipping the switch reports
 * the row index and "T" or "F" to the listener given to setCallbackListener, always with command
 * 0. A key that is missing or null leaves that part of the row at its layout default.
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

import com.android.SlipButton;
import com.elsator.smarthome.R;
import com.tech.custom.CallBackListener;
import com.tech.xml.XmlDevice;

import java.util.HashMap;
import java.util.List;

public class AdapterSceneTrigger extends BaseAdapter{
	private Context m_Context;
	private LayoutInflater m_inflater;
	/**
	 * Filled once from R.array.DeviceIcon and indexed by the parsed DevType.
	 */
	private int[] mIconSelIds;// 设备图标列表
	private List<HashMap<String, String>> listData;
	private CallBackListener m_listener;	

	public AdapterSceneTrigger(Context context, List<HashMap<String, String>> list){
		m_Context = context;
		m_inflater = LayoutInflater.from(m_Context);
		listData = list;
		
		TypedArray arrIconSel = context.getResources().obtainTypedArray(R.array.DeviceIcon);// 初始化设备图标列表
		mIconSelIds = new int[arrIconSel.length()];
		for (int i = 0; i < arrIconSel.length(); i++) {
			mIconSelIds[i] = arrIconSel.getResourceId(i, 0);
		}
		arrIconSel.recycle();
	}
	
	/**
	 * With no listener set, switch changes are dropped.
	 */
	public void setCallbackListener(CallBackListener listerner)
	{
		m_listener = listerner;
	}

	@Override
	public int getCount() {
		// Read live from the list, so there is no cached size to refresh; the list must be
		// non-null.
		return listData.size();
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
		View itemView = m_inflater.inflate(R.layout.item_scene_trigger, null);
		TextView tvDevName = (TextView) itemView.findViewById(R.id.tv_name); // 列表设备名称
		ImageView ivPicture = (ImageView) itemView.findViewById(R.id.iv_picture); // 列表设备图标		
		
		SlipButton sbtn_enable = (SlipButton) itemView.findViewById(R.id.sbtn_enable); // 开关
		
		HashMap<String, String> hmData = listData.get(position);
		if(hmData.containsKey("DevType") && null != hmData.get("DevType")){
			int nDevType = XmlDevice.getStringIntValue(hmData.get("DevType"));			
			// Types past the end use the last icon, e.g. type 15 with 12 icons shows index 11.
			if(nDevType < mIconSelIds.length){
				ivPicture.setImageResource(mIconSelIds[nDevType]);
			}else{
				ivPicture.setImageResource(mIconSelIds[mIconSelIds.length - 1]);
			}
		}
		if(hmData.containsKey("Name") && null != hmData.get("Name")){
			String strName = XmlDevice.getStrResult(hmData.get("Name"));
			tvDevName.setText(strName);
		}
		
		if(hmData.containsKey("EnTrigger") && null != hmData.get("EnTrigger")){
			String strEnable = XmlDevice.getStrResult(hmData.get("EnTrigger"));
			// Only exactly "T" turns the switch on; any other value, or a null result, turns it
			// off.
			if(strEnable != null && strEnable.equals("T"))
				sbtn_enable.setCheck(true);
			else 
				sbtn_enable.setCheck(false);
		}
		
		// The row index is kept on the switch and read back in OnChanged.
		sbtn_enable.setTag(position);
		
		sbtn_enable.SetOnChangedListener(new SlipButton.OnChangedListener() {
			
			@Override
			public void OnChanged(View view, boolean enable) {
				// The tag gives the row this switch was bound to, since the listener object is
				// created per row.
				int nIndex = (Integer)view.getTag();
				
				if(enable){
					if (m_listener != null)
						m_listener.onVideoCallBack(nIndex, 0, "T");
				}else{
					if (m_listener != null)
						m_listener.onVideoCallBack(nIndex, 0, "F");
				}
			}
		});
		
		return itemView;
	}
}
