/*
 * Shows the MAC addresses of wireless switches known to the host and lets the user start a new
 * scan. onCreate requests the switch list from offset 0. m_Handler gathers the pages into
 * m_stSwitch and a parallel row list m_list, requesting the next page while the reply says to
 * continue, and fills in the MAC text only after the last page. The refresh button sends a scan
 * request; a successful scan reply clears both lists and requests the list again from 0. m_bIsAdd
 * and the wait dialog guard against starting a scan while one round is still running.
 */
package com.miledor;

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

import com.miledor.adapter.MaSimpleEditAdapter;
import com.android.LoadingDialog;
import com.elsator.smarthome.MaBaseActivity;
import com.elsator.smarthome.R;
import com.seldeto.manage.NetManage;
import com.tech.struct.StructDocument;
import com.tech.struct.StructEditItem;
import com.tech.struct.StructSettingWireless;
import com.tech.xml.XmlDevice;
import com.util.UiUtil;

import java.util.ArrayList;
import java.util.List;

public class SettingWirelessSwitchScanActivity  extends MaBaseActivity{
    private final String TAG = "smart_" +this.getClass().getSimpleName();
    private static String secondLabel = "Host";
    private static final String GET_NAME = "SwList";
    private static final String SCAN_NAME = "SwScan";
    private ListView m_lvList;
    private MaSimpleEditAdapter m_simpleTextAdapter;
    /**
     * Collects the switches from all pages in arrival order; index i matches row i of m_list.
     */
    private StructSettingWireless m_stSwitch;
    private List<StructEditItem> m_list;
    private Button m_btnAdd;
    private ImageView mLoadingView;
    private AnimationDrawable mLoadAnim;
    
