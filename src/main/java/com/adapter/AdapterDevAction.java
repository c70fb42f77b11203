/*
 * Builds one list row per StructDevAction, looking up the action's device number in the
 * SmartDeviceManage singleton. A found device supplies its own type, area and name; otherwise the
 * type stored on the action picks a generic icon and name from resource arrays. Types 0, 7 and 8
 * get an action row with a delay button, and types 0 and 7 also get open/close buttons cut down to
 * the one matching the action command, while other types get a plain list row. Delay taps and row
 * long presses go to the CallBackListener with the row position and a command code. The row count
 * is cached, so callers must call notifyDataSetChanged after changing the list.
 */
package com.adapter;

import android.content.Context;
import android.content.res.TypedArray;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elsator.smarthome.R;
import com.seldeto.manage.SmartDeviceManage;
import com.tech.custom.CallBackListener;
import com.tech.struct.StructArea;
import com.tech.struct.StructDevAction;
import com.tech.struct.StructDevice;

import java.util.List;

public  class AdapterDevAction extends BaseAdapter{
	/**
	 * Command codes passed as the second argument to onVideoCallBack: 0 for a tap on a row's delay
	 * button, 1 for a long press on the row.
	 */
	public static final int CMD_ONCLICK_DELAY = 0x00;
	public static final int CMD_ONLONGCLICK = 0x01;
	private CallBackListener m_listener;
	private Context m_Context;
	private LayoutInflater m_inflater;
	private int[] m_iconSelIds;
	private int[] m_iconOnStatusIds;
	private String[] strDeviceName;
	/**
	 * Held by reference, so the caller's later edits are seen here once notifyDataSetChanged
	 * recounts mSize.
	 */
	private List<StructDevAction> mListAction;
	/**
	 * Cached row count returned by getCount; 0 when the list is null.
	 */
	private int mSize;
	
	public AdapterDevAction(Context context,List<StructDevAction> listActions,CallBackListener listener){
		m_Context = context;
		m_inflater = LayoutInflater.from(m_Context);
		m_listener = listener;
		mListAction = listActions;
		if(mListAction == null)
			mSize = 0;
		else
			mSize = mListAction.size();
		//选中后图标id数组
		TypedArray typedArraySel = context.getResources().obtainTypedArray(R.array.DeviceIcon);
		// Resource ids from the DeviceIcon array, indexed by device type; an entry that is not a
		// resource yields 0, the default given to getResourceId.
		m_iconSelIds = new int[typedArraySel.length()];
		for (int i = 0; i < typedArraySel.length(); i++) {
			m_iconSelIds[i] = typedArraySel.getResourceId(i, 0);
		}
		// TypedArray instances are shared resources and must be recycled once their values are
		// copied out.
		typedArraySel.recycle();
		//设备在线状态图标id数组
		TypedArray typedArray = context.getResources().obtainTypedArray(R.array.DeviceIcon);
		m_iconOnStatusIds = new int[typedArray.length()];
		for (int i = 0; i < typedArray.length(); i++) {
			m_iconOnStatusIds[i] = typedArray.getResourceId(i, 0);
		}
		typedArray.recycle();
		// Generic names indexed by device type, shown when the device is not known locally.
		strDeviceName = m_Context.getResources().getStringArray(R.array.DeviceText); 
	}
	
	public void updateData() {
	}
	
