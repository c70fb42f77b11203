/*
 * Controls one colour-temperature LED, identified by the device number in the intent. At start it
 * requests the device's action list and status through NetManage and shows a loading dialog until
 * a labelled reply arrives. The action-list reply fills the command codes for on, off, moveToLevel
 * and moveToColorTemp. The open and close buttons, the brightness seek bar and the warm-colour
 * picker then send those codes. Changes from the slider and the picker pass through ctrlLedValue,
 * which sends at most one request per 50 ms window and sends the latest waiting change when the
 * window ends.
 */
package com.control;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.android.ButtonUtil;
import com.android.LoadingDialog;
import com.elsator.smarthome.MaBaseActivity;
import com.elsator.smarthome.R;
import com.seldeto.manage.NetManage;
import com.tech.struct.StructDeviceAction;
import com.tech.struct.StructDocument;
import com.tech.xml.XmlDevice;
import com.util.UiUtil;
import com.view.ColorWarmView;
import com.view.HSVColorPickerDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.w3c.dom.Document;

/**
 * led color temperature activity；
 *
 */
public class MaDevColorTempLedActivity extends MaBaseActivity {
    private final String TAG = "smart_" + getClass().getSimpleName();

    /**
     * Loading dialog shown after the two start-up requests; the handler closes it on the first
     * reply that has a label.
     */
    private LoadingDialog m_dialogWait;

    private String[] mGetDevActLabel;
    private String[] mCtrlSendLabel;
    /**
     * Device number from the DEVICE_NUMBER extra. A value of -1 means none was given, and the
     * activity closes at once.
     */
    private int mDevNo;
    /**
     * Command codes filled by action name from the GetDevActList reply. Until that reply arrives
     * they hold 0, and 0 is what the buttons and controls send.
     */
    private int mCmdOpen;
    private int mCmdClose;
    private int mCmdBright;
    private int mCmdColorH;
    private int mCmdColorS;
    private int mCmdColorV;
    private int mCmdTempColor;
    private String mStrCmdBright;
    private String mStrCmdColorH;
    private String mStrCmdColorS;
    private String mStrCmdColorV;

    float[] mHsv = new float[3];

    private SeekBar mSbLight;
    /**
     * Last seek bar progress; ctrlLedBright converts it to a level from 0 to 255.
     */
    private int mBrightPercent;

    /**
     * One map shared by every request builder. Each builder clears it and puts in its own keys
     * before use.
     */
    private HashMap<String, String> mEditMapLabel = new HashMap<String, String>();
    private boolean mCanOperateNow = false;

    /**
     * Limits of the colour temperature value: the picker sends 370 at 0, 204 at 50 and 153 at 100.
     */
    private static final int CCT_MAX = 370;
    private static final int CCT_MID = 204;
    private static final int CCT_MIN = 153;
    private static final int CONTROL_SPACING_DP = 20;
    /**
     * Extra parameter rows attached to a CtrlDev request. The brightness and temperature builders
     * fill them, and ctrlSwitch sends them as they were left.
     */
    private List<HashMap<String, String>> listHmParam = new ArrayList<HashMap<String, String>>();

