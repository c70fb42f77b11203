/*
 * Screen for one wireless alarm device, chosen by the device number passed in the intent. On
 * creation it sends two requests to the network layer, one for the device's action list and one
 * for its status, and both are answered through m_handler. The action-list reply fills in the
 * command codes for test alarm, silence and wireless pairing, and only then unlocks the three
 * buttons. Each button press sends a CtrlDev request with the matching code, and
 * processCtrlOperation turns the reply into a success or failure toast. mEditMapLabel is shared by
 * every request and is cleared and refilled before each one.
 */
package com.control;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.ButtonUtil;
import com.android.LoadingDialog;
import com.elsator.smarthome.MaBaseActivity;
import com.elsator.smarthome.R;
import com.seldeto.manage.NetManage;
import com.seldeto.manage.SmartDeviceManage;
import com.tech.struct.StructDevice;
import com.tech.struct.StructDeviceAction;
import com.tech.struct.StructDocument;
import com.tech.util.ViewUtil;
import com.tech.xml.XmlDevice;
import com.util.UiUtil;

import java.util.HashMap;
import java.util.List;

public class MaDevWirelessAlarmActivity extends MaBaseActivity {
    private final String TAG = "smart_" + this.getClass().getSimpleName();
    private Context mContext;

    private LoadingDialog m_dialogWait;
    private View mCircle;

    /**
     * Device number from the intent extra; -1 means none was given, and the screen closes at once.
     */
    private int mDevNo;
    /**
     * Request parameters reused by getStatus, reqCtrlDev and the action-list request; each request
     * clears the map first, so keys from an earlier request, such as Index or Ctrl, are not
     * carried into the next.
     */
    private HashMap<String, String> mEditMapLabel = new HashMap<String, String>();

    //CtrlDev
    private int mCmdSilence; // 静音
    /**
     * These command codes stay 0 until the GetDevActList reply sets them, and an action missing
     * from that reply leaves its code at 0.
     */
    private int mCmdWilCode; // 无线对码
    private int mCmdAlarm;   // 报警
    private String[] mCtrlSendLabel;

    //GetDevStatus, GetDevActList
    private String[] mGetDevActLabel;
    private String[] mGasStatusArray;

    TextView m_tvGasStatus;
    TextView mCurrentStatusTips;   // 当前状态更新提示
    private TextView mTemp;
    /**
     * Gates the three control buttons; it is set false in onCreate and set true only after a
     * GetDevActList reply with error code "00".
     */
    private boolean mCanOperateNow; // 能否操作

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        setContentView(R.layout.activity_dev_wl_alarm);

        TextView tv_title = (TextView) findViewById(R.id.tv_title);
        tv_title.setText(getString(R.string.dev_title_wlalarm));
        Button btnRefresh = ButtonUtil.setButtonListener(this, R.id.btn_refresh,
                m_listener);
        btnRefresh.setVisibility(View.INVISIBLE);
        findViewById(R.id.layout_status).setVisibility(View.INVISIBLE);

        LinearLayout layoutCode = (LinearLayout) findViewById(R.id.layout_code);

        mCurrentStatusTips = (TextView) findViewById(R.id.tv_current_status);
        mCurrentStatusTips.setVisibility(View.VISIBLE);
        mCurrentStatusTips.setText(getString(R.string.all_update_data));


        m_tvGasStatus = (TextView) findViewById(R.id.tv_gas_status);
        mGasStatusArray = getResources().getStringArray(R.array.WifiGasStatusOption);

        ButtonUtil.setButtonListener(this, R.id.btn_back, m_listener);

        ButtonUtil.setButtonListener(this, R.id.btn_alarm, m_listener);
        ButtonUtil.setButtonListener(this, R.id.btn_silence, m_listener);
        ButtonUtil.setButtonListener(this, R.id.btn_code, m_listener);

        mCircle = ViewUtil.setViewListener(this, R.id.view_circle, m_listener);


