/*
 * Binds a list of StructDevice entries to rows that show each device's name, an icon chosen by its
 * type, and control buttons. The constructor reads the DeviceIcon resource array into int arrays
 * once, and getView indexes them by the device's type. Each button and the row layout store the
 * row position as a tag. Their listeners read that tag back and pass it, with a command code and a
 * label, to the CallBackListener's onVideoCallBack. The list is held by reference, so the caller's
 * list size drives getCount.
 */
package com.adapter;

import android.content.Context;
import android.content.res.TypedArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elsator.smarthome.R;
import com.tech.custom.CallBackListener;
import com.tech.struct.StructDevice;

import java.util.List;

public class AdapterSmartDevice extends BaseAdapter {
	private LayoutInflater	     m_inflater;
	private Context				 m_Context;
	private List<StructDevice>   m_listDevice;
	/**
	 * Icon resource ids indexed by device type; getType() must lie within 0..length-1 or getView
	 * throws.
	 */
	private int[]				 m_iconSelIds;
	private int[]				 m_iconIds;
	private CallBackListener	 m_listener;

	public static final int CMD_ONCLICK = 0;
	public static final int CMD_ONLONGCLICK = 1;

	public static final int ONCLICK_OPEN = 2;
	public static final int ONCLICK_CLOSE = 3;
	public static final int ONCLICK_UP = 4;
	public static final int ONCLICK_DOWN = 5;
	public static final int ONCLICK_ICON = 6;

	public AdapterSmartDevice(Context _Context, List<StructDevice> listDevice, CallBackListener listener) {
		this.m_Context = _Context;
		this.m_inflater = LayoutInflater.from(m_Context);
		this.m_listDevice = listDevice;
		this.m_listener = listener;		
		// getResourceId(i, 0) yields 0 for entries that are not resources, and each TypedArray is
		// recycled once its ids are copied out.
		TypedArray iconArray2 = _Context.getResources().obtainTypedArray(R.array.DeviceIcon);
		this.m_iconSelIds = new int[iconArray2.length()];
		for (int i = 0; i < iconArray2.length(); i++) {
			this.m_iconSelIds[i] = iconArray2.getResourceId(i, 0);
		}
		iconArray2.recycle();
		
		TypedArray iconArray = _Context.getResources().obtainTypedArray(R.array.DeviceIcon);
		this.m_iconIds = new int[iconArray.length()];
		for (int i = 0; i < iconArray.length(); i++) {
			this.m_iconIds[i] = iconArray.getResourceId(i, 0);
		}
		iconArray.recycle();
	}
	
	@Override
	public int getCount() {
		return this.m_listDevice.size();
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
	public View getView(final int position, View convertView, ViewGroup parent) {
		// A new row is inflated on every call and convertView is ignored, so each row gets fresh
		// listeners bound to its own position.
		View view = m_inflater.inflate(R.layout.item_smart_device, null);
		
		TextView itemName = (TextView) view.findViewById(R.id.tv_name);
		ImageView itemIcon = (ImageView) view.findViewById(R.id.iv_icon);
		itemName.setText(this.m_listDevice.get(position).getName());
		itemIcon.setImageResource(m_iconSelIds[this.m_listDevice.get(position).getType()]);
		
		Button btn_open = (Button) view.findViewById(R.id.btn_open);
		// The tag carries the position into onClick, for example row 3 reports pos 3 to the
		// listener.
		btn_open.setTag(position);
		btn_open.setOnClickListener(new OnClickListener() {
		
			@Override
			public void onClick(View v) {
				int pos = (Integer) v.getTag();
				m_listener.onVideoCallBack(pos, CMD_ONCLICK, "OPEN");
			}
		});
		
		Button btn_close = (Button) view.findViewById(R.id.btn_close);
		btn_close.setTag(position);
		btn_close.setOnClickListener(new OnClickListener() {
		
			@Override
			public void onClick(View v) {
				int pos = (Integer) v.getTag();
				// Sends command code 1, the same value as CMD_ONLONGCLICK, so a receiver can tell
				// this apart from a long press only by the CLOSE label.
				m_listener.onVideoCallBack(pos, CMD_ONLONGCLICK, "CLOSE");
			}
		});
		
		Button btn_ctrl1 = (Button) view.findViewById(R.id.btn_ctrl1);
		btn_ctrl1.setTag(position);
		btn_ctrl1.setOnClickListener(new OnClickListener() {
		
			@Override
			public void onClick(View v) {
				int pos = (Integer) v.getTag();
				// The ctrl buttons report ONCLICK_OPEN (2) or ONCLICK_CLOSE (3) with a null label,
				// so a receiver must not dereference the string for these codes.
				m_listener.onVideoCallBack(pos, ONCLICK_OPEN, null);
			}
		});
		
		Button btn_ctrl2 = (Button) view.findViewById(R.id.btn_ctrl2);
		btn_ctrl2.setTag(position);
		btn_ctrl2.setOnClickListener(new OnClickListener() {
		
			@Override
			public void onClick(View v) {
				int pos = (Integer) v.getTag();
				m_listener.onVideoCallBack(pos, ONCLICK_CLOSE, null);
			}
		});
		
		// Type 4 rows keep ctrl1, ctrl2 and close and hide open; every other type keeps open and
		// close and hides both ctrl buttons.
		if(this.m_listDevice.get(position).getType() != 4){
			btn_ctrl1.setVisibility(View.GONE);
			btn_ctrl2.setVisibility(View.GONE);
		}else{
			btn_open.setVisibility(View.GONE);
		}

		LinearLayout ll_device = (LinearLayout) view.findViewById(R.id.layout_smart_device);
		ll_device.setTag(position);
		ll_device.setOnLongClickListener(new OnLongClickListener() {
			
			@Override
			public boolean onLongClick(View v) {
				int pos = (Integer) v.getTag();
				if(m_listener != null){
					m_listener.onVideoCallBack(pos, CMD_ONLONGCLICK, "CMD_ONLONGCLICK");
				}
				// Returning true consumes the long press, so no ordinary click is delivered
				// afterwards.
				return true;
			}
		});
		
		return view;
	}
}
