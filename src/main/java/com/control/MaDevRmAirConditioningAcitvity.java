/*
 * Shows a remote-control screen for one device whose number comes from the launching intent.
 * Tapping the power key sends a "CtrlDev" request through the NetManage singleton and shows a wait
 * dialog. Replies come back on m_handler, which closes the dialog and shows the result of a
 * "CtrlDev" reply as a toast. The click listener, the request builder and the handler share the
 * device number, the wait dialog and the request map, so onCreate must set them before any key is
 * pressed.
 */
package com.control;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;

import com.android.LoadingDialog;
import com.elsator.smarthome.MaBaseActivity;
import com.elsator.smarthome.R;
import com.seldeto.manage.NetManage;
import com.tech.struct.StructDocument;
import com.tech.util.ViewUtil;
import com.util.UiUtil;

import java.util.HashMap;

public class MaDevRmAirConditioningAcitvity extends MaBaseActivity {

    private Context mContext;
    private Dialog m_winDialog;
    private int mKeyIndex;
    private int mDevNo;
    /**
     * Maps a view id, written as a decimal string, to a key index. onCreate only adds the power
     * button, at index 0.
     */
    private HashMap<String, Integer> mhashMap = new HashMap<String, Integer>();
    /**
     * Request body reused for every send. It is cleared and refilled each time, keyed by field
     * name.
     */
    private HashMap<String, String> mEditMapLabel = new HashMap<String, String>();
    private LoadingDialog m_dialogWait = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        setContentView(R.layout.activity_dev_rm_air_conditioning);

        ViewUtil.setViewListener(this, R.id.btn_back, m_listener);
        ViewUtil.setViewListener(this, R.id.btn_menu, m_listener);

        // Running counter for key indexes: each put into mhashMap takes the current value and then
        // increments it.
        int i = 0;

        ViewUtil.setViewListener(this, R.id.power, m_listener);
        ViewUtil.setViewListener(this, R.id.speed_up, m_listener);
        ViewUtil.setViewListener(this, R.id.speed_down, m_listener);
        ViewUtil.setViewListener(this, R.id.temp_up, m_listener);
        ViewUtil.setViewListener(this, R.id.temp_down, m_listener);

        mhashMap.put(String.valueOf(R.id.power), i++);
        // Without a device number no request can be addressed, so the screen closes instead of
        // creating the wait dialog.
        mDevNo = getIntent().getIntExtra("DEVICE_NUMBER", -1);
        if (mDevNo == -1) {
            finish();
        } else {
            m_dialogWait = new LoadingDialog(this);
            m_dialogWait.setText(getString(R.string.all_please_wait));
        }
    }

    /**
     * Builds a new dialog from the number-pad layout on each call. It is kept in m_winDialog so
     * the cancel button's listener dismisses that same instance.
     */
    private void showNumberDialog() {
        LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        View alertView = inflater.inflate(R.layout.layout_tv_num, null);
        Button btnClose = (Button) alertView.findViewById(R.id.btn_cancel);
        btnClose.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                m_winDialog.dismiss();
            }
        });

        m_winDialog = new Dialog(mContext, R.style.DialogBase);
        m_winDialog.setContentView(alertView);
        m_winDialog.show();
    }

    ;

    private void reqCtrlRm() {
        if (mEditMapLabel != null) {
            mEditMapLabel.clear();
            // Every field value is the fixed prefix, a '|' and the number. Index is sent as 0 and
            // Ctrl as 1, and only DevNo comes from the activity.
            mEditMapLabel.put("Index", "S32,0,2147483648|" + 0);
            mEditMapLabel.put("DevNo", "S32,0,2147483648|" + mDevNo);
            mEditMapLabel.put("Ctrl", "S32,0,2147483648|" + 1);
            // The reply is delivered to m_handler, which dismisses the wait dialog shown on the
            // next line.
            NetManage.getSingleton().ReqSimpleSet(m_handler, "Home", "CtrlDev", mEditMapLabel, new String[]{"Index", "DevNo", "Ctrl"});
            m_dialogWait.show();
        }
    }

    ;

    View.OnClickListener m_listener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            int id = v.getId();
            switch (id) {
                case R.id.btn_menu:
                    break;
                case R.id.btn_back:
                    finish();
                    overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
                    break;
                // All remote keys share one path: the tapped view id is looked up in mhashMap to
                // record the key index, and then a control request is sent.
                case R.id.power:
                case R.id.left:
                case R.id.right:
                case R.id.mute:
                case R.id.vol_add:
                case R.id.ch_add:
                case R.id.vol_sub:
                case R.id.ch_sub:
                case R.id.up:
                case R.id.down:
                case R.id.back:
                case R.id.home:
                case R.id.menu:
                case R.id.set:
                case R.id.ok:
                    mKeyIndex = mhashMap.get(String.valueOf(id));
                    reqCtrlRm();
                    break;
            }
        }
    };

    Handler m_handler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {

                // Messages with what 41222 carry a StructDocument in obj. Any reply that has a
                // label closes the wait dialog, but only a "CtrlDev" reply produces a toast.
                case 41222:
                    //网络数据处理
                    StructDocument stDocument = (StructDocument) msg.obj;
                    if (stDocument.getLabel() != null) {
                        if (m_dialogWait != null && m_dialogWait.isShowing()) {
                            m_dialogWait.dismiss();
                        }
                        if (stDocument.getLabel().equals("CtrlDev")) {
                            UiUtil.showXmlResultToastTips(stDocument);
                        }
                    }
                    break;
            }
        };
    };
}
