/*
 * Shows the current temperature of one device whose number, title and status array come from the
 * launching intent. getStatus sends a "GetDevStatus" request through the NetManage singleton, with
 * m_handler as the reply target. It runs on start and on each tap of the refresh button, and a
 * wait dialog stays up until a reply is handled. The handler parses the reply into device actions,
 * picks the one named "curTemptrue" and writes its formatted value into the status text through a
 * string template. Replies that arrive after the activity is flagged finished are dropped.
 */
package com.control;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import com.android.ButtonUtil;
import com.android.LoadingDialog;
import com.elsator.smarthome.MaBaseActivity;
import com.elsator.smarthome.R;
import com.seldeto.manage.NetManage;
import com.tech.struct.StructDeviceAction;
import com.tech.struct.StructDocument;
import com.tech.util.StringUtil;
import com.tech.xml.XmlDevice;

import java.util.HashMap;
import java.util.List;

public class MaDevTempActivity extends MaBaseActivity {

    private TextView mTvStatus;
    private int mDevNo;
    private LoadingDialog m_dialogWait;

    private int[] mStatus;

    /**
     * Request body reused by getStatus. It is cleared before each send, so DevNo is its only
     * entry.
     */
    private HashMap<String, String> mEditMapLabel = new HashMap<String, String>();
    View.OnClickListener listener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            int id = v.getId();
            switch (id) {
                case R.id.btn_back:
                    // Closes any wait dialog before the activity finishes.
                    if (m_dialogWait != null) {
                        m_dialogWait.dismiss();
                    }
                    finish();
                    overridePendingTransition(R.anim.slide_left_in,
                            R.anim.slide_right_out);
                    break;
                case R.id.btn_refresh:
                    // Sends the request first and then shows the wait dialog; the handler
                    // dismisses the dialog when a reply arrives.
                    getStatus();
                    m_dialogWait.show();
                    break;
                default:
                    break;

            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dev_temp);

        TextView tv_title = (TextView) findViewById(R.id.tv_title);
        ButtonUtil.setButtonListener(this, R.id.btn_refresh, listener);
        ButtonUtil.setButtonListener(this, R.id.btn_back, listener);

        mTvStatus = (TextView) findViewById(R.id.tv_status);

        Intent intent = getIntent();
        // -1 marks a missing extra. The activity then closes and returns before any request is
        // made.
        mDevNo = intent.getIntExtra("DEVICE_NUMBER", -1);

        if (mDevNo == -1) {
            finish();
            return;
        }
        mStatus = intent.getIntArrayExtra("DEVICE_STATUS_ARRAY");
        String title = intent.getStringExtra("TITLE");
        tv_title.setText(title);

        // The request is sent here, and the wait dialog is created and shown just after. m_handler
        // dismisses the dialog only if it exists.
        getStatus();

        m_dialogWait = new LoadingDialog(this);
        m_dialogWait.setText(getString(R.string.all_please_wait));
        m_dialogWait.show();
    }

    Handler m_handler = new Handler() {

        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            // mIsActivityFinished is inherited from MaBaseActivity. Once it is set, late network
            // replies are ignored, so no views of a closing screen are touched.
            if (mIsActivityFinished) {
                return;
            }

            switch (msg.what) {
                case 41222:
                    // The dialog is closed for every 41222 message before the label is checked, so
                    // even an unrelated or failed reply ends the wait.
                    if (m_dialogWait != null) {
                        m_dialogWait.dismiss();
                    }
                    StructDocument stDocument = (StructDocument) msg.obj;
                    if (stDocument.getLabel() != null) {
                        if (stDocument.getLabel().equals("GetDevStatus")) {
                            StructDeviceAction stDevAction = XmlDevice
                                    .parseDeviceInfoList(stDocument.getDocument(), "GetDevStatus");
                            // Only error code "00" counts as success. Any other code, a null code
                            // or an unparsable document leaves the status text unchanged.
                            if (stDevAction != null && stDevAction.getmErrNo() != null
                                    && stDevAction.getmErrNo().equals("00")) {
                                List<StructDeviceAction.DeviceAction> actionList = stDevAction
                                        .getmActionList();

                                // Stays empty if no action is named "curTemptrue"; the template is
                                // then filled with an empty string. The loop stops at the first
                                // match.
                                String strTemp = "";
                                for (int i = 0; i < actionList.size(); i++) {
                                    StructDeviceAction.DeviceAction devAction = actionList.get(i);
                                    if (devAction.getActionName() != null
                                            && devAction.getActionName()
                                            .equals("curTemptrue")) {
                                        // status is in hundredths of a degree
                                        strTemp = StringUtil.formatHundredths(devAction.getIntStatus());
                                        break;
                                    }
                                }
                                // The string resource is used as a String.format template, with
                                // the formatted temperature as its argument.
                                String strTmp = getString(R.string.dev_status_current_temp);
                                mTvStatus.setText(String.format(strTmp, strTemp));
                            }
                        }
                    }
                    break;
            }
        }

        ;
    };

    private void getStatus() {
        if (mEditMapLabel != null) {
            mEditMapLabel.clear();
            // The value string is the fixed prefix, a '|' and the device number.
            mEditMapLabel.put("DevNo", "S32,0,255|" + mDevNo);
            NetManage.getSingleton().ReqSimpleSet(m_handler, "Home", "GetDevStatus",
                    mEditMapLabel, R.array.GetDevActionLabel);
        }
    }


}
