/*
 * Shows a sectioned device list built from StructDeviceClassify entries. An entry marked as a
 * header renders a section title named by its device type; every other entry renders a device row
 * with name and type icon. In trigger-edit mode the rows use a layout whose selection mark appears
 * only at the position given to setSelectedDataChange. getListPosition and getDev translate
 * between device numbers, list positions and devices, and both skip header entries.
 */
package com.adapter;

import android.content.Context;
import android.content.res.TypedArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.elsator.smarthome.R;
import com.tech.struct.StructDevice;
import com.tech.struct.StructDeviceClassify;

import java.util.ArrayList;
import java.util.List;

public class AdapterSmartDeviceEx extends BaseAdapter {
    private LayoutInflater m_inflater;// 视图容器
    public final static int CMD_ONCLICK = 0;
    public final static int CMD_ONLONGCLICK = 1;

    public final static int ONCLICK_OPEN = 2;
    public final static int ONCLICK_CLOSE = 3;
    public final static int ONCLICK_UP = 4;
    public final static int ONCLICK_DOWN = 5;
    public final static int ONCLICK_ICON = 6;
    /**
     * ONCLICK_STOP exists only here. The other event codes keep the same values as in the sibling
     * adapter.
     */
    public final static int ONCLICK_STOP = 7;
    private Context m_Context;
    private int[] m_iconSelIds;
    private int[] m_iconOnStatusIds;
    private String[] strDeviceName;
    private List<StructDeviceClassify> mListTypeDevice;
    /**
     * The selected position. -1 matches no row, so no selection mark is shown until
     * setSelectedDataChange is called.
     */
    private int selectPos = -1;
    /**
     * Read by getView. Setting it does not notify, so the change shows only on the next redraw.
     */
    private boolean mIsEditTrigger = false;

    public AdapterSmartDeviceEx(Context paramContext,
                                List<StructDeviceClassify> listDevice) {
        super();
        m_Context = paramContext;
        m_inflater = LayoutInflater.from(m_Context);
        mListTypeDevice = new ArrayList<StructDeviceClassify>();
        strDeviceName = m_Context.getResources().getStringArray(
                R.array.DeviceText);
        mListTypeDevice = listDevice;
        // Copies the icon ids into an int array indexed by device type. A missing entry becomes
        // resource id 0.
        TypedArray typedArraySel = paramContext.getResources()
                .obtainTypedArray(R.array.DeviceIcon);
        m_iconSelIds = new int[typedArraySel.length()];
        for (int i = 0; i < typedArraySel.length(); i++) {
            m_iconSelIds[i] = typedArraySel.getResourceId(i, 0);
        }
        typedArraySel.recycle(); // 回收
        TypedArray typedArrayGet = paramContext.getResources()
                .obtainTypedArray(R.array.DeviceIcon);
        m_iconOnStatusIds = new int[typedArrayGet.length()];
        for (int j = 0; j < typedArrayGet.length(); j++) {
            m_iconOnStatusIds[j] = typedArrayGet.getResourceId(j, 0);
        }
        typedArrayGet.recycle(); // 回收
    }

    /**
     * Returns the first non-header position whose device number matches, or -1 for a null or empty
     * list or no match. For example, with [header, devNo 5, devNo 7] and devNo 7, the result is 2.
     */
    public int getListPosition(int devNo) {
        int lastPos = -1;
        if (mListTypeDevice == null || mListTypeDevice.size() <= 0)
            return lastPos;
        for (int i = 0; i < mListTypeDevice.size(); i++) {
            if (mListTypeDevice.get(i).isHeadName())
                continue;
            StructDevice stDev = mListTypeDevice.get(i).getDeviceInfo();
            if (stDev != null && stDev.getDevNo() == devNo) {
                lastPos = i;
                break;
            }
        }
        return lastPos;
    }

