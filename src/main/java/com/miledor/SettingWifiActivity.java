/*
 * Shows the host's Wi-Fi client settings as an editable list, reads them through NetManage and
 * sends them back after editing. onCreate sends the GetWifiAp request, and m_Handler fills m_list
 * from the first good reply. onResume reads the phone's own scan results, so rows 0 and 1 can be
 * picked from nearby SSIDs and encryption types. Each edit returns through onActivityResult and is
 * written into both m_list and m_mapLabel, the map that Save sends with SetWifiAp. A successful
 * set offers a Reset, and the Reset reply closes the wait dialog.
 */
package com.miledor;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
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
import com.android.LoadingDialog;
import com.elsator.smarthome.MaBaseActivity;
import com.elsator.smarthome.R;
import com.seldeto.manage.NetManage;
import com.tech.custom.CustomDialog;
import com.tech.struct.StructDocument;
import com.tech.struct.StructEditItemXml;
import com.tech.xml.XmlDevice;
import com.util.UiUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class SettingWifiActivity extends MaBaseActivity
{
	private final String TAG = "smart_" + getClass().getSimpleName();
	/**
	 * These labels name the requests, and each reply document is routed by comparing its label
	 * with the three third-level names below.
	 */
	private static String secondLabel = "Host";
	private static String thirdLabelSet = "SetWifiAp";
	private static String thirdLabelGet = "GetWifiAp";
	private static String thirdLabelReboot = "Reset";
	private List<ScanResult> m_localList;
	private WifiManager m_WifiManager;
	private ListView m_lvSettingWifi;
	private Button m_btnSave;

	private AdapterSetting m_adapterSetting;
	private List<StructEditItemXml> m_list;
	private String[] m_arrayLabel;
	private	String[] m_arrayOption;
	/**
	 * Encryption display names. Indexes 0, 1 and 2 map to the OPEN, WEP and WAP values written in
	 * onActivityResult.
	 */
	private String[] m_wifiEncodeTypeArray;
	/**
	 * Parallel arrays rebuilt in onResume from the scan results. Entry i holds an SSID and its
	 * type code: 1 for WEP, 2 for WPA, 0 otherwise.
	 */
	private String[] m_ssidArray;
	private int[] m_wifiResultsEncodeTypes;
	/**
	 * Second part of a two-part row 2 edit. It stays null until such an edit, and a one-part edit
	 * sets it back to null, which makes Save ask for confirmation first.
	 */
	private String m_strPassword;
	/**
	 * Label-to-value map from the last GetWifiAp reply. Every edit is written into it and the
	 * whole map is sent with SetWifiAp, so Save does nothing while it is null.
	 */
	private HashMap<String, String> m_mapLabel;

	private ImageView mLoadingView;
	private AnimationDrawable mLoadAnim;
	/**
	 * Set once the list is filled from a reply. Until then row taps are ignored, and afterwards
	 * later GetWifiAp replies leave the list alone.
	 */
	private boolean m_bIsEdit = false;
	
	private LoadingDialog m_dialogWait = null;
	private Handler m_Handler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			Log.d(TAG, "m_Handler 0x" + Integer.toHexString(msg.what));
			// Once the back button has set mIsActivityFinished, replies that arrive late are
			// dropped here.
			if( mIsActivityFinished ){
				return false;
			}
			switch( msg.what ){
				case 41222:{
					changeState(0);
					StructDocument stDocument = (StructDocument)msg.obj;
					if( stDocument.getLabel() != null && stDocument.getLabel().equals(thirdLabelGet) ){
						m_mapLabel = XmlDevice.parseThird(stDocument.getDocument());
						// Only an Err result of "00" fills the list. Any other result hides Save
						// again, right after changeState(0) showed it.
						if( XmlDevice.getLabelResult(m_mapLabel.get("Err")) != null &&
								XmlDevice.getLabelResult(m_mapLabel.get("Err")).equals("00") ){
							if( m_bIsEdit == false ){
								m_list.clear();
								// Rows follow the label-array order and skip labels missing from
								// the reply. A row index therefore equals its label index only
								// when every label is present. The Secure row also gets the
								// encryption selector names.
								for( int i = 0; i < m_arrayLabel.length; i++ ){
									if( m_mapLabel.containsKey(m_arrayLabel[i]) && m_mapLabel.get(m_arrayLabel[i]) != null ){
										StructEditItemXml structEditItem = new StructEditItemXml();
										structEditItem.setXmlVal(m_mapLabel.get(m_arrayLabel[i]));
										structEditItem.setXmlOptionName(m_arrayOption[i]);
										structEditItem.setXmlLabel(m_arrayLabel[i]);
										if( m_arrayLabel[i].equals("Secure") ){
											structEditItem.setSelectorNames(m_wifiEncodeTypeArray);
										}
										m_list.add(structEditItem);
									}
								}
								m_adapterSetting.notifyDataSetChanged();
								m_bIsEdit = true;
							}
						}else{
							m_btnSave.setVisibility(View.INVISIBLE);
						}
					}else if( stDocument.getLabel() != null && stDocument.getLabel().equals(thirdLabelSet) ){
						boolean bIsSuccess = XmlDevice.parseSetIsSuccess(stDocument.getDocument(), secondLabel, thirdLabelSet);
						// On success the user is offered a reboot through dialog type 2.
						if( bIsSuccess ){
							showCodeDialog(2);
							UiUtil.showToastTips(R.string.all_ctrl_success);
						}else{
							UiUtil.showToastTips(R.string.all_ctrl_fail);
						}
					}else if( stDocument.getLabel() != null && stDocument.getLabel().equals(thirdLabelReboot) ){
						// This wait dialog was opened by the reboot confirmation in
						// showCodeDialog.
						if( m_dialogWait != null && m_dialogWait.isShowing() ){
							m_dialogWait.dismiss();
						}
						boolean bIsSuccess = XmlDevice.parseSetIsSuccess(stDocument.getDocument(), secondLabel, thirdLabelReboot);
						if( bIsSuccess ){
							UiUtil.showToastTips(R.string.setting_reboot_success);
						}else{
							UiUtil.showToastTips(R.string.all_ctrl_fail);
						}
					}
					break;
				}
				case 12287:{
					// Message 12287 ends any pending request as a timeout: the spinner stops, Save
					// shows again and the wait dialog closes.
					changeState(0);
					if( m_dialogWait != null && m_dialogWait.isShowing() ){
						m_dialogWait.dismiss();
					}
					UiUtil.showToastTips(R.string.all_network_timeout);
					break;
				}
			}
			return false;
		}
	});
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_module_list_para);

		/** 标题部分 **/
		TextView tvHeadTitle = (TextView)findViewById(R.id.tv_title);
		tvHeadTitle.setText(getString(R.string.setting_network_wifi));

		mLoadingView = (ImageView) findViewById(R.id.loading_icon);
		mLoadingView.setBackgroundResource(R.anim.loading_anim);
		mLoadAnim = (AnimationDrawable) mLoadingView.getBackground();

		// Option names and labels are parallel arrays, so index i gives both a row's display name
		// and its XML label.
		m_arrayOption = getResources().getStringArray(R.array.GetWifiSettingOption);
		m_arrayLabel = getResources().getStringArray(R.array.GetWifiSettingLabel);
		m_wifiEncodeTypeArray = getResources().getStringArray(R.array.WifiEncodeType);

		m_list = new ArrayList<StructEditItemXml>();
		m_lvSettingWifi = (ListView) findViewById(R.id.lv_setting_system);
		m_adapterSetting = new AdapterSetting(this, m_list);
		m_adapterSetting.setSelectors(m_wifiEncodeTypeArray);
		m_lvSettingWifi.setAdapter(m_adapterSetting);

		m_lvSettingWifi.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if( m_bIsEdit ){
					// Rows 0 and 1 open the list picker only when the last scan found networks.
					// Otherwise they fall through to the free-text editor like other rows. The
					// request code is the row position, which onActivityResult uses to find the
					// row.
					if( (position == 0 || position == 1) && m_ssidArray != null ){
						Intent intent = new Intent();
						intent.putExtra("TITLE", m_list.get(position).getXmlOptionName());
						if( position == 0 && m_ssidArray.length > 0 ){
							intent.putExtra("STRING_LIST", m_ssidArray);
							// The SSID picker always opens at its first entry; the current SSID is
							// not looked up in the scan list.
							intent.putExtra("SEL_ITEM_POS", 0);
						}else if( position == 1 ){
							intent.putExtra("STRING_LIST", m_wifiEncodeTypeArray);
							intent.putExtra("SEL_ITEM_POS", m_list.get(position).getSelPosition());
						}
						intent.setClass(SettingWifiActivity.this, SettingSimpleListActivity.class);
						startActivityForResult(intent, position);
					}else{
						Intent intent = new Intent();
						intent.putExtra("TITLE", m_list.get(position).getXmlOptionName());
						intent.putExtra("PARA", m_list.get(position).getXmlVal());
						intent.setClass(SettingWifiActivity.this, MaEditParaActivity.class);
						startActivityForResult(intent, position);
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
	
		m_btnSave = (Button) findViewById(R.id.btn_save);
		m_btnSave.setVisibility(View.INVISIBLE);
		m_btnSave.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if( m_mapLabel != null ){
					// With no password from the last edit, dialog type 1 asks for confirmation
					// before the set is sent.
					if( m_strPassword == null ){
						showCodeDialog(1);
					}else{
						NetManage.getSingleton().ReqSimpleSet(m_Handler, secondLabel, thirdLabelSet, m_mapLabel, m_arrayLabel);
						changeState(1);
					}
				}
			}
		});
		// The spinner runs and Save stays hidden until m_Handler gets a reply or a timeout.
		NetManage.getSingleton().reqSimpleGetParam(m_Handler, secondLabel, thirdLabelGet, R.array.GetWifiSettingLabel);
		changeState(1);
		m_bIsEdit = false;
		// Read by onResume, which runs after onCreate, to fetch scan results.
		m_WifiManager = (WifiManager)getSystemService(WIFI_SERVICE);
		m_dialogWait = new LoadingDialog(this);
	}

	@Override
	protected void onActivityResult(int nRequestCode, int nResultCode, Intent intent)
	{
		super.onActivityResult(nRequestCode, nResultCode, intent);
		Log.d(TAG, "onActivityResult = " + nRequestCode);
		// Only RESULT_OK results are applied. The returned PARA is split on '|' to separate a
		// prefix from its value.
		if( nResultCode == RESULT_OK ){
			Bundle bundle = intent.getExtras();
			String strPara = bundle.getString("PARA");
			Log.d(TAG, "strPara = " + strPara);
			String[] arrayPara = strPara.split("\\|");
			// Row 2 with two parts keeps the second as m_strPassword. For example,
			// "STR,8|abcdefgh" sets it to "abcdefgh". With no '|' the password is cleared, and
			// with three or more parts nothing changes.
			if( nRequestCode == 2 ){
				if( arrayPara.length == 1 ){
					m_strPassword = null;
					m_list.get(nRequestCode).setXmlVal(strPara);
					m_mapLabel.put(m_list.get(nRequestCode).getXmlLabel(), strPara);
				}else if( arrayPara.length == 2 ){
					m_strPassword = arrayPara[1];
					m_list.get(nRequestCode).setXmlVal(strPara);
					m_mapLabel.put(m_list.get(nRequestCode).getXmlLabel(), strPara);
				}
			}else if( nRequestCode > 1 || m_ssidArray == null ){
				// Rows edited in the free-text editor keep the whole "prefix|value" string.
				m_list.get(nRequestCode).setXmlVal(strPara);
				m_mapLabel.put(m_list.get(nRequestCode).getXmlLabel(), strPara);
			}else{
				// Picker results carry "prefix|index". A missing or unparsable index leaves pos at
				// -1, and then nothing is changed.
				int pos = -1;
				if( arrayPara.length == 2 ){
					try{
						pos = Integer.parseInt(arrayPara[1]);
					}catch(Exception e){ }
				}
				// SSID i is stored with its length, so "Home" becomes "STR,4|Home". Row 1's type
				// is then taken from that scan result, which overrides any earlier type choice.
				if( nRequestCode == 0 && pos != -1 && pos < m_ssidArray.length ){
					m_list.get(nRequestCode).setXmlVal("STR," + m_ssidArray[pos].length() + "|" + m_ssidArray[pos]);
					m_mapLabel.put(m_list.get(nRequestCode).getXmlLabel(), "STR," + m_ssidArray[pos].length() + "|" + m_ssidArray[pos]);
					String xmlVal;
					if( m_wifiResultsEncodeTypes[pos] == 0 ){
						xmlVal = "TYP,OPEN|0";
					}else if( m_wifiResultsEncodeTypes[pos] == 1 ){
						xmlVal = "TYP,WEP|1";
					}else if( m_wifiResultsEncodeTypes[pos] == 2 ){
						xmlVal = "TYP,WAP|2";
					}else{
						xmlVal = "TYP,OPEN|0";
					}
					m_list.get(1).setXmlVal(xmlVal);
					m_mapLabel.put(m_list.get(1).getXmlLabel(), xmlVal);
				}else if( nRequestCode == 1 && pos != -1 && pos < m_wifiEncodeTypeArray.length ){
					String xmlVal;
					if( pos == 0 ){
						xmlVal = "TYP,OPEN|0";
					}else if( pos == 1 ){
						xmlVal = "TYP,WEP|1";
					}else if( pos == 2 ){
						xmlVal = "TYP,WAP|2";
					}else{
						xmlVal = "TYP,OPEN|0";
					}
					m_list.get(nRequestCode).setXmlVal(xmlVal);
					m_mapLabel.put(m_list.get(nRequestCode).getXmlLabel(), xmlVal);
				}
			}
			m_adapterSetting.notifyDataSetChanged();
		}
	}

	/**
	 * Type 0 is idle: the spinner is stopped and hidden and Save is shown. Type 1 is busy: Save is
	 * hidden and the spinner runs. Other values do nothing.
	 */
	private void changeState(int type){
		switch( type ){
			case 0:{
				mLoadAnim.stop();
				mLoadingView.setVisibility(View.INVISIBLE);
				m_btnSave.setVisibility(View.VISIBLE);
				break;
			}
			case 1:{
				m_btnSave.setVisibility(View.INVISIBLE);
				mLoadingView.setVisibility(View.VISIBLE);
				mLoadAnim.start();
				break;
			}
			default:{
				
			}
		}
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		Log.d(TAG, "onResume()");
		// Runs on each return to the screen. When there are no results, the previous SSID and type
		// arrays are kept rather than cleared.
		m_localList = m_WifiManager.getScanResults();
		int s32Count = m_localList.size();
		if( s32Count > 0 ){
			m_ssidArray = new String[s32Count];
			m_wifiResultsEncodeTypes = new int[s32Count];
			for( int i = 0; i < s32Count; i++ ){
				ScanResult localScanResult = m_localList.get(i);
				m_ssidArray[i] = localScanResult.SSID;
				// WEP is checked first, so a string with both markers gives 1. Matching is by
				// substring: "[WPA2-PSK-CCMP][ESS]" contains "WPA" and gives 2.
				if( localScanResult.capabilities != null && (localScanResult.capabilities.contains("wep") || localScanResult.capabilities.contains("WEP")) ){
					m_wifiResultsEncodeTypes[i] = 1;
				}else if( localScanResult.capabilities != null && (localScanResult.capabilities.contains("wpa") || localScanResult.capabilities.contains("WPA")) ){
					m_wifiResultsEncodeTypes[i] = 2;
				}else{
					m_wifiResultsEncodeTypes[i] = 0;
				}
			}
		}
	}

	/**
	 * Type 1 confirms saving without a password and then sends SetWifiAp. Type 2 offers a reboot
	 * and shows the wait dialog while Reset runs. Any other type shows only the title.
	 */
	public void showCodeDialog(int type) {
		CustomDialog.Builder m_dialogBuilder = new CustomDialog.Builder(this);
		m_dialogBuilder.setTitle(R.string.all_tips);
		if( type == 1 ){
			m_dialogBuilder.setMessage(getString(R.string.setting_wifi_password_empty));
			m_dialogBuilder.setPositiveButton(R.string.all_decided, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					dialog.cancel();
					NetManage.getSingleton().ReqSimpleSet(m_Handler, secondLabel, thirdLabelSet, m_mapLabel, m_arrayLabel);
					changeState(1);
				}
			});
			m_dialogBuilder.setNegativeButton(R.string.all_cancel, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					dialog.cancel();
				}
			});
		}else if( type == 2 ){
			m_dialogBuilder.setMessage(getString(R.string.setting_wifi_reboot_now));
			m_dialogBuilder.setPositiveButton(R.string.all_decided, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					dialog.cancel();
					NetManage.getSingleton().reqReboot(m_Handler);
					// The wait dialog stays up until the Reset reply, a timeout or the screen stops.
					m_dialogWait.setText(getString(R.string.all_please_wait));
					m_dialogWait.show();
				}
			});
			m_dialogBuilder.setNegativeButton(R.string.all_cancel, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					dialog.cancel();
				}
			});
		}
		m_dialogBuilder.create().show();
	}

	@Override
	protected void onStop(){
		if( m_dialogWait != null ){
			m_dialogWait.dismiss();
		}
		super.onStop();
	}
	
	@Override
	protected void onPause()
	{
		Log.d(TAG, "onPause()");
		super.onPause();
	}
}
