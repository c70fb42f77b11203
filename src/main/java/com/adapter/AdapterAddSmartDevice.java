/*
 * Shows a list of discovered smart devices; each row has a name, IP, MAC, a type icon, and either
 * an add button or an added label. Row views are recycled through a ViewCache kept in the view
 * tag, which finds each child view once. The item count is held in m_size and refreshed only by
 * notifyDataSetChanged, so after changing the list the caller must call it before the list
 * redraws. Pressing add reports the row position to the callback.
 */
package com.adapter;

import android.content.Context;
import android.content.res.TypedArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.elsator.smarthome.R;
import com.tech.custom.CallBackListener;
import com.tech.struct.StructSmartDevice;

import java.util.List;

public class AdapterAddSmartDevice extends BaseAdapter {
	private Context m_Context;
	private LayoutInflater m_inflater;
	private List<StructSmartDevice> m_list;
	private int m_size;
	private CallBackListener m_callBack;
	/**
	 * Drawable ids copied from the typed array given to the constructor and indexed by device
	 * type. Entry 0 is also used as the icon for any type past the end of the array.
	 */
	private int m_iconIds[];
	
	private boolean mIsAddedMode = false;
	//设置显示名称(MAC)标识
	private boolean mIsDisplayName = false;
	private int displayType;
	
	public AdapterAddSmartDevice(Context context, List<StructSmartDevice> listData, 
			CallBackListener listener, int resIconArrayId) {
		m_Context = context;
		m_inflater = LayoutInflater.from(m_Context);
		m_list = listData;
		if(m_list == null)
			m_size = 0;
		else
			m_size = m_list.size();
		
		m_callBack = listener;
		
		// The ids are copied out so the TypedArray can be recycled at once. An entry that is not a
		// resource is stored as 0.
		TypedArray ta = context.getResources().obtainTypedArray(resIconArrayId);
		m_iconIds = new int[ta.length()];
		for(int i=0;i<ta.length();i++) {
			m_iconIds[i] = ta.getResourceId(i, 0);
		}
		ta.recycle();
		
		mIsAddedMode = false;
	}
	
	/**
	 * Once set, the MAC line shows the default name instead. The flag can only be switched on.
	 */
	public void setIsDisplayName()
	{
		this.mIsDisplayName = true;
	}
	
	/**
	 * With this on, every row shows the added label and no add button, whatever each device's own
	 * added state is.
	 */
	public void setIsAddedMode()
	{
		this.mIsAddedMode = true;
	}

	public int getCount() {
		return m_size;
	}

	public Object getItem(int position) {
		return position;
	}

	public long getItemId(int position) {
		return position;
	}
	
	@Override
	public void notifyDataSetChanged() {
		// Re-reads the size so that getCount matches the list. m_list must be non-null here,
		// unlike in the constructor, which accepts null.
		m_size = m_list.size();
		super.notifyDataSetChanged();
	}

	public View getView(final int position, View convertView, ViewGroup parent) {
		View rowView = convertView;
		ViewCache viewCache;
		
		if(rowView == null) {
			rowView = m_inflater.inflate(R.layout.item_ma_add_smart_device, null);
			viewCache = new ViewCache(rowView);
			rowView.setTag(viewCache);
		}else{
			viewCache = (ViewCache) rowView.getTag();
		}
		
		final TextView tvName = viewCache.getNameView();
		final TextView tvIp = viewCache.getIpView();
		final TextView tvMac = viewCache.getMacView();
		final TextView tvAdded = viewCache.getAddedTextView();
		final Button btnAdd = viewCache.getAddButtonView();
		final ImageView ivIcon = viewCache.getIconImageView();
		
		tvName.setText(m_list.get(position).getStrDefName());
		tvIp.setText(m_list.get(position).getStrIp());
		tvMac.setText(m_list.get(position).getStrMacAddr());
		if(mIsDisplayName)
		{
			tvMac.setText(m_list.get(position).getStrDefName());
		}
		
		// Example: with five icon ids, type 3 shows m_iconIds[3] and type 7 falls back to
		// m_iconIds[0].
		if(m_list.get(position).getS32DevType() < m_iconIds.length) {
			int iconId = m_iconIds[m_list.get(position).getS32DevType()];
			ivIcon.setImageResource(iconId);
		}else{
			ivIcon.setImageResource(m_iconIds[0]);
		}
		
		boolean isAdded = m_list.get(position).isAdded();
		if(isAdded || mIsAddedMode)
		{
			btnAdd.setVisibility(View.GONE);
			tvAdded.setVisibility(View.VISIBLE);
		}
		else
		{
			tvAdded.setVisibility(View.GONE);
			btnAdd.setVisibility(View.VISIBLE);
			// The position is stored on the button and read back in onClick, so a recycled button
			// reports the row it was last bound to.
			btnAdd.setTag(position);
			btnAdd.setOnClickListener(new android.view.View.OnClickListener() {
				public void onClick(View v) {
					int s32Index = (Integer) v.getTag();
					if(null != m_callBack) {
						// Passes the row index as the first argument, with 1 and no extra data.
						// What these mean is up to the listener.
						m_callBack.onVideoCallBack(s32Index, 1, null);
					}
				}
			});
		}
		
		return rowView;
	}
	
	
	/**
	 * Holds one row's child views. Each is found on its first request, and the stored reference is
	 * returned after that.
	 */
	public class ViewCache {
		private TextView tvName;
		private TextView tvIp;
		private TextView tvMac;
		private TextView tvAdded;
		private Button btnAdd;
		private ImageView ivIcon;
		private View baseView;
				
		public ViewCache(View baseView) {
			this.baseView = baseView;
		}
		
		public TextView getNameView() {
			if(tvName == null) {
				tvName = (TextView) baseView.findViewById(R.id.tv_defname);
			}
			return tvName;
		}
		
		public TextView getIpView() {
			if(tvIp == null) {
				tvIp = (TextView) baseView.findViewById(R.id.tv_ip);
			}
			return tvIp;
		}
		
		public TextView getMacView() {
			if(tvMac == null) {
				tvMac = (TextView) baseView.findViewById(R.id.tv_mac);
			}
			return tvMac;
		}
		
		public TextView getAddedTextView() {
			if(tvAdded == null) {
				tvAdded = (TextView) baseView.findViewById(R.id.tv_added);
			}
			return tvAdded;
		}
		
		public Button getAddButtonView() {
			if(btnAdd == null) {
				btnAdd = (Button) baseView.findViewById(R.id.btn_add);
			}
			return btnAdd;
		}
		
		public ImageView getIconImageView() {
			if(ivIcon == null) {
				ivIcon = (ImageView) baseView.findViewById(R.id.iv_icon);
			}
			return ivIcon;
		}
	}
}
