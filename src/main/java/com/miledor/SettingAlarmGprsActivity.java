/*
 * Lets the user view and edit the device's GPRS alarm settings and send them back. onCreate runs
 * initView, then initData, then a "Host"/"GetGprs" get request whose reply comes to m_Handler. The
 * first successful get reply fills the rows, each tagged with its XML label, and sets m_bIsEdit,
 * which enables editing and blocks later rebuilds. Edits from the adapter callback or from
 * MaEditParaActivity are written to both the row and m_mapLabel, and the save button sends that
 * map with m_arrayLabel as a "SetGprs" request whose reply shows a success or failure toast.
 */
package com.miledor;

import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.miledor.adapter.AdapterSetting;
import com.miledor.adapter.MaSimpleEditAdapter;
import com.elsator.smarthome.MaBaseActivity;
import com.elsator.smarthome.R;
import com.seldeto.manage.NetManage;
import com.tech.custom.CallBackListener;
import com.tech.struct.StructDocument;
import com.tech.struct.StructEditItemXml;
import com.tech.xml.XmlDevice;
import com.util.UiUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class SettingAlarmGprsActivity extends MaBaseActivity {

    private final String TAG = "smart_" + this.getClass().getSimpleName();
    List<StructEditItemXml> m_list;
    private AdapterSetting m_adapterSetting;
    private Button m_btnSave;
    private ListView m_lvSettingAlarmGprs;
    private HashMap<String, String> m_mapLabel;
    private static String secondLabel = "Host";
    private static String thirdLabelSet = "SetGprs";
    private static String thirdLabelGet = "GetGprs";
    private String[] m_arrayLabel;
    private String[] m_arrayOption;
    private ImageView mLoadingView;
    private AnimationDrawable mLoadAnim;
    MaSimpleEditAdapter m_simpleTextAdapter;
    /**
     * Stays false until a get reply with Err "00" has filled the list; it gates row clicks and
     * stops later get replies from overwriting edits.
     */
    private boolean m_bIsEdit = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_module_list_para);
        TextView tvHeadTitle = (TextView) this.findViewById(R.id.tv_title);
        tvHeadTitle.setText(getString(R.string.alarm_gprs_setting));
        // initView must run before initData, which uses the list view and save button that
        // initView looks up.
        initView();
        initData();
        NetManage.getSingleton().reqSimpleGetParam(m_Handler, secondLabel, thirdLabelGet, R.array.GetGprsLabel);
        changeState(1);
    }

    private void initView() {
        mLoadingView = (ImageView) this.findViewById(R.id.loading_icon);
        mLoadingView.setBackgroundResource(R.anim.loading_anim);
        mLoadAnim = (AnimationDrawable) mLoadingView.getBackground();
        m_btnSave = (Button) this.findViewById(R.id.btn_save);
        m_lvSettingAlarmGprs = (ListView) this.findViewById(R.id.lv_setting_system);
    }

    private void initData() {
        m_arrayOption = getResources().getStringArray(R.array.GetGprsOption);
        m_arrayLabel = getResources().getStringArray(R.array.GetGprsLabel);
        m_list = new ArrayList<StructEditItemXml>();
        m_bIsEdit = false;
        m_adapterSetting = new AdapterSetting(SettingAlarmGprsActivity.this, m_list);
        m_lvSettingAlarmGprs.setAdapter(m_adapterSetting);
        // Rows exist only after a get reply has set m_mapLabel, so the map is non-null when this
        // callback fires for a row.
        m_adapterSetting.setCallBackListener(new CallBackListener() {
            @Override
            public void onVideoCallBack(int nWhat, int position, String bEnable) {
                switch (nWhat) {
                    case 0:
                        // Keyed by the row's XML label, so the value the adapter reports is what
                        // the next save sends.
                        m_mapLabel.put(m_list.get(position).getXmlLabel(), bEnable);
                        m_list.get(position).setXmlVal(bEnable);
                        break;
                }
                m_adapterSetting.notifyDataSetChanged();
            }
        });
        m_lvSettingAlarmGprs.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int nPosition, long id) {
                // Only type 1 rows open the editor; the row position is passed as the request code
                // so onActivityResult can find the row again.
                if (m_bIsEdit && m_list.get(nPosition).getType() == 1) {
                    Intent intent = new Intent();
                    intent.putExtra("TITLE", m_list.get(nPosition).getXmlOptionName());
                    intent.putExtra("PARA", m_list.get(nPosition).getXmlVal());
                    intent.setClass(SettingAlarmGprsActivity.this, MaEditParaActivity.class);
                    startActivityForResult(intent, nPosition);
                }

            }
        });
        // Hidden until changeState(0) shows it after a reply or timeout.
        m_btnSave.setVisibility(View.INVISIBLE);
        m_btnSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // After a timeout before any get reply the button is visible but the map is still
                // null; this check keeps a save from being sent then.
                if (m_mapLabel != null) {
                    // The spinner starts and the save button hides until the set reply or a
                    // timeout arrives, so a second set cannot be sent meanwhile.
                    NetManage.getSingleton().ReqSimpleSet(m_Handler, secondLabel, thirdLabelSet, m_mapLabel, m_arrayLabel);
                    changeState(1);
                }

            }
        });
        this.findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mIsActivityFinished = true;
                SettingAlarmGprsActivity.this.finish();
                SettingAlarmGprsActivity.this.overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
            }
        });
    }

    @Override
    protected void onActivityResult(int nRequestCode, int nResultCode, Intent intent) {
        super.onActivityResult(nRequestCode, nResultCode, intent);
        // Only RESULT_OK changes anything; a cancelled editor leaves the row and map as they were.
        // nRequestCode is the row position given to startActivityForResult.
        if (nResultCode == RESULT_OK) {
            String strPara = intent.getExtras().getString("PARA");
            Log.d(TAG, "strPara = " + strPara);
            m_list.get(nRequestCode).setXmlVal(strPara);
            // The map is updated as well as the row, because the save button sends the map, not
            // the list.
            m_mapLabel.put(m_list.get(nRequestCode).getXmlLabel(), strPara);
            m_adapterSetting.notifyDataSetChanged();
        }
    }

    private Handler m_Handler = new Handler(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {
            Log.d(TAG, "m_Handler 0x" + Integer.toHexString(msg.what));
            if (mIsActivityFinished)
                return false;

            switch (msg.what) {

                // reply to a get or set request
                case 41222: {
                    // Both get and set replies stop the spinner and bring back the save button
                    // before the label is checked.
                    changeState(0);
                    StructDocument stDocument = (StructDocument) msg.obj;
                    if (stDocument != null && stDocument.getLabel() != null) {
                        if (stDocument.getLabel().equals(thirdLabelGet)) {
                            m_mapLabel = XmlDevice.parseThird(stDocument.getDocument());
                            // Requires an Err result of "00" and no earlier fill; a failing result
                            // leaves the list as it was.
                            if (XmlDevice.getLabelResult(m_mapLabel.get("Err")) != null && XmlDevice.getLabelResult(m_mapLabel.get("Err")).equals("00") &&
                                    !m_bIsEdit) {
                                m_list.clear();
                                // Labels absent from the reply or mapped to null get no row, so
                                // row positions need not match indexes in m_arrayLabel.
                                for (int i = 0; i < m_arrayLabel.length; i++) {
                                    if (m_mapLabel.containsKey(m_arrayLabel[i]) && m_mapLabel.get(m_arrayLabel[i]) != null) {
                                        StructEditItemXml structEditItem = new StructEditItemXml();
                                        structEditItem.setXmlVal(m_mapLabel.get(m_arrayLabel[i]));
                                        structEditItem.setXmlOptionName(m_arrayOption[i]);
                                        // The stored label is what the callback and
                                        // onActivityResult use as the map key when the row is
                                        // edited.
                                        structEditItem.setXmlLabel(m_arrayLabel[i]);
                                        m_list.add(structEditItem);
                                    }
                                }
                                m_adapterSetting.notifyDataSetChanged();
                                m_bIsEdit = true;
                            }
                        } else if (stDocument.getLabel().equals(thirdLabelSet)) {
                            // Success or failure is read from the set reply under the same
                            // "Host"/"SetGprs" labels the request used.
                            boolean bIsSuccess = XmlDevice.parseSetIsSuccess(stDocument.getDocument(),
                                    secondLabel, thirdLabelSet);
                            if (bIsSuccess) {
                                UiUtil.showToastTips(R.string.all_ctrl_success);
                            } else {
                                UiUtil.showToastTips(R.string.all_ctrl_fail);
                            }
                        }
                    }
                }
                break;

                // network timeout
                case 12287:
                    changeState(0);
                    UiUtil.showToastTips(R.string.all_network_timeout);
                    break;
            }
            return false;
        }
    });

    /**
     * 0 ends a pending request by hiding the spinner and showing save; 1 starts one by hiding save
     * and showing the spinner. Any other value does nothing.
     */
    private void changeState(int state) {
        switch (state) {
            case 0:
                mLoadAnim.stop();
                mLoadingView.setVisibility(View.INVISIBLE);
                m_btnSave.setVisibility(View.VISIBLE);
                break;
            case 1:
                m_btnSave.setVisibility(View.INVISIBLE);
                mLoadingView.setVisibility(View.VISIBLE);
                mLoadAnim.start();
                break;
        }
    }
}
