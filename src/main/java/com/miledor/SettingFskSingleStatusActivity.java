/*
 * Shows the status of one device chosen by list position: onCreate sends a status request through
 * NetManage, shows a spinning loading icon and waits for the reply on m_Handler. A reply labelled
 * GetWlsStatus with Err "00" is turned into label/value rows (number, battery voltage, tamper,
 * status) in m_list, which the list adapter displays. The back button sets mIsActivityFinished so
 * that replies arriving after the screen closes are ignored.
 */
package com.miledor;

import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.miledor.adapter.MaSimpleEditAdapter;
import com.elsator.smarthome.MaBaseActivity;
import com.elsator.smarthome.R;
import com.seldeto.manage.NetManage;
import com.tech.struct.StructDocument;
import com.tech.struct.StructEditItem;
import com.tech.util.StringUtil;
import com.tech.xml.XmlDevice;
import com.util.UiUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 单防区设备 状态
 */
public class SettingFskSingleStatusActivity extends MaBaseActivity {

    /**
     * Built from the runtime class name, so a subclass logs under its own name.
     */
    private final String TAG = "smart_" + getClass().getSimpleName();

    private AnimationDrawable mLoadAnim;
    private ImageView mLoadingView;

    private ListView m_lvSetting;
    private List<StructEditItem> m_list;
    private MaSimpleEditAdapter m_simpleTextAdapter;

    /**
     * Shown as the screen title; the position below is what the request actually sends, and it
     * defaults to 0 when the extra is absent.
     */
    private String m_code;
    private int m_position;

    /**
     * Row labels read by fixed index: 0 number, 1 battery, 2 tamper, 3 status, so the array needs
     * at least four entries.
     */
    private String[] m_arrayOption;
    private String[] m_arrayLabel;
    /**
     * Status texts indexed by the numeric Status value from the reply.
     */
    private String[] m_arrayDevStatusType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        m_position = intent.getIntExtra("POSITION", 0);
        m_code = intent.getStringExtra("CODE");
        setContentView(R.layout.activity_module_list_para);

        TextView tvHeadTitle = (TextView) this.findViewById(R.id.tv_title);
        tvHeadTitle.setText(m_code);
        mLoadingView = (ImageView) this.findViewById(R.id.loading_icon);

        mLoadingView.setBackgroundResource(R.anim.loading_anim);
        // The cast works only because loading_anim is a frame animation; changeState starts and
        // stops this same drawable.
        mLoadAnim = (AnimationDrawable) mLoadingView.getBackground();

        m_arrayOption = getResources().getStringArray(R.array.GetFskDevStatus);
        m_arrayDevStatusType = getResources().getStringArray(R.array.FskDevStatusType);
        m_list = new ArrayList<StructEditItem>();
        m_lvSetting = (ListView) findViewById(R.id.lv_setting_system);
        // The adapter is given m_list, which the handler later clears and refills.
        m_simpleTextAdapter = new MaSimpleEditAdapter(SettingFskSingleStatusActivity.this, m_list);

        m_lvSetting.setAdapter(m_simpleTextAdapter);

        // The adapter is set before the request, so a reply always has somewhere to go; the
        // spinner then runs until a matching reply or a timeout arrives.
        NetManage.getSingleton().reqFskSingleDevStatus(m_Handler, m_position);
        this.changeState(1);