    /**
     * Allows the refresh button to send a scan; it is false until a round of replies ends, then
     * set true on success, error or timeout.
     */
    private boolean m_bIsAdd = false;
    private LoadingDialog m_dialogWait = null;//搜索中...时用的等待框
    /**
     * Marks that a full list was shown, so the next list reply starts a fresh round by clearing
     * old rows first.
     */
    private boolean m_isRecvFinished = false;//收到所有无线开关
    private Handler m_Handler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			Log.d(TAG, "m_Handler 0x" +  Integer.toHexString(msg.what));
			// Drops replies once the back button has marked the activity finished.
			if (mIsActivityFinished) return false;
			switch (msg.what) {
	            case 41222:
	            	StructDocument stDocument = (StructDocument) msg.obj;
	            	Log.d(TAG, "stDocument.getLabel() = " + stDocument.getLabel());
	            	if (stDocument.getLabel() != null && stDocument.getLabel().equals(GET_NAME)) {
	            		StructSettingWireless stSettingWireless = XmlDevice.parseWireless(
	            				stDocument.getDocument(), GET_NAME,true);
	            		
	            		//解析失败、设备返回错误，或还需继续请求但已收到的条目多于Offset时不处理本次数据
	    	            if (stSettingWireless == null || stSettingWireless.getErrNo() != 0 || ((stSettingWireless.isM_bReqContinue() && m_list.size() > stSettingWireless.getOffset())))
	    	            {
	    	            	// Only a device error code gets a toast; a null parse result or a
	    	            	// skipped page ends the round silently.
	    	            	if (stSettingWireless != null && stSettingWireless.getErrNo() != 0) 
	    	            	{
	    	            		UiUtil.showToastTips(R.string.wireless_not_found);//设备参数错误
		            		}
	            			// Any early stop still ends the round: refresh is re-enabled and the
	            			// spinner and wait dialog are closed.
	            			m_bIsAdd = true;
	            			changeState(0);
	            			if (m_dialogWait != null && m_dialogWait.isShowing())
	            			{
	            				m_dialogWait.dismiss();
	            			}
	    	            	break;
	    	            }
	    	        	if (m_isRecvFinished)
	    	        	{//重新取得
	    	        		m_isRecvFinished = false;
	    	        		m_list.clear();
	    	        		m_stSwitch.getWifiSwitchList().clear();
	    	        		m_simpleTextAdapter.notifyDataSetChanged();
						}
	    	            
	    				for (int i = 0; i < stSettingWireless.getWifiSwitchList().size(); i++) {
	    					// Adds one empty row per switch in this page, numbered after the
	    					// switches already held: with 3 held and 2 new, rows 4: and 5: are
	    					// added.
	    					StructEditItem structEditItem =new StructEditItem(getString(R.string.wireless_switch)+(String.valueOf(m_stSwitch.getWifiSwitchList().size()+1+i))+":", "", 10);
	    					m_list.add(structEditItem);
	    				}
	    	            //追加候补WifiSwitch
	    	            m_stSwitch.getWifiSwitchList().addAll(stSettingWireless.getWifiSwitchList());
	    	            // The continue flag, offset and total are overwritten by each page, so
	    	            // they always describe the latest reply.
	    	            m_stSwitch.setM_bReqContinue(stSettingWireless.isM_bReqContinue());
	    	            m_stSwitch.setOffset(stSettingWireless.getOffset());
	    	            m_stSwitch.setTotal(stSettingWireless.getTotal());
	    	            
	    	            if (stSettingWireless.isM_bReqContinue()) {
	    	            	// The next page is requested from the offset the reply itself reports.
	    	            	NetManage.getSingleton().reqListbyName(m_Handler, stSettingWireless.getOffset(), GET_NAME);
						}else{	
							// Valid only because rows and switches are appended in equal numbers
							// above; MACs are filled in after the last page.
							for (int i = 0; i < m_list.size(); i++) {
								m_list.get(i).setM_content(m_stSwitch.getWifiSwitchList().get(i).getMac());
							}
							
		    	            m_simpleTextAdapter.updateData(m_list);
		    				m_simpleTextAdapter.notifyDataSetChanged();
		    	            changeState(0);
		    	            m_bIsAdd = true;
		    	            
			        		//已接收完所有数据
			    	        m_isRecvFinished = true;
		    	            if (m_dialogWait != null && m_dialogWait.isShowing())
		    	            {
		    					m_dialogWait.dismiss();
		    				}
	    				}
					} else if (stDocument.getLabel() != null && stDocument.getLabel().equals(SCAN_NAME)) {
						boolean bIsSuccess = XmlDevice.parseSetIsSuccess(stDocument.getDocument(), secondLabel, SCAN_NAME);
						if (bIsSuccess) {
							// Clears both lists before the new list arrives, so the first page
							// after the scan is numbered from 1 again.
							NetManage.getSingleton().reqListbyName(m_Handler, 0, GET_NAME);
			        		m_stSwitch.getWifiSwitchList().clear();
			        		m_list.clear();
						}
						else{
							if (m_dialogWait != null && m_dialogWait.isShowing())
				            {
								m_dialogWait.dismiss();
							}
							UiUtil.showToastTips(R.string.wireless_not_found);//设备参数错误
						}
	            	}
					break;
				// Timeout ends the round as an error does, re-enabling refresh and closing the
				// dialog.
				case 12287:
					UiUtil.showToastTips(R.string.all_network_timeout);//请求超时
					m_bIsAdd = true;
					changeState(0);
					if (m_dialogWait != null && m_dialogWait.isShowing())
					{
						m_dialogWait.dismiss();
					}
					break;
				default:
					Log.e(TAG, "CMD = "+ msg.what);
					break;
			}
			return false;
		}
	});	
    
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_module_list_para);
        TextView tvHeadTitle = (TextView) findViewById(R.id.tv_title);
        tvHeadTitle.setText(getString(R.string.wireless_scan_switch));
        m_btnAdd = (Button)findViewById(R.id.btn_save);
        // The save button is reused as a refresh icon and stays hidden until the first round ends.
        m_btnAdd.setText("");
        m_btnAdd.setBackgroundResource(R.drawable.area_refresh);
        m_btnAdd.setVisibility(View.INVISIBLE);
        m_lvList = (ListView) findViewById(R.id.lv_setting_system);
        
        mLoadingView = (ImageView)findViewById(R.id.loading_icon);
        mLoadingView.setBackgroundResource(R.anim.loading_anim);
        mLoadAnim = (AnimationDrawable) mLoadingView.getBackground(); 
        
        m_list = new ArrayList<StructEditItem>();
        m_simpleTextAdapter = new MaSimpleEditAdapter(this, m_list);
        m_lvList.setAdapter(m_simpleTextAdapter);
        
        findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mIsActivityFinished = true;
				finish();
				overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
			}
		});        
        m_btnAdd.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Ignores taps while a round is still running; the dialog is created in onCreate
				// before any tap can arrive.
				if (m_bIsAdd) {
					NetManage.getSingleton().reqScanWirelessSwitch(m_Handler);
					m_dialogWait.setText(getString(R.string.all_please_wait));
					m_dialogWait.show();
				}
			}
		});	   
        m_stSwitch = new StructSettingWireless();
        m_dialogWait = new LoadingDialog(this);
        // Starts the first round with the spinner on and refresh blocked until a reply or timeout.
        NetManage.getSingleton().reqListbyName(m_Handler, 0, GET_NAME);
        changeState(1);
        m_bIsAdd = false;
        m_isRecvFinished = false;
    }
    
	/**
	 * State 0 stops the spinner and shows refresh; state 1 hides refresh and starts the spinner;
	 * other values do nothing.
	 */
	private void changeState(int nState){
		switch (nState) {
		case 0:
			mLoadAnim.stop();
			mLoadingView.setVisibility(View.INVISIBLE);
			m_btnAdd.setVisibility(View.VISIBLE);
			break;
		case 1:// start
			m_btnAdd.setVisibility(View.INVISIBLE);
			mLoadingView.setVisibility(View.VISIBLE);
			mLoadAnim.start();
			break;
		default:
			break;
		}
	}	

	@Override
	protected void onStop() {
		// Closes the wait dialog when the activity stops, so it is not left showing over other
		// screens.
		if (m_dialogWait != null)
        {
			m_dialogWait.dismiss();
		}
		super.onStop();
	}
}
