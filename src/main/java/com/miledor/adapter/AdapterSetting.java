/*
 * Builds the rows of a settings list from StructEditItemXml entries. Entries with no value are
 * drawn by their numeric type: empty, text-button, header, switch, log or paired-text rows, or a
 * plain edit row. Entries with a value are split on "|", and the text before the first comma picks
 * the row kind. getView also writes a type number back into the entry. Switch toggles and button
 * taps leave through the CallBackListener, tagged CMD_SLBUTTON or CMD_LAYOUT_BUTTON_CLICK. The
 * edit-mode, full-display and number-page flags affect only rows built after they are set, and
 * only type 14 and type 19 rows reuse recycled views, through the inner caches.
 */
package com.miledor.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.SlipButton;
import com.database.AlarmDefined;
import com.elsator.smarthome.R;
import com.tech.custom.CallBackListener;
import com.tech.struct.StructEditItemXml;
import com.tech.util.StringUtil;
import com.tech.xml.XmlDevice;

import java.util.HashMap;
import java.util.List;

public class AdapterSetting extends BaseAdapter {
    private LayoutInflater m_inflater;
    private List<StructEditItemXml> m_list;
    /**
     * Row count reported to the list. It is read from m_list only in the constructor and in
     * notifyDataSetChanged, so changes to the list's length stay hidden until the next refresh.
     */
    private int m_size;
    private Context m_Context;
    /**
     * Starts true. When false, the next-arrow icon is made invisible on edit rows that check this
     * flag; NEA and HMA rows hide it either way.
     */
    private boolean m_isEditMode = true;
    /**
     * When true, "STR" values get the full-display layout; otherwise they fall through to the
     * generic edit row at the end of the chain.
     */
    private boolean m_isDisplayFull = false;
    /**
     * When true, "S32" values get the number edit layout, just as "NUM" always does; otherwise
     * "S32" reaches the generic edit row.
     */
    private boolean m_isNumberPage = false;
    private CallBackListener m_callBackListener;

    /**
     * First callback argument when a switch changes; the second is the row position and the third
     * the new state string.
     */
    public static final int CMD_SLBUTTON = 0;
    /**
     * Sent with position 0 and null data when the button area of a type 16 row is tapped, so the
     * listener cannot tell which row was tapped.
     */
    public static final int CMD_LAYOUT_BUTTON_CLICK = 1;

    /**
     * Keeps the caller's list reference itself, so later edits to that list show up after
     * notifyDataSetChanged. A null list gives a count of 0.
     */
    public AdapterSetting(Context context, List<StructEditItemXml> listData) {
        this.m_Context = context;
        this.m_inflater = LayoutInflater.from(m_Context);
        this.m_list = listData;
        if (m_list != null) {
            this.m_size = m_list.size();
        } else {
            this.m_size = 0;
        }
        this.m_isDisplayFull = false;
        this.m_isNumberPage = false;
    }

    /**
     * Recomputes m_size before notifying observers so getCount matches the list they will read; a
     * null list counts as 0.
     */
    @Override
    public void notifyDataSetChanged() {
        this.m_size = m_list != null ? m_list.size() : 0;
        super.notifyDataSetChanged();
    }

    /**
     * Swaps in the new list and refreshes the count and observers at once.
     */
    public void updateData(List<StructEditItemXml> list) {
        this.m_list = list;
        notifyDataSetChanged();
    }

    public void setIsNumberPage(boolean flag) {
        this.m_isNumberPage = flag;
    }

    public void setContentEditMode(boolean flag) {
        this.m_isEditMode = flag;
    }

    @Override
    public int getCount() {
        return m_size;
    }

