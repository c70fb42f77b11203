/*
 * Supplies four fixed icon items, each drawn from a position-keyed drawable, and shows the
 * highlighted drawable for the one position that matches the selected index. The constructor fills
 * two maps keyed 0 to 3: one with normal icons and one with highlighted icons. setSelect records
 * which position is highlighted, and getView reads that index when it builds each item. After
 * changing the selection, the caller must refresh the list for the new highlight to be drawn.
 */
package com.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elsator.smarthome.R;

import java.util.HashMap;
import java.util.Map;

public class AdapterCenter extends BaseAdapter{
	private Context m_Context;
	private LayoutInflater m_inflater;
	/**
	 * Starts at 0, so the first icon shows as highlighted until setSelect is called.
	 */
	private int m_nSelect = 0;
	/**
	 * Keys 0 to 3 match adapter positions; safetyStatus holds the normal icon and safetySelect the
	 * highlighted icon for the same key.
	 */
	public Map<Integer,Integer> safetyStatus;
	public Map<Integer,Integer> safetySelect;
	
	public AdapterCenter(Context context){
		m_Context = context;
		m_inflater = LayoutInflater.from(m_Context);
		safetyStatus = new HashMap<Integer, Integer>();
		safetySelect = new HashMap<Integer, Integer>();
		safetyStatus.put(0, R.drawable.center_light);
		safetyStatus.put(1, R.drawable.center_remote);
		safetyStatus.put(2, R.drawable.center_switch);
		safetyStatus.put(3, R.drawable.center_video);
		
		safetySelect.put(0, R.drawable.center_light_sel);
		safetySelect.put(1, R.drawable.center_remote_sel);
		safetySelect.put(2, R.drawable.center_switch_sel);
		safetySelect.put(3, R.drawable.center_video_sel);
	}
	
	public void setSelect(int nSelect){
		m_nSelect = nSelect;
	}

	@Override
	public int getCount() {
		// Must stay in step with the four map keys filled in the constructor, because getView
		// looks up each position in both maps.
		return 4;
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
		View item = m_inflater.inflate(R.layout.item_common_v, null);
		//image
		ImageView iv_icon = (ImageView) item.findViewById(R.id.item_icon);
		iv_icon.setBackgroundResource(safetyStatus.get(position));
		
		//text
		TextView tv_name = (TextView) item.findViewById(R.id.item_name);
		tv_name.setTextColor(m_Context.getResources().getColor(R.color.index_safety_text));
		// The label is hidden, so only the icon shows even though text is still set below.
		tv_name.setVisibility(View.GONE);
		if (position == 0) {
			tv_name.setText("\ufffd\u01b9\ufffd\ufffd\ufffd");
		}
		else if (position == 1) {
			tv_name.setText("\u04a3\ufffd\ufffd\ufffd\ufffd");
		}
		else if (position == 2) {
			tv_name.setText("\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd");
		}
		else if (position == 3) {
			tv_name.setText("\ufffd\ufffd\u01b5\ufffd\ufffd");
		}
				
		// bg
		LinearLayout layout_item = (LinearLayout) item.findViewById(R.id.layout_item);
	    // Replaces the normal background set above; with m_nSelect 2, for example, position 2
	    // shows center_switch_sel while the others keep their normal icons.
	    if(m_nSelect == position){
	    	iv_icon.setBackgroundResource(safetySelect.get(position));
	    }
			
	    return item;
	}

}
