/*
 * Builds one list row per StructDevice. Each row shows the device name, an online or offline icon
 * picked by device type, and a control area that depends on the type: a slip switch, a grey status
 * text, or a current-temperature text. Icon resource ids are read once in the constructor and
 * indexed by type, with the last entry as the fallback. Taps, long presses and switch flips all go
 * to one CallBackListener through onVideoCallBack, together with the row position stored in the
 * view's tag. The list passed in is kept by reference, so removeAllData also empties the caller's
 * list.
 */
package com.adapter;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.SlipButton;
import com.elsator.smarthome.R;
import com.tech.custom.CallBackListener;
import com.tech.struct.StructDevice;
import com.tech.struct.StructDeviceAction;
import com.tech.util.StringUtil;

import java.util.List;

public class AdapterSmartDeviceDec extends BaseAdapter {
    private LayoutInflater m_inflater;// 视图容器
    /**
     * Event codes passed as the second argument of onVideoCallBack. The first argument is always
     * the row position taken from a view tag.
     */
    public final static int CMD_ONCLICK = 0;
    public final static int CMD_ONLONGCLICK = 1;

    public final static int ONCLICK_OPEN = 2;
    public final static int ONCLICK_CLOSE = 3;
    public final static int ONCLICK_UP = 4;
    public final static int ONCLICK_DOWN = 5;
    public final static int ONCLICK_ICON = 6;
    private Context m_Context;
    private int[] m_iconSelIds;
    /**
     * Icon ids indexed by device type for online rows. getView uses the last entry when the type
     * is at or beyond the array length.
     */
    private int[] m_iconOnStatusIds;
    /**
     * Icon ids for offline rows, indexed by type. This array comes from its own resource array, so
     * its length is bounds-checked separately from the online icons.
     */
    private int[] m_iconOffStatusIds;
    /**
     * May be null. Every callback below checks it first, so with no listener all interaction is
     * silently dropped.
     */
    private CallBackListener m_listener;
    private String[] strDeviceName;
    /**
     * The same list object the caller passed in. It is not copied, so changes on either side show
     * up in the other after the next refresh.
     */
    private List<StructDevice> mDevListData;

    public AdapterSmartDeviceDec(Context paramContext,
                                 List<StructDevice> mlistDevice,
                                 CallBackListener listener) {
        super();
        m_Context = paramContext;
        m_inflater = LayoutInflater.from(m_Context);
        strDeviceName = m_Context.getResources().getStringArray(
                R.array.DeviceText);
        mDevListData = mlistDevice;
        this.m_listener = listener;
        // Each typed array is copied into a plain int array and recycled at once, so getView only
        // does array lookups. A missing resource entry becomes id 0.
        TypedArray typedArraySel = paramContext.getResources()
                .obtainTypedArray(R.array.SmartDeviceIcon);
        m_iconSelIds = new int[typedArraySel.length()];
        for (int i = 0; i < typedArraySel.length(); i++) {
            m_iconSelIds[i] = typedArraySel.getResourceId(i, 0);
        }
        typedArraySel.recycle(); // 回收
        TypedArray typedArrayGet = paramContext.getResources()
                .obtainTypedArray(R.array.SmartDeviceIcon);
        m_iconOnStatusIds = new int[typedArrayGet.length()];
        for (int j = 0; j < typedArrayGet.length(); j++) {
            m_iconOnStatusIds[j] = typedArrayGet.getResourceId(j, 0);
        }
        typedArrayGet.recycle(); // 回收

        // The variable is reused for the off-status array, and that array is recycled before the
        // constructor returns, like the two before it.
        typedArrayGet = paramContext.getResources()
                .obtainTypedArray(R.array.SmartDeviceIconOffStatus);
        m_iconOffStatusIds = new int[typedArrayGet.length()];
        for (int j = 0; j < typedArrayGet.length(); j++) {
            m_iconOffStatusIds[j] = typedArrayGet.getResourceId(j, 0);
        }
        typedArrayGet.recycle(); // 回收
    }

    /**
     * Clears the held list in place, which is also the caller's list. A null list skips the clear
     * but the adapter still notifies.
     */
    public void removeAllData() {
        if (mDevListData != null)
            mDevListData.clear();
        notifyDataSetChanged();
    }

    /**
     * Requires a non-null list. Unlike removeAllData, there is no null check here.
     */
    public int getCount() {
        return mDevListData.size();
    }

    /**
     * Returns null for a position at or past the end instead of throwing.
     */
    public Object getItem(int position) {
        if (position < mDevListData.size()) {
            return mDevListData.get(position);
        } else {
            return null;
        }
    }