        this.findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Set before finish so that any reply still in flight is dropped by the handler.
                mIsActivityFinished = true;
                finish();
                SettingFskSingleStatusActivity.this.overridePendingTransition(R.anim.slide_left_in,
                        R.anim.slide_right_out);
            }
        });
    }

    /**
     * 0 stops and hides the loading icon, 1 shows and starts it; any other value does nothing.
     */
    private void changeState(int state) {
        switch (state) {
            case 0:
                mLoadAnim.stop();
                mLoadingView.setVisibility(View.INVISIBLE);
                break;
            case 1:
                mLoadingView.setVisibility(View.VISIBLE);
                mLoadAnim.start();
                break;
        }
    }

    /**
     * Created while the activity is constructed, so the handler is bound to that thread's looper
     * and its callbacks may touch views.
     */
    private Handler m_Handler = new Handler(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {

            Log.d(TAG, "m_Handler 0x" + Integer.toHexString(msg.what));

            // Once back has been pressed, every message is ignored, including timeouts.
            if (!mIsActivityFinished) {
                switch (msg.what) {
                    // Handled as a network timeout: spinner stops and a toast is shown, with the
                    // list left unchanged.
                    case 12287:
                        changeState(0);
                        UiUtil.showToastTips(R.string.all_network_timeout);
                        break;
                    // This message carries the parsed reply as a StructDocument in msg.obj.
                    case 41222: {
                        StructDocument stDocument = (StructDocument) msg.obj;
                        Log.d(TAG, "stDocument.getLabel() = " + stDocument.getLabel());
                        if (stDocument.getLabel() != null) {
                            // Replies with any other label leave the spinner running and the list
                            // untouched.
                            if (stDocument.getLabel().equals("GetWlsStatus")) {
                                changeState(0);

                                HashMap<String, String> mapLabel = XmlDevice.parseThird(stDocument.getDocument());
                                // When Err is missing or not "00", rows are neither cleared nor
                                // rebuilt, but the adapter is still refreshed below with the old
                                // list.
                                if (XmlDevice.getLabelResult(mapLabel.get("Err")) != null
                                        && XmlDevice.getLabelResult(mapLabel.get("Err")).equals(
                                                "00")) {
                                    // Cleared first so a repeated reply replaces the rows instead
                                    // of appending duplicates.
                                    m_list.clear();

                                    // Each row is added only when its key is present, always in
                                    // the order number, battery, tamper, status.
                                    if (mapLabel.containsKey("Num")) {

                                        String strNum = XmlDevice.getLabelResult(mapLabel
                                                .get("Num"));
                                        StructEditItem structEditItem = new StructEditItem(
                                                m_arrayOption[0], strNum,
                                                1);

                                        m_list.add(structEditItem);
                                    }

                                    if (mapLabel.containsKey("Bat")) {
                                        String strBat = XmlDevice.getLabelResult(mapLabel
                                                .get("Bat"));
                                        // Stays null when the value is not numeric, so the row is
                                        // still added but with an empty value.
                                        String val = null;

                                        // 电压值为十分之一单位，插入小数点
                                        if (StringUtil.isNumeric(strBat)) {
                                            int len = strBat.length();
                                            // The last digit becomes the tenths, e.g. "37" gives
                                            // "3.7" and "125" gives "12.5"; a single digit "5"
                                            // gives "0.5".
                                            if (len >= 2) {
                                                String head = strBat.substring(0, len - 1);
                                                String tail = strBat.substring(len - 1);
                                                val = head + "." + tail;
                                            } else {
                                                val = "0." + strBat;
                                            }
                                        }

                                        StructEditItem structEditItem = new StructEditItem(
                                                m_arrayOption[1], val,
                                                1);

                                        m_list.add(structEditItem);

                                    }

                                    if (mapLabel.containsKey("Tamp")) {
                                        String strTamp = XmlDevice.getLabelResult(mapLabel
                                                .get("Tamp"));
                                        StructEditItem structEditItem = null;
                                        // Only the exact value "T" means tamper on; null or any
                                        // other text is shown as off.
                                        if (strTamp != null && strTamp.equals("T")) {
                                            structEditItem = new StructEditItem(m_arrayOption[2],
                                                    getString(R.string.setting_tamper_on),
                                                    1);
                                        } else {
                                            structEditItem = new StructEditItem(m_arrayOption[2],
                                                    getString(R.string.setting_tamper_off),
                                                    1);
                                        }
                                        m_list.add(structEditItem);

                                    }

                                    if (mapLabel.containsKey("Status")) {
                                        String strTamp = XmlDevice.getLabelResult(mapLabel
                                                .get("Status"));
                                        StructEditItem structEditItem = null;
                                        // A missing or unparsable value leaves i at 0, so the
                                        // first status text is shown.
                                        int i = 0;
                                        try {
                                            i = Integer.parseInt(strTamp);
                                        } catch (Exception e) {
                                        }
                                        // Values at or beyond the array length also fall back to
                                        // the first status text.
                                        if (i < m_arrayDevStatusType.length) {
                                            structEditItem = new StructEditItem(m_arrayOption[3],
                                                    m_arrayDevStatusType[i],
                                                    1);
                                        } else {
                                            structEditItem = new StructEditItem(m_arrayOption[3],
                                                    m_arrayDevStatusType[0],
                                                    1);
                                        }

                                        m_list.add(structEditItem);

                                    }
                                }
                                // Runs for every GetWlsStatus reply, whether or not rows were
                                // rebuilt.
                                m_simpleTextAdapter.updateData(m_list);
                                m_simpleTextAdapter.notifyDataSetChanged();
                            }
                        }
                    }
                        break;
                    default:
                        // Unhandled codes are only logged.
                        Log.e(TAG, "CMD = " + msg.what);
                        break;
                }
            }

            // Returning false lets the Handler's own handleMessage run afterwards as well.
            return false;
        }
    });

}
