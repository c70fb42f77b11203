/*
 * Runs the same get, edit and save flow for the relay (pair-server) parameters. It adds an extra
 * button row when the reply carries an Id. Tapping that row reaches the adapter callback with
 * nWhat 1 and opens a confirm dialog. On confirm, the dialog builds a MaAccount from the Id, Ip
 * and Pwd values in m_mapLabel and inserts it into the local account table. m_bIsEdit also marks
 * that the list is built, so only the first successful get reply fills it. After each get reply,
 * Save visibility is recomputed from the result and the row count, replacing what changeState set.
 */
package com.miledor;

import android.app.Dialog;
import android.content.DialogInterface;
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
import com.database.MaDataBase;
import com.elsator.smarthome.MaApplication;
import com.elsator.smarthome.MaBaseActivity;
import com.elsator.smarthome.R;
import com.seldeto.manage.NetManage;
import com.network.MaAccount;
import com.tech.custom.CallBackListener;
import com.tech.custom.CustomDialog;
import com.tech.struct.StructDocument;
import com.tech.struct.StructEditItemXml;
import com.tech.xml.XmlDevice;
import com.util.UiUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/* 转发中心设置 */
public class SettingCenterNetRelayActivity extends MaBaseActivity
{
	
	private final String 					TAG = "smart_" + getClass().getSimpleName();
	private ImageView 						mLoadingView;
	
	private AnimationDrawable 				mLoadAnim;
	
