/*
 * Edits one RFID entry whose field map is handed over by the caller, then saves it to the host and
 * hands the updated map back. onCreate builds rows from the HM_DATA map and finishes at once if
 * the map is absent. Tapping a row opens either a free-text editor or SettingSimpleListActivity,
 * depending on the row type. onActivityResult writes the returned value into both the row and the
 * map. Save sends the map with a temporary Pos entry. A successful SetRfid reply ends the screen
 * with POSITION and the edited map as its result.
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

public class SettingSingleRfidActivity extends MaBaseActivity {

    private final String TAG = "smart_" + getClass().getSimpleName();

    private String m_tile;
    /**
     * Index of this entry in the caller's data. It is sent as the Pos field and returned with the
     * result so the caller knows which entry changed.
     */
    private int m_position;
    /**
     * Choice names for the Type row, passed on to SettingSimpleListActivity when that row is
     * tapped.
     */
    private String[] m_fncTypes;
    /**
     * Blocks repeated Save taps while a request is outstanding. It is cleared by a timeout or by
     * the SetRfid reply.
     */
    private boolean m_isSaving;
    private ListView m_lvSetSingleRfid;
    private String[] m_arrayLabel;
    /**
     * Label list passed to ReqSimpleSet when saving; rows are built from m_arrayLabel instead.
     */
    private String[] m_arraySendLabel;
    private String[] m_arrayOption;

    private List<StructEditItemXml> m_list;
    /**
     * Caller's field values, edited in place. The same map object is sent on Save and returned in
     * HM_DATA.
     */
    private HashMap<String, String> m_mapLabel;
    private AdapterSetting m_simpleTextAdapter;

    private static String secondLabel = "Host";
    private static String thirdLabelSet = "SetRfid";

    private ImageView mLoadingView;
    private AnimationDrawable mLoadAnim;
    private Button m_btnSave;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        m_tile = intent.getStringExtra("TITLE");
        m_position = intent.getIntExtra("POSITION", 0);
        m_fncTypes = intent.getStringArrayExtra("FNC_TYPES");
        m_mapLabel = (HashMap<String, String>) intent.getSerializableExtra("HM_DATA");

        if (m_mapLabel != null) {
            setContentView(R.layout.activity_module_list_para);
            TextView tvHeadTitle = (TextView) (this.findViewById(R.id.tv_title));
            tvHeadTitle.setText(m_tile);
            m_lvSetSingleRfid = (ListView) findViewById(R.id.lv_setting_system);

            mLoadingView = (ImageView) findViewById(R.id.loading_icon);
            mLoadingView.setBackgroundResource(R.anim.loading_anim);
            mLoadAnim = (AnimationDrawable) mLoadingView.getBackground();

            m_arraySendLabel = this.getResources().getStringArray(R.array.SingleRfidLabel);
            m_arrayLabel = this.getResources().getStringArray(R.array.DisplaySingleRfidLabel);
            m_arrayOption = this.getResources().getStringArray(R.array.SingleRfidOption);

            m_list = new ArrayList<StructEditItemXml>();
            // A display label becomes a row only if the map holds a non-null value for it.
            // m_arrayOption is indexed in step, so the two resources must line up entry for entry.
            for (int i = 0; i < m_arrayLabel.length; i++) {
                if (m_mapLabel.containsKey(m_arrayLabel[i])) {
                    if (m_mapLabel.get(m_arrayLabel[i]) != null) {
                        StructEditItemXml structEditItem = new StructEditItemXml();
                        structEditItem.setXmlVal(m_mapLabel.get(m_arrayLabel[i]));
                        structEditItem.setXmlOptionName(m_arrayOption[i]);
                        structEditItem.setXmlLabel(m_arrayLabel[i]);
                        // Only the Type row gets selector names. That array is what the list
                        // screen shows when this row is tapped.
                        if (m_arrayLabel[i].equals("Type")) {
                            structEditItem.setSelectorNames(this.m_fncTypes);
                        }
                        m_list.add(structEditItem);
                    }
                }
            }

            m_simpleTextAdapter = new AdapterSetting(this, m_list);
            m_lvSetSingleRfid.setAdapter(m_simpleTextAdapter);
            m_lvSetSingleRfid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    if (m_list.get(position).getType() == 1) {
                        Intent intent = new Intent();
                        intent.putExtra("TITLE", m_list.get(position).getXmlOptionName());
                        intent.putExtra("PARA", m_list.get(position).getXmlVal());
                        intent.setClass(SettingSingleRfidActivity.this, MaEditParaActivity.class);
                        // The row index doubles as the request code, so onActivityResult can find
                        // the row again. This relies on m_list not being reordered while the
                        // editor is open.
                        startActivityForResult(intent, position);
                    } else if (m_list.get(position).getType() == 3) {
                        Intent intent = new Intent();
                        intent.putExtra("POSITION", position);
                        intent.putExtra("TITLE", m_list.get(position).getXmlOptionName());
                        // The list screen answers with "TYP,0|index" in PARA, and that string
                        // becomes this row's value as is.
                        intent.putExtra("STRING_LIST", m_list.get(position).getSelectorNames());
                        intent.putExtra("SEL_ITEM_POS", m_list.get(position).getSelPosition());
                        intent.setClass(SettingSingleRfidActivity.this, SettingSimpleListActivity.class);
                        startActivityForResult(intent, position);
                    }
                }
            });

            m_btnSave = (Button) findViewById(R.id.btn_save);
            m_btnSave.setVisibility(View.VISIBLE);
            m_btnSave.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!m_isSaving) {
                        if (m_mapLabel != null) {
                            // Pos is added only for the request. With m_position 4 the request
                            // carries "S32,0,255|4". The entry is removed right after sending so
                            // it neither shows up in later saves twice nor goes back to the caller
                            // in HM_DATA.
                            m_mapLabel.put("Pos", "S32,0,255|" + m_position);
                            NetManage.getSingleton().ReqSimpleSet(m_Handler, secondLabel, thirdLabelSet,
                                    m_mapLabel, m_arraySendLabel);
                            m_mapLabel.remove("Pos");
                            // Enter the waiting state; the flag below keeps further taps from
                            // sending again before a reply.
                            changeState(1);
                            m_isSaving = true;
                        }
                    }
                }
            });

            findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mIsActivityFinished = true;
                    finish();
                    overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
                }
            });
            m_isSaving = false;
        } else {
            finish();
        }
    }

    @Override
    protected void onActivityResult(int nRequestCode, int nResultCode, Intent intent) {
        super.onActivityResult(nRequestCode, nResultCode, intent);
        // On cancel nothing changes. On OK the request code is the tapped row: a reply of
        // "TYP,0|2" for request 1 becomes row 1's value and is stored in the map under row 1's
        // label, so the next Save sends it.
        if (nResultCode == RESULT_OK) {
            String strPara = intent.getExtras().getString("PARA");
            Log.d(TAG, "strPara = " + strPara);
            m_list.get(nRequestCode).setXmlVal(strPara);
            m_mapLabel.put(m_list.get(nRequestCode).getXmlLabel(), strPara);
            m_simpleTextAdapter.notifyDataSetChanged();
        }
    }

    private Handler m_Handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            Log.d(TAG, "m_Handler 0x" + Integer.toHexString(msg.what));
            // A reply arriving after Back is ignored, so no views or results are touched on a
            // finished screen.
            if (mIsActivityFinished) {
                return false;
            }

            switch (msg.what) {
                // Timeout: return to idle and allow Save again.
                case 12287:
                    changeState(0);
                    m_isSaving = false;
                    UiUtil.showToastTips(R.string.all_network_timeout);
                    break;
                case 41222:
                    changeState(0);
                    StructDocument stDocument = (StructDocument) msg.obj;
                    Log.d(TAG, "stDocument.getLabel() = " + stDocument.getLabel());
                    // Only the SetRfid reply is handled; any other labelled document just returns
                    // the screen to idle.
                    if (stDocument.getLabel() != null && stDocument.getLabel().equals("SetRfid")) {
                        m_isSaving = false;
                        boolean bIsSuccess = XmlDevice.parseSetSuccess(stDocument.getDocument(), "SetRfid");
                        if (bIsSuccess) {
                            UiUtil.showToastTips(R.string.all_ctrl_success);
                            // On success the edited map and the original position go back to the
                            // caller, which can then replace its stored entry; on failure the
                            // screen stays open for another try.
                            Intent intent = new Intent();
                            intent.putExtra("POSITION", m_position);
                            intent.putExtra("HM_DATA", m_mapLabel);
                            setResult(RESULT_OK, intent);
                            finish();
                            overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
                        } else {
                            UiUtil.showToastTips(R.string.all_ctrl_fail);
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

    /**
     * 0 means idle and 1 means waiting; any other value changes nothing.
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