    /**
     * The row position doubles as the item id.
     */
    public long getItemId(int id) {
        return id;
    }

    // 获取传感器状态文字
    private void getSensorStatus(StringBuilder strBuilder, StructDevice stDev, int devType) {
        // add device status
        if (stDev.getDevStatus() != null
                && stDev.getDevStatus().getmActionList() != null
                && stDev.getDevStatus().getmActionList().size() > 0) {
            // 按设备类型取状态名
            String strStatusName = "";
            // Picks the action name to look for by sensor type. For example, type 3 searches for
            // "gasStatus" and type 10 searches for "doorStatus".
            switch (devType) {
                case 6: {
                    strStatusName = "warmStatus";
                }
                break;
                case 1: {
                    strStatusName = "smokeStatus";
                }
                break;
                case 3: {
                    strStatusName = "gasStatus";
                }
                break;
                case 10: {
                    strStatusName = "doorStatus";
                }
                break;
                case 11: {
                    strStatusName = "rayStatus";
                }
                break;
                case 13: {
                    strStatusName = "coStatus";
                }
                break;
                case 2: {
                    strStatusName = "watterStatus";
                }
                break;
            }
            // Door sensors (type 10) read status 1 as open and 2 as closed. The other sensors read
            // 0 as normal and 1 as alarm. Any other value appends nothing, so the status text
            // stays empty.
            if (devType == 10) {
                String strOpen = m_Context.getString(R.string.dev_door_open);
                String strClose = m_Context.getString(R.string.dev_door_close);
                for (int i = 0; i < stDev.getDevStatus().getmActionList().size(); i++) {
                    StructDeviceAction.DeviceAction stStatus = stDev.getDevStatus().getmActionList().get(i);
                    if (stStatus.getActionName() != null && stStatus.getActionName().equals(strStatusName)) {
                        if (stStatus.getIntStatus() == 1) {
                            strBuilder.append(strOpen);
                        } else if (stStatus.getIntStatus() == 2) {
                            strBuilder.append(strClose);
                        }
                        // Stops at the first action whose name matches. Later actions with the
                        // same name are ignored.
                        break;
                    }
                }
            } else {
                String strNormal = m_Context.getString(R.string.dev_status_normal);
                String strAlarm = m_Context.getString(R.string.dev_status_alarm);
                for (int i = 0; i < stDev.getDevStatus().getmActionList().size(); i++) {
                    StructDeviceAction.DeviceAction stStatus = stDev.getDevStatus().getmActionList().get(i);
                    if (stStatus.getActionName() != null && stStatus.getActionName().equals(strStatusName)) {
                        if (stStatus.getIntStatus() == 0) {
                            strBuilder.append(strNormal);
                        } else if (stStatus.getIntStatus() == 1) {
                            strBuilder.append(strAlarm);
                        }
                        break;
                    }
                }
            }
        }
    }

    /**
     * Inflates a new row on every call without using convertView. Each call therefore adds status
     * TextViews and listeners to a fresh view, and these never pile up on a recycled one.
     */
    public View getView(int position, View convertView, ViewGroup parent) {
        View allView = m_inflater
                .inflate(R.layout.item_smart_device_sbutton, null);
        TextView tvName = (TextView) allView.findViewById(R.id.tv_name);
        ImageView ivIcon = (ImageView) allView.findViewById(R.id.iv_icon);
        SlipButton slipButton = (SlipButton) allView
                .findViewById(R.id.sbtn_ctrl);
        ImageView ivNext = (ImageView) allView.findViewById(R.id.iv_next);

        LinearLayout layout_icon = (LinearLayout) allView
                .findViewById(R.id.layout_icon);
        LinearLayout layout_ctrl = (LinearLayout) allView
                .findViewById(R.id.layout_ctrl);
        LinearLayout layout_sbutton = (LinearLayout) allView
                .findViewById(R.id.layout_sbutton);
        LinearLayout.LayoutParams paramLeft = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT);

