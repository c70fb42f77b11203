/*
 * Lists a scene's device actions, showing a label and an icon for each one, both looked up by its
 * action name in the SmartHomeDefined tables. The row count is cached in mSize when the adapter is
 * built and refreshed only in notifyDataSetChanged, so a caller that changes the shared list must
 * call it before the list view reads the count again.
 */
package com.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.database.SmartHomeDefined;
import com.elsator.smarthome.R;
import com.tech.struct.StructDeviceAction;

import java.util.List;

public class AdapterSceneAction extends BaseAdapter {
	private Context mContext;
	private LayoutInflater mInflater;
	private List<StructDeviceAction.DeviceAction> mListAction;
	/**
	 * Cached row count; zero when the list is null.
	 */
	private int mSize;
	public AdapterSceneAction(Context context, List<StructDeviceAction.DeviceAction> listActions)
	{
		this.mContext = context;
		this.mInflater = LayoutInflater.from(mContext);
		this.mListAction = listActions;
		if(mListAction != null){
			mSize = mListAction.size();	
		}else{
			mSize = 0;
		}
	}
	
	@Override
	public int getCount() {
		return mSize;
	}

	@Override
	public Object getItem(int position) {
		// A position past the end yields null instead of throwing.
		return (position<mListAction.size()) ? mListAction.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View item = mInflater.inflate(R.layout.item_area, null);
		TextView tv_name = (TextView) item.findViewById(R.id.item_name);
		ImageView iv_icon = (ImageView) item.findViewById(R.id.item_icon);
		// Fallback label, kept when the name lookup below throws.
		int id1 = R.string.alarm_wrong;
		try{
			id1 = SmartHomeDefined.SCENE_ACTION_NAME.get(mListAction.get(position).getActionName());
		}catch (Exception e) {
		}
		tv_name.setText(id1);
		// Default action icon, kept when the icon lookup throws.
		int id2 = R.drawable.act_default;
		try {
			id2 = SmartHomeDefined.SCENE_ACTION_ICON.get(mListAction.get(position).getActionName());
		} catch (Exception e) {
		}
		iv_icon.setImageResource(id2);
		return item;
	}

	@Override
	public void notifyDataSetChanged() {
		// Recounted here so items added to or removed from the shared list reach getCount.
		mSize = (mListAction != null) ? mListAction.size() : 0;
		super.notifyDataSetChanged();
	}
}
