/*
 * A list adapter that draws smart-home devices as header rows and device rows, both taken from one
 * list of StructDeviceClassify items. Header rows show a category name looked up by device type.
 * Device rows show an icon picked by online state and type, plus status text for sensors and the
 * thermostat, a slip switch for single-channel lights, or a three-column grid of channel icons for
 * multi-channel lights. User actions go out through CallBackListener.onVideoCallBack as (area
 * index, command constant, text), or through CallbackCtrlDev for grid taps. Each item's isShowCtrl
 * flag is shared state: the constructor clears it, updateData carries it over by device number,
 * and tapping a light's icon toggles it before the rows are redrawn.
 */
package com.adapter;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.SlipButton;
import com.elsator.smarthome.R;
import com.tech.custom.CallBackListener;
import com.tech.custom.CallbackCtrlDev;
import com.tech.custom.EmGridView;
import com.tech.struct.StructDevice;
import com.tech.struct.StructDeviceAction.DeviceAction;
import com.tech.struct.StructDeviceClassify;
import com.tech.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Row positions are stored as view tags, and the shared listeners below use those tags to index
 * back into mListTypeDevice, so the tags stay valid only until the list is replaced or cleared.
 */
public class AdapterSmartDeviceClassify extends BaseAdapter{
	private Context m_Context;
	private LayoutInflater m_inflater;
	private List<StructDeviceClassify> mListTypeDevice;

	private int[] m_iconSelIds;
	/**
	 * Icon resource ids are indexed by device type, and the last entry is the fallback for any
	 * type past the end of the array.
	 */
	private int[] m_iconOnStatusIds;
	private int[] m_iconOffStatusIds;
	
	private CallBackListener m_listener;
	private CallbackCtrlDev mCallbackCtrlDev = null;
	/**
	 * Command codes passed as the second argument of onVideoCallBack; ONCLICK_THREE_LED goes to
	 * CallbackCtrlDev instead.
	 */
	public static final int CMD_ONCLICK = 0;
	public static final int CMD_ONLONGCLICK= 1;
	
	public static final int ONCLICK_OPEN=2;
	public static final int ONCLICK_CLOSE=3;
	public static final int ONCLICK_UP=4;
	public static final int ONCLICK_DOWN=5;
	public static final int ONCLICK_ICON=6;
	public static final int ONCLICK_THREE_LED=7;
	
	/**
	 * Category names indexed by device type, used only for header rows.
	 */
	private String[] strDeviceName;
	
	/**
	 * The adapter keeps the caller's list object itself, replacing the empty ArrayList made just
	 * before, so removeAllData and setIsShowCtrl act on the caller's list and items.
	 */
	public AdapterSmartDeviceClassify(Context context, List<StructDeviceClassify> listDevice, CallBackListener listener)
	{
		m_Context = context;
		m_inflater = LayoutInflater.from(m_Context);
		mListTypeDevice = new ArrayList<StructDeviceClassify>();
		strDeviceName = context.getResources().getStringArray(R.array.SmartDeviceText);
		
		mListTypeDevice = listDevice;
		// Every row starts with its control panel collapsed; a null list is skipped here.
		for(int i = 0; mListTypeDevice != null && i < mListTypeDevice.size(); i++){
			mListTypeDevice.get(i).setIsShowCtrl(false);
		}
		m_listener = listener;
		
		// A TypedArray must be recycled once read; getResourceId gives 0 for any entry that is not
		// a resource reference.
		TypedArray arrayicon = context.getResources().obtainTypedArray(R.array.SmartDeviceIcon);
		m_iconSelIds = new int[arrayicon.length()];
		for (int i = 0; i < arrayicon.length(); i++) {
			m_iconSelIds[i] = arrayicon.getResourceId(i, 0);
		}
		arrayicon.recycle();
		
		arrayicon = context.getResources().obtainTypedArray(R.array.SmartDeviceIcon);
		m_iconOnStatusIds = new int[arrayicon.length()];
		for (int i = 0; i < arrayicon.length(); i++) {
			m_iconOnStatusIds[i] = arrayicon.getResourceId(i, 0);
		}
		arrayicon.recycle();
		
		arrayicon = context.getResources().obtainTypedArray(R.array.SmartDeviceIconOffStatus);
		m_iconOffStatusIds = new int[arrayicon.length()];
		for (int i = 0; i < arrayicon.length(); i++) {
			m_iconOffStatusIds[i] = arrayicon.getResourceId(i, 0);
		}
		arrayicon.recycle();
	}

