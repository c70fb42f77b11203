/*
 * Shows panel devices as rows of a name and a code, reading them from a list of
 * StructMainPanelParaMux. Each entry's getDevType picks which getter pair supplies the text: zone,
 * remote or switch. The count is cached in m_size and refreshed only by notifyDataSetChanged, so
 * callers of updateData call that afterwards for getCount to match.
 */
package com.miledor.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.elsator.smarthome.R;
import com.tech.struct.StructMainPanelParaMux;

import java.util.ArrayList;

public class MaDeviceConfigAdapter extends BaseAdapter {
    /**
     * Never null after construction, since a null argument is replaced by an empty list.
     */
    ArrayList<StructMainPanelParaMux> m_listPanelZonePara;
    private LayoutInflater m_inflater;
    /**
     * Cached count returned by getCount; it is set in the constructor and in notifyDataSetChanged.
     */
    private int m_size;
    private Context m_Context;

    public MaDeviceConfigAdapter(Context context, ArrayList<StructMainPanelParaMux> listPanelZonePara) {
        this.m_Context = context;
        this.m_inflater = LayoutInflater.from(m_Context);
        if (listPanelZonePara == null) {
            this.m_listPanelZonePara = new ArrayList<StructMainPanelParaMux>();
        } else {
            this.m_listPanelZonePara = listPanelZonePara;
        }
        this.m_size = m_listPanelZonePara.size();
    }

    public void updateData(ArrayList<StructMainPanelParaMux> listPanelZonePara) {
        this.m_listPanelZonePara = listPanelZonePara;
    }

    @Override
    public int getCount() {
        return m_size;
    }

    @Override
    public void notifyDataSetChanged() {
        // Re-reads the size before notifying, so getCount matches the list the rows will read.
        this.m_size = m_listPanelZonePara.size();
        super.notifyDataSetChanged();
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
        // Inflates a new row on every call and ignores convertView. A type outside 1 to 3 keeps
        // the layout's default text.
        convertView = m_inflater.inflate(R.layout.item_ma_device, null);
        int devType = m_listPanelZonePara.get(position).getDevType();
        // 1: zone, 2: remote, 3: switch
        if (devType == 1) {
            TextView tvName = (TextView) convertView.findViewById(R.id.tv_name);
            tvName.setText(m_listPanelZonePara.get(position).getZoneName());
            TextView tvCode = (TextView) convertView.findViewById(R.id.tv_code);
            tvCode.setText(
                    m_listPanelZonePara.get(position).getZoneID());
        } else if (devType == 2) {
            TextView tvName = (TextView) convertView.findViewById(R.id.tv_name);
            tvName.setText(m_listPanelZonePara.get(position).getRemoteName());
            TextView tvCode = (TextView) convertView.findViewById(R.id.tv_code);
            tvCode.setText(
                    m_listPanelZonePara.get(position).getRemoteID());
        } else if (devType == 3) {
            TextView tvName = (TextView) convertView.findViewById(R.id.tv_name);
            tvName.setText(m_listPanelZonePara.get(position).getSwitchName());
            TextView tvCode = (TextView) convertView.findViewById(R.id.tv_code);
            tvCode.setText(
                    m_listPanelZonePara.get(position).getSwitchID());
        }
        return convertView;
    }
}
