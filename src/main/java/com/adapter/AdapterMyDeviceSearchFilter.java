/*
 * Lists device names from a plain string array, one text row per name, using the
 * item_my_device_name layout.
 */
package com.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.elsator.smarthome.R;

public class AdapterMyDeviceSearchFilter extends BaseAdapter {

    private Context m_Context;
    private LayoutInflater m_inflater;
    /**
     * Held by reference and must not be null, since getCount reads its length.
     */
    private String[] m_strDeviceNames;

    public AdapterMyDeviceSearchFilter(Context context, String[] strDeviceNames) {

        m_Context = context;
        m_inflater = LayoutInflater.from(m_Context);
        m_strDeviceNames = strDeviceNames;
    }

    @Override
    public int getCount() {
        return m_strDeviceNames.length;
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
    public View getView(int position, View convertView, ViewGroup parent) {

        View view = m_inflater.inflate(R.layout.item_my_device_name, null);
        TextView tvName = (TextView) view.findViewById(R.id.id_device_name);
        // Because getCount equals the array length, positions coming from the list always pass
        // this check and the name is set.
        if (position < m_strDeviceNames.length) {
            tvName.setText(m_strDeviceNames[position]);
        }
        return view;
    }
}