	@Override
	public int getCount() {
		return mSize;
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
	public View getView(int position, View view, ViewGroup parent){
		View item = null;
		StructDevAction stAction = mListAction.get(position);
		// Null when the manager has no device with this number, which sends the row to the
		// fallback branch that uses the action's stored type.
		StructDevice stDevice = SmartDeviceManage.getSingleton().getDeviceByNo(mListAction.get(position).getDevNo());
		if(stDevice!=null){//本地存在设备
			int deviceType = stDevice.getType();
			// Types 8, 0 and 7 use the action layout with a delay button; every other type uses
			// the plain list layout without controls.
			if(deviceType == 8 || deviceType == 0 || deviceType == 7){
				item = m_inflater.inflate(R.layout.item_smart_device_action, null);
				// 文字
				TextView tv_name = (TextView) item.findViewById(R.id.tv_name);
				ImageView iv_icon = (ImageView) item.findViewById(R.id.iv_icon);
				LinearLayout layout_ctrl = (LinearLayout)item.findViewById(R.id.layout_ctrl);
				View line_up = item.findViewById(R.id.line_up);
				Button btn_delay = (Button)item.findViewById(R.id.btn_delay);
				btn_delay.setText(stAction.getDelayTime()+"s");
				// The row position travels on the button's tag so the listener can report which
				// row's delay was tapped.
				btn_delay.setTag(position);
				btn_delay.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						int s32Index = (Integer) v.getTag();
		    			if (m_listener != null) {
		    				m_listener.onVideoCallBack(s32Index, CMD_ONCLICK_DELAY, null);
						}

					}
				});
				// The connector line above the first row is hidden because no row precedes it;
				// INVISIBLE keeps its space so rows stay aligned.
				if(position == 0){
					line_up.setVisibility(View.INVISIBLE);
				}
				
				StructArea stArea = SmartDeviceManage.getSingleton().getAreaByNo(stDevice.getAreaNo());
				// Stays empty when the area is unknown, so the label then begins with a single
				// space before the device name.
				String str_area = "";
				if(stArea != null){
					str_area = stArea.getName();
				}
				tv_name.setText(str_area+" "+stDevice.getName());
			
				// Types past the end of the icon array fall back to the first icon, e.g. type 20
				// with a 10-entry array shows icon 0.
				if(deviceType < m_iconOnStatusIds.length){
					iv_icon.setImageResource(m_iconOnStatusIds[deviceType]);
				}else {
					iv_icon.setImageResource(m_iconOnStatusIds[0]);
				}
				LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
				// Only types 0 and 7 get open/close buttons; type 8 keeps just the delay button.
				switch (deviceType) {
				case 0:
				case 7:
				{
					LinearLayout layout_device_open = (LinearLayout)m_inflater.inflate(R.layout.dev_action_open, null);
					layout_device_open.findViewById(R.id.btn_stop).setVisibility(View.GONE);
					layout_device_open.setGravity(Gravity.RIGHT);
					layout_device_open.setLayoutParams(lp);
					layout_ctrl.addView(layout_device_open);
					Button btn_open = (Button) layout_device_open.findViewById(R.id.btn_open);
					Button btn_close = (Button) layout_device_open.findViewById(R.id.btn_close);
					// Command 1 leaves only the open button, command 2 only the close button, and
					// any other value leaves both visible.
					if(stAction.getActCmd() == 1 ){
						btn_close.setVisibility(View.GONE);
					}else if(stAction.getActCmd() == 2 ){
						btn_open.setVisibility(View.GONE);
					}
				} break;
				default:
					break;
				}
			}else {//其他类型设备使用列表布局
				item = m_inflater.inflate(R.layout.item_smart_device_list, null);
				// 文字
				TextView tv_name = (TextView) item.findViewById(R.id.tv_name);
				ImageView iv_icon = (ImageView) item.findViewById(R.id.iv_icon);
				
				tv_name.setText(stDevice.getName());
				if(deviceType < m_iconOnStatusIds.length){
					iv_icon.setImageResource(m_iconOnStatusIds[deviceType]);
				}else {
					iv_icon.setImageResource(m_iconOnStatusIds[0]);
				}
			}
		}else {
			// The device is not known locally, so the type recorded on the action chooses the
			// layout, and the label comes from the generic name array instead of a device name.
			int deviceType = mListAction.get(position).getDevType();
			if(deviceType == 8 || deviceType == 0 || deviceType == 7){
				item = m_inflater.inflate(R.layout.item_smart_device_action, null);
				
			// 文字
			TextView tv_name = (TextView) item.findViewById(R.id.tv_name);
			ImageView iv_icon = (ImageView) item.findViewById(R.id.iv_icon);
			LinearLayout layout_ctrl = (LinearLayout)item.findViewById(R.id.layout_ctrl);
			View line_up = item.findViewById(R.id.line_up);
			Button btn_delay = (Button)item.findViewById(R.id.btn_delay);
			btn_delay.setText(stAction.getDelayTime()+"s");
			btn_delay.setTag(position);
			btn_delay.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					int s32Index = (Integer) v.getTag();
	    			if (m_listener != null) {
	    				m_listener.onVideoCallBack(s32Index, CMD_ONCLICK_DELAY, null);
					}

				}
			});
			if(position == 0){
				line_up.setVisibility(View.INVISIBLE);
			}
			
			if(deviceType < m_iconOnStatusIds.length){
				iv_icon.setImageResource(m_iconOnStatusIds[deviceType]);
				tv_name.setText(strDeviceName[deviceType]);
			}else {
				// Out-of-range types here use the last icon and the name at that same index, e.g.
				// with 12 icons, type 30 shows icon 11 and name 11.
				iv_icon.setImageResource(m_iconOnStatusIds[m_iconOnStatusIds.length-1]);
				tv_name.setText(strDeviceName[m_iconOnStatusIds.length-1]);
			}
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
			switch (deviceType) {
			case 0:
			case 7:
			{
				LinearLayout layout_device_open = (LinearLayout)m_inflater.inflate(R.layout.dev_action_open, null);
				layout_device_open.findViewById(R.id.btn_stop).setVisibility(View.GONE);
				layout_device_open.setGravity(Gravity.RIGHT);
				layout_device_open.setLayoutParams(lp);
				layout_ctrl.addView(layout_device_open);
				Button btn_open = (Button) layout_device_open.findViewById(R.id.btn_open);
				Button btn_close = (Button) layout_device_open.findViewById(R.id.btn_close);
				if(stAction.getActCmd() == 1 ){
					btn_close.setVisibility(View.GONE);
				}else if(stAction.getActCmd() == 2 ){
					btn_open.setVisibility(View.GONE);
				}
			} break;
			default:
				break;
			}
						
			}else {//其他类型设备使用列表布局
				item = m_inflater.inflate(R.layout.item_smart_device_list, null);
				// 文字
				TextView tv_name = (TextView) item.findViewById(R.id.tv_name);
				ImageView iv_icon = (ImageView) item.findViewById(R.id.iv_icon);
				// 使用自定的图标
				if (deviceType < m_iconOnStatusIds.length) {
					iv_icon.setImageResource(m_iconOnStatusIds[deviceType]);//使用自定的图标
					tv_name.setText(strDeviceName[deviceType]);//使用自定的名称
				} else {
					iv_icon.setImageResource(m_iconOnStatusIds[m_iconOnStatusIds.length-1]);
					tv_name.setText(strDeviceName[m_iconOnStatusIds.length-1]);//使用自定的名称
				}
			}
		}
		// The row's tag carries its position for the long-press listener; returning true consumes
		// the press so no click follows it.
		item.setTag(position);
		item.setOnLongClickListener(new View.OnLongClickListener() {
			
			@Override
			public boolean onLongClick(View v) {
				int s32Index = (Integer) v.getTag();
    			if (m_listener != null) {
    				m_listener.onVideoCallBack(s32Index, CMD_ONLONGCLICK, null);
				}
				return true;
			}
		});
		return item;
	}
	
	@Override
	public void notifyDataSetChanged() {
		// Recounts first because getCount returns the cached mSize and would otherwise still
		// report the old size to the list view.
		if(mListAction == null)
			mSize = 0;
		else
			mSize = mListAction.size();
		super.notifyDataSetChanged();
	}

}