	private List<StructEditItemXml>			m_list;
    private String[]                        m_arrayOption;
    private String[]                        m_arrayLabel;
    private ListView 						m_lvSettingCenter;
    private AdapterSetting 					m_adapterSetting;
    private Button                          m_btnSave;
    private boolean                         m_bIsEdit = false;
	private static String 					secondLabel = "Host";
	private static String 					thirdLabelSet = "SetPairServ" ;
	private static String 					thirdLabelGet = "GetPairServ";
	private HashMap<String, String>			m_mapLabel;
	/**
	 * These are filled from m_mapLabel when the dialog is confirmed. A field whose key is missing
	 * keeps its value from an earlier confirm, or null if there was none.
	 */
	private String 							mStrDeviceId;
	private String                          mStrIp = null;
	private String                          mStrPort = null;
	private String                          mStrPwd = null;
	/**
	 * Holds the most recently shown account dialog; a new one is built on each showUserDialog
	 * call.
	 */
	private Dialog							m_dialog = null;
	private CustomDialog.Builder            m_dialogBuilder;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_module_list_para);
		
		TextView tvHeadTitle = (TextView)findViewById(R.id.tv_title);
		tvHeadTitle.setText(getString(R.string.center_net_relay_platform));
		
		mLoadingView = (ImageView)findViewById(R.id.loading_icon);
		mLoadingView.setBackgroundResource(R.anim.loading_anim);
		mLoadAnim = (AnimationDrawable)mLoadingView.getBackground();
		
		m_arrayOption	= getResources().getStringArray(R.array.GetCenterNetRelayOption);
		m_arrayLabel	= getResources().getStringArray(R.array.GetCenterNetRelayLabel);
		
		m_list =new ArrayList<StructEditItemXml>();
		m_lvSettingCenter               = (ListView)findViewById(R.id.lv_setting_system);		
		m_adapterSetting                = new AdapterSetting(this, m_list);
		m_lvSettingCenter.setAdapter(m_adapterSetting);
		m_lvSettingCenter.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					if (m_bIsEdit) {
						if (m_list.get(position).getType() == 1) {
							Intent intent = new Intent();
							intent.putExtra("TITLE", m_list.get(position).getXmlOptionName());
							intent.putExtra("PARA", m_list.get(position).getXmlVal());
							intent.setClass(SettingCenterNetRelayActivity.this, MaEditParaActivity.class);
							startActivityForResult(intent, position);
						} else {
							// 类型为2，不进行操作
						}
					} else {
						// 初始状态，不让跳转
					}
				}
			});
		
		m_adapterSetting.setCallBackListener(new CallBackListener() {
				@Override
				public void onVideoCallBack(int nWhat, int position, String bEnable) {
					switch (nWhat) {
					case 0:
						// Edits reported by the adapter go into the map that Save sends.
						m_mapLabel.put(m_list.get(position).getXmlLabel(), bEnable);
						break;
					case 1:
						// nWhat 1 comes from the button row added when the reply contains Id.
						showUserDialog();
						break;
					}
				}
			});
		
		m_btnSave = (Button)findViewById(R.id.btn_save);
		m_btnSave.setVisibility(View.INVISIBLE);
		m_btnSave.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (null != m_mapLabel) {				
					/* 保存 */
					NetManage.getSingleton().ReqSimpleSet(m_Handler, secondLabel, thirdLabelSet, m_mapLabel, m_arrayLabel);					
					changeState(1);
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
		
		NetManage.getSingleton().reqSimpleGetParam(m_Handler, secondLabel, thirdLabelGet, R.array.GetCenterNetRelayLabel);
		changeState(1);
		// Reset so that the first successful get reply is the one that builds the list.
		m_bIsEdit = false;
	}
	
	private Handler	m_Handler = new Handler(new Handler.Callback() {
			@Override
			public boolean handleMessage(Message msg) {	
				
				Log.d(TAG, "m_Handler 0x" + Integer.toHexString(msg.what));
				if (mIsActivityFinished) {
					return false;
				}
				
				switch(msg.what) {
				case 41222:
					/* 参数获取/设置应答 */
					changeState(0);
					StructDocument stDocument = (StructDocument)msg.obj;
					if (stDocument != null && stDocument.getLabel() != null)
					{
						if (stDocument.getLabel().equals(thirdLabelGet))
						{
							m_mapLabel = XmlDevice.parseThird(stDocument.getDocument());
							// The raw Err entry is checked for null before it is resolved, so a
							// reply without Err skips the build.
							if (m_mapLabel.get("Err") != null &&
									XmlDevice.getLabelResult(m_mapLabel.get("Err")) != null &&
									XmlDevice.getLabelResult(m_mapLabel.get("Err")).equals("00") && !m_bIsEdit)
							{
								m_list.clear();
								for (int i = 0; i < m_arrayLabel.length; i++)
								{
									if (m_mapLabel.containsKey(m_arrayLabel[i]) && 
											m_mapLabel.get(m_arrayLabel[i]) != null)
									{
										StructEditItemXml st = new StructEditItemXml();
										st.setXmlVal(m_mapLabel.get(m_arrayLabel[i]));
										st.setXmlOptionName(m_arrayOption[i]);
										st.setXmlLabel(m_arrayLabel[i]);								
										m_list.add(st);
									}	
								}						
								
								// The button row is appended after all field rows and carries only
								// a caption, with no label or value.
								if (m_mapLabel.containsKey("Id")){
									StructEditItemXml stButton = new StructEditItemXml();
									stButton.setType(StructEditItemXml.TYPE_LAYOUT_BUTTON);
									stButton.setXmlOptionName(getString(R.string.center_net_save_as_account));
									m_list.add(stButton);
								}							
								m_adapterSetting.notifyDataSetChanged();
								m_bIsEdit = true;
								if (m_list.size() < 1) 
								{
									m_btnSave.setVisibility(View.INVISIBLE);
								}
							}
							// Runs on every get reply and overrides the VISIBLE set by
							// changeState(0). Save shows only if rows exist and Err resolves to
							// "00". Example: Err "00" with no matching labels and no Id gives an
							// empty list, so Save stays hidden. "00".equals also copes with a null
							// result.
							m_btnSave.setVisibility(m_list.size() < 1 || m_mapLabel.get("Err") == null ||
									!"00".equals(XmlDevice.getLabelResult(m_mapLabel.get("Err")))
									? View.INVISIBLE : View.VISIBLE);
						} else if (stDocument.getLabel().equals(thirdLabelSet)) {
							// A set reply only produces a success or failure toast; the rows keep
							// their edited values.
							boolean isSuccess = XmlDevice.parseSetIsSuccess(stDocument.getDocument(),
									secondLabel, thirdLabelSet);
							if (isSuccess)
							{
								UiUtil.showToastTips(R.string.all_ctrl_success);
							} else {
								UiUtil.showToastTips(R.string.all_ctrl_fail);
							}
						} else {
							// 其他命令略过
						}
					}				
				break;			
				case 12287:
					/* 超时处理 */
					changeState(0);
					UiUtil.showToastTips(R.string.all_network_timeout);
					break;
				default:
					Log.e(TAG, "CMD = " + msg.what);
					break;
				}
				return false;
			}
		});


	@Override
	protected void onActivityResult(int nRequestCode, int nResultCode, Intent intent) {
		super.onActivityResult(nRequestCode, nResultCode, intent);
		Log.d(TAG, "onActivityResult = " + nRequestCode);
		if (nResultCode == RESULT_OK) {		
			Bundle bundle = intent.getExtras();
			String m_strPara = bundle.getString("PARA");
			Log.d(TAG, "strPara = " + m_strPara);
			// The request code is the row position passed to startActivityForResult in
			// onItemClick.
			m_list.get(nRequestCode).setXmlVal(m_strPara);
			m_mapLabel.put(m_list.get(nRequestCode).getXmlLabel(), m_strPara);
			m_adapterSetting.notifyDataSetChanged();
		}
	}
	
	/**
	 * State 0 means idle (Save visible) and state 1 means waiting (spinner running); other values
	 * change nothing.
	 */
	private void changeState(int state) {
		switch(state) {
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
	
	/**
	 * Asks for confirmation before saving the relay settings as a login account. It reads
	 * m_mapLabel, so it relies on a get reply having arrived.
	 */
	public void showUserDialog() {
		m_dialogBuilder = new CustomDialog.Builder(this);
		m_dialogBuilder.setTitle(R.string.all_tips);
		m_dialogBuilder.setTitle(R.string.title_platform);
		m_dialogBuilder.setMessage(getString(R.string.center_net_save_as_account));
		m_dialogBuilder.setPositiveButton(R.string.all_decided,
			new android.content.DialogInterface.OnClickListener() {  
				public void onClick(DialogInterface dialog, int whichButton) {  
					// The dialog is closed before the account is built and stored.
					dialog.cancel();
					MaAccount maccount = new MaAccount();
					// Each field is overwritten only when its key is present with a non-null
					// entry; otherwise the earlier value stays.
					if (m_mapLabel.containsKey("Id") && m_mapLabel.get("Id") != null) 
					{				
						mStrDeviceId = XmlDevice.getLabelResult(m_mapLabel.get("Id"));
					}
					
					if (m_mapLabel.containsKey("Ip") && m_mapLabel.get("Ip") != null)
					{
						mStrIp = XmlDevice.getLabelResult(m_mapLabel.get("Ip"));
					}
					
					if (m_mapLabel.containsKey("Port") && m_mapLabel.get("Port") != null)
					{
						mStrPort = XmlDevice.getLabelResult(m_mapLabel.get("Port"));
					}
					
					if (m_mapLabel.containsKey("Pwd") && m_mapLabel.get("Pwd") != null)
					{
						mStrPwd = XmlDevice.getLabelResult(m_mapLabel.get("Pwd"));
					}
					
					// Example: device id 1001 gives the account name login_account text followed
					// by "(1001)".
					maccount.setAccount(getString(R.string.login_account) + "(" + mStrDeviceId + ")");
					maccount.setId(mStrDeviceId);
					maccount.setPsw(mStrPwd);
					maccount.setRemember(1);
					maccount.setType(1);
					// A missing or empty Ip falls back to MaApplication.getCmsIp().
					if (mStrIp != null && !mStrIp.equals("")) 
					{
						maccount.setIp(mStrIp);
					} 
					else
					{
						String strcmsip = MaApplication.getCmsIp();
						maccount.setIp(strcmsip);
					}
					
					// The account port is the fixed value 18034.
					int nPort = 18034;
					maccount.setPort(nPort);	
					
					MaDataBase m_DataBase = new MaDataBase(SettingCenterNetRelayActivity.this);
					// The account table is created only when it does not exist yet, so the insert
					// that follows has a table to write to.
					m_DataBase.selectAccountTable(MaDataBase.TABLE_ACCOUNT);					
			    	if(!m_DataBase.tabIsExist(MaDataBase.TABLE_ACCOUNT)){
			    		m_DataBase.createTable();
			    	}
			    	m_DataBase.insertAccountData(maccount);
			    	
			    	// The success toast follows the insert.
			    	UiUtil.showToastTips(R.string.all_ctrl_success);
				} 
			} 
		);
		m_dialogBuilder.setNegativeButton(R.string.all_cancel, new android.content.DialogInterface.OnClickListener() {  
			public void onClick(DialogInterface dialog, int whichButton) {
				dialog.cancel();			
			}
		});
		// The built dialog is kept in m_dialog and then shown.
		m_dialog = m_dialogBuilder.create();
		m_dialog.show();
	}
	 
	 
}
