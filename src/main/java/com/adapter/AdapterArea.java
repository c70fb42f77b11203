/*
 * Binds area rows from a cursor to an icon and a name, highlighting one selected area. Three
 * cursor columns are read in order: the area number, its name and its type. The selection is held
 * in m_nSelect as an area number. It starts at -1 and is set either by setSelect or from the first
 * row bound, and the selected row gets the highlighted form of its icon.
 */
package com.adapter;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import com.elsator.smarthome.R;

import java.util.HashMap;
import java.util.Map;

public class AdapterArea extends SimpleCursorAdapter {
	private final String TAG = "smart_" + this.getClass().getSimpleName();
	
	private int m_layout;
	private LayoutInflater mInflater;
	private boolean m_bIsDelModle = false;
	
	private String[] m_from;
	private int[] m_to;
	/**
	 * -1 means no area has been chosen yet.
	 */
	private int m_nSelect = -1;
	
	/**
	 * Area icons keyed by the stored type minus one, so stored types 1 to 9 map to keys 0 to 8.
	 * AreaTypeSel holds the highlighted form of each icon under the same keys.
	 */
	public static Map<Integer, Integer> AreaType = new HashMap<Integer, Integer>();
	public static Map<Integer, Integer> AreaTypeSel;;
	
	static {
		AreaType.put(0, R.drawable.area_hall);
		AreaType.put(1, R.drawable.area_room);
		AreaType.put(2, R.drawable.area_kitchen);
		AreaType.put(3, R.drawable.area_dining);
		AreaType.put(4, R.drawable.area_garage);
		AreaType.put(5, R.drawable.area_veranda);
		AreaType.put(6, R.drawable.area_bathroom);
		AreaType.put(7, R.drawable.area_balcony);
		AreaType.put(8, R.drawable.area_book);
		
		AreaTypeSel = new HashMap<Integer, Integer>();
		AreaTypeSel.put(0, R.drawable.area_hall_sel);
		AreaTypeSel.put(1, R.drawable.area_room_sel);
		AreaTypeSel.put(2, R.drawable.area_kitchen_sel);
		AreaTypeSel.put(3, R.drawable.area_dining_sel);
		AreaTypeSel.put(4, R.drawable.area_garage_sel);
		AreaTypeSel.put(5, R.drawable.area_veranda_sel);
		AreaTypeSel.put(6, R.drawable.area_bathroom_sel);
		AreaTypeSel.put(7, R.drawable.area_balcony_sel);
		AreaTypeSel.put(8, R.drawable.area_book_sel);
	}
	private Context m_Context;
	
	@SuppressWarnings("deprecation")
	public AdapterArea(Context context, int layout, Cursor c, String[] from, int[] to) {
		super(context, layout, c, from, to);
		m_Context = context;
		m_from = from;
		m_layout = layout;
		m_to = to;
	}
	
	/**
	 * Only stores the number. Rows already on screen keep their icons until the list is bound
	 * again.
	 */
	public void setSelect(int nSelect)
	{
		m_nSelect = nSelect;
	}
	
	public int getSelect()
	{
		return m_nSelect;
	}

	@Override
	public void bindView(View view, Context context, Cursor cursor) {
		LinearLayout ll;
		
		if (view == null) {
			ll = (LinearLayout) mInflater.inflate(m_layout, null);
		} else {
			ll = (LinearLayout) view;
		}
		
		final ImageView ivIcon;
		final TextView tvName;
		final LinearLayout llItem;
		
		ivIcon = (ImageView) ll.findViewById(m_to[0]);
		tvName = (TextView) ll.findViewById(m_to[1]);
		llItem = (LinearLayout) ll.findViewById(R.id.layout_item);
		int nNum = cursor.getInt(cursor.getColumnIndex(m_from[0]));
		
		// With no selection yet, the first bound row becomes the selected one
		if(m_nSelect == -1)
			m_nSelect = nNum;
		
		String strName = cursor.getString(cursor.getColumnIndex(m_from[1]));
		int nType = cursor.getInt(cursor.getColumnIndex(m_from[2]));
		// Example: type 3 uses key 2, the kitchen icon. Type 0, or any type above 9, finds
		// nothing, so the background is cleared with 0 and no highlight is applied.
		Integer nIcon = AreaType.get(nType - 1);
		ivIcon.setBackgroundResource(nIcon == null ? 0 : nIcon);
		// The highlight is applied only when the row number matches the selection and the type had
		// an icon, so AreaTypeSel.get is never called for an unknown type.
		if(nNum == m_nSelect && nIcon != null)
			ivIcon.setBackgroundResource(AreaTypeSel.get(nType - 1));
		tvName.setText(strName);
	}
}
