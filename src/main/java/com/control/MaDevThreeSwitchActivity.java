/*
 * Shows and toggles the three channels of one switch device. It starts from a three-element status
 * array in the launching intent and then refreshes it with a "GetDevStatus" request. Tapping a
 * channel image sends a reqCtrlDev request for that channel through the NetManage singleton. The
 * reply on m_handler goes to processCtrlOperation, which updates the stored status and the image
 * of that channel only. The click listener, the handler and both update paths share mStatus, mLeds
 * and mDevNo, and use indexes 0, 1 and 2 for the first, second and third image throughout.
 */
package com.control;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import com.elsator.smarthome.MaBaseActivity;
import com.elsator.smarthome.R;
import com.seldeto.manage.NetManage;
import com.tech.struct.StructDeviceAction;
import com.tech.struct.StructDocument;
import com.tech.util.ViewUtil;
import com.tech.xml.XmlDevice;
import com.util.UiUtil;

import java.util.HashMap;
import java.util.List;

public class MaDevThreeSwitchActivity extends MaBaseActivity {

    private final String TAG = "smart_" + this.getClass().getSimpleName();
    private int mDevNo;
    /**
     * Per-channel status values: 1 is drawn as button_close and any other value as button_open. It
     * must hold exactly three entries, which onCreate enforces.
     */
    private int[] mStatus;

