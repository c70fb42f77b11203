/*
 * Builds the feature rows for a device's index screen. The constructor picks one set of three
 * parallel resource arrays (icons, names, descriptions) from the login type, the calling activity,
 * the CMS account type and the device type. getView then reads all three arrays at the same
 * position. Device types 82, 84, 86, 87, 88, 90, 91, 97, 128 and 144 share the Dvr arrays, while
 * 92, 93 and 96 each have their own set. Only the constructor writes the fields, so the rows stay
 * fixed for the adapter's lifetime and a different device or login needs a new adapter.
 */
package com.adapter;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.elsator.smarthome.MaDeviceActivity;
import com.elsator.smarthome.R;
import com.seldeto.manage.NetManage;

public class AdapterIndexModule extends BaseAdapter {

	/**
	 * Used only for resource lookups and to create the inflater.
	 */
	private Context m_Context;
	private LayoutInflater m_inflater;
	/**
	 * Drawable ids copied out of the chosen icon TypedArray; stays null when no array set was
	 * chosen.
	 */
	private int[] m_iconIds;
	/**
	 * Row titles; stays null when no branch matched, and getCount turns that into zero rows.
	 */
	private String[] m_strMoudle;
	private String[] m_strMoudleDescription;

	/**
	 * A login type of 0 selects the Local arrays. Any other login type selects the Operate arrays
	 * (the rows MaDeviceActivity opens) for MaDeviceActivity when the CMS account type is below 5,
	 * and the Cms arrays (the rows MaIndexActivity opens) otherwise.
	 */
	public AdapterIndexModule(Context context, int s32DevType, int s32LoginType) {
		
		m_Context = context;
		m_inflater = LayoutInflater.from(m_Context);

		// Stays 0 when the Operate branch meets an unlisted device type; the icon load below is
		// then skipped and both string arrays stay null.
		int s32ArrayId = 0;
		// Login type 0 gives every device type a set, with unlisted types falling through to the
		// unknown-device arrays.
		if (s32LoginType == 0) 
		{
			if (s32DevType == 96) {

				s32ArrayId = R.array.IndexLocalGprsIcon;
				m_strMoudle = m_Context.getResources().getStringArray(
						R.array.IndexLocalGprs);
				m_strMoudleDescription = m_Context.getResources()
						.getStringArray(
								R.array.IndexLocalGprsDescription);

			} else if (s32DevType == 92) {

				s32ArrayId = R.array.IndexLocalHI3518C130WIcon;
				m_strMoudle = m_Context.getResources().getStringArray(
						R.array.IndexLocalHI3518C130W);
				m_strMoudleDescription = m_Context
						.getResources()
						.getStringArray(
								R.array.IndexLocalHI3518C130WDescription);

			} else if (s32DevType == 93) {

				s32ArrayId = R.array.IndexLocalHI3518E100WIcon;
				m_strMoudle = m_Context.getResources().getStringArray(
						R.array.IndexLocalHI3518E100W);
				m_strMoudleDescription = m_Context
						.getResources()
						.getStringArray(
								R.array.IndexLocalHI3518E100WDescription);

			} else if (s32DevType == 82
					|| s32DevType == 84
					|| s32DevType == 86
					|| s32DevType == 87
					|| s32DevType == 88
					|| s32DevType == 90
					|| s32DevType == 91
					|| s32DevType == 97
					|| s32DevType == 128
					|| s32DevType == 144)
			{

				s32ArrayId = R.array.IndexLocalDvrIcon;
				m_strMoudle = m_Context.getResources().getStringArray(
						R.array.IndexLocalDvr);
				m_strMoudleDescription = m_Context
						.getResources()
						.getStringArray(
								R.array.IndexLocalDvrDescription);
			} else {

				s32ArrayId = R.array.IndexUnknownDevIcon;
				m_strMoudle = m_Context.getResources().getStringArray(
						R.array.IndexUnknownDev);
				m_strMoudleDescription = m_Context
						.getResources()
						.getStringArray(
								R.array.IndexUnknownDevDescription);
			}
			

		} else {
			
			// Both conditions must hold for the Operate arrays; an account type of 5 or more, or
			// any other context, goes to the Cms arrays.
			if (NetManage.getSingleton().getCmsAccountType() < 5 && context instanceof MaDeviceActivity) {
				
				// Unlike the Local and Cms branches, this chain has no final else, so a device
				// type not named here assigns nothing.
				if (s32DevType == 96) {

					Log.i("TAG", "CHIP_TYPE_GPRS");
					s32ArrayId = R.array.IndexOperateGprsIcon;
					m_strMoudle = m_Context.getResources().getStringArray(
							R.array.IndexOperateGprs);
					m_strMoudleDescription = m_Context.getResources()
							.getStringArray(
									R.array.IndexOperateGprsDescription);

				} else if (s32DevType == 92) {
					
					Log.i("TAG", "CHIP_TYPE_HI3518C_130W");
					s32ArrayId = R.array.IndexOperateHI3518C130WIcon;
					m_strMoudle = m_Context.getResources().getStringArray(
							R.array.IndexOperateHI3518C130W);
					m_strMoudleDescription = m_Context
							.getResources()
							.getStringArray(
									R.array.IndexOperateHI3518C130WDescription);

				} else if (s32DevType == 93) {

					Log.i("TAG", "CHIP_TYPE_HI3518E_100W");
					s32ArrayId = R.array.IndexOperateHI3518E100WIcon;
					m_strMoudle = m_Context.getResources().getStringArray(
							R.array.IndexOperateHI3518E100W);
					m_strMoudleDescription = m_Context
							.getResources()
							.getStringArray(
									R.array.IndexOperateHI3518E100WDescription);

				} else if (s32DevType == 82
						|| s32DevType == 84
						|| s32DevType == 86
						|| s32DevType == 87
						|| s32DevType == 88
						|| s32DevType == 90
						|| s32DevType == 91
						|| s32DevType == 97
						|| s32DevType == 128
						|| s32DevType == 144) 
				{

					s32ArrayId = R.array.IndexOperateDvrIcon;
					m_strMoudle = m_Context.getResources().getStringArray(
							R.array.IndexOperateDvr);
					m_strMoudleDescription = m_Context
							.getResources()
							.getStringArray(
									R.array.IndexOperateDvrDescription);
				}
				
			}else {
				
				// Type 0 is listed on its own but maps to the same unknown-device arrays as the
				// final else.
				if (s32DevType == 96) {

					s32ArrayId = R.array.IndexCmsGprsIcon;
					m_strMoudle = m_Context.getResources().getStringArray(
							R.array.IndexCmsGprs);
					m_strMoudleDescription = m_Context.getResources()
							.getStringArray(
									R.array.IndexCmsGprsDescription);

				} else if (s32DevType == 0) {
					s32ArrayId = R.array.IndexUnknownDevIcon;
					m_strMoudle = m_Context.getResources().getStringArray(
							R.array.IndexUnknownDev);
					m_strMoudleDescription = m_Context
							.getResources()
							.getStringArray(
									R.array.IndexUnknownDevDescription);
				} else if (s32DevType == 92) {

					s32ArrayId = R.array.IndexCmsHI3518C130WIcon;
					m_strMoudle = m_Context.getResources().getStringArray(
							R.array.IndexCmsHI3518C130W);
					m_strMoudleDescription = m_Context
							.getResources()
							.getStringArray(
									R.array.IndexCmsHI3518C130WDescription);

				} else if (s32DevType == 93) {

					s32ArrayId = R.array.IndexCmsHI3518E100WIcon;
					m_strMoudle = m_Context.getResources().getStringArray(
							R.array.IndexCmsHI3518E100W);
					m_strMoudleDescription = m_Context
							.getResources()
							.getStringArray(
									R.array.IndexCmsHI3518E100WDescription);

				} else if (s32DevType == 82
						|| s32DevType == 84
						|| s32DevType == 86
						|| s32DevType == 87
						|| s32DevType == 88
						|| s32DevType == 90
						|| s32DevType == 91
						|| s32DevType == 97
						|| s32DevType == 128
						|| s32DevType == 144) 
				{

					s32ArrayId = R.array.IndexCmsDvrIcon;
					m_strMoudle = m_Context.getResources().getStringArray(
							R.array.IndexCmsDvr);
					m_strMoudleDescription = m_Context
							.getResources()
							.getStringArray(
									R.array.IndexCmsDvrDescription);
				} else {
					s32ArrayId = R.array.IndexUnknownDevIcon;
					m_strMoudle = m_Context.getResources().getStringArray(
							R.array.IndexUnknownDev);
					m_strMoudleDescription = m_Context
							.getResources()
							.getStringArray(
									R.array.IndexUnknownDevDescription);
				}
			}
			
			
		}
		// Every branch that chose a set also set a real array id, so 0 here means no set was
		// chosen and obtainTypedArray is not called.
		if (s32ArrayId != 0) {

			TypedArray ar = context.getResources().obtainTypedArray(s32ArrayId);
			// Sized from the icon array, not the name array, so both resources must list the same
			// number of entries in the same order for getView's shared position to line up.
			m_iconIds = new int[ar.length()];
			for (int i = 0; i < ar.length(); i++) {

				// An entry that is not a resource reference yields 0 here.
				m_iconIds[i] = ar.getResourceId(i, 0);
			}
			// The TypedArray must be recycled after use; the ids have already been copied into
			// m_iconIds, so nothing reads it afterwards.
			ar.recycle();

		}
	}

	@Override
	public int getCount() {

		// With no names assigned, the list reports zero rows and getView is never asked for one.
		return m_strMoudle != null ? m_strMoudle.length : 0;
	}

	@Override
	public Object getItem(int position) {

		// Returns the row index rather than a row object; callers map it back to the arrays
		// themselves.
		return position;
	}

	@Override
	public long getItemId(int position) {

		return position;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {

		// A new row is inflated on every call and the passed view is not reused; with a null
		// parent, the root's layout parameters are not resolved against the list.
		View itemView = m_inflater.inflate(R.layout.item_index_module, null);
		ImageView ivIcon = (ImageView) itemView.findViewById(R.id.iv_icon);
		TextView tvText = (TextView) itemView.findViewById(R.id.tv_name);
		TextView tvDescription = (TextView) itemView.findViewById(R.id.tv_description);

		// All three arrays are read at the same position, so each must hold at least getCount
		// entries; position 2, for example, shows the third icon, name and description of the
		// chosen set.
		ivIcon.setBackgroundResource(m_iconIds[position]);
		tvText.setText(m_strMoudle[position]);
		tvDescription.setText(m_strMoudleDescription[position]);

		return itemView;
	}

}
