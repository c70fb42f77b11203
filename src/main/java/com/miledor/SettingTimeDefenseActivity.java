/*
 * Lists the host's timed Def and Undef schedules and lets the user change one entry and send it
 * back. onCreate asks for the list from offset 0. Replies arrive in m_Handler, which passes each
 * page to processGetDefenseTime until the reported total is reached, then refreshes the adapter. A
 * row click chains two time dialogs, Def then Undef, through showUserDialog, and confirming the
 * second sends a SetDefense request whose reply also comes back through m_Handler. m_isSaving and
 * the loading animation are shared between these request and reply paths.
 */
package com.miledor;

import android.app.Dialog;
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
import com.tech.struct.StructMutilHashMapList;
import com.tech.struct.StructMutilList;
import com.tech.xml.XmlDevice;
import com.util.UiUtil;
import com.util.WheelUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 定时布撤防
 */

public class SettingTimeDefenseActivity extends MaBaseActivity {

    private final String TAG = "smart_" + getClass().getSimpleName();

    private static String secondLabel ="Host";
    private static String thirdLabelSet ="SetDefense";
    /**
     * Used both as the request name and to match the label of the reply document, so both must
     * stay equal.
     */
    private static String GET_NAME = "GetDefense";//Get网络命令

    private ListView m_lvSettingTimeDefense;
    private AdapterSetting m_simpleTextAdapter;
    private int mSelectTimeStep = 0;
    private WheelUtil m_wheelUtil;
    private Dialog m_winDialog;
    /**
     * Set only by a row click; the dialog callbacks use it to pick the row to write and as the Pos
     * value sent.
     */
    private int mSelectPosition;//记录那一项被点击了

    /**
     * One entry per schedule, in the order the pages arrive, so a row index matches the host's
     * position for that schedule.
     */
    private  List<StructEditItemXml> m_list;

    private Button m_btnSave;
    private ImageView mLoadingView;
    private AnimationDrawable mLoadAnim;

    /**
     * Collects the raw maps of every page received, together with the last total and offset.
     */
    private StructMutilHashMapList mMutlHashMapList;
    private boolean m_isSaving = false;