    private HashMap<String, String> mEditMapLabel = new HashMap<String, String>();
    /**
     * Field labels loaded from a string-array resource and sent with every status request.
     */
    private String mGetDevActLabel[];
    private ImageView mLed1;
    private ImageView mLed2;
    private ImageView mLed3;
    /**
     * Channel images indexed like mStatus, so a reply's Index selects the image directly.
     */
    private ImageView[] mLeds;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dev_zigbee_three_led);

        ViewUtil.setViewListener(this, R.id.btn_back, m_listener);

        mLed1 = (ImageView) ViewUtil.setViewListener(this, R.id.iv_led1, m_listener);
        mLed2 = (ImageView) ViewUtil.setViewListener(this, R.id.iv_led2, m_listener);
        mLed3 = (ImageView) ViewUtil.setViewListener(this, R.id.iv_led3, m_listener);
        mLeds = new ImageView[3];
        mLeds[0] = mLed1;
        mLeds[1] = mLed2;
        mLeds[2] = mLed3;



        Intent intent = getIntent();
        mDevNo = intent.getIntExtra("DEVICE_NUMBER", -1);
        if (mDevNo == -1) {
            finish();
            return;
        }
        mStatus = intent.getIntArrayExtra("DEVICE_STATUS_ARRAY");
        // A status array that is missing or not of length three closes the screen, since the
        // listener and updateStatus read positions 0 to 2 without checks.
        if (mStatus != null && mStatus.length == 3) {
            updateStatus();
        } else {
            finish();
            return;
        }
        // The labels must be loaded before getStatus sends them. The intent's status is drawn
        // first and replaced when the reply arrives.
        mGetDevActLabel = getResources().getStringArray(R.array.GetDevActionLabel);
        getStatus();
    }

    /**
     * Redraws all three images from mStatus. For example, {1, 2, 0} shows button_close,
     * button_open and button_open.
     */
    private void updateStatus(){
        if (mStatus[0] == 1) {
            mLed1.setImageResource(R.drawable.button_close);
        } else {
            mLed1.setImageResource(R.drawable.button_open);
        }
        if (mStatus[1] == 1) {
            mLed2.setImageResource(R.drawable.button_close);
        } else {
            mLed2.setImageResource(R.drawable.button_open);
        }
        if (mStatus[2] == 1) {
            mLed3.setImageResource(R.drawable.button_close);
        } else {
            mLed3.setImageResource(R.drawable.button_open);
        }
    }

    private void getStatus() {
        if (mEditMapLabel != null) {
            mEditMapLabel.clear();
            mEditMapLabel.put("DevNo", "S32,0,255|" + mDevNo);
            NetManage.getSingleton().ReqSimpleSet(m_handler, "Home", "GetDevStatus",
                    mEditMapLabel, mGetDevActLabel);
        }
    }

    View.OnClickListener m_listener = new View.OnClickListener() {
        boolean mCanOperateNow;

        @Override
        public void onClick(View v) {
            int id = v.getId();
            switch (id) {
                // Status 1 passes control value 2, while status 2 or any other value passes 1; the
                // fourth argument is the channel index. For example, with mStatus[1] == 1 a tap on
                // the second image calls reqCtrlDev(m_handler, mDevNo, 2, 1). mStatus is not
                // changed here; it changes when the reply is processed.
                case R.id.iv_led1:
                    if (mStatus[0] == 2) {
                        NetManage.getSingleton().reqCtrlDev(m_handler, mDevNo, 1, 0);
                    } else if (mStatus[0] == 1) {
                        NetManage.getSingleton().reqCtrlDev(m_handler, mDevNo, 2, 0);
                    } else {
                        NetManage.getSingleton().reqCtrlDev(m_handler, mDevNo, 1, 0);
                    }
                    break;
                case R.id.iv_led2:

                    if (mStatus[1] == 2) {
                        NetManage.getSingleton().reqCtrlDev(m_handler, mDevNo, 1, 1);
                    } else if (mStatus[1] == 1) {
                        NetManage.getSingleton().reqCtrlDev(m_handler, mDevNo, 2, 1);
                    } else {
                        NetManage.getSingleton().reqCtrlDev(m_handler, mDevNo, 1, 1);
                    }

                    break;
                case R.id.iv_led3:

                    if (mStatus[2] == 2) {
                        NetManage.getSingleton().reqCtrlDev(m_handler, mDevNo, 1, 2);
                    } else if (mStatus[2] == 1) {
                        NetManage.getSingleton().reqCtrlDev(m_handler, mDevNo, 2, 2);
                    } else {
                        NetManage.getSingleton().reqCtrlDev(m_handler, mDevNo, 1, 2);
                    }
                    break;

                case R.id.btn_back:
                    // Setting the flag before finish makes the handler drop replies that arrive
                    // while the screen closes.
                    mIsActivityFinished = true;
                    finish();
                    overridePendingTransition(R.anim.slide_left_in,
                            R.anim.slide_right_out);
                    break;
            }
        }
    };

    Handler m_handler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Replies that arrive after the back button has set mIsActivityFinished are ignored.
            if (mIsActivityFinished) {
                return;
            }
            msg.getData();
            switch (msg.what) {

                case 41222:
                    StructDocument stDocument = (StructDocument) msg.obj;
                    if (stDocument.getLabel() != null) {
                        Log.d(TAG, "stDocument.getLabel() = "
                                + stDocument.getLabel());
                        if (stDocument.getLabel().equals("CtrlDev")) {
                            // A "CtrlDev" reply is turned into a label-to-value map and applied by
                            // processCtrlOperation.
                            HashMap<String, String> mapLabel = XmlDevice
                                    .parseThird(stDocument.getDocument());
                            processCtrlOperation(mapLabel);
                        }else if (stDocument.getLabel().equals("GetDevStatus")) {
                            StructDeviceAction stDevAction = XmlDevice
                                    .parseDeviceInfoList(stDocument.getDocument(), "GetDevStatus");
                            if (stDevAction != null && stDevAction.getmErrNo() != null
                                    && stDevAction.getmErrNo().equals("00")) {
                                List<StructDeviceAction.DeviceAction> actionList = stDevAction
                                        .getmActionList();

                                // Statuses are taken by position: the first three actions fill
                                // channels 0, 1 and 2, and any further actions are skipped. If
                                // fewer than three arrive, the remaining entries keep their
                                // earlier values.
                                for (int i = 0; i < actionList.size(); i++) {
                                    if (i == 0){
                                        mStatus[0] = actionList.get(i).getIntStatus();
                                    } else if(i == 1){
                                        mStatus[1] = actionList.get(i).getIntStatus();
                                    } else if(i == 2){
                                        mStatus[2] = actionList.get(i).getIntStatus();
                                    }
                                }
                                updateStatus();
                            } else {
                                // Any error code other than "00", or a reply that cannot be
                                // parsed, keeps the current images and only shows a failure toast.
                                UiUtil.showToastTips(R.string.all_refresh_data_fail);
                            }
                        }
                    }
                    break;
            }
        }

        ;
    };

    /**
     * Applies a control reply. Error code "00" is required, and then DevNo, Index and Ctrl must
     * all be present and numeric. A reply for another device number is ignored silently, and an
     * index outside 0 to 2 updates nothing but still shows the success toast. Example: DevNo equal
     * to mDevNo, Index 1 and Ctrl 2 sets mStatus[1] to 2 and shows button_open on the second
     * image.
     */
    private void processCtrlOperation(HashMap<String, String> mapLabel) {

        if (XmlDevice.getLabelResult(mapLabel.get("Err")) != null
                && XmlDevice.getLabelResult(mapLabel.get("Err")).equals("00")) {

            // A success reply that lacks any of the three fields returns without a toast.
            if (!mapLabel.containsKey("DevNo") || !mapLabel.containsKey("Index") || !mapLabel.containsKey("Ctrl")) {
                return;
            }

            // 控制操作后处理方式
            int s32DevNo;
            int index;
            int result;

            try {
                s32DevNo = Integer.parseInt(XmlDevice.getLabelResult(mapLabel.get("DevNo")));
                index = Integer.parseInt(XmlDevice.getLabelResult(mapLabel.get("Index")));
                result = Integer.parseInt(XmlDevice.getLabelResult(mapLabel.get("Ctrl")));
            } catch (NumberFormatException e) {
                UiUtil.showToastTips(R.string.all_ctrl_fail);
                return;
            }
            if (s32DevNo != mDevNo) {
                return;
            }
            if (index >= 0 && index < 3) {
                // Stored so the next tap on this channel picks the opposite control value.
                mStatus[index] = result;
                if (result == 2) {
                    mLeds[index].setImageResource(R.drawable.button_open);
                } else if (result == 1) {
                    mLeds[index].setImageResource(R.drawable.button_close);
                } else {
                    mLeds[index].setImageResource(R.drawable.button_open);
                }
            }
            UiUtil.showToastTips(R.string.all_ctrl_success);

        } else {
            UiUtil.showToastTips(R.string.all_ctrl_fail);
        }
    }
}
