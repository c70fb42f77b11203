/*
 * Binds a cursor of probes to rows that show an icon and a name. The first from-column holds a
 * numeric type, which picks the icon through the static m_mapType; the second holds the name.
 * Columns and view ids are read by index, so from and to must list the type first and the name
 * second.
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

public class AdapterProbe extends SimpleCursorAdapter
{
	private final String TAG = "smart_" + this.getClass().getSimpleName();
	private LayoutInflater mInflater;
	private String[] m_from;
	private int m_layout;
	private int[] m_to;
	private AdapterListener m_listener;
	/**
	 * Public and static, so every instance and any other class share one map; keys 1 to 6 match
	 * the stored probe type, so type 3 shows probe_gas.
	 */
	public static Map<Integer,Integer> m_mapType = new HashMap<Integer,Integer>();
	static
	{
		m_mapType.put(1, R.drawable.probe_door);
		m_mapType.put(2, R.drawable.probe_body);
		m_mapType.put(3, R.drawable.probe_gas);
		m_mapType.put(4, R.drawable.probe_ray);
		m_mapType.put(5, R.drawable.probe_smoke);
		m_mapType.put(6, R.drawable.probe_remote);
	}
	
	public AdapterProbe(Context context, int layout, Cursor c, String[] from, int[] to)
	{
		super(context, layout, c, from, to);
		
		m_from = from;
		m_layout = layout;
		m_to = to;
	}
	
	
	public void setListener(AdapterListener listener)
	{
		m_listener = listener;
	}
	
	@Override  
    public void bindView(View view, Context context, Cursor cursor)  
    {
		LinearLayout ll;
		if (view == null)
		{
			LinearLayout linearLayout = (LinearLayout)mInflater.inflate(m_layout, null);
			ll = linearLayout;
		}
		else
		{
			LinearLayout linearLayout = (LinearLayout)view;
			ll = linearLayout;
		}
		// getColumnIndex returns -1 for an absent column, so m_from must name columns that are
		// present in the cursor's query.
		int nType = cursor.getInt(cursor.getColumnIndex(m_from[0]));
		String strName = cursor.getString(cursor.getColumnIndex(m_from[1]));
		ImageView ivIcon = (ImageView)ll.findViewById(m_to[0]);
		TextView tvName = (TextView)ll.findViewById(m_to[1]);

		// A type outside 1 to 6 clears the icon, because the map has no entry for it.
		if (nType <= 6 && nType > 0)
		{
			ivIcon.setImageResource(m_mapType.get(nType));
		}
		else
		{
			ivIcon.setImageDrawable(null);
		}
		tvName.setText(strName);
    }
}
