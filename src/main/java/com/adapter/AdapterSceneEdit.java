/*
 * Shows the actions of a scene being edited. Each row shows the name of the device found by the
 * action's device number, the action's delay in seconds, a device-type icon and an action icon.
 * Tapping the delay text reports the row index to the CallBackListener with CMD_ONCLICK_DELAY, so
 * the owner can edit that delay. The count is cached and refreshed in notifyDataSetChanged, as in
 * the other list adapters here.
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

import com.database.SmartHomeDefined;
import com.elsator.smarthome.R;
import com.seldeto.manage.SmartDeviceManage;
import com.tech.custom.CallBackListener;
import com.tech.struct.StructDevAction;
import com.tech.struct.StructDevice;

import java.util.List;

public class AdapterSceneEdit extends BaseAdapter {
	/**
	 * Command codes passed as the second argument of onVideoCallBack; only CMD_ONCLICK_DELAY is
	 * sent by this class.
	 */
	public static final int CMD_ONCLICK_DELAY = 0;
	public static final int CMD_ONLONGCLICK = 1;
	private Context m_Context;
	private LayoutInflater m_inflater;
	/**
	 * Icon resource ids indexed by device type and filled from R.array.SmartDeviceIcon; entries
	 * that are not resources read as 0.
	 */
	private int[] m_iconOnStatusIds;// 显示图标列表
	private CallBackListener m_listener;
	private List<StructDevAction> mListAction;
	private int mSize;

	public AdapterSceneEdit(Context context, List<StructDevAction> listActions,
			CallBackListener listener) {
		m_Context = context;
		m_inflater = LayoutInflater.from(m_Context);
		m_listener = listener;
		mListAction = listActions;
		if(mListAction == null){
			mSize = 0;
		}else{
			mSize = mListAction.size();
		}
		// The ids are copied out so the TypedArray can be recycled straight after.
		TypedArray ar = context.getResources().obtainTypedArray(
				R.array.SmartDeviceIcon);
		m_iconOnStatusIds = new int[ar.length()];
		for (int i = 0; i < ar.length(); i++) {
			m_iconOnStatusIds[i] = ar.getResourceId(i, 0);
		}
		ar.recycle();
	}

	public void updateData() {

	}

	public int getCount() {
		return mSize;
	}

	public Object getItem(int position) {
		// Returns the position itself, not the action object.
		return position;
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		View itemView = null;
		TextView tv_name, tv_delay;
		ImageView iv_icon, iv_action;
		// The device is looked up through the shared SmartDeviceManage singleton; if it is not
		// found, an empty row is returned.
		StructDevice stDevice = SmartDeviceManage.getSingleton().getDeviceByNo(mListAction.get(position).getDevNo());
		if (stDevice != null) {
			int nTypeSet = stDevice.getType(); // 获取实际显示设备类型
			StructDevAction stDevAction = mListAction.get(position);
			itemView = m_inflater.inflate(R.layout.item_scene_edit, null);
			tv_name = (TextView) itemView.findViewById(R.id.tv_name);
			tv_delay = (TextView) itemView.findViewById(R.id.tv_delay);
			iv_icon = (ImageView) itemView.findViewById(R.id.iv_icon);
			iv_action = (ImageView) itemView.findViewById(R.id.iv_action);
			tv_name.setText(stDevice.getName());
			tv_delay.setText(stDevAction.getDelayTime() + "s");
			// The position is stored on the view so the click handler knows which row fired.
			tv_delay.setTag(position);
			tv_delay.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					int s32Index = (Integer) v.getTag();
					if (m_listener != null)
						m_listener.onVideoCallBack(s32Index, CMD_ONCLICK_DELAY, null);
				}
			});
			// Types beyond the icon array fall back to the first icon, e.g. type 12 with a
			// 10-entry array shows icon 0.
			if ((nTypeSet) < m_iconOnStatusIds.length) {
				iv_icon.setImageResource(m_iconOnStatusIds[nTypeSet]);
			} else {
				iv_icon.setImageResource(m_iconOnStatusIds[0]);
			}
			// Default action icon, kept when the lookup by action function throws.
			int id = R.drawable.act_default;
			try {
				id = SmartHomeDefined.SCENE_ACTION_ICON.get(stDevAction.getActionFun());
			} catch (Exception e) {
			}
			iv_action.setImageResource(id);
		} else {

			// Inflated without data so the list still gets a view for this position.
			itemView = m_inflater.inflate(R.layout.item_scene_edit, null);
		}

		return itemView;
	}

	@Override
	public void notifyDataSetChanged() {
		if (mListAction == null) {
			mSize = 0;
		} else {
			mSize = mListAction.size();
		}
		super.notifyDataSetChanged();
	}
}