        // Reads the list directly, so the position must lie within it or the get throws.
        StructDevice stDev = mDevListData.get(position);
        int devType = stDev.getType();
        tvName.setText(stDev.getName());
        // set icon
        if (mDevListData.get(position).getIsOnline() == 1) {
            // An online device with a known type gets its own icon and its status widgets. For
            // example, with 20 icon entries, type 21 falls to the else branch: it shows entry 19
            // and gets no status text or switch state.
            if (devType < m_iconOnStatusIds.length) {
                ivIcon.setImageResource(m_iconOnStatusIds[devType]);
                StringBuilder strBuilder = new StringBuilder();
                // Status widgets are filled only here, for online devices whose type is within the
                // icon array. Offline rows keep the layout's default switch state and an empty
                // control area.
                switch (devType) {
                    case 0:
                    case 7: {
                        // Only a device with exactly one action drives the switch state. Status 1
                        // checks the switch; any other value, including 2, unchecks it.
                        if (stDev.getDevStatus() != null
                                && stDev.getDevStatus().getmActionList() != null
                                && stDev.getDevStatus().getmActionList().size() == 1) {
                            StructDeviceAction.DeviceAction stStatus = stDev.getDevStatus().getmActionList().get(0);
                            if (stStatus != null) {
                                int status = stStatus.getIntStatus();
                                if (status == 1) {
                                    slipButton.setCheck(true);
                                } else if (status == 2) {
                                    slipButton.setCheck(false);
                                } else {
                                    slipButton.setCheck(false);
                                }
                            }
                        }
                    }
                    break;
                    // Type 6 reads "warmStatus" through getSensorStatus and then builds the same
                    // right-aligned status text as the sensor group below.
                    case 6: {
                        getSensorStatus(strBuilder, stDev, devType);
                        // The status text is added to layout_ctrl and aligned right. The switch
                        // container is hidden (GONE) so the text takes its place in the row.
                        TextView tvStatus = new TextView(m_Context);
                        tvStatus.setText(strBuilder.toString());
                        tvStatus.setPadding(0, 0, 16, 0);
                        tvStatus.setTextSize(16);
                        tvStatus.setTextColor(Color.parseColor("#999999"));
                        layout_ctrl.addView(tvStatus);
                        layout_ctrl.setGravity(Gravity.RIGHT);
                        layout_sbutton.setVisibility(View.GONE);
                    }
                    break;
                    case 1:
                    case 3:
                    case 10:
                    case 11:
                    case 13:
                    // All these sensor types share one display. Their wording differs only through
                    // the action name and value mapping chosen in getSensorStatus.
                    case 2: {
                        getSensorStatus(strBuilder, stDev, devType);
                        TextView tvStatus = new TextView(m_Context);
                        tvStatus.setText(strBuilder.toString());
                        tvStatus.setPadding(0, 0, 16, 0);
                        tvStatus.setTextSize(16);
                        tvStatus.setTextColor(Color.parseColor("#999999"));
                        layout_ctrl.addView(tvStatus);
                        layout_ctrl.setGravity(Gravity.RIGHT);
                        layout_sbutton.setVisibility(View.GONE);
                    }
                    break;
                    // Searches for the "curTemptrue" action and formats its integer status with
                    // StringUtil.formatHundredths. Only the first match is used.
                    case 9: {// 显示当前温度
                        String strTemperature = "";
                        if (stDev.getDevStatus() != null
                                && stDev.getDevStatus().getmActionList() != null
                                && stDev.getDevStatus().getmActionList().size() > 0) {
                            for (int i = 0; i < stDev.getDevStatus().getmActionList().size(); i++) {
                                StructDeviceAction.DeviceAction stStatus =
                                        stDev.getDevStatus().getmActionList().get(i);
                                if (stStatus.getActionName() != null && stStatus.getActionName().equals("curTemptrue")) {
                                    strTemperature = StringUtil.formatHundredths(stStatus.getIntStatus());
                                    break;
                                }
                            }
                        }
                        TextView tvStatus = new TextView(m_Context);
                        String strTmp = m_Context.getString(R.string.dev_status_current_temp);
                        // The formatted temperature fills the placeholder of the
                        // dev_status_current_temp string. It stays blank when no matching action
                        // was found.
                        tvStatus.setText(String.format(strTmp, strTemperature));
                        tvStatus.setPadding(0, 0, 16, 0);
                        tvStatus.setTextSize(16);
                        tvStatus.setTextColor(Color.parseColor("#999999"));
                        layout_ctrl.addView(tvStatus);
                        layout_ctrl.setGravity(Gravity.RIGHT);
                        layout_sbutton.setVisibility(View.GONE);
                    }
                    break;
                }

            } else {
                // Online device with an unknown type: shows the last on-status icon and sets no
                // status widgets.
                ivIcon.setImageResource(m_iconOnStatusIds[m_iconOnStatusIds.length - 1]);
            }
        } else {
            // Offline rows get only an icon, using the same index-or-last-entry fallback as online
            // rows but on the off-status array.
            if (devType < m_iconOffStatusIds.length) {
                ivIcon.setImageResource(m_iconOffStatusIds[devType]);
            } else {
                ivIcon.setImageResource(m_iconOffStatusIds[m_iconOffStatusIds.length - 1]);
            }
        }
        // This second switch runs whether or not the device is online, and it picks the trailing
        // control. Types 3, 6 and 9 were also handled above, so for them both blocks affect the
        // row's visibility.
        switch (devType) {
            case 0:
            case 7: {// 单路时显示开关，TAG为position
                // For types 0 and 7, one action shows a switch that reports flips. Three actions
                // show the next arrow and hide the switch while keeping its space. Other counts
                // leave the layout defaults. With no status at all, the switch shows and the arrow
                // is removed.
                if (stDev.getDevStatus() != null
                        && stDev.getDevStatus().getmActionList() != null) {
                    if (stDev.getDevStatus().getmActionList().size() == 1) {
                        slipButton.setVisibility(View.VISIBLE);
                        // The position goes into the switch's tag so the shared-style listener
                        // below can report which row changed.
                        slipButton.setTag(position);
                        slipButton.SetOnChangedListener(new SlipButton.OnChangedListener() {
                            public void OnChanged(View v, boolean checkState) {
                                // Reads the tag back at flip time. Checking the switch sends
                                // ONCLICK_OPEN with "OPEN"; unchecking it sends ONCLICK_CLOSE with
                                // "CLOSE".
                                int s32Index = (Integer) v.getTag();
                                if (checkState) {
                                    if (m_listener != null) {
                                        m_listener.onVideoCallBack(s32Index, ONCLICK_OPEN, "OPEN");
                                    }
                                } else {
                                    if (m_listener != null) {
                                        m_listener.onVideoCallBack(s32Index, ONCLICK_CLOSE, "CLOSE");
                                    }
                                }
                            }
                        });
                    } else if (stDev.getDevStatus().getmActionList().size() == 3) {
                        ivNext.setVisibility(View.VISIBLE);
                        slipButton.setVisibility(View.INVISIBLE);
                    }
                } else {
                    slipButton.setVisibility(View.VISIBLE);
                    ivNext.setVisibility(View.GONE);
                }
            }
            break;
            case 3:
            case 6:
            case 8:
            case 9:
            case 12:
            case 19:
            // These types show only the next arrow. The switch is INVISIBLE, so it still takes up
            // space.
            case 21: {
                ivNext.setVisibility(View.VISIBLE);
                slipButton.setVisibility(View.INVISIBLE);
            }
            break;
            // Any other type hides the switch container entirely, along with the switch and the
            // arrow.
            default: {
                layout_sbutton.setVisibility(View.GONE);
                slipButton.setVisibility(View.INVISIBLE);
                ivNext.setVisibility(View.INVISIBLE);
            }
            break;
        }
        LinearLayout layout = (LinearLayout) allView
                .findViewById(R.id.layout_smart_device);
        // The row, the icon area and the switch area all carry the position tag. The shared
        // listeners need this tag, because they cast it straight to Integer.
        layout.setTag(position);
        layout.setOnClickListener(listenerAction);
        layout.setOnLongClickListener(longClickListerner);