    /**
     * Passed to ReqSimpleSet alongside the map built in the second dialog.
     */
    private String[] m_arraySendLabel;//最后要发送的Label名

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_module_list_para);
        TextView tvHeadTitle = (TextView) findViewById(R.id.tv_title);
        tvHeadTitle.setText(getString(R.string.time_defensing));
        m_lvSettingTimeDefense=(ListView)findViewById(R.id.lv_setting_system);

        m_list = new ArrayList<>();
        mLoadingView = (ImageView)findViewById(R.id.loading_icon);
        // The background must be set first, because the next line reads it back and casts it to
        // AnimationDrawable.
        mLoadingView.setBackgroundResource(R.anim.loading_anim);
        mLoadAnim = (AnimationDrawable) mLoadingView.getBackground();

        m_arraySendLabel = getResources().getStringArray(R.array.SetDefenseLabel);
        mMutlHashMapList = new StructMutilHashMapList();
        m_simpleTextAdapter = new AdapterSetting(this, m_list);
        m_lvSettingTimeDefense.setAdapter(m_simpleTextAdapter);

        m_lvSettingTimeDefense.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                mSelectPosition = position;
                showUserDialog(m_list.get(position).getTitle(),1);
            }
        });

        findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mIsActivityFinished =true;
                finish();
                overridePendingTransition(R.anim.slide_left_in,R.anim.slide_right_out);
            }
        });

        m_btnSave = (Button) findViewById(R.id.btn_save);
        // Hidden because saving is triggered from the second time dialog, not by this button.
        m_btnSave.setVisibility(View.INVISIBLE);

        // Shows the spinner until a reply or a timeout reaches m_Handler, which hides it.
        NetManage.getSingleton().reqListbyName(m_Handler,0,GET_NAME);
        changeState(1);
        m_isSaving = false;
    }

    private Handler m_Handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            Log.d(TAG, "m_Handler 0x" + Integer.toHexString(msg.what));
            // Once the back button sets this flag, late replies are dropped and no views are
            // touched.
            if (!mIsActivityFinished) {
                switch (msg.what) {
                    case 12287:
                        // network timeout
                        changeState(0);
                        m_isSaving = false;
                        UiUtil.showToastTips(R.string.all_network_timeout);
                        break;
                    case 41222:
                        // received response document
                        changeState(0);
                        StructDocument stDocument = (StructDocument) msg.obj;
                        Log.d(TAG, "stDocument.getLabel() = " + stDocument.getLabel());
                        if (stDocument.getLabel() != null && stDocument.getLabel().equals(GET_NAME)) {
                            processGetDefenseTime(stDocument);
                        } else if (stDocument.getLabel() != null && stDocument.getLabel().equals("SetDefense")) {
                            m_isSaving = false;
                            boolean bIsSuccess = XmlDevice.parseSetSuccess(stDocument.getDocument(), "SetDefense");
                            if (bIsSuccess) {
                                UiUtil.showToastTips(R.string.all_ctrl_success);
                            } else {
                                UiUtil.showToastTips(R.string.all_ctrl_fail);
                            }
                        }
                        break;
                    default:
                        Log.e(TAG, "CMD = " + msg.what);
                        break;
                }
            }
            // Returning false lets the Handler's own handleMessage run after this callback.
            return false;
        }
    });

    private void processGetDefenseTime(StructDocument stDocument){
        // If parsing yields null, no rows are added and the adapter is not refreshed.
        StructMutilList stMutilList = XmlDevice.parseMultilList(stDocument.getDocument(), GET_NAME);
        HashMap<String, String> m_mapLabel;
        if (stMutilList != null) {
            for (int i = 0; i < stMutilList.getList().size(); i++) {
                m_mapLabel = stMutilList.getList().get(i);
                StructEditItemXml structEditItem = new StructEditItemXml();
                structEditItem.setType(20);
                structEditItem.setTitle(getString(R.string.time_defense));
                // A page entry without Def or Undef leaves that time empty in its row.
                if (m_mapLabel.containsKey("Def") && m_mapLabel.get("Def") != null) {
                    structEditItem.setContent(m_mapLabel.get("Def"));
                    structEditItem.setXmlLabel("Def");
                }
                structEditItem.setTitle2(getString(R.string.time_undefense));
                if (m_mapLabel.containsKey("Undef") && m_mapLabel.get("Undef") != null) {
                    structEditItem.setContent2(m_mapLabel.get("Undef"));
                    structEditItem.setXmlLabel("Undef");
                }
                m_list.add(structEditItem);
            }
            mMutlHashMapList.getList().addAll(stMutilList.getList());
            mMutlHashMapList.setTotal(stMutilList.getTotal());
            mMutlHashMapList.setOffset(stMutilList.getOffset());
            // For example, offset 0 with 8 entries and total 20 requests offset 8. Offset 16 with
            // 4 entries gives 20, which is not below 20, so the list is shown.
            int nextOffset = stMutilList.getList().size() + stMutilList.getOffset();
            if (nextOffset < stMutilList.getTotal()) {
                NetManage.getSingleton().reqListbyName(m_Handler, nextOffset, GET_NAME);
            } else {
                // Rows appear only after the last page, so partial results are never displayed.
                m_simpleTextAdapter.updateData(m_list);
            }
        }
    }


    private void showUserDialog(String title,final int type){
        View view=getLayoutInflater().inflate(R.layout.dialog_hour_minute, null);
        TextView tvTitle = (TextView)view.findViewById(R.id.tv_channel);
        tvTitle.setText(title);
        m_wheelUtil = new WheelUtil(view);
        // The wheels always start at 00:00, not at the row's current time.
        m_wheelUtil.setCurrentHour(0);
        m_wheelUtil.setCurrentMinute(0);
        m_wheelUtil.initHourMinute();

        Button btn_ok=(Button) view.findViewById(R.id.btn_ok);
        btn_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                m_winDialog.dismiss();
                int hour = m_wheelUtil.gethours();
                int minute = m_wheelUtil.getmins();
                // For example, hour 7 and minute 5 give "HMA,5|07:05".
                String txtContent = String.format("HMA,5|%02d:%02d", hour, minute);
                if (type == 1) {
                    // The Def time is stored before the Undef dialog opens. Cancelling that second
                    // dialog keeps the new Def locally, with no refresh and no request sent.
                    m_list.get(mSelectPosition).setContent(txtContent);
                    showUserDialog(m_list.get(mSelectPosition).getTitle2(), 2);
                } else if (type == 2) {
                    m_list.get(mSelectPosition).setContent2(txtContent);
                    m_simpleTextAdapter.notifyDataSetChanged();
                    // Only one SetDefense request may be pending at a time. The flag is cleared
                    // when a SetDefense reply or a timeout arrives in m_Handler.
                    if(!m_isSaving){
                        HashMap<String, String> m_mapLabel = new HashMap<>();
                        // For row 3 this gives "S32,0,255|3".
                        m_mapLabel.put("Pos","S32,0,255|"+mSelectPosition);
                        m_mapLabel.put("Def",m_list.get(mSelectPosition).getContent());
                        m_mapLabel.put("Undef",m_list.get(mSelectPosition).getContent2());
                        NetManage.getSingleton().ReqSimpleSet(m_Handler,secondLabel,thirdLabelSet,m_mapLabel,m_arraySendLabel);
                        changeState(1);
                        m_isSaving = true;
                    }
                }
            }
        });
        Button btn_no=(Button) view.findViewById(R.id.btn_no);
        btn_no.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                m_winDialog.dismiss();
            }
        });
        // A new dialog is built on each call and replaces the field. The first dialog is dismissed
        // before the second one is created, so the OK handler always dismisses the one it belongs
        // to.
        m_winDialog = new Dialog(this, com.elsator.smarthome.R.style.myDialogTheme);
        m_winDialog.setContentView(view);
        m_winDialog.show();
    }

    /**
     * 0 stops and hides the spinner, 1 shows and starts it, and any other value does nothing.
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
            default:
                break;
        }
    }


}