	/**
	 * Builds a new list in listDevice's order, carrying over isShowCtrl from any old item with the
	 * same device number so open panels stay open after a refresh. For example, if device 5 was
	 * expanded and the new list still holds device 5, it stays expanded, while a new device keeps
	 * its own flag. If several old items share a number, the last match wins; header items are
	 * compared too.
	 */
	public void updateData(List<StructDeviceClassify> listDevice){
		List<StructDeviceClassify> tmplistDevice =new ArrayList<StructDeviceClassify>();
		for(int i = 0; i < listDevice.size(); i++){
			for(int index = 0; index < mListTypeDevice.size(); index++){
				if(listDevice.get(i).getDeviceInfo().getDevNo() == mListTypeDevice.get(index).getDeviceInfo().getDevNo()){
					listDevice.get(i).setIsShowCtrl(mListTypeDevice.get(index).isShowCtrl());
				}
			}
			tmplistDevice.add(listDevice.get(i));
		}
		mListTypeDevice = tmplistDevice;
		notifyDataSetChanged();
	}
	
	public void setCallbackCtrlDev(CallbackCtrlDev ctrlListener)
	{
		mCallbackCtrlDev = ctrlListener;
	}
	
	/**
	 * Clears the list object in place, which is the caller's list when it came from the
	 * constructor.
	 */
	public void removeAllData(){
		if(mListTypeDevice != null){
			mListTypeDevice.clear();
		}
		notifyDataSetChanged();
	}
	
	public int getCount() {
		return mListTypeDevice.size();
	}

	public Object getItem(int position)
	{
		// Positions past the end give null rather than throwing.
		return position < mListTypeDevice.size() ? mListTypeDevice.get(position) : null;
	}

	public long getItemId(int position) {
			return position;
	}

	/**
	 * Appends localized status text for a sensor to strBuilder. The action name is chosen from the
	 * type, and only the first action with that name is read. A type with no mapping, a missing
	 * action, or an unexpected value appends nothing.
	 */
	private void getSensorStatus(StringBuilder strBuilder, StructDevice stDev, int devType){
		if(stDev.getDevStatus() != null && stDev.getDevStatus().getmActionList() != null && stDev.getDevStatus().getmActionList().size() >0){
			
			String strStatusName = "";
			switch (devType) {
			case 1:
				strStatusName = "smokeStatus";
				break;
			case 2:
				strStatusName = "watterStatus";
				break;
			case 3:
				strStatusName = "gasStatus";
				break;
			case 6:
				strStatusName = "warmStatus";
				break;
			case 10:
				strStatusName = "doorStatus";
				break;
			case 11:
				strStatusName = "rayStatus";
				break;
			case 13:
				strStatusName = "coStatus";
				break;
			default:
				break;
			}
			
			// Door contacts use 1 for open and 2 for closed; the other sensors use 0 for normal
			// and 1 for alarm.
			if(devType == 10){
				String strStatusA = m_Context.getString(R.string.dev_door_open);
				String strStatusB = m_Context.getString(R.string.dev_door_close);
				// doorStatus		
				//1 :  打开	2:关闭
				for(int i = 0; i < stDev.getDevStatus().getmActionList().size(); i++){
					DeviceAction stStatus = stDev.getDevStatus().getmActionList().get(i);
					if(stStatus.getActionName() != null && stStatus.getActionName().equals(strStatusName)){
						if(stStatus.getIntStatus() == 1){
							strBuilder.append(strStatusA);
						}
						else if(stStatus.getIntStatus() == 2){
							strBuilder.append(strStatusB);
						}
						break;
					}
				}
			} else{
				String strStatusA = m_Context.getString(R.string.dev_status_normal);
				String strStatusB = m_Context.getString(R.string.dev_status_alarm);
				for(int i = 0; i < stDev.getDevStatus().getmActionList().size(); i++){
					DeviceAction stStatus = stDev.getDevStatus().getmActionList().get(i);
					if(stStatus.getActionName() != null && stStatus.getActionName().equals(strStatusName)){
						if(stStatus.getIntStatus() == 0){
							strBuilder.append(strStatusA);
						}
						else if(stStatus.getIntStatus() == 1){
							strBuilder.append(strStatusB);
						}
						break;
					}
				}
			}	
		}	
	}
	