    /**
     * Stores the selected position and redraws, so only that row shows its selection mark in edit
     * mode.
     */
    public void setSelectedDataChange(int id) {
        this.selectPos = id;
        super.notifyDataSetChanged();
    }

    /**
     * Returns null for an empty list, a position past the end, a header entry, or an entry without
     * device info. Otherwise it returns that entry's device.
     */
    public StructDevice getDev(int pos) {
        StructDevice stDev = null;
        if (mListTypeDevice == null || mListTypeDevice.size() <= 0)
            return stDev;
        if (pos >= mListTypeDevice.size())
            return stDev;
        if (mListTypeDevice.get(pos).isHeadName())
            return stDev;
        if (mListTypeDevice.get(pos).getDeviceInfo() == null)
            return stDev;
        stDev = mListTypeDevice.get(pos).getDeviceInfo();
        return stDev;

    }

    public void setIsEditTriggerMode(boolean isTrigger) {
        this.mIsEditTrigger = isTrigger;
    }

    public int getCount() {
        return mListTypeDevice.size();
    }

    /**
     * Returns the position itself rather than the entry. Callers that need the device should use
     * getDev.
     */
    public Object getItem(int position) {
        return position;

    }

    public long getItemId(int id) {
        return id;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        View allView = null;// 全局视图
        TextView tvName = null;
        ImageView ivIcon = null;
        // Header entries must still carry device info, because the section title comes from its
        // type. A type beyond the name array falls back to the first name.
        if (mListTypeDevice.get(position).isHeadName()) {
            allView = m_inflater.inflate(R.layout.item_smart_device_head, null);
            tvName = (TextView) allView.findViewById(R.id.tv_name);
            int devType = mListTypeDevice.get(position).getDeviceInfo()
                    .getType();
            String strName;
            if (devType < strDeviceName.length) {
                strName = strDeviceName[devType];
            } else {
                strName = strDeviceName[0];
            }
            tvName.setText(strName);
        } else {
            int devType = mListTypeDevice.get(position).getDeviceInfo()
                    .getType();
            // Edit mode uses the layout with the selection mark. Both modes pick the icon with the
            // same index-or-last-entry fallback.
            if (mIsEditTrigger) {
                allView = m_inflater.inflate(
                        R.layout.item_smart_device_with_action, null);
                tvName = (TextView) allView.findViewById(R.id.tv_name);
                ivIcon = (ImageView) allView.findViewById(R.id.iv_icon);
                ImageView ivSelect = (ImageView) allView
                        .findViewById(R.id.iv_select);
                tvName.setText(mListTypeDevice.get(position).getDeviceInfo()
                        .getName());
                if (devType < m_iconOnStatusIds.length) {
                    ivIcon.setImageResource(m_iconOnStatusIds[devType]);
                } else {
                    ivIcon.setImageResource(m_iconOnStatusIds[m_iconOnStatusIds.length - 1]);
                }
                // Compares against the position stored by setSelectedDataChange. At most one row
                // shows the mark.
                if (selectPos == position) {
                    ivSelect.setVisibility(View.VISIBLE);
                } else {
                    ivSelect.setVisibility(View.GONE);
                }
            } else {
                allView = m_inflater.inflate(R.layout.item_smart_device_list,
                        null);
                tvName = (TextView) allView.findViewById(R.id.tv_name);
                ivIcon = (ImageView) allView.findViewById(R.id.iv_icon);
                tvName.setText(mListTypeDevice.get(position).getDeviceInfo()
                        .getName());
                if (devType < m_iconOnStatusIds.length) {
                    ivIcon.setImageResource(m_iconOnStatusIds[devType]);
                } else {
                    ivIcon.setImageResource(m_iconOnStatusIds[m_iconOnStatusIds.length - 1]);
                }
            }
        }
        return allView;
    }

    /**
     * Only delegates to BaseAdapter. The list view redraws from the current entries, selection and
     * mode.
     */
    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
    }
}
