/*
 * Shows and edits the settings of one wireless switch and sends them to the host through
 * NetManage; the settings arrive as a label-to-value map in the HM_DATA extra. onCreate builds a
 * row list from the display labels present in the map, adds a type 4 row and a switch-status row,
 * and binds the list to AdapterSetting. Edits come back through onActivityResult or the time
 * dialog and are written to both the row and m_mapLabel, so the map is what gets saved and
 * returned. Save sends SetSwitchInfo and the adapter's toggle callback sends OpSwitch; m_Handler
 * receives both replies, updates rows, ends the loading state and, after a successful save,
 * finishes with the map.
 */
package com.miledor;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.miledor.adapter.AdapterSetting;
import com.elsator.smarthome.MaApplication;
import com.elsator.smarthome.MaBaseActivity;
import com.elsator.smarthome.R;
import com.seldeto.manage.NetManage;
import com.tech.custom.CallBackListener;
import com.tech.struct.StructDocument;
import com.tech.struct.StructEditItemXml;
import com.tech.xml.XmlDevice;
import com.util.UiUtil;
import com.util.WheelUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class SettingsingleSwitchActivity extends MaBaseActivity {
    private final String TAG = "smart_" + this.getClass().getSimpleName();
    /**
     * Switch index sent as Pos; it comes from the POSITION extra, or from the map's Num entry when
     * the device type is 1.
     */
    private int m_position;
    private String m_tile;

    private ListView m_lvSimpleSmartSetting;
    private AdapterSetting m_simpleTextAdapter;

    /**
     * Label-to-value map of the switch; it is edited in place, sent on save and returned to the
     * caller as HM_DATA.
     */
    private HashMap<String, String> m_mapLabel;

    private String[] m_arrayLabel;

    private AnimationDrawable mLoadAnim;
    private ImageView mLoadingView;
    private Button m_btnSave;

    private String[] m_arrayOption;
    /**
     * Request labels: Host as the second level, SetSwitchInfo for saving settings and OpSwitch for
     * switching on or off.
     */
    private final static String secondLabel = "Host", thirdLabelSet = "SetSwitchInfo", thirdLabelOp = "OpSwitch";

    private String[] m_arrayOpSendLabel;
    private String[] m_arraySendLabel;
    private HashMap<String, String> mHmOpSend;
    private boolean m_isSaving, m_isSetting, m_isOpen;
    private int m_status, m_nameMaxLen;
    private String m_codeFormat;
    private Dialog m_winDialog;
    private List<StructEditItemXml> m_list;
    private WheelUtil m_wheelUtil;
    private Handler m_Handler = new Handler(new Handler.Callback() {
        public boolean handleMessage(Message msg) {
            Log.d(TAG, "m_Handler 0x" + Integer.toHexString(msg.what));
            // Replies that arrive after backToActivity has marked the activity finished are
            // dropped, so no UI is touched after finish.
            if (mIsActivityFinished) return false;
            switch (msg.what) {
                case 12287: // network timeout
                    changeState(0);
                    m_isSaving = false;
                    UiUtil.showToastTips(R.string.all_network_timeout);
                    break;
                case 41222: // device response
                    changeState(0);
                    StructDocument stDocument = (StructDocument) msg.obj;
                    if (stDocument != null) {
                        if (null != stDocument.getLabel()) {
                            Log.d(TAG, "stDocument.getLabel() = " + stDocument.getLabel());
                            if (stDocument.getLabel().equals(thirdLabelSet)) {
                                // The save lock is released when a SetSwitchInfo reply
                                // arrives or the request times out.
                                m_isSaving = false;
                                // Success is read from the SetSwitchInfo reply document; on
                                // success the position and updated map are returned with
                                // RESULT_OK, the same way as the back path.
                                boolean bIsSuccess = XmlDevice.parseSetSuccess(stDocument.getDocument(), thirdLabelSet);
                                if (bIsSuccess) {
                                    UiUtil.showToastTips(R.string.all_ctrl_success);
                                    Intent intent = new Intent();
                                    intent.putExtra("POSITION", m_position);
                                    intent.putExtra("HM_DATA", m_mapLabel);
                                    setResult(RESULT_OK, intent);
                                    finish();
                                    overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
                                } else {
                                    UiUtil.showToastTips(R.string.all_ctrl_fail);
                                }
                            } else if (stDocument.getLabel().equals(thirdLabelOp)) {
                                HashMap<String, String> mapLabel = XmlDevice.parseThird(stDocument.getDocument());
                                // Err must resolve to 00 to count as success; any other value,
                                // including a missing Err, shows the failure toast.
                                if (XmlDevice.getLabelResult(mapLabel.get("Err")) != null && XmlDevice.getLabelResult(mapLabel.get("Err")).equals("00")) {  //操作成功
                                    // Status is applied only when the reply's Pos matches this
                                    // switch, e.g. Pos 3 with m_position 3; replies for other
                                    // positions leave the rows unchanged.
                                    if (XmlDevice.getLabelResult(mapLabel.get("Pos")) != null && XmlDevice.getLabelResult(mapLabel.get("Pos")).equals(String.valueOf(m_position))) {
                                        if (mapLabel.get("Status") != null) {
                                            // The status row is always the last row: label rows,
                                            // then the type 4 row, then status.
                                            m_list.get(m_list.size() - 1).setSwitchStatusXmlVal(mapLabel.get("Status"));
                                            m_mapLabel.put("Status", mapLabel.get("Status"));
                                        }
                                    }
                                } else {
                                    UiUtil.showToastTips(R.string.all_ctrl_fail);
                                }
                                // Refreshed on every OpSwitch reply, so the toggle row redraws
                                // from the stored status even after a failure.
                                m_simpleTextAdapter.notifyDataSetChanged();
                            }
                        }
                    }
                    break;
                default:
                    Log.e(TAG, "CMD = " + msg.what);
                    break;
            }
            return false;
        }
    });

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        m_tile = intent.getStringExtra("TITLE");
        m_position = intent.getIntExtra("POSITION", 0);
        // Without the map nothing can be shown or saved, so the screen closes at once.
        m_mapLabel = (HashMap<String, String>) intent.getSerializableExtra("HM_DATA");
        if (m_mapLabel == null) {
            finish();
            return;
        }
        if (MaApplication.getMileDorDevType() == 1) {
            try {
                // For device type 1 the index comes from Num, e.g. Num "3" gives m_position 3; if
                // Num is missing or not numeric, the exception is swallowed and the POSITION extra
                // is kept.
                m_position = Integer.parseInt(m_mapLabel.get("Num"));
            } catch (Exception e) {

            }
        }
        setContentView(R.layout.activity_module_list_para);
        TextView tvHeadTitle = (TextView) findViewById(R.id.tv_title);
        tvHeadTitle.setText(getString(R.string.wireless_switch));
        m_lvSimpleSmartSetting = (ListView) findViewById(R.id.lv_setting_system);
        mLoadingView = (ImageView) findViewById(R.id.loading_icon);
        mLoadingView.setBackgroundResource(R.anim.loading_anim);
        mLoadAnim = (AnimationDrawable) mLoadingView.getBackground();
        m_arrayOpSendLabel = getResources().getStringArray(R.array.SingleSwitchOperateLabel);
        m_arraySendLabel = getResources().getStringArray(R.array.SingleSwitchInfoLabel);

        m_arrayLabel = getResources().getStringArray(R.array.DisplaySingleSwitchInfoLabel);
        m_arrayOption = getResources().getStringArray(R.array.SingleSwitchInfoOption);
        m_list = new ArrayList<>();
        // m_arrayLabel and m_arrayOption are matched by index, so the option array must be at
        // least as long; a label that is absent from the map or maps to null gets no row.
        for (int i = 0; i < m_arrayLabel.length; i++) {
            if (m_mapLabel.containsKey(m_arrayLabel[i]) && m_mapLabel.get(m_arrayLabel[i]) != null) {
                StructEditItemXml structEditItem = new StructEditItemXml();
                structEditItem.setXmlVal(m_mapLabel.get(m_arrayLabel[i]));
                structEditItem.setXmlOptionName(m_arrayOption[i]);
                structEditItem.setXmlLabel(m_arrayLabel[i]);
                m_list.add(structEditItem);
            }
        }
        // Two fixed rows follow the label rows: a type 4 row and a type 12 row that shows the
        // current Status value.
        StructEditItemXml structEditItem = new StructEditItemXml();
        structEditItem.setType(4);
        m_list.add(structEditItem);
        structEditItem = new StructEditItemXml();
        structEditItem.setType(12);
        structEditItem.setSwitchStatusXmlVal(m_mapLabel.get("Status"));
        structEditItem.setXmlOptionName(getString(R.string.smart_switch_status));
        m_list.add(structEditItem);
        m_lvSimpleSmartSetting = (ListView) findViewById(R.id.lv_setting_system);
        m_simpleTextAdapter = new AdapterSetting(this, m_list);
        m_lvSimpleSmartSetting.setAdapter(m_simpleTextAdapter);
        m_lvSimpleSmartSetting.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Only row 0, and only if it has type 1, opens the text editor; its list index is
                // the request code so onActivityResult can find the row again. Rows of type 18
                // open the hour-minute dialog instead.
                if (position == 0 && m_list.get(position).getType() == 1) {
                    Intent intent = new Intent();
                    intent.putExtra("TITLE", m_list.get(position).getXmlOptionName());
                    intent.putExtra("PARA", m_list.get(position).getXmlVal());
                    intent.setClass(SettingsingleSwitchActivity.this, MaEditParaActivity.class);
                    startActivityForResult(intent, position);
                }else if(m_list.get(position).getType()==18){
                    showUserDialog(m_list.get(position).getXmlOptionName(),position);
                }
            }
        });
        mHmOpSend = new HashMap<String, String>();
        // Each value is a type tag and the value joined by '|', e.g. position 2 gives S32,0,255|2.
        mHmOpSend.put("Pos", "S32,0,255|" + m_position);
        m_simpleTextAdapter.setCallBackListener(new CallBackListener() {
            @Override
            public void onVideoCallBack(int nWhat, int nNum, String bEnable) {
                // The toggle sends En as BOL|T or BOL|F with the fixed Pos, and the loading state
                // stays until the OpSwitch reply or a timeout.
                mHmOpSend.put("En", "BOL|" + bEnable);
                NetManage.getSingleton().ReqSimpleSet(m_Handler, secondLabel, thirdLabelOp, mHmOpSend, m_arrayOpSendLabel);
                m_isSetting = true;
                m_isOpen = bEnable.equals("T") ? true : false;
                changeState(1);
            }
        });
        m_btnSave = (Button) findViewById(R.id.btn_save);
        m_btnSave.setVisibility(View.VISIBLE);
        m_btnSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // m_isSaving blocks a second submit until the SetSwitchInfo reply or a timeout clears it.
                if (m_isSaving == false && m_mapLabel != null) {
                    // Pos is added only for this request and removed right after, so the map later
                    // returned as HM_DATA does not carry it.
                    m_mapLabel.put("Pos", "S32,0,255|" + m_position);
                    NetManage.getSingleton().ReqSimpleSet(m_Handler, secondLabel, thirdLabelSet, m_mapLabel, m_arraySendLabel);
                    m_mapLabel.remove("Pos");
                    changeState(1);
                    m_isSaving = true;
                }
            }
        });
        findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                backToActivity();
            }
        });

        m_isSaving = false;
        m_isSetting = false;
    }

    @Override
    protected void onActivityResult(int nRequestCode, int nResultCode, Intent intent) {
        super.onActivityResult(nRequestCode, nResultCode, intent);
        if (nResultCode == RESULT_OK) {
            Bundle bd = intent.getExtras();
            String strPara = bd.getString("PARA");
            Log.d(TAG, "strPara = " + strPara);
            // The request code is the row index given to startActivityForResult; PARA is stored in
            // that row and in m_mapLabel under the row's label.
            m_list.get(nRequestCode).setXmlVal(strPara);
            m_mapLabel.put(m_list.get(nRequestCode).getXmlLabel(), strPara);
            m_simpleTextAdapter.notifyDataSetChanged();
        }
    }


    //切换界面状态
    private void changeState(int state) {
        // State 0 restores the save button and stops the spinner, state 1 hides the button and
        // runs the spinner; any other value changes nothing.
        switch (state) {
            case 0://正常状态
                mLoadAnim.stop();
                mLoadingView.setVisibility(View.INVISIBLE);
                m_btnSave.setVisibility(View.VISIBLE);
                break;
            case 1://保存中
                m_btnSave.setVisibility(View.INVISIBLE);
                mLoadingView.setVisibility(View.VISIBLE);
                mLoadAnim.start();
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first key-down of a back press triggers the return; false is returned in every
        // case.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) {
            backToActivity();
        }
        return false;
    }

    private void backToActivity() {
        // Marking the activity finished first makes m_Handler ignore replies still in flight. The
        // current map is returned with RESULT_OK even if it was never saved.
        mIsActivityFinished = true;
        Intent intent = new Intent();
        intent.putExtra("POSITION", m_position);
        intent.putExtra("HM_DATA", m_mapLabel);
        setResult(RESULT_OK, intent);
        finish();
        overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
    }

    /**
     * type is the list position of the clicked row, not a row type; the chosen time is written to
     * that row and to m_mapLabel under its label.
     */
    private void showUserDialog(String title, final int type) {
        View selectmodel = getLayoutInflater().inflate(R.layout.dialog_hour_minute, null);
        TextView tvTitle = (TextView) selectmodel.findViewById(R.id.tv_channel);
        tvTitle.setText(title);
        m_wheelUtil = new WheelUtil(selectmodel);
        // The wheels always start at 00:00, not at the row's current value.
        m_wheelUtil.setCurrentHour(0);
        m_wheelUtil.setCurrentMinute(0);
        m_wheelUtil.initHourMinute();
        Button btnOk = (Button) selectmodel.findViewById(R.id.btn_ok);
        btnOk.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                m_winDialog.dismiss();
                int hour = m_wheelUtil.gethours();
                int minute = m_wheelUtil.getmins();
                // Hours and minutes are zero-padded to two digits, e.g. hour 7 and minute 5 give
                // HMA,5|07:05.
                String txtContent = String.format("HMA,5|%02d:%02d", hour, minute);
                m_list.get(type).setXmlVal(txtContent);
                m_mapLabel.put(m_list.get(type).getXmlLabel(), txtContent);
                m_simpleTextAdapter.notifyDataSetChanged();
            }
        });
        Button btnNo = (Button) selectmodel.findViewById(R.id.btn_no);
        btnNo.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                m_winDialog.dismiss();
            }
        });
        // The dialog is kept in m_winDialog so that both buttons and onStop can dismiss it.
        m_winDialog = new Dialog(this, R.style.myDialogTheme);
        m_winDialog.setContentView(selectmodel);
        m_winDialog.show();
    }


    @Override
    protected void onStop() {
        super.onStop();
        // Dismissed on stop so the dialog does not stay open over an activity that is no longer
        // visible.
        if (m_winDialog != null && m_winDialog.isShowing()) {
            m_winDialog.dismiss();
        }
    }
}
