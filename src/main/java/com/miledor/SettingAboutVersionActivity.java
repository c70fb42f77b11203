/*
 * Shows a read-only list of version values fetched once from the device. onCreate builds an empty
 * list and adapter, sends a get request under "Host"/"GetVersion" with m_Handler as the reply
 * target, and starts the loading animation. The handler stops the animation on a reply or a
 * timeout, parses the reply into a label map and, when its Err result is "00", fills the list with
 * one row for each display label found in the map. m_isRecvFinshed stops a later matching reply
 * from rebuilding the list, and the save button stays hidden because nothing here can be edited.
 */
package com.miledor;

import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.miledor.adapter.AdapterSetting;
import com.miledor.adapter.MaSimpleEditAdapter;
import com.elsator.smarthome.MaBaseActivity;
import com.elsator.smarthome.R;
import com.seldeto.manage.NetManage;
import com.tech.struct.StructDocument;
import com.tech.struct.StructEditItemXml;
import com.tech.xml.XmlDevice;
import com.util.UiUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class SettingAboutVersionActivity extends MaBaseActivity {
    private final String TAG = "smart_" + this.getClass().getSimpleName();
    private List<StructEditItemXml> m_list;
    private AdapterSetting m_adapterSetting;
    private ListView m_lvAboutVersion;
    private HashMap<String, String> m_mapLabel;
    private static String secondLabel = "Host";
    private static String thirdLabelGet = "GetVersion";
    private String[] m_arrayLabel;
    private String[] m_arrayOption;
    /**
     * Index-aligned with m_arrayOption: row i takes its value from the map entry for label i and
     * its caption from m_arrayOption[i], so m_arrayOption must be at least as long as this array.
     */
    private String[] DisplayGetVersionLabel;
    private ImageView mLoadingView;
    private AnimationDrawable mLoadAnim;
    /**
     * Becomes true after the first successful fill; later "GetVersion" replies are then ignored.
     */
    private boolean m_isRecvFinshed;
    MaSimpleEditAdapter m_simpleTextAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_module_list_para);

        TextView tvHeadTitle = (TextView) this.findViewById(R.id.tv_title);
        tvHeadTitle.setText(getString(R.string.all_know));

        mLoadingView = (ImageView) this.findViewById(R.id.loading_icon);
        // The loading drawable must be set as the background before getBackground() can be cast to
        // AnimationDrawable on the next line.
        mLoadingView.setBackgroundResource(R.anim.loading_anim);
        mLoadAnim = (AnimationDrawable) mLoadingView.getBackground();

        m_arrayOption = getResources().getStringArray(R.array.GetVersionOption);
        m_arrayLabel = getResources().getStringArray(R.array.GetVersionLabel);

        DisplayGetVersionLabel = getResources().getStringArray(R.array.DisplayGetVersionLabel);
        m_list = new ArrayList<StructEditItemXml>();
        m_lvAboutVersion = (ListView) this.findViewById(R.id.lv_setting_system);
        m_adapterSetting = new AdapterSetting(this, m_list);
        m_adapterSetting.setTextDisplayFull(true);
        m_lvAboutVersion.setAdapter(m_adapterSetting);

        this.findViewById(R.id.btn_save).setVisibility(View.INVISIBLE);
        this.findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Raised before finish() so the handler drops any reply or timeout that arrives
                // after the user leaves.
                mIsActivityFinished = true;
                SettingAboutVersionActivity.this.finish();
                SettingAboutVersionActivity.this.overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
            }
        });

        // The reply is delivered later to m_Handler, so the spinner started below runs until
        // handleMessage stops it.
        NetManage.getSingleton().reqSimpleGetParam(m_Handler, secondLabel, thirdLabelGet, R.array.GetVersionLabel);
        changeState(1);
        m_isRecvFinshed = false;
    }

    private Handler m_Handler = new Handler(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {
            Log.d(TAG, "m_Handler 0x" + Integer.toHexString(msg.what));
            // Returning early also leaves the spinner alone, since the activity is closing anyway.
            if (mIsActivityFinished)
                return false;

            switch (msg.what) {

                // reply to a get-parameter request
                case 41222: {
                    // The spinner stops for any reply, even one for another label or one with a
                    // failing Err result.
                    changeState(0);
                    StructDocument stDocument = (StructDocument) msg.obj;
                    if (stDocument != null && stDocument.getLabel() != null
                            && stDocument.getLabel().equals(thirdLabelGet)) {
                        m_mapLabel = XmlDevice.parseThird(stDocument.getDocument());
                        // For example, if the Err entry yields "00" on the first reply the list is
                        // rebuilt; any other result leaves the list empty and only the spinner
                        // disappears.
                        if (XmlDevice.getLabelResult(m_mapLabel.get("Err")) != null && XmlDevice.getLabelResult(m_mapLabel.get("Err")).equals("00") &&
                                !m_isRecvFinshed) {
                            m_list.clear();
                            for (int i = 0; i < DisplayGetVersionLabel.length; i++) {
                                // Labels missing from the reply or mapped to null are skipped, so
                                // a row's position in the list can be lower than its index in the
                                // label arrays.
                                if (m_mapLabel.containsKey(DisplayGetVersionLabel[i]) && m_mapLabel.get(DisplayGetVersionLabel[i]) != null) {
                                    StructEditItemXml structEditItem = new StructEditItemXml();
                                    structEditItem.setXmlVal(m_mapLabel.get(DisplayGetVersionLabel[i]));
                                    structEditItem.setXmlOptionName(m_arrayOption[i]);
                                    m_list.add(structEditItem);
                                }
                            }
                            m_adapterSetting.notifyDataSetChanged();
                            m_isRecvFinshed = true;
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
     * 0 hides and stops the spinner, 1 shows and starts it; any other value does nothing.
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
}