    /**
     * True while a 50 ms send window is open. It is read and written only under the activity's
     * lock.
     */
    private boolean mIsSetting = false;
    /**
     * Control type waiting for the window to end, or -1 when nothing is waiting. Only the latest
     * type is kept, so a brightness change replaces a waiting temperature change.
     */
    private int mCtrlNext = -1;
    private int cctValue;
    private int cctRange = CCT_MAX - CCT_MIN;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dev_color_temp_led);

        mSbLight = (SeekBar) findViewById(R.id.sb_light);
        // Progress is reset before the listener is attached, so this call sends no brightness
        // request.
        mSbLight.setProgress(0);
        mSbLight.setOnSeekBarChangeListener(seekListener);
        LinearLayout layout = (LinearLayout) findViewById(R.id.ll_layout);
        try {
            ColorWarmView colorPickerView = new ColorWarmView(this);
            colorPickerView.setColor(0xff4488cc);
            colorPickerView
                    .setListener(new HSVColorPickerDialog.OnColorSelectedListener() {
                        @Override
                        public void colorSelected(Integer percent) {
                            // 0..50 maps CCT_MAX..CCT_MID, 50..100 maps CCT_MID..CCT_MIN
                            if (percent <= 50) {
                                // For example, 25 gives 370 - 25*166/50 = 287, and 75 gives 204 -
                                // 25*51/50 = 179 because integer division drops the half.
                                cctValue = CCT_MAX - percent * (CCT_MAX - CCT_MID) / 50;
                            } else {
                                cctValue = CCT_MID - (percent - 50) * (CCT_MID - CCT_MIN) / 50;
                            }
                            // Type 0 selects a temperature send in ctrlLedValue.
                            ctrlLedValue(0);
                        }

                        @Override
                        public void colorSelectedHSV(float[] color) {

                        }

                        @Override
                        public void colorSelectedEndHSV(float[] color) {
                        }
                    });
            layout.addView(colorPickerView);
        } catch (Exception e1) {
            e1.printStackTrace();
        }

        ButtonUtil.setButtonListener(MaDevColorTempLedActivity.this, R.id.btn_back, m_listener);
        ButtonUtil.setButtonListenerEx(MaDevColorTempLedActivity.this, R.id.btn_open, m_listener);
        ButtonUtil.setButtonListenerEx(MaDevColorTempLedActivity.this, R.id.btn_close, m_listener);
        Intent intent = getIntent();
        mDevNo = intent.getIntExtra("DEVICE_NUMBER", -1);
        // Without a device number nothing is requested and the activity closes.
        if(mDevNo == -1) {
            finish();
        } else {
            String title = intent.getStringExtra("TITLE");
            TextView tv_title = (TextView)findViewById(R.id.tv_title);
            tv_title.setText(title);
            mGetDevActLabel = this.getResources().getStringArray(R.array.GetDevActionLabel);
            mCtrlSendLabel = this.getResources().getStringArray(R.array.SmartDeviceCtrlLabel);
            // Both requests go out before the dialog is shown. Their replies arrive later on
            // m_handler, which closes the dialog.
            getActions();
            getStatus();
            m_dialogWait = new LoadingDialog(MaDevColorTempLedActivity.this);
            m_dialogWait.setText(getString(R.string.all_please_wait));
            m_dialogWait.show();
        }

    }

    private void getActions() {
        if(null != mEditMapLabel) {
            mEditMapLabel.clear();
            // The device number is placed after the '|' in the value string.
            mEditMapLabel.put("DevNo", "S32,0,255|" + mDevNo);
            NetManage.getSingleton().ReqSimpleSet(m_handler, "Home", "GetDevActList", mEditMapLabel, mGetDevActLabel);
        }
    }

    private void getStatus() {
        if(null != mEditMapLabel) {
            mEditMapLabel.clear();
            mEditMapLabel.put("DevNo", "S32,0,255|" + mDevNo);
            NetManage.getSingleton().ReqSimpleSet(m_handler, "Home", "GetDevStatus", mEditMapLabel, mGetDevActLabel);
        }
    }

    /**
     * The first call opens a window, starts a daemon Timer and sends at once. Calls made inside
     * the window only record their type. When the timer fires it closes the window and, if a type
     * is waiting, calls this method again on the timer thread. That call sends the current
     * cctValue or mBrightPercent and opens a new window.
     */
    private synchronized void ctrlLedValue(int type) {
        if(mIsSetting) {
            // sent when the 50 ms are up, so the value where the user stops is not lost
            mCtrlNext = type;
            return;
        }
        Timer timer = new Timer(true);
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                // The task takes the same lock as this synchronized method, so the flag and the
                // waiting type change together.
                synchronized (MaDevColorTempLedActivity.this) {
                    mIsSetting = false;
                    if(mCtrlNext != -1) {
                        int next = mCtrlNext;
                        mCtrlNext = -1;
                        ctrlLedValue(next);
                    }
                }
            }
        },50);
        // The flag is set after the task is scheduled, but both steps happen under the lock, so
        // the task cannot clear the flag before it is set.
        mIsSetting = true;
        if(type == 0) {
            ctrlLedTemp();
        } else if(type == 1) {
            ctrlLedBright();
        }
    }

    /**
     * Builds a CtrlDev document with index 0, the device number and the colour temperature command
     * code, adds one ColorTemp row holding cctValue, and sends it.
     */
    private void ctrlLedTemp() {
        listHmParam.clear();
        HashMap<String, String> tmpHm = new HashMap<String, String>();
        tmpHm.put("Fun", "STR,15|ColorTemp");
        tmpHm.put("StatusInt", "S32,0,255|" + cctValue);
        listHmParam.add(tmpHm);

        mEditMapLabel.clear();
        mEditMapLabel.put("Index", "S32,0,255|" + 0);
        mEditMapLabel.put("DevNo", "S32,0,255|" + mDevNo);
        mEditMapLabel.put("Ctrl", "S32,0,2147483648|" + mCmdTempColor);
        Document doc = XmlDevice.createThreeNodeWithPara("Home", "CtrlDev", mEditMapLabel, mCtrlSendLabel);
        XmlDevice.addXmlNodeWithList(doc, "CtrlDev", listHmParam, R.array.CtrlDevValueLabel);
        NetManage.getSingleton().sendDocXmlRequest(m_handler, doc);
    }

    private void ctrlLedBright() {
        listHmParam.clear();
        HashMap<String, String> tmpHm = new HashMap<String, String>();
        tmpHm.put("Fun", "STR,11|moveToLevel");
        // Scales the percent to a range of 0 to 255: 50 gives 127 and 100 gives 255.
        tmpHm.put("StatusInt", "S32,0,255|" + (mBrightPercent * 255) / 100);
        listHmParam.add(tmpHm);

        mEditMapLabel.clear();
        mEditMapLabel.put("Index", "S32,0,255|" + 0);
        mEditMapLabel.put("DevNo", "S32,0,255|" + mDevNo);
        mEditMapLabel.put("Ctrl", "S32,0,2147483648|" + mCmdBright);
        Document doc = XmlDevice.createThreeNodeWithPara("Home", "CtrlDev", mEditMapLabel, mCtrlSendLabel);
        XmlDevice.addXmlNodeWithList(doc, "CtrlDev", listHmParam, R.array.CtrlDevValueLabel);
        NetManage.getSingleton().sendDocXmlRequest(m_handler, doc);
    }

    /**
     * Sends the on or off code together with the rows still in listHmParam, which this method does
     * not clear. Those are the rows of the latest brightness or temperature send, or none if no
     * such send has happened.
     */
    private void ctrlSwitch(int switchCmd) {
        mEditMapLabel.clear();
        mEditMapLabel.put("Index", "S32,0,255|" + 0);
        mEditMapLabel.put("DevNo", "S32,0,255|" + mDevNo);
        mEditMapLabel.put("Ctrl", "S32,0,2147483648|" + switchCmd);
        Document doc = XmlDevice.createThreeNodeWithPara("Home", "CtrlDev", mEditMapLabel, mCtrlSendLabel);
        XmlDevice.addXmlNodeWithList(doc, "CtrlDev", listHmParam, R.array.CtrlDevValueLabel);
        NetManage.getSingleton().sendDocXmlRequest(m_handler, doc);
    }

    View.OnClickListener m_listener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch(view.getId()) {
                case R.id.btn_back:
                    // Back closes the screen without setting a result.
                    finish();
                    overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
                    break;
                case R.id.btn_open:
                    ctrlSwitch(mCmdOpen);
                    break;
                case R.id.btn_close:
                    ctrlSwitch(mCmdClose);
                    break;
                default:
                    break;
            }
        }
    };

    private SeekBar.OnSeekBarChangeListener seekListener = new SeekBar.OnSeekBarChangeListener() {

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {

        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {

        }

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            mBrightPercent = progress;
            ctrlLedValue(1);
        }
    };

    int m_nStatus;
    int m_nType;
    String m_strSwitchId;
    int m_nIsEnable;
    int m_nReserved;

    /**
     * This handler is created on the main thread while the activity is constructed, so replies are
     * handled there. Each reply is expected under what 41222, with a StructDocument that carries
     * the request label.
     */
    Handler m_handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            Bundle b    = msg.getData();
            switch(msg.what) {
                case 41222:
                    StructDocument stDocument = (StructDocument) msg.obj;
                    // A reply without a label is ignored and leaves the loading dialog open.
                    if(stDocument.getLabel() == null) {
                        break;
                    }
                    // The first labelled reply to either start-up request closes the dialog.
                    if(m_dialogWait != null && m_dialogWait.isShowing())
                        m_dialogWait.dismiss();
                    if(stDocument.getLabel().equals("GetDevActList")) {
                        StructDeviceAction stDevAction = XmlDevice.parseDeviceInfoList(stDocument.getDocument(), "GetDevActList");
                        // The reply is used only when its error number is "00"; otherwise a toast
                        // is shown and no command code changes.
                        if(stDevAction == null || stDevAction.getmErrNo() == null || !stDevAction.getmErrNo().equals("00")) {
                            // get error；
                            UiUtil.showToastTips(R.string.all_refresh_data_fail);
                            break;
                        }
                        // get action commands；
                        List<StructDeviceAction.DeviceAction> actionList = stDevAction.getmActionList();
                        // Action names are matched exactly. Names other than on, off, moveToLevel
                        // and moveToColorTemp are ignored, and if a name appears twice the later
                        // command is kept.
                        for(int i=0; i<actionList.size(); i++) {
                            StructDeviceAction.DeviceAction devAction = actionList.get(i);
                            if(devAction.getActionName() != null && devAction.getActionName().equals("on")) {
                                mCmdOpen  = devAction.getmActionCmd();
                            } else if(devAction.getActionName() != null && devAction.getActionName().equals("off")) {
                                mCmdClose = devAction.getmActionCmd();
                            } else if(devAction.getActionName() != null && devAction.getActionName().equals("moveToLevel")) {
                                mCmdBright = devAction.getmActionCmd();
                                mStrCmdBright = devAction.getStrCmd();
                            } else if(devAction.getActionName() != null && devAction.getActionName().equals("moveToColorTemp")) {
                                mCmdTempColor = devAction.getmActionCmd();
                            }
                        }
                        mCanOperateNow = true;
                    } else if(stDocument.getLabel().equals("GetDevStatus")) {
                        StructDeviceAction stDevAction = XmlDevice.parseDeviceInfoList(stDocument.getDocument(), "GetDevStatus");
                        if(stDevAction == null || stDevAction.getmErrNo() == null || !stDevAction.getmErrNo().equals("00")) {
                            UiUtil.showToastTips(R.string.all_refresh_data_fail);
                            break;
                        }
                        // The status reply is checked for errors only; its action list does not
                        // change the controls.
                        stDevAction.getmActionList();
                    } else if(stDocument.getLabel().equals("CtrlDev")) {
                        XmlDevice.parseThird(stDocument.getDocument());
                    }
                    break;
                default:
                    break;
            }
        }
    };
}
