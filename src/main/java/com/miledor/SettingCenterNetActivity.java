/*
 * Shows the center host's network-platform parameters in an editable list and sends edits back to
 * the device. onCreate pairs two parallel string arrays (display names and XML labels), then asks
 * NetManage for the current values, with m_Handler as the reply target. The first successful reply
 * fills m_mapLabel and builds the rows. Later edits, from the adapter callback or from
 * MaEditParaActivity results, are written into both the row and m_mapLabel, and Save sends the
 * whole map. changeState switches between the loading spinner and the Save button around each
 * request.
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
import com.tech.custom.CallBackListener;
import com.tech.struct.StructDocument;
import com.tech.struct.StructEditItemXml;
import com.tech.xml.XmlDevice;
import com.util.UiUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

//中心主机设置
public class SettingCenterNetActivity extends MaBaseActivity
{
	
	private final String 			TAG = "smart_" + getClass().getSimpleName();
	private ImageView 				mLoadingView;
	
	private AnimationDrawable 		mLoadAnim;
	
	/**
	 * Rows follow m_arrayLabel order but skip labels missing from the reply, so a row's position
	 * need not equal its index in the arrays.
	 */
	private List<StructEditItemXml>	m_list;
	/**
	 * Parallel to m_arrayLabel: index i in both arrays describes the same field.
	 */
	private String[]				m_arrayOption;
	private String[]				m_arrayLabel;
	private ListView 				m_lvSettingCenter;
	private AdapterSetting 			m_adapterSetting;
	private Button					m_btnSave;
	/**
	 * Becomes true only after a successful get reply has built the list; until then row taps do
	 * nothing.
	 */
	private boolean					m_bIsEdit  = false;
	private static String 			secondLabel = "Host";
	private static String 			thirdLabelSet = "SetServ" ;
	private static String 			thirdLabelGet = "GetServ";
	/**
	 * Null until the first get reply arrives; the Save handler checks for this, so nothing is sent
	 * before values exist.
	 */
	private HashMap<String, String>	m_mapLabel;
	/**
	 * Once set, later get replies no longer rebuild the list, so the user's unsaved edits are not
	 * overwritten.
	 */
	private boolean					m_isRecvFinshed;   //是否收到完整xml标识
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_module_list_para);
		
		TextView tvHeadTitle = (TextView) findViewById(R.id.tv_title);
		tvHeadTitle.setText(getString(R.string.center_net_platform));
	
		mLoadingView = (ImageView) findViewById(R.id.loading_icon);
		mLoadingView.setBackgroundResource(R.anim.loading_anim);
		mLoadAnim = (AnimationDrawable) mLoadingView.getBackground();
		
		m_arrayOption	= getResources().getStringArray(R.array.GetCenterNetOption);
		m_arrayLabel	= getResources().getStringArray(R.array.GetCenterNetLabel);
		
		m_list =new ArrayList<StructEditItemXml>();
		m_lvSettingCenter               = (ListView)findViewById(R.id.lv_setting_system);		
		m_adapterSetting                = new AdapterSetting(this, m_list);
		m_lvSettingCenter.setAdapter(m_adapterSetting);
		m_lvSettingCenter.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					if (m_bIsEdit) {
						// Only rows of type 1 open the text editor; other types are left to the
						// adapter.
						if (m_list.get(position).getType() == 1) {
							Intent intent = new Intent();
							intent.putExtra("TITLE", m_list.get(position).getXmlOptionName());
							intent.putExtra("PARA", m_list.get(position).getXmlVal());
							intent.setClass(SettingCenterNetActivity.this, MaEditParaActivity.class);
							// The row position is used as the request code so that
							// onActivityResult can find the row to update.
							startActivityForResult(intent, position);
						} else {
							//类型为2，不进行操作
						}
					} else {
						//初始状态，不让跳转
					}			
				} 
			});
		
		m_adapterSetting.setCallBackListener(new CallBackListener()
		{	
			@Override
			public void onVideoCallBack(int nWhat, int position, String bEnable)
			{
				switch (nWhat) {
			     case 0:
					 // Writes the new value into the map that Save sends and into the row the list
					 // shows.
					 m_mapLabel.put(m_list.get(position).getXmlLabel(), bEnable);
					 m_list.get(position).setXmlVal(bEnable);			
					 break;
				case 1:
					break;
				}
				
				m_adapterSetting.notifyDataSetChanged();
			}
		});
		
		m_btnSave = (Button)findViewById(R.id.btn_save);
		m_btnSave.setVisibility(View.INVISIBLE);
		m_btnSave.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (null != m_mapLabel)
				{
					/* 保存 */
					NetManage.getSingleton().ReqSimpleSet(m_Handler, secondLabel, thirdLabelSet, m_mapLabel, m_arrayLabel);					
					// Hides Save and shows the spinner until the reply or a timeout calls
					// changeState(0).
					changeState(1);
				}
			}
		});
		findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Set before finish so that the handler drops any reply arriving after the screen
				// is left.
				mIsActivityFinished = true;
				finish();
				overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
			}
		});
		
		// The answer arrives on m_Handler; the spinner stays on until then.
		NetManage.getSingleton().reqSimpleGetParam(m_Handler,secondLabel,thirdLabelGet,R.array.GetCenterNetLabel);
		changeState(1);	
		// Cleared so that the first successful reply is the one that builds the list.
		m_isRecvFinshed = false;
	}
	
	/**
	 * Receives NetManage replies to both the get and the set request; the document label tells
	 * them apart.
	 */
	private Handler	m_Handler = new Handler(new Handler.Callback() 
	{
		@Override
		public boolean handleMessage(Message msg) 
		{
			Log.d(TAG, "m_Handler 0x" + Integer.toHexString(msg.what));
			if (mIsActivityFinished) 
			{
				return false;
			}
			switch(msg.what)
			{
			// Calls changeState(0) first, so the spinner stops whatever the reply contains.
			case 41222:
				/* 参数获取/设置应答 */
				changeState(0);
				StructDocument stDocument = (StructDocument)msg.obj;
				if(stDocument != null && stDocument.getLabel() != null)
				{
					if (stDocument.getLabel().equals(thirdLabelGet))
					{
						m_mapLabel = XmlDevice.parseThird(stDocument.getDocument());					
						// Builds the list only when Err resolves to "00" and no list has been
						// built yet. Any other result leaves the list empty and m_bIsEdit false.
						if (XmlDevice.getLabelResult(m_mapLabel.get("Err")) != null && XmlDevice.getLabelResult(m_mapLabel.get("Err")).equals("00") && !m_isRecvFinshed)
						{
							m_list.clear();
							// Example: labels A, B, C and a reply holding only A and C give row 0
							// = A and row 1 = C.
							for(int i=0; i<m_arrayLabel.length; i++)
							{
								if(m_mapLabel.containsKey(m_arrayLabel[i]) && m_mapLabel.get(m_arrayLabel[i]) != null)
								{
									StructEditItemXml st = new StructEditItemXml();
									st.setXmlVal(m_mapLabel.get(m_arrayLabel[i]));
									st.setXmlOptionName(m_arrayOption[i]);
									st.setXmlLabel(m_arrayLabel[i]);								
									m_list.add(st);
								}
							}							
							m_adapterSetting.notifyDataSetChanged();
							m_bIsEdit = true;
							m_isRecvFinshed = true;
						}
					}
					else if(stDocument.getLabel().equals(thirdLabelSet))
					{
						// A set reply only produces a toast; the list keeps the values the user
						// edited.
						boolean isSuccess = XmlDevice.parseSetIsSuccess(stDocument.getDocument(),
								secondLabel, thirdLabelSet);
						if(isSuccess)
						{
							UiUtil.showToastTips(R.string.all_ctrl_success);
						}
						else
						{
							UiUtil.showToastTips(R.string.all_ctrl_fail);
						}
					}
					else
					{
						/* 其他命令略过 */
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
	protected void onActivityResult(int nRequestCode, int nResultCode, Intent intent)
	{
		super.onActivityResult(nRequestCode, nResultCode, intent);
		Log.d(TAG, "onActivityResult = " + nRequestCode);
		// A cancelled edit leaves both the row and the map unchanged.
		if(nResultCode == RESULT_OK)
		{		
			Bundle bundle = intent.getExtras();
			String m_strPara = bundle.getString("PARA");
			Log.d(TAG, "strPara = " + m_strPara);
			// nRequestCode is the row position passed to startActivityForResult in onItemClick.
			m_list.get(nRequestCode).setXmlVal(m_strPara);
			m_mapLabel.put(m_list.get(nRequestCode).getXmlLabel(),m_strPara);
			m_adapterSetting.notifyDataSetChanged();
		}	
	}
	
	/**
	 * State 0 means idle (Save visible) and state 1 means waiting (spinner running); other values
	 * change nothing.
	 */
	private void changeState(int state)
	{
		switch(state)
		{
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
