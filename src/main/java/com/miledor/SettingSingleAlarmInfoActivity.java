/*
 * Loads one device's send-by settings from the network, shows them as editable rows and sends the
 * edited values back. onCreate issues reqGetSendby for the CID extra and shows the loading state.
 * m_Handler receives the replies: a GetSendby document builds the rows from the parsed label map,
 * and a SetSendby document reports success or failure. Edits from the adapter callback are written
 * into that same map, and Save sends the whole map with ReqSimpleSet. changeState toggles between
 * waiting (spinner, Save hidden) and idle (spinner stopped, Save shown).
 */
package com.miledor;

import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.miledor.adapter.AdapterSetting;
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

public class SettingSingleAlarmInfoActivity extends MaBaseActivity {
	
	private final String TAG = "smart_" + getClass().getSimpleName();
	
	private String		 m_tile;
	private String		 m_cid;
	ListView 			 m_lvSendby;
	/**
	 * Label list from the GetSendbyLabel resource; it is only handed to ReqSimpleSet together with
	 * the map when saving.
	 */
	private String[] 	 m_arrayLabel;
	/**
	 * Keys looked up in the parsed reply, in the order rows are shown. m_arrayOption is indexed in
	 * step with it, so the two resources must line up entry for entry.
	 */
	private String[] 	 m_arrayDisplayLabel;
	private String[] 	 m_arrayOption;
	
	private List<StructEditItemXml> m_list;
    private AdapterSetting	 m_adapterSetting;
    /**
     * Parsed reply of the last GetSendby response. It is replaced on every such reply, and it is
     * also the place where edits are stored and from where the save request is built.
     */
    private HashMap<String, String> m_mapLabel;
    
    private static String    secondLabel = "Host";
    private static String    thirdLabelSet = "SetSendby";
    private static String    thirdLabelGet = "GetSendby";
    
    private ImageView mLoadingView;
    private AnimationDrawable mLoadAnim;
    
    private Button   m_btnSave;
    
    /**
     * Becomes true once rows have been built, so a later GetSendby reply refreshes the map but
     * does not append duplicate rows.
     */
    private boolean  m_bIsEdit = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		Intent intent = getIntent();
		m_tile = intent.getStringExtra("TITLE");
		m_cid  = intent.getStringExtra("CID");
		
		setContentView(R.layout.activity_module_list_para);
        
        TextView tvHeadTitle = (TextView) (this.findViewById(R.id.tv_title));
        tvHeadTitle.setText(m_tile);
        
        mLoadingView = (ImageView)findViewById(R.id.loading_icon);
	    mLoadingView.setBackgroundResource(R.anim.loading_anim);
	    mLoadAnim = (AnimationDrawable)mLoadingView.getBackground();

        m_arrayOption = this.getResources().getStringArray(R.array.GetSendbyOption);
        m_arrayLabel = this.getResources().getStringArray(R.array.GetSendbyLabel);
        m_arrayDisplayLabel = this.getResources().getStringArray(R.array.DisplayGetSendbyLabel);

        m_list = new ArrayList<StructEditItemXml>();
        
        m_lvSendby = (ListView)findViewById(R.id.lv_setting_system);
        m_adapterSetting = new AdapterSetting(this, m_list);
        m_lvSendby.setAdapter(m_adapterSetting);
        
        m_adapterSetting.setCallBackListener(new CallBackListener() {
			
			@Override
            public void onVideoCallBack(int nWhat, int position, String bEnable) {
				switch (nWhat) {
				    case 0:
				    	// Rows only exist after m_mapLabel has been assigned, so the map is
				    	// non-null here. The new value is stored under the row's label, which is
				    	// how an edit reaches the next save.
				    	m_mapLabel.put(m_list.get(position).getXmlLabel(), bEnable);
				    	break;
				}
            }
		});
        
        m_btnSave = (Button)findViewById(R.id.btn_save);
        m_btnSave.setVisibility(View.INVISIBLE);
        m_btnSave.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Before the first GetSendby reply there is no map, so Save does nothing until
				// then.
				if (m_mapLabel != null) {
					NetManage.getSingleton().ReqSimpleSet(m_Handler, secondLabel, thirdLabelSet, 
							m_mapLabel, m_arrayLabel);
					changeState(1);
				}
			}
		});
        
        findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            	// The flag is set before finishing so m_Handler drops any replies that arrive
            	// late.
            	mIsActivityFinished = true;
                finish();
                overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
            }
        });
        
        // Start in the waiting state; the matching changeState(0) comes from either the timeout or
        // the document message in m_Handler.
        NetManage.getSingleton().reqGetSendby(m_Handler, m_cid);
        changeState(1);
        m_bIsEdit = false;
	}

	private Handler m_Handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            Log.d(TAG, "m_Handler 0x" + Integer.toHexString(msg.what));
            // A reply arriving after Back is ignored, so no views are touched on a finished
            // screen.
            if (mIsActivityFinished)
            {
            	return false;
            }
            switch (msg.what) {
                // Timeout: return to idle so the user can retry Save.
                case 12287:
                	changeState(0);
                	UiUtil.showToastTips(R.string.all_network_timeout);
                	break;
                case 41222:
                	changeState(0);
                    StructDocument stDocument = (StructDocument) msg.obj;
                    // Replies are told apart by the document's label, since both the get and the
                    // set requests arrive under the same message code.
                    if (stDocument.getLabel() != null && stDocument.getLabel().equals(thirdLabelGet)) {
                        m_mapLabel = XmlDevice.parseThird(stDocument.getDocument());

                        // Rows are built only when the parsed Err entry yields "00". If it does
                        // not, or the screen was already filled, the list stays as it was.
                        if (XmlDevice.getLabelResult(m_mapLabel.get("Err")) != null && XmlDevice.getLabelResult(m_mapLabel.get("Err")).equals("00")) {
                            if (!m_bIsEdit) {
                                for (int i = 0; i < m_arrayDisplayLabel.length; i++) {
                                    // A display label becomes a row only if the reply contains it
                                    // with a non-null value. Missing labels are skipped, so the
                                    // row count can be smaller than the label count.
                                    if (m_mapLabel.containsKey(m_arrayDisplayLabel[i])) {
                                        if (m_mapLabel.get(m_arrayDisplayLabel[i]) != null) {
                                            StructEditItemXml structEditItem = new StructEditItemXml();
                                            structEditItem.setXmlVal(m_mapLabel.get(m_arrayDisplayLabel[i]));
                                            structEditItem.setXmlOptionName(m_arrayOption[i]);
                                            structEditItem.setXmlLabel(m_arrayDisplayLabel[i]);

                                            m_list.add(structEditItem);
                                        }
                                    }
                                }
                                m_adapterSetting.notifyDataSetChanged();
                                m_bIsEdit = true;
                            }
                        }
                        m_btnSave.setVisibility(View.VISIBLE);
                    } else if (stDocument.getLabel() != null && stDocument.getLabel().equals(thirdLabelSet)) {
                    	boolean bIsSuccess = XmlDevice.parseSetIsSuccess(stDocument.getDocument(), secondLabel, thirdLabelSet);
                    	if (bIsSuccess) {
    						UiUtil.showToastTips(R.string.all_ctrl_success);
    					} else {
    	                    UiUtil.showToastTips(R.string.all_ctrl_fail);
    					}
                    }
                    break;
                default:
                    Log.e(TAG,"CMD = "+msg.what);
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
