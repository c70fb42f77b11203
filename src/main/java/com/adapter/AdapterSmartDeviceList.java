/*
 * Renders a flat list of StructDeviceClassify entries as an Android list, where header entries
 * become a row showing a device type name and the other entries become device rows. Each device
 * row's layout depends on the mode and the device type. In trigger-edit mode every device gets a
 * name, an icon and a selection mark. Otherwise types 0, 7 and 8 get open/close buttons (type 8
 * also gets stop), and their clicks reach the CallBackListener with the device number taken from
 * the button tag. The list given to the constructor is kept by reference, so callers change it and
 * then call notifyDataSetChanged or setSelectedDataChange.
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
import com.tech.custom.CallBackListener;
import com.tech.struct.StructDevice;
import com.tech.struct.StructDeviceClassify;

import java.util.ArrayList;
import java.util.List;

/**
 * 智能家居列表适配器
 */
public class AdapterSmartDeviceList extends BaseAdapter {

	private Context m_Context;// 上下文
	private LayoutInflater m_inflater;
	private CallBackListener m_listener;
	private List<StructDeviceClassify> mListTypeDevice;
	/**
	 * Indexed by type; a header row whose type is out of range shows entry 0.
	 */
	private String[] strDeviceName;// 设备类型名, index == type
	private int[] m_iconSelIds;// 类型图标资源ID, index == type
	/**
	 * Indexed by type; an out-of-range type falls back to the last icon in edit mode and to icon 0
	 * in the main mode.
	 */
	private int[] m_iconOnStatusIds;// 开启状态下的类型图标资源ID, index == type
	private boolean mIsEditTrigger = false;// 是否处于编辑触发开关界面
	/**
	 * Compared with the row position in edit mode only; -1 marks no row.
	 */
	private int selectPos = -1;// 选中项
	/**
	 * These codes are the second argument of onVideoCallBack; this class itself sends only
	 * ONCLICK_OPEN, ONCLICK_CLOSE and ONCLICK_STOP.
	 */
	public final static int CMD_ONCLICK = 0;// 列表项点击
	public final static int CMD_ONLONGCLICK = 1;// 列表项长按
	public final static int ONCLICK_OPEN = 2;// 设备打开
	public final static int ONCLICK_CLOSE = 3;// 设备关闭
	public final static int ONCLICK_UP = 4;
	public final static int ONCLICK_DOWN = 5;
	public final static int ONCLICK_ICON = 6;
	public final static int ONCLICK_STOP = 7;

	/**
	 * 构造器
	 * 
	 * @param context
	 * @param listDevice
	 * @param listener
	 */
	public AdapterSmartDeviceList(Context context,
			List<StructDeviceClassify> listDevice, CallBackListener listener) {
		m_Context = context;
		m_inflater = LayoutInflater.from(m_Context);
		mListTypeDevice = new ArrayList<StructDeviceClassify>();
		strDeviceName = m_Context.getResources().getStringArray(
				R.array.DeviceText);
		m_listener = listener;
		mListTypeDevice = listDevice;

		// Resource ids are copied into int arrays so each TypedArray can be recycled right away;
		// an entry that is not a resource yields 0.
		TypedArray typedArraySel = context.getResources().obtainTypedArray(
				R.array.DeviceIcon);
		// 初始化数组长度
		m_iconSelIds = new int[typedArraySel.length()];
		for (int i = 0; i < typedArraySel.length(); i++) {
			m_iconSelIds[i] = typedArraySel.getResourceId(i, 0);
		}
		typedArraySel.recycle();

		TypedArray typedArray = context.getResources().obtainTypedArray(
				R.array.DeviceIcon);
		// 初始化数组长度
		m_iconOnStatusIds = new int[typedArray.length()];
		for (int i = 0; i < typedArray.length(); i++) {
			m_iconOnStatusIds[i] = typedArray.getResourceId(i, 0);
		}
		typedArray.recycle();

	}