	/**
	 * A fresh view is inflated on every call and convertView is never reused, so the views added
	 * to layout_ctrl and layout_dev_ctrl below never pile up across calls.
	 */
	public View getView(int position, View convertView, ViewGroup parent)
	{			  
		View groupView;
		
		if(mListTypeDevice.get(position).isHeadName()){
			groupView = m_inflater.inflate(R.layout.item_smart_device_head,null);

			TextView tvName = (TextView)groupView.findViewById(R.id.tv_name);

			String strName;
			int devType = mListTypeDevice.get(position).getDeviceInfo().getType();
			// A type past the end of the names falls back to the last name; with 3 names, type 7
			// shows strDeviceName[2].
			if(devType < strDeviceName.length){
				strName = strDeviceName[devType];
			}
			else{
				strName = strDeviceName[strDeviceName.length-1];
			}
			
			tvName.setText(strName);
			return groupView;
		}
		else{
			groupView = m_inflater.inflate(R.layout.item_smart_device_sbutton,null);
			
			TextView tvName = (TextView)groupView.findViewById(R.id.tv_name);
			ImageView ivIcon = (ImageView)groupView.findViewById(R.id.iv_icon);
			SlipButton slipBtn = (SlipButton) groupView.findViewById(R.id.sbtn_ctrl);
			ImageView ivNext = (ImageView)groupView.findViewById(R.id.iv_next);
			
			LinearLayout layout_icon = (LinearLayout) groupView.findViewById(R.id.layout_icon);
			LinearLayout layout_ctrl = (LinearLayout) groupView.findViewById(R.id.layout_ctrl);
			LinearLayout layout_dev_ctrl = (LinearLayout) groupView.findViewById(R.id.layout_dev_ctrl);
			
			LinearLayout layout_sbutton = (LinearLayout) groupView.findViewById(R.id.layout_sbutton);
			// These fill-parent params are shared by the light grid and the container that holds
			// it.
			LinearLayout.LayoutParams layoutParams =new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.FILL_PARENT,
					LinearLayout.LayoutParams.FILL_PARENT);

			StructDevice stDev = mListTypeDevice.get(position).getDeviceInfo();
			int devType = stDev.getType();
			
			tvName.setText(stDev.getName());
			
			if (mListTypeDevice.get(position).getDeviceInfo().getIsOnline() == 1) {
				
				// Status text and switch state are drawn only for online devices of a known type;
				// an unknown type gets the last icon and no status.
				if(devType < m_iconOnStatusIds.length){
					ivIcon.setImageResource(m_iconOnStatusIds[devType]);
					StringBuilder strBuilder = new StringBuilder();
					switch (devType) {
					case 0:// "灯"
					case 7:// "三路灯"	
						
						// Only a single-action light sets the switch here: status 1 checks it, and
						// any other value unchecks it. Multi-action lights are handled in the
						// second switch.
						if(stDev.getDevStatus() != null && stDev.getDevStatus().getmActionList() != null && stDev.getDevStatus().getmActionList().size() == 1){
							DeviceAction stStatus = stDev.getDevStatus().getmActionList().get(0);
							if(stStatus != null){
								int status = stStatus.getIntStatus();
								if (status == 1) { // open
									slipBtn.setCheck(true);
								} else if (status == 2) { // close
									slipBtn.setCheck(false);
								} else {
									slipBtn.setCheck(false);
								}
							}
						}
						
						break;
					case 1:// "烟感"	2级告警
					case 2:// "水浸"    2级告警
					case 3:// "煤气"    2级告警
					case 6:// "温度"   3级告警
					case 10:// "门磁"  两级
					case 11:// "人体检测"2级告警
					case 13:// "一氧化碳"2级告警
						
						// Sensors show right-aligned grey status text in place of the switch area,
						// which is hidden.
						getSensorStatus(strBuilder, stDev, devType);
						
						TextView tv = new TextView(m_Context);
						tv.setText(strBuilder.toString());
						tv.setPadding(0, 0, 16, 0);
						tv.setTextSize(16);
						tv.setTextColor(Color.parseColor("#999999"));
						
						layout_ctrl.addView(tv);
						layout_ctrl.setGravity(Gravity.RIGHT);

						layout_sbutton.setVisibility(View.GONE);
						
						break;
					case 9:// "温控器"
						String strTemp = "";
						// The thermostat reading comes from the first "curTemptrue" action. If
						// there is none, an empty string is passed to the format string.
						if (stDev.getDevStatus() != null && stDev.getDevStatus().getmActionList()!= null && stDev.getDevStatus().getmActionList() .size() > 0) {
							for (int i = 0; i < stDev.getDevStatus().getmActionList() .size(); i++) {
								DeviceAction stStatus = stDev.getDevStatus().getmActionList().get(i);
								if (stStatus.getActionName() != null && stStatus.getActionName().equals("curTemptrue")) {
									strTemp = StringUtil.formatHundredths(stStatus.getIntStatus());
									break;
								}
							}
						}
						
						TextView tvTemp = new TextView(m_Context);
						String strTmp = m_Context.getString(R.string.dev_status_current_temp);
						tvTemp.setText(String.format(strTmp, strTemp));
						tvTemp.setPadding(0, 0, 16, 0);
						tvTemp.setTextSize(16);
						tvTemp.setTextColor(Color.parseColor("#999999"));
						
						layout_ctrl.addView(tvTemp);
						layout_ctrl.setGravity(Gravity.RIGHT);

						layout_sbutton.setVisibility(View.GONE);
						break;
			
					default:
						break;
					}
				}
				else{
					ivIcon.setImageResource(m_iconOnStatusIds[m_iconOnStatusIds.length-1]);
				}
			} 
			else{
				if(devType < m_iconOffStatusIds.length){
					ivIcon.setImageResource(m_iconOffStatusIds[devType]);
				}
				else{
					ivIcon.setImageResource(m_iconOffStatusIds[m_iconOffStatusIds.length-1]);
				}
			}
			// This switch runs whatever the online state and picks the control widgets. Gas and
			// temperature appear in both switches, so an online one shows status text and also the
			// next arrow.
			switch (devType) {
			case 0:// "灯"
			case 7:// "三路灯"
				if(stDev.getDevStatus() != null && stDev.getDevStatus().getmActionList() != null){
					int devSize = stDev.getDevStatus().getmActionList().size();
					// The row index is stored as the switch's tag and read back when it changes,
					// so the listener looks up the row at event time.
					if(devSize == 1){
						slipBtn.setVisibility(View.VISIBLE);
						slipBtn.setTag(position);
						slipBtn.SetOnChangedListener(new SlipButton.OnChangedListener() {
							@Override
							public void OnChanged(View view, boolean CheckState) {
								int s32Index = (Integer) view.getTag();
								if (CheckState) {
									if(m_listener!=null)
										m_listener.onVideoCallBack(mListTypeDevice.get(s32Index).getAreaIndexNum(),
												ONCLICK_OPEN, "OPEN");
								} else {
									if(m_listener!=null)
										m_listener.onVideoCallBack(mListTypeDevice.get(s32Index).getAreaIndexNum(),
												ONCLICK_CLOSE, "CLOSE");
								}

							}
						});
					}else if(devSize > 1){
						// One grid cell per action, with the on icon for status 1 and the off icon
						// otherwise, and empty labels. The grid sits in layout_dev_ctrl, so it
						// shows only while isShowCtrl is set.
						ivNext.setVisibility(View.VISIBLE);
						slipBtn.setVisibility(View.INVISIBLE);

						EmGridView gridView=new EmGridView(m_Context);
						gridView.setNumColumns(3);
						gridView.setVerticalSpacing(10);

						gridView.setSelector(new ColorDrawable(Color.TRANSPARENT));

						gridView.setLayoutParams(layoutParams);
						
						int[] iconId = new int[devSize];
						for(int i = 0; i < devSize;i++){
							if(stDev.getDevStatus().getmActionList().get(i).getIntStatus() == 1){
								iconId[i] = R.drawable.device_colorlight_on;
							}
							else{
								iconId[i] = R.drawable.device_colorlight_off;
							}
						}
						
						String[] m_strAreaText = new String[devSize];
						for(int i = 0; i < devSize;i++){
							m_strAreaText[i] = "";
						}
						
						AdapterIconText adapter=new AdapterIconText(
								m_Context, 
								m_strAreaText,
								iconId);
						gridView.setAdapter(adapter);
						gridView.setTag(position);
						gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
							@Override
							public void onItemClick(AdapterView<?> parent, View view, int position,
									long id) {
								// The inner position parameter shadows the row position: the row
								// comes from the grid's tag, and the tapped cell index is sent as
								// the channel. For example, tapping the second cell of row 4 sends
								// that row's device number, 1, 0 and ONCLICK_THREE_LED.
								int s32Index = (Integer)parent.getTag();
								if (mCallbackCtrlDev != null && s32Index >=0 && s32Index < mListTypeDevice.size())
								{
									mCallbackCtrlDev.onCtrlDev(mListTypeDevice.get(s32Index).getDeviceInfo().getDevNo(), 
											position,0,ONCLICK_THREE_LED);
								}
							}
						});
						layout_dev_ctrl.setLayoutParams(layoutParams);
						layout_dev_ctrl.addView(gridView);
					}
				}
				else {
					// A light with no status data shows the switch without a change listener.
					slipBtn.setVisibility(View.VISIBLE);
					ivNext.setVisibility(View.GONE);
				}
				break;
			case 3://"煤气"
			case 6://"温度"
			case 8://"空调"
			case 9://"温控器"
			case 12://"摄像机"	
			case 19://"机顶盒"
			case 21://"电视机"
				ivNext.setVisibility(View.VISIBLE);
				slipBtn.setVisibility(View.INVISIBLE);
				break;
			default:
				// Types not listed hide the switch area and both controls.
				layout_sbutton.setVisibility(View.GONE);
				slipBtn.setVisibility(View.INVISIBLE);
				ivNext.setVisibility(View.INVISIBLE);
				break;
			}
			
			// The down arrow marks an expanded row and the next arrow a collapsed one.
			if (mListTypeDevice.get(position).isShowCtrl()) {
				layout_dev_ctrl.setVisibility(View.VISIBLE);
				ivNext.setImageResource(R.drawable.all_down);
			} else {
				layout_dev_ctrl.setVisibility(View.GONE);
				ivNext.setImageResource(R.drawable.all_next);
			}
			
			LinearLayout layoutItem = (LinearLayout) groupView.findViewById(R.id.layout_smart_device);
			layoutItem.setTag(position);
			// The same tagged listeners serve the whole row, the icon area and the switch area,
			// and each reads the row index from the tapped view's tag.
			layoutItem.setOnClickListener(listenerAction);
			layoutItem.setOnLongClickListener(longClickListerner);
			
			layout_icon.setTag(position);
			layout_icon.setOnClickListener(listenerAction);
			layout_icon.setOnLongClickListener(longClickListerner);
			
			layout_sbutton.setTag(position);
			layout_sbutton.setOnClickListener(listenerAction);
			layout_sbutton.setOnLongClickListener(longClickListerner);
			
			layoutItem.setTag(position);
			layoutItem.setOnLongClickListener(longClickListerner);

			return groupView;
		}	
	}
	
	@Override
	public void notifyDataSetChanged() {
		super.notifyDataSetChanged();
	}
	
	/**
	 * A long press on any tagged area sends CMD_ONLONGCLICK for that row. Returning true consumes
	 * the press so no click follows.
	 */
	View.OnLongClickListener longClickListerner = new View.OnLongClickListener() {
		@Override
		public boolean onLongClick(View v) {
			int s32Index = (Integer) v.getTag();
			if(m_listener!=null)
				m_listener.onVideoCallBack(mListTypeDevice.get(s32Index).getAreaIndexNum(),
						CMD_ONLONGCLICK, null);
			return true;
		}
	};
	
	View.OnClickListener listenerAction = new View.OnClickListener() {

		@Override
		public void onClick(View view) {
			// Only taps on the icon or switch area act on the device; a tap on the whole-row
			// layout falls to the default case and does nothing.
			int id = view.getId();
			int s32Index = (Integer) view.getTag();
			StructDevice stDev = mListTypeDevice.get(s32Index).getDeviceInfo();
			int devType = stDev.getType();
			switch (id) {
			case R.id.layout_icon:
			case R.id.layout_sbutton:
			{
				switch (devType) {
				case 0:// "灯"
				case 7:// "三路灯"
					// lights toggle the inline control panel instead of calling back
					boolean isShowCtrl = mListTypeDevice.get(s32Index).isShowCtrl();
					// notifyDataSetChanged rebuilds the rows, and getView then reads the toggled
					// flag to show or hide the panel.
					mListTypeDevice.get(s32Index).setIsShowCtrl(!isShowCtrl);
					
					notifyDataSetChanged();
					break;
				default:
					if(m_listener!=null)
						m_listener.onVideoCallBack(mListTypeDevice.get(s32Index).getAreaIndexNum(),
							ONCLICK_ICON, null);	
					break;
				}
			}
				break;
			default:

				break;
			}
		}
	};

}