    /**
     * Returns the boxed position, not the entry, so callers must index their own list to reach the
     * data.
     */
    @Override
    public Object getItem(int position) {
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public void setCallBackListener(CallBackListener callBackListener) {
        this.m_callBackListener = callBackListener;
    }

    public void setSelectors(String[] selectors) {
    }

    public void setTextDisplayFull(boolean flag) {
        m_isDisplayFull = flag;
    }

    /**
     * Chooses a layout per row in two stages: first on whether the entry has a value, then on its
     * type number or value prefix. Most branches inflate a fresh view and ignore convertView. Many
     * branches also call setType on the entry, so drawing a row changes the data the caller holds.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // No value: the entry's numeric type picks the layout, and unknown types end in the plain
        // edit row.
        if (m_list.get(position).getXmlVal() == null) {
            int type = m_list.get(position).getType();
            if (type == 4) {
                convertView = m_inflater.inflate(R.layout.item_ma_empty, null);
            } else if (type == 16) {
                convertView = m_inflater.inflate(R.layout.item_simple_text_button, null);
                TextView tvOption = (TextView) convertView.findViewById(R.id.tv_title);
                tvOption.setText(m_list.get(position).getXmlOptionName());
                LinearLayout layoutButton = (LinearLayout) convertView.findViewById(R.id.layout_button);
                layoutButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (m_callBackListener != null) {
                            m_callBackListener.onVideoCallBack(CMD_LAYOUT_BUTTON_CLICK, 0, null);
                        }
                    }
                });
            } else if (type == 17) {
                convertView = m_inflater.inflate(R.layout.item_simple_tips_head, null);
                TextView tvOption = (TextView) convertView.findViewById(R.id.tv_name);
                tvOption.setText(m_list.get(position).getXmlOptionName());
            } else if (type == 14 || type == 12) {
                SwitchViewCache viewCache;
                // Type 12 always gets a fresh view; type 14 reuses a recycled one
                if (type == 12 || convertView == null || !(convertView.getTag() instanceof SwitchViewCache)) {
                    convertView = m_inflater.inflate(R.layout.item_setting_smart_switch, null);
                    viewCache = new SwitchViewCache(convertView);
                    convertView.setTag(viewCache);
                } else {
                    viewCache = (SwitchViewCache) convertView.getTag();
                }
                TextView tvTitle = viewCache.getTitleView();
                tvTitle.setText(m_list.get(position).getXmlOptionName());
                // The switch layout is shared by types 12 and 14, but only type 14 shows the
                // title.
                if (type == 12) {
                    tvTitle.setVisibility(View.GONE);
                } else {
                    tvTitle.setVisibility(View.VISIBLE);
                }
                String statusLabel = m_list.get(position).getSwitchStatusXmlVal();
                // A missing or non-numeric label leaves status at 0, so such a row shows the off
                // icon with the switch unchecked. For example, a label result of "1" gives the on
                // icon and a checked switch.
                int status = 0;
                try {
                    status = Integer.parseInt(XmlDevice.getLabelResult(statusLabel));
                } catch (Exception e) {
                }
                ImageView ivStatus = viewCache.getStatusView();
                switch (status) {
                    case 1:
                        ivStatus.setImageResource(R.drawable.device_colorlight_on);
                        break;
                    case 2:
                        ivStatus.setImageResource(R.drawable.device_colorlight_unknown);
                        break;
                    case 0:
                    case 3:
                    default:
                        ivStatus.setImageResource(R.drawable.device_colorlight_off);
                        break;
                }
                SlipButton slipBtn = viewCache.getButtonView();
                // Checked only for status 1; an unknown status 2 shows its own icon but an
                // unchecked switch.
                slipBtn.setCheck(status == 1);
                // The position rides on the button's tag so the listener reads the row the
                // recycled view is bound to now, not the one it was first built for.
                slipBtn.setTag(Integer.valueOf(position));
                slipBtn.SetOnChangedListener(new SlipButton.OnChangedListener() {
                    @Override
                    public void OnChanged(View view, boolean isChecked) {
                        int pos = (Integer) view.getTag();
                        // Stores the new state in the entry before the callback, so the list data
                        // and the bare "T"/"F" payload agree.
                        m_list.get(pos).setBtnEnable(isChecked);
                        if (isChecked) {
                            if (m_callBackListener != null) {
                                m_callBackListener.onVideoCallBack(CMD_SLBUTTON, pos, "T");
                            }
                        } else {
                            if (m_callBackListener != null) {
                                m_callBackListener.onVideoCallBack(CMD_SLBUTTON, pos, "F");
                            }
                        }
                    }
                });

                TextView tvStatus = viewCache.getStatusTextView();
                // Status 3 swaps the switch for the all_unregister text; any other status hides
                // the text and shows the switch again, which matters when a recycled view arrives
                // with the text visible.
                if (status == 3) {
                    tvStatus.setText(m_Context.getString(R.string.all_unregister));
                    tvStatus.setVisibility(View.VISIBLE);
                    slipBtn.setVisibility(View.GONE);
                } else {
                    tvStatus.setVisibility(View.GONE);
                    slipBtn.setVisibility(View.VISIBLE);
                }
            } else if (type == 19) {
                ViewCacheLog viewCache;
                // Reuses the view only when its tag holds a ViewCacheLog, so a recycled view from
                // another row kind is never misread.
                if (convertView == null || !(convertView.getTag() instanceof ViewCacheLog)) {
                    convertView = m_inflater.inflate(R.layout.item_system_logs, null);
                    viewCache = new ViewCacheLog(convertView);
                    convertView.setTag(viewCache);
                } else {
                    viewCache = (ViewCacheLog) convertView.getTag();
                }
                HashMap<String, String> hashMap = m_list.get(position).getMapLabel();
                TextView tvLogId = viewCache.getLogIdView();
                // Log rows are numbered from 1, so position 0 shows "1".
                tvLogId.setText(String.valueOf(position + 1));
                TextView tvLogTime = viewCache.getLogTimeView();
                // Time, Event and Area are each optional. A view's text is cleared when its key
                // is absent.
                if (hashMap.containsKey("Time")) {
                    String strTime = StringUtil.formatDateTime(XmlDevice.getLabelResult(hashMap.get("Time")));
                    tvLogTime.setText(strTime);
                } else {
                    tvLogTime.setText("");
                }
                TextView tvLogEvent = viewCache.getLogEventView();
                // The event label is looked up in AlarmDefined.ALARM to get a string resource. A
                // null code, an unmapped code or any exception on the way shows alarm_wrong
                // instead.
                try {
                    if (hashMap.containsKey("Event")) {
                        String cid = XmlDevice.getLabelResult(hashMap.get("Event"));
                        if (cid != null && AlarmDefined.ALARM.get(cid) != null) {
                            int alarmInformation = AlarmDefined.ALARM.get(cid);
                            tvLogEvent.setText(m_Context.getString(alarmInformation));
                        } else {
                            tvLogEvent.setText(m_Context.getString(R.string.alarm_wrong));
                        }
                    } else {
                        tvLogEvent.setText("");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    tvLogEvent.setText(m_Context.getString(R.string.alarm_wrong));
                }
                TextView tvLogZone = viewCache.getLogZoneView();
                if (hashMap.containsKey("Area")) {
                    String zone = XmlDevice.getLabelResult(hashMap.get("Area"));
                    tvLogZone.setText(zone);
                } else {
                    tvLogZone.setText("");
                }
            } else if (type == 20) {
                convertView = m_inflater.inflate(R.layout.item_ma_pair_text, null);
                TextView tvNum = (TextView) convertView.findViewById(R.id.tv_num);
                TextView tvTitle = (TextView) convertView.findViewById(R.id.tv_title);
                TextView tvContent = (TextView) convertView.findViewById(R.id.tv_content);
                TextView tvTitle2 = (TextView) convertView.findViewById(R.id.tv_title2);
                TextView tvContent2 = (TextView) convertView.findViewById(R.id.tv_content2);
                tvNum.setText(String.valueOf(position + 1));
                tvTitle.setText(m_list.get(position).getTitle());
                tvContent.setText(XmlDevice.getLabelResult(m_list.get(position).getContent()));
                tvTitle2.setText(m_list.get(position).getTitle2());
                tvContent2.setText(XmlDevice.getLabelResult(m_list.get(position).getContent2()));
            } else {
                // Any type not handled above is rewritten to 1 and drawn as a title-only edit row.
                m_list.get(position).setType(1);
                convertView = m_inflater.inflate(R.layout.item_ma_simple_edit, null);

                TextView tvOption = (TextView) convertView.findViewById(R.id.tv_title);
                ImageView iVNext = (ImageView) convertView.findViewById(R.id.iv_next);
                if (!m_isEditMode) {
                    iVNext.setVisibility(View.INVISIBLE);
                }
                tvOption.setText(m_list.get(position).getXmlOptionName());
            }
        } else {
            // Splits the value on "|". For example, "BOL|T" gives ["BOL", "T"], and
            // arrayPara[0].split(",")[0] is "BOL". A value with no "|" gives one part, so the
            // content is left blank. Trailing empty parts are dropped by split, so "MAC|" also
            // gives one part.
            String[] arrayPara = m_list.get(position).getXmlVal().split("\\|");
            // Values with three or more parts skip the prefix checks and get the title-only row in
            // the outer else.
            if (arrayPara.length == 2 || arrayPara.length == 1) {
                String strType = arrayPara[0].split(",")[0];
                if (strType.equals("MAC")) {
                    m_list.get(position).setType(1);
                    convertView = m_inflater.inflate(R.layout.item_ma_simple_edit, null);

                    TextView tvOption = (TextView) convertView.findViewById(R.id.tv_title);
                    TextView tvData = (TextView) convertView.findViewById(R.id.tv_content);
                    ImageView iVNext = (ImageView) convertView.findViewById(R.id.iv_next);
                    if (!m_isEditMode) {
                        iVNext.setVisibility(View.INVISIBLE);
                    }
                    tvOption.setText(m_list.get(position).getXmlOptionName());
                    if (arrayPara.length == 2) {
                        tvData.setText(arrayPara[1]);
                    }
                } else if (strType.equals("BOL")) {
                    m_list.get(position).setType(2);
                    convertView = m_inflater.inflate(R.layout.item_ma_enable_slide, null);
                    TextView tvTitle = (TextView) convertView.findViewById(R.id.tv_item_title);
                    tvTitle.setText(m_list.get(position).getXmlOptionName());
                    SlipButton slipBtn = (SlipButton) convertView.findViewById(R.id.sbtn_zone_bypass);
                    // The switch is checked only when the value part is exactly "T". With no value
                    // part, the layout's default state stands.
                    if (arrayPara.length == 2) {
                        slipBtn.setCheck(arrayPara[1].equals("T"));
                    }
                    slipBtn.setTag(Integer.valueOf(position));

                    // Unlike switch rows, this listener does not update the entry. It sends
                    // "BOL|T" or "BOL|F" with the position taken from the button tag.
                    slipBtn.SetOnChangedListener(new SlipButton.OnChangedListener() {
                        @Override
                        public void OnChanged(View view, boolean isChecked) {
                            int pos = (Integer) view.getTag();

                            if (isChecked) {
                                if (m_callBackListener != null) {
                                    m_callBackListener.onVideoCallBack(CMD_SLBUTTON, pos, "BOL|T");
                                }
                            } else {
                                if (m_callBackListener != null) {
                                    m_callBackListener.onVideoCallBack(CMD_SLBUTTON, pos, "BOL|F");
                                }
                            }
                        }
                    });
                } else if (strType.equals("NEA")) {
                    // NEA rows are type 7 and always hide the arrow, whatever the edit mode.
                    m_list.get(position).setType(7);
                    convertView = m_inflater.inflate(R.layout.item_ma_simple_edit, null);

                    TextView tvOption = (TextView) convertView.findViewById(R.id.tv_title);
                    TextView tvData = (TextView) convertView.findViewById(R.id.tv_content);
                    tvOption.setText(m_list.get(position).getXmlOptionName());
                    if (arrayPara.length == 2) {
                        tvData.setText(arrayPara[1]);
                    }
                    convertView.findViewById(R.id.iv_next).setVisibility(View.INVISIBLE);
                } else if (strType.equals("PWD")) {
                    m_list.get(position).setType(1);
                    convertView = m_inflater.inflate(R.layout.item_ma_simple_edit, null);

                    TextView tvOption = (TextView) convertView.findViewById(R.id.tv_title);
                    TextView tvData = (TextView) convertView.findViewById(R.id.tv_content);
                    ImageView iVNext = (ImageView) convertView.findViewById(R.id.iv_next);
                    if (!m_isEditMode) {
                        iVNext.setVisibility(View.INVISIBLE);
                    }
                    tvOption.setText(m_list.get(position).getXmlOptionName());
                    if (arrayPara.length == 2) {
                        tvData.setText(arrayPara[1]);
                    }
                    tvData.setInputType(0x81);
                } else if (strType.equals("TYP")) {
                    // TYP rows read the value as an index into the entry's selector names. For
                    // example, "TYP|2" with three names shows the third name and records 2 as the
                    // selection. A non-numeric value falls back to index 0.
                    m_list.get(position).setType(3);
                    convertView = m_inflater.inflate(R.layout.item_ma_simple_edit, null);
                    TextView tvOption = (TextView) convertView.findViewById(R.id.tv_title);
                    TextView tvData = (TextView) convertView.findViewById(R.id.tv_content);
                    ImageView iVNext = (ImageView) convertView.findViewById(R.id.iv_next);
                    if (!m_isEditMode) {
                        iVNext.setVisibility(View.INVISIBLE);
                    }
                    tvOption.setText(m_list.get(position).getXmlOptionName());
                    int index = 0;
                    try {
                        if (arrayPara.length == 2) {
                            index = Integer.parseInt(arrayPara[1]);
                        }
                    } catch (NumberFormatException e) {
                    }

                    // If there are no selector names or the index is too large, the content stays
                    // blank and the selection is not recorded.
                    if (m_list.get(position).getSelectorNames() != null && index < m_list.get(position).getSelectorNames().length) {
                        tvData.setText(m_list.get(position).getSelectorNames()[index]);
                        m_list.get(position).setSelPosition(index);
                    }
                } else if (strType.equals("DTA")) {
                    // DTA and DAT are handled alike: both become type 15 and show the value passed
                    // through StringUtil.formatDateTime.
                    m_list.get(position).setType(15);
                    convertView = m_inflater.inflate(R.layout.item_simple_text_full_display, null);
                    TextView tvOption = (TextView) convertView.findViewById(R.id.tv_title);
                    TextView tvData = (TextView) convertView.findViewById(R.id.tv_content);
                    tvOption.setText(m_list.get(position).getXmlOptionName());
                    if (arrayPara.length == 2) {
                        String strTime = StringUtil.formatDateTime(arrayPara[1]);
                        tvData.setText(strTime);
                    }
                } else if (strType.equals("DAT")) {
                    m_list.get(position).setType(15);
                    convertView = m_inflater.inflate(R.layout.item_simple_text_full_display, null);
                    TextView tvOption = (TextView) convertView.findViewById(R.id.tv_title);
                    TextView tvData = (TextView) convertView.findViewById(R.id.tv_content);
                    tvOption.setText(m_list.get(position).getXmlOptionName());
                    if (arrayPara.length == 2) {
                        String strTime = StringUtil.formatDateTime(arrayPara[1]);
                        tvData.setText(strTime);
                    }
                } else if ((strType.equals("S32") && m_isNumberPage) || strType.equals("NUM")) {
                    m_list.get(position).setType(1);
                    convertView = m_inflater.inflate(R.layout.item_ma_simple_edit_number, null);

                    TextView tvOption = (TextView) convertView.findViewById(R.id.tv_title);
                    TextView tvData = (TextView) convertView.findViewById(R.id.tv_content);
                    ImageView iVNext = (ImageView) convertView.findViewById(R.id.iv_next);
                    if (!m_isEditMode) {
                        iVNext.setVisibility(View.INVISIBLE);
                    }
                    tvOption.setText(m_list.get(position).getXmlOptionName());
                    if (arrayPara.length == 2) {
                        tvData.setText(arrayPara[1]);
                    }
                } else if (strType.equals("HMA")) {
                    // HMA rows are type 18 and hide the arrow regardless of edit mode.
                    m_list.get(position).setType(18);
                    convertView = m_inflater.inflate(R.layout.item_ma_simple_edit, null);
                    TextView tvOption = (TextView) convertView.findViewById(R.id.tv_title);
                    TextView tvData = (TextView) convertView.findViewById(R.id.tv_content);
                    ImageView iVNext = (ImageView) convertView.findViewById(R.id.iv_next);
                    iVNext.setVisibility(View.INVISIBLE);
                    tvOption.setText(m_list.get(position).getXmlOptionName());
                    if (arrayPara.length == 2) {
                        tvData.setText(arrayPara[1]);
                    }
                } else if (strType.equals("STR") && m_isDisplayFull) {
                    m_list.get(position).setType(1);
                    convertView = m_inflater.inflate(R.layout.item_simple_text_full_display, null);
                    TextView tvTitle = (TextView) convertView.findViewById(R.id.tv_title);
                    tvTitle.setText(m_list.get(position).getXmlOptionName());
                    TextView tvContent = (TextView) convertView.findViewById(R.id.tv_content);
                    if (arrayPara.length == 2) {
                        tvContent.setText(arrayPara[1]);
                    }
                } else if (strType.equals("UTF")) {
                    m_list.get(position).setType(1);
                    convertView = m_inflater.inflate(R.layout.item_ma_simple_edit, null);

                    TextView tvOption = (TextView) convertView.findViewById(R.id.tv_title);
                    TextView tvData = (TextView) convertView.findViewById(R.id.tv_content);
                    ImageView iVNext = (ImageView) convertView.findViewById(R.id.iv_next);
                    if (!m_isEditMode) {
                        iVNext.setVisibility(View.INVISIBLE);
                    }
                    tvOption.setText(m_list.get(position).getXmlOptionName());
                    if (arrayPara.length == 2) {
                        // The value part is a hex string passed to
                        // StringUtil.HexStringToFormatCode with the UTF-8 charset; the GBA branch
                        // does the same with GB2312.
                        String decodeStr = StringUtil.HexStringToFormatCode(arrayPara[1], "UTF-8");
                        tvData.setText(decodeStr);
                    }
                } else if (strType.equals("GBA")) {
                    m_list.get(position).setType(1);
                    convertView = m_inflater.inflate(R.layout.item_ma_simple_edit, null);

                    TextView tvOption = (TextView) convertView.findViewById(R.id.tv_title);
                    TextView tvData = (TextView) convertView.findViewById(R.id.tv_content);
                    ImageView iVNext = (ImageView) convertView.findViewById(R.id.iv_next);
                    if (!m_isEditMode) {
                        iVNext.setVisibility(View.INVISIBLE);
                    }
                    tvOption.setText(m_list.get(position).getXmlOptionName());
                    if (arrayPara.length == 2) {
                        String decodeStr = StringUtil.HexStringToFormatCode(arrayPara[1], "GB2312");
                        tvData.setText(decodeStr);
                    }
                } else {
                    m_list.get(position).setType(1);
                    convertView = m_inflater.inflate(R.layout.item_ma_simple_edit, null);

                    TextView tvOption = (TextView) convertView.findViewById(R.id.tv_title);
                    TextView tvData = (TextView) convertView.findViewById(R.id.tv_content);
                    ImageView iVNext = (ImageView) convertView.findViewById(R.id.iv_next);
                    if (!m_isEditMode) {
                        iVNext.setVisibility(View.INVISIBLE);
                    }
                    tvOption.setText(m_list.get(position).getXmlOptionName());
                    if (arrayPara.length == 2) {
                        tvData.setText(arrayPara[1]);
                    }
                }
            } else {
                m_list.get(position).setType(1);
                convertView = m_inflater.inflate(R.layout.item_ma_simple_edit, null);

                TextView tvOption = (TextView) convertView.findViewById(R.id.tv_title);
                tvOption.setText(m_list.get(position).getXmlOptionName());
                ImageView iVNext = (ImageView) convertView.findViewById(R.id.iv_next);
                if (!m_isEditMode) {
                    iVNext.setVisibility(View.INVISIBLE);
                }
            }
        }
        return convertView;
    }

    /**
     * Lazily finds each child of a log row on first request and keeps it, so a recycled row skips
     * repeated findViewById calls. It is stored as the row view's tag.
     */
    public class ViewCacheLog {
        private View baseView;
        private TextView tvLogId;
        private TextView tvLogTime;
        private TextView tvLogEvent;
        private TextView tvLogZone;

        public ViewCacheLog(View baseView) {
            this.baseView = baseView;
        }

        public TextView getLogIdView() {
            if (tvLogId == null) {
                tvLogId = (TextView) baseView.findViewById(R.id.tv_log_id);
            }
            return tvLogId;
        }

        public TextView getLogTimeView() {
            if (tvLogTime == null) {
                tvLogTime = (TextView) baseView.findViewById(R.id.tv_log_time);
            }
            return tvLogTime;
        }

        public TextView getLogEventView() {
            if (tvLogEvent == null) {
                tvLogEvent = (TextView) baseView.findViewById(R.id.tv_log_event);
            }
            return tvLogEvent;
        }

        public TextView getLogZoneView() {
            if (tvLogZone == null) {
                tvLogZone = (TextView) baseView.findViewById(R.id.tv_log_zone);
            }
            return tvLogZone;
        }
    }

    /**
     * Same lazy lookup as ViewCacheLog, for the switch layout's status text, title, status icon
     * and switch. Type 12 rows build a new one each time, while type 14 rows reuse it from the
     * tag.
     */
    public class SwitchViewCache {
        private View baseView;
        private TextView tipView;
        private TextView nameView;
        private ImageView statusView;
        private SlipButton buttonView;

        public SwitchViewCache(View baseView) {
            this.baseView = baseView;
        }

        public TextView getStatusTextView() {
            if (tipView == null) {
                tipView = (TextView) baseView.findViewById(R.id.tv_status);
            }
            return tipView;
        }

        public TextView getTitleView() {
            if (nameView == null) {
                nameView = (TextView) baseView.findViewById(R.id.tv_name);
            }
            return nameView;
        }

        public ImageView getStatusView() {
            if (statusView == null) {
                statusView = (ImageView) baseView.findViewById(R.id.iv_status);
            }
            return statusView;
        }

        public SlipButton getButtonView() {
            if (buttonView == null) {
                buttonView = (SlipButton) baseView.findViewById(R.id.sbtn_switch);
            }
            return buttonView;
        }
    }
}