	/**
	 * 功能:获取设备在智能家居列表中的位置
	 * 
	 * @param devNum
	 * @return
	 */
	public int getListPosition(int devNum) {
		// Returns the position of the first non-header entry whose device number matches, or -1
		// for a null or empty list or no match; header entries are skipped even if they carry a
		// device.
		if (mListTypeDevice == null || mListTypeDevice.size() <= 0)
			return -1;
		for (int i = 0; i < mListTypeDevice.size(); i++) {
			if (mListTypeDevice.get(i).isHeadName())
				continue;
			StructDevice stDev = mListTypeDevice.get(i).getDeviceInfo();
			if (stDev != null && stDev.getDevNo() == devNum) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * 设置选中项
	 * 
	 * @param id 选中项
	 */
	public void setSelectedDataChange(int id) {
		// Redrawing is needed so the selection mark moves to the new row in edit mode.
		selectPos = id;
		super.notifyDataSetChanged();
	}

	/**
	 * 功能:获取智能家居列表中对应位置的设备类
	 * 
	 * @param position
	 * @return
	 */
	public StructDevice getDev(int position) {
		// Returns null for an empty list, a position past the end or a header entry; the position
		// must not be negative, since List.get would throw.
		if (mListTypeDevice == null || mListTypeDevice.size() <= 0)
			return null;
		if (position >= mListTypeDevice.size())
			return null;
		if (mListTypeDevice.get(position).isHeadName())
			return null;
		return mListTypeDevice.get(position).getDeviceInfo() == null ? null
				: mListTypeDevice.get(position).getDeviceInfo();
	}

	/**
	 * 功能:设置是否处于编辑触发界面
	 * 
	 * @param flag 
	 * 			true:编辑触发界面, 列表项不带操作按钮
	 */
	public void setIsEditTriggerMode(boolean flag) {
		mIsEditTrigger = flag;
	}

	@Override
	public int getCount() {
		// Header entries count as rows too.
		return mListTypeDevice.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position itself rather than the entry; use getDev for the device.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = null;
		// 标题
		if (mListTypeDevice.get(position).isHeadName()) {
			view = m_inflater.inflate(R.layout.item_smart_device_head, null);
			TextView tvName = (TextView) view.findViewById(R.id.tv_name);
			int type = mListTypeDevice.get(position).getDeviceInfo().getType();
			String strName = null;

			// For example, with 10 type names a header of type 12 shows strDeviceName[0].
			if (type < strDeviceName.length) {
				strName = strDeviceName[type];
			} else
				strName = strDeviceName[0];
			tvName.setText(strName);
		} else {
			int type = mListTypeDevice.get(position).getDeviceInfo().getType();
			// 编辑触发界面，带Icon不带操作项
			if (mIsEditTrigger) {
				view = m_inflater.inflate(R.layout.item_smart_device_with_action, null);
				TextView tvName = (TextView) view.findViewById(R.id.tv_name);
				ImageView ivIcon = (ImageView) view.findViewById(R.id.iv_icon);
				ImageView ivSelect = (ImageView) view
						.findViewById(R.id.iv_select);
				tvName.setText(mListTypeDevice.get(position).getDeviceInfo()
						.getName());
				if (type < m_iconOnStatusIds.length)
					ivIcon.setImageResource(m_iconOnStatusIds[type]);
				else
					ivIcon.setImageResource(m_iconOnStatusIds[m_iconOnStatusIds.length-1]);
				
				// Only the row equal to selectPos shows the mark; with selectPos -1 none does.
				if (selectPos == position)
					ivSelect.setVisibility(View.VISIBLE);
				else
					ivSelect.setVisibility(View.GONE);
			} else {
				// 主界面，带操作项
				switch (type) {
				case 0:
				case 7:
				case 8://窗帘
					view = m_inflater.inflate(R.layout.item_smart_device_with_action, null);
					TextView tvName = (TextView) view.findViewById(R.id.tv_name);
					ImageView ivIcon = (ImageView) view.findViewById(R.id.iv_icon);
					
					LinearLayout layout_ctrl = (LinearLayout) view.findViewById(R.id.layout_ctrl);//设备高级操作控件
					
					tvName.setText(mListTypeDevice.get(position).getDeviceInfo().getName());
					if (type < m_iconOnStatusIds.length)
						ivIcon.setImageResource(m_iconOnStatusIds[type]);
					else
						ivIcon.setImageResource(m_iconOnStatusIds[0]);
					LinearLayout llayoutAction;
					View layoutTemp;
					// MATCH_PARENT lets the strip fill layout_ctrl, so the right gravity set below
					// pushes the buttons to its right edge.
					LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);						
					
					switch (type) {
					case 0:
					case 7:
						llayoutAction = (LinearLayout)m_inflater.inflate(R.layout.dev_action_open, null);
						// Types 0 and 7 share the open/close strip with its stop button hidden, so
						// only open and close can fire.
						layoutTemp = llayoutAction.findViewById(R.id.btn_stop);
						layoutTemp.setVisibility(View.GONE);
						llayoutAction.setGravity(Gravity.RIGHT);
						llayoutAction.setLayoutParams(layoutParams);
						layout_ctrl.addView(llayoutAction);
						
						Button btn_open = (Button) llayoutAction.findViewById(R.id.btn_open);
						Button btn_close = (Button) llayoutAction.findViewById(R.id.btn_close);
						// The device number stored as the tag is what listenerAction casts back to
						// Integer; every button bound to that listener gets its tag first.
						btn_open.setTag(mListTypeDevice.get(position).getDeviceInfo().getDevNo());
						btn_close.setTag(mListTypeDevice.get(position).getDeviceInfo().getDevNo());
						btn_open.setOnClickListener(listenerAction);
						btn_close.setOnClickListener(listenerAction);
						break;
					case 8:
						// Type 8 uses the curtain strip, which keeps open, close and stop all
						// visible.
						llayoutAction = (LinearLayout)m_inflater.inflate(R.layout.dev_action_curtain, null);
						llayoutAction.setGravity(Gravity.RIGHT);
						llayoutAction.setLayoutParams(layoutParams);
						layout_ctrl.addView(llayoutAction);
						
						btn_open = (Button) llayoutAction.findViewById(R.id.btn_open);
						btn_close = (Button) llayoutAction.findViewById(R.id.btn_close);
						Button btnStop = (Button) llayoutAction.findViewById(R.id.btn_stop);
						
						btn_open.setTag(mListTypeDevice.get(position).getDeviceInfo().getDevNo());
						btn_close.setTag(mListTypeDevice.get(position).getDeviceInfo().getDevNo());
						btnStop.setTag(mListTypeDevice.get(position).getDeviceInfo().getDevNo());
						btn_open.setOnClickListener(listenerAction);
						btn_close.setOnClickListener(listenerAction);
						btnStop.setOnClickListener(listenerAction);
						break;
					}
					break;
				default:
					view = m_inflater.inflate(R.layout.item_smart_device_list, null);				
					TextView tvName_name = (TextView) view.findViewById(R.id.tv_name);
					ImageView iv_Icon = (ImageView) view.findViewById(R.id.iv_icon);
					tvName_name.setText(mListTypeDevice.get(position).getDeviceInfo().getName());
					if (type < m_iconOnStatusIds.length)
						iv_Icon.setImageResource(m_iconOnStatusIds[type]);
					else
						iv_Icon.setImageResource(m_iconOnStatusIds[0]);
					break;
				}				
			}
		}
		return view;
	}

	/**
	 * One listener serves every action button: the view id picks the command and the tag gives the
	 * device number. Nothing happens when no CallBackListener was given.
	 */
	View.OnClickListener listenerAction = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			int id = v.getId();
			int s32DevNo = (Integer) v.getTag();
			switch (id) {
			case R.id.btn_open:
				if (m_listener != null)
					m_listener.onVideoCallBack(s32DevNo, ONCLICK_OPEN, "OPEN");
				break;
			case R.id.btn_stop:
				if (m_listener != null)
					m_listener.onVideoCallBack(s32DevNo, ONCLICK_STOP, "STOP");
				break;
			case R.id.btn_close:
				if (m_listener != null)
					m_listener.onVideoCallBack(s32DevNo, ONCLICK_CLOSE, "CLOSE");
				break;
			default:
				break;
			}
		}
	};	

	@Override
	public void notifyDataSetChanged() {
		super.notifyDataSetChanged();
	}
}
