/*
 * Binds the tree nodes handed over by TreeListViewAdapter to rows of
 * R.layout.item_my_device_index. Row views are reused through a ViewHolder kept in each view's
 * tag.
 */
package com.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.elsator.smarthome.R;
import com.tech.custom.TreeListView.TreeListNode;
import com.tech.custom.TreeListView.TreeListViewAdapter;

import java.util.List;

/**
 * The rows of the device tree: an area shows its expand mark and name; a device shows whether it is on
 * line and, while it is, its arm state (2 armed, 1 stay-armed, otherwise disarmed), then its name.
 */
public class AdapterMyDeviceIndex<T> extends TreeListViewAdapter<T> {

	public AdapterMyDeviceIndex(ListView mTree, Context context, List<T> datas, int defaultExpandLevel)
			throws IllegalArgumentException, IllegalAccessException {
		super(mTree, context, datas, defaultExpandLevel);
	}

	@Override
	public View getConvertView(TreeListNode node, int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		// A new row is inflated only when there is none to recycle; its four views are looked up
		// once and kept in the tag.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.item_my_device_index, parent, false);
			viewHolder = new ViewHolder();
			viewHolder.ivIcon = (ImageView) convertView.findViewById(R.id.iv_tree_icon);
			viewHolder.ivOnline = (ImageView) convertView.findViewById(R.id.iv_online);
			viewHolder.ivStatus = (ImageView) convertView.findViewById(R.id.iv_status);
			viewHolder.tvName = (TextView) convertView.findViewById(R.id.tv_tree_name);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		// Rows are recycled between areas and devices, so each branch sets the visibility of all
		// three images; leaving one out would show a stale image from the row's last use.
		if (node.getIsDevice()) {
			viewHolder.ivIcon.setVisibility(View.GONE);
			viewHolder.ivOnline.setVisibility(View.VISIBLE);
			if (node.getIsOnline() == 1) {
				viewHolder.ivOnline.setImageResource(R.drawable.device_online);
				viewHolder.ivStatus.setVisibility(View.VISIBLE);
				if (node.getDeviceStatus() == 2) {
					viewHolder.ivStatus.setImageResource(R.drawable.device_arm);
				} else if (node.getDeviceStatus() == 1) {
					viewHolder.ivStatus.setImageResource(R.drawable.device_home_stay);
				} else {
					viewHolder.ivStatus.setImageResource(R.drawable.device_disarm);
				}
			} else {
				viewHolder.ivOnline.setImageResource(R.drawable.device_not_online);
				// INVISIBLE rather than GONE keeps the width of the status slot, so an offline
				// device's name starts where an online one's does.
				viewHolder.ivStatus.setVisibility(View.INVISIBLE);
			}
		} else {
			viewHolder.ivOnline.setVisibility(View.GONE);
			viewHolder.ivStatus.setVisibility(View.GONE);
			// An icon of -1 hides the area's icon slot but keeps its space.
			if (node.getIcon() == -1) {
				viewHolder.ivIcon.setVisibility(View.INVISIBLE);
			} else {
				viewHolder.ivIcon.setVisibility(View.VISIBLE);
				viewHolder.ivIcon.setImageResource(node.getIcon());
			}
		}
		viewHolder.tvName.setText(node.getName());

		return convertView;
	}

	private static class ViewHolder {
		ImageView ivIcon;
		ImageView ivOnline;
		ImageView ivStatus;
		TextView tvName;
	}
}