        mDevNo = getIntent().getIntExtra("DEVICE_NUMBER", -1);
        // Without a device number nothing else is set up, so m_dialogWait stays null; this is why
        // onStop and the back button check it for null.
        if (mDevNo == -1) {
            finish();
        } else {
            StructDevice stDevice = SmartDeviceManage.getSingleton().getDeviceByNo(mDevNo);
            if (stDevice != null && stDevice.getSubType() == 1) {
                // 子类型为1时显示对码按钮
                layoutCode.setVisibility(View.VISIBLE);
            }

            mGetDevActLabel = getResources().getStringArray(R.array.GetDevActionLabel);
            mCtrlSendLabel = getResources().getStringArray(R.array.SmartDeviceCtrlLabel);

            // 请求设备控制命令码
            if (null != mEditMapLabel) {
                mEditMapLabel.clear();
                // For device 5 the value is "S32,0,255|5".
                mEditMapLabel.put("DevNo", "S32,0,255|" + mDevNo);
                NetManage.getSingleton().ReqSimpleSet(m_handler, "Home", "GetDevActList",
                        mEditMapLabel, mGetDevActLabel);
            }

            // The status request goes out right after the action-list request; each of their
            // replies dismisses the wait dialog, so whichever reply arrives first hides it.
            getStatus();
            // 显示等待对话框
            m_dialogWait = new LoadingDialog(this);
            m_dialogWait.setText(getString(R.string.all_please_wait));
            m_dialogWait.show();

            mCanOperateNow = false;
        }
    }

    private void getStatus() {
        if (null != mEditMapLabel) {
            mEditMapLabel.clear();
            mEditMapLabel.put("DevNo", "S32,0,255|" + mDevNo);
            NetManage.getSingleton().ReqSimpleSet(m_handler, "Home", "GetDevStatus",
                    mEditMapLabel, mGetDevActLabel);
        }
    }

    View.OnClickListener m_listener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.btn_back:
                    if (m_dialogWait != null)
                        m_dialogWait.dismiss();
                    mIsActivityFinished = true;
                    finish();
                    overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
                    break;

                case R.id.view_circle:
                    // Tapping the circle asks for the status again without showing the wait
                    // dialog; the tip keeps its 'updating' text until a GetDevStatus reply with
                    // error code "00" replaces it.
                    mCurrentStatusTips.setText(getString(R.string.all_update_data));
                    getStatus();
                    break;

                case R.id.btn_refresh:
                    getStatus();
                    // Unlike the circle, this path also shows the wait dialog, and the next reply
                    // in m_handler dismisses it.
                    m_dialogWait.show();
                    break;

                case R.id.btn_silence:
                    if (mCanOperateNow) {
                        reqCtrlDev(mDevNo, mCmdSilence, 0); // 关闭声响
                    }
                    break;

                case R.id.btn_code:
                    if (mCanOperateNow) {
                        reqCtrlDev(mDevNo, mCmdWilCode, 0); // 无线对码
                    }
                    break;

                case R.id.btn_alarm:
                    if (mCanOperateNow) {
                        reqCtrlDev(mDevNo, mCmdAlarm, 0);   // 报警测试
                    }
                    break;

                default:
                    break;
            }
        }
    };

   Handler m_handler = new Handler() {
        @Override
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            // mIsActivityFinished is set by the back button, so replies that arrive after that are
            // dropped and do not touch a closing screen.
            if (mIsActivityFinished) {
                return;
            }

            msg.getData();
            switch (msg.what) {
                // Replies carrying a StructDocument arrive under this code; the dialog is
                // dismissed for every such reply, even one with no label or an error code.
                case 41222:
                    if (null != m_dialogWait) {
                        m_dialogWait.dismiss();
                    }

                    StructDocument stDocument = (StructDocument) msg.obj;
                    if (stDocument.getLabel() == null) {
                        break;
                    }
                    Log.d(TAG, "stDocument.getLabel() = " + stDocument.getLabel());
                    if (stDocument.getLabel().equals("GetDevActList")) {
                        StructDeviceAction stDevAction = XmlDevice.parseDeviceInfoList(stDocument.getDocument(),
                                "GetDevActList");
                        // A missing reply, a missing error code or any code other than "00" leaves
                        // the command codes unset and the buttons locked.
                        if (null == stDevAction || null == stDevAction.getmErrNo()
                                || !stDevAction.getmErrNo().equals("00")) {
                            break;
                        }

                        List<StructDeviceAction.DeviceAction> actionList = stDevAction.getmActionList();
                        for (int i = 0; i < actionList.size(); i++) {
                            StructDeviceAction.DeviceAction devAction = actionList.get(i);
                            if (devAction.getActionName() == null)
                                continue;

                            // Matching uses the exact action name; for example, an entry named
                            // "warm_test" with command 12 makes the alarm button send 12.
                            if (devAction.getActionName().equals("warm_test")) {
                                mCmdAlarm = devAction.getmActionCmd();
                            }
                            else if (devAction.getActionName().equals("warm_clear")) {
                                mCmdSilence = devAction.getmActionCmd();
                            }
                            else if (devAction.getActionName().equals("warm_wls")) {
                                mCmdWilCode = devAction.getmActionCmd();
                            }
                        }
                        mCanOperateNow = true;
                    }
                    else if (stDocument.getLabel().equals("GetDevStatus")) {
                        StructDeviceAction stDevAction = XmlDevice.parseDeviceInfoList(stDocument.getDocument(),
                                "GetDevStatus");
                        if (null == stDevAction || null == stDevAction.getmErrNo()
                                || !stDevAction.getmErrNo().equals("00")) {
                            break;
                        }
                        // Only the tip text changes here; on failure the tip keeps showing the
                        // 'updating' message.
                        mCurrentStatusTips.setText(getString(R.string.all_update_scuess));
                    }
                    else if (stDocument.getLabel().equals("CtrlDev")) {
                        HashMap<String, String> mapLabel = XmlDevice.parseThird(stDocument.getDocument());
                        processCtrlOperation(mapLabel);
                    }

                    break;
                default:
                    break;
            }
        };
    };

    public void reqCtrlDev(int s32DevNo, int s32Ctrl, int index) {
        if (null != mEditMapLabel) {
            mEditMapLabel.clear();
            // Index, device number and command each get their own prefix; for device 5 and command
            // 12 the map holds "S32,0,2147483648|0", "S32,5,5|5" and "S32,0,2147483648|12".
            mEditMapLabel.put("Index", "S32,0,2147483648|" + index);
            mEditMapLabel.put("DevNo", "S32," + s32DevNo + "," + s32DevNo + "|" + s32DevNo);
            mEditMapLabel.put("Ctrl", "S32,0,2147483648|" + String.valueOf(s32Ctrl));

            NetManage.getSingleton().ReqSimpleSet(m_handler, "Home", "CtrlDev",
                    mEditMapLabel, mCtrlSendLabel);
        }
    }

    private void processCtrlOperation(HashMap<String, String> mapLabel) {
        // Err "00" means success; a missing Err or any other code shows the failure toast.
        if (XmlDevice.getLabelResult(mapLabel.get("Err")) != null &&
                XmlDevice.getLabelResult(mapLabel.get("Err")).equals("00")) {
            if (mapLabel.containsKey("DevNo")) {
                int s32DevNo = 0;
                try {
                    // A DevNo that cannot be parsed ends the handling silently, with no toast.
                    s32DevNo = Integer.parseInt(XmlDevice.getLabelResult(mapLabel.get("DevNo")));
                } catch (NumberFormatException e) {
                    return;
                }

                // The success toast appears only when the reply names this screen's device; a
                // success with no DevNo, or one for another device, shows nothing.
                if (s32DevNo == mDevNo) {
                    UiUtil.showToastTips(R.string.all_ctrl_success);
                }
            }
        } else {
            UiUtil.showToastTips(R.string.all_ctrl_fail);
        }
    }

    @Override
    protected void onStop() {
        // Hides the dialog when the screen leaves view; the dialog may be null if onCreate ended
        // early.
        if (m_dialogWait != null)
            m_dialogWait.dismiss();
        super.onStop();
    }
}