        layout_icon.setTag(position);
        layout_icon.setOnClickListener(listenerAction);
        layout_icon.setOnLongClickListener(longClickListerner);

        layout_sbutton.setTag(position);
        layout_sbutton.setOnClickListener(listenerAction);
        layout_sbutton.setOnLongClickListener(longClickListerner);

        layout.setTag(position);
        layout.setOnLongClickListener(longClickListerner);
        return allView;
    }

    /**
     * Shared by every tagged container in every row. A tap on any of the listed ids reports
     * ONCLICK_ICON for the tagged position, and other ids are ignored.
     */
    android.view.View.OnClickListener listenerAction = new View.OnClickListener() {
        @Override
        public void onClick(View clickedView) {
            int id = clickedView.getId();
            int s32Index = (Integer) clickedView.getTag();
            switch (id) {
                case R.id.layout_icon:
                case R.id.layout_smart_device:
                case R.id.layout_sbutton:
                case R.id.layout_ctrl: {
                    if (m_listener != null) {
                        m_listener.onVideoCallBack(s32Index, ONCLICK_ICON, null);
                    }
                }
                break;
            }
        }
    };
    /**
     * Returns true to consume the long press, so a long press never also triggers the click
     * listener on the same view.
     */
    View.OnLongClickListener longClickListerner = new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(View view) {
            int s32Index = (Integer) view.getTag();
            if (m_listener != null) {
                m_listener.onVideoCallBack(s32Index, CMD_ONLONGCLICK, null);
            }
            return true;
        }
    };

    /**
     * Only delegates to BaseAdapter, so any attached list view redraws from the current list.
     */
    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
    }
}
