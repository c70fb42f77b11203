/*
 * Shows and edits the host's center phone settings: a set of format fields followed by a numbered
 * list of phone numbers. onCreate sends a Host/GetTel request and starts the spinner, and the
 * GetTel reply in m_Handler fills m_list with format rows first and number rows after them. Edits
 * from the adapter callback or from MaEditParaActivity are written into m_list and m_mapLabel.
 * Save sends the format fields as one SetTel request. Each SetTel reply then sends the next
 * single-number SetTel request, so numbers go out one at a time, in order, until all are sent or a
 * timeout arrives.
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
import android.widget.Toast;

import com.miledor.adapter.AdapterSetting;
import com.elsator.smarthome.MaBaseActivity;
import com.elsator.smarthome.R;
import com.seldeto.manage.NetManage;
import com.tech.custom.CallBackListener;
import com.tech.struct.StructDocument;
import com.tech.struct.StructEditItemXml;
import com.tech.struct.StructMuxData;
import com.tech.struct.StructMuxList;
import com.tech.xml.XmlDevice;
import com.util.UiUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class SettingCenterTelActivity extends MaBaseActivity
{
	private final String TAG = "smart_" + getClass().getSimpleName();
	
	/**
	 * Host, GetTel and SetTel are the node names passed to NetManage, and each reply document's
	 * label is matched against them.
	 */
	private static String secondLabel = "Host";
	private static String thirdLabelGet = "GetTel";
	private static String thirdLabelSet = "SetTel";
	
	private ListView m_lvSettingCenter;
	/**
	 * Rows shown by the adapter, with format rows first and number rows last; the send chain in
	 * m_Handler relies on the numbers being the last getTotal() entries.
	 */
	List<StructEditItemXml> m_list;
	private AdapterSetting m_adapterSetting;
	/**
	 * m_arrayFormatLabel and m_arrayFormatOption are read by the same index, so the two resource
	 * arrays must have the same length and order.
	 */
	private String[] m_arrayFormatLabel;
	private String[] m_arrayFormatOption;
	private String[] m_arraySendFormatLabel;
	private String[] m_arraySendListLabel;
	/**
	 * Label-to-value map from the last parsed GetTel reply; edits write into it, and Save adds a
	 * Type entry and sends it as the format part of SetTel.
	 */
	private HashMap<String, String> m_mapLabel;
	
	private Button m_btnSave;
	private StructMuxData m_stSettingCenterTel;
	
	private ImageView mLoadingView;
	private AnimationDrawable mLoadAnim;
	
	/**
	 * Set after the first GetTel reply that carries a number list; until then item clicks are
	 * ignored, and on later replies it makes the handler drop the old rows.
	 */
	private boolean m_isRecvFinshed;
	/**
	 * True from a Save click until the last number has been handled or a timeout arrives, which
	 * blocks a second Save in between.
	 */
	private boolean m_isSaving;
	/**
	 * Index of the next phone number to send in the SetTel chain; Save resets it to 0.
	 */
	private int m_s32ReqListPos;
	
	/**
	 * Bound to the looper of the thread that builds the activity, so replies run one at a time on
	 * that thread and never in the middle of a click handler.
	 */
	private Handler m_Handler = new Handler(new Handler.Callback()
	{		
		@Override
		public boolean handleMessage(Message msg)
		{
			Log.d(TAG, "m_Handler 0x" + Integer.toHexString(msg.what));
			
			if (mIsActivityFinished)
				return false;
			
			switch (msg.what)
			{
				// document reply from the host
				case 41222:
				{
					StructDocument stDocument = (StructDocument)msg.obj;
					Log.d(TAG, "stDocument.getLabel() = " + stDocument.getLabel());
					{
						if (stDocument.getLabel() != null && stDocument.getLabel().equals(thirdLabelGet))
						{
							changeState(0);
							// Parses the Host/GetTel document into a label map and an optional
							// list of number strings.
							m_stSettingCenterTel = XmlDevice.parseMuxData(stDocument.getDocument(), secondLabel, thirdLabelGet);
							if (m_isRecvFinshed == true)
								m_list.clear();
							
							if (m_stSettingCenterTel.getMapLabel() != null)
							{
								m_mapLabel = m_stSettingCenterTel.getMapLabel();
								// Format rows are rebuilt only when the reply's Err result is
								// "00"; otherwise no format rows are added.
								if (XmlDevice.getLabelResult(m_mapLabel.get("Err")) != null && XmlDevice.getLabelResult(m_mapLabel.get("Err")).equals("00"))
								{
									if (m_list.size() > 0)
										m_list.clear();
									
									// A label gets a row only if the reply holds it with a
									// non-null value, so a row's position need not match the array
									// index; each row keeps its label so edits can be written back
									// to m_mapLabel.
									for (int i = 0; i < m_arrayFormatLabel.length; i++)
									{
										if (m_mapLabel.containsKey(m_arrayFormatLabel[i]) && m_mapLabel.get(m_arrayFormatLabel[i]) != null)
										{
											StructEditItemXml structEditItem = new StructEditItemXml();
											{
												structEditItem.setXmlVal(m_mapLabel.get(m_arrayFormatLabel[i]));
												structEditItem.setXmlOptionName(m_arrayFormatOption[i]);
												structEditItem.setXmlLabel(m_arrayFormatLabel[i]);
												
												m_list.add(structEditItem);
											}
										}
									}
								}
							}
							
							if (m_stSettingCenterTel.getmListData() != null)
							{
								StructMuxList stTmpList = m_stSettingCenterTel.getmListData();
								
								for (int i = 0; i < stTmpList.getmListStringData().size(); i++)
								{
									StructEditItemXml structEditItem = new StructEditItemXml();
									{
										structEditItem.setXmlVal(stTmpList.getmListStringData().get(i));
										// Number rows get a 1-based caption, so i = 2 gives the
										// phone string followed by "3:". They are created without
										// setXmlLabel, and their values reach the device through
										// the number chain, which reads them from m_list.
										structEditItem.setXmlOptionName(getString(R.string.phone_telnum) + (i + 1) + ":");
										structEditItem.setSelPosition(i);
										
										m_list.add(structEditItem);
									}
								}
								
								m_adapterSetting.notifyDataSetChanged();
								m_isRecvFinshed = true;
							}
							else
							{
								m_adapterSetting.notifyDataSetChanged();
								// With no number list, the Save button that changeState(0) just
								// showed is hidden again.
								m_btnSave.setVisibility(View.INVISIBLE);
							}
						}
						else if (stDocument.getLabel() != null && stDocument.getLabel().equals(thirdLabelSet))
						{
							changeState(0);
							boolean bIsSuccess = XmlDevice.parseSetSuccess(stDocument.getDocument(), thirdLabelSet);
							if (bIsSuccess)
								UiUtil.showToastTips(R.string.all_ctrl_success);
							else
								UiUtil.showToastTips(R.string.all_ctrl_fail);
							
							// after the format part, send the phone numbers one by one
							if (m_s32ReqListPos < m_stSettingCenterTel.getmListData().getTotal())
							{
								// Number rows are the last getTotal() entries of m_list, so the
								// index is size minus total plus position: 3 format rows and 4
								// numbers give size 7 and total 4, so position 0 reads index 3.
								String strNum = m_list.get(m_list.size() - m_stSettingCenterTel.getmListData().getTotal() + m_s32ReqListPos).getXmlVal();
								if (strNum != null)
								{
									// Each number goes out as its own SetTel request, with Type
									// marking a list entry and Pos carrying its index; that
									// request's reply re-enters this branch to send the next
									// number.
									HashMap<String, String> mapLabel = new HashMap<>();
									mapLabel.put("Type", "TYP,L|1");
									mapLabel.put("Pos", "S32,0,255|" + m_s32ReqListPos);
									mapLabel.put("Num", strNum);
									NetManage.getSingleton().ReqSimpleSet(m_Handler, secondLabel, thirdLabelSet, mapLabel, m_arraySendListLabel);
								}
								
								// The position advances even when the value is null, in which case
								// no request is sent for that number.
								m_s32ReqListPos++;
							}
							else
								m_isSaving = false;
						}
					}
				}
				break;
				
				// network timeout
				case 12287:
					// Clearing m_isSaving here is what allows Save to be pressed again after a
					// reply fails to arrive.
					changeState(0);
					m_isSaving = false;
					Toast.makeText(SettingCenterTelActivity.this, getString(R.string.all_network_timeout), Toast.LENGTH_SHORT).show();
				break;
				
				default:
					Log.e(TAG, "CMD = " + msg.what);
			}
			
			
			return false;
		}
	});
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_module_list_para);
		
		TextView tvHeadTitle = (TextView)findViewById(R.id.tv_title);
		{
			tvHeadTitle.setText(getString(R.string.center_tel_platform));
		}
		
		mLoadingView = (ImageView)findViewById(R.id.loading_icon);
		{
			mLoadingView.setBackgroundResource(R.anim.loading_anim);
			mLoadAnim = (AnimationDrawable)mLoadingView.getBackground();
		}
		
		m_arrayFormatLabel = getResources().getStringArray(R.array.GetCenterTelFormatLabel);
		m_arrayFormatOption = getResources().getStringArray(R.array.GetCenterTelFormatOption);
		m_arraySendFormatLabel = getResources().getStringArray(R.array.SetTelFormatLabel);
		// These two label sets are passed to ReqSimpleSet, the first with the format request and
		// the second with each number request.
		m_arraySendListLabel = getResources().getStringArray(R.array.SetTelListLabel);
		
		m_lvSettingCenter = (ListView)findViewById(R.id.lv_setting_system);
		m_list = new ArrayList<StructEditItemXml>();
		{
			m_adapterSetting = new AdapterSetting(SettingCenterTelActivity.this, m_list);
			m_adapterSetting.setIsNumberPage(true);
			m_lvSettingCenter.setAdapter(m_adapterSetting);
			
			m_lvSettingCenter.setOnItemClickListener(new AdapterView.OnItemClickListener()
			{
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id)
				{
	    				if (m_isRecvFinshed == true)
	    				{
	    					// Only rows whose getType() is 1 open the editor, and the row position
	    					// is used as the request code so onActivityResult knows which row to
	    					// update.
	    					if (m_list.get(position).getType() == 1)
					    {
						    Intent intent = new Intent();
						    {
						    		intent.putExtra("TITLE", m_list.get(position).getXmlOptionName());
						    		intent.putExtra("PARA", m_list.get(position).getXmlVal());
						    		intent.setClass(SettingCenterTelActivity.this, MaEditParaActivity.class);
						    		startActivityForResult(intent, position);
						    }
					    }
	    				}
				}
			});
			
			m_adapterSetting.setCallBackListener(new CallBackListener()
			{
				@Override
				public void onVideoCallBack(int nWhat, int position, String bEnable)
				{
					switch(nWhat)
					{
						case 0:
							// nWhat 0 carries a new value for the row at position from the
							// adapter, and it is copied into both m_mapLabel and the row.
							m_mapLabel.put(m_list.get(position).getXmlLabel(), bEnable);
							m_list.get(position).setXmlVal(bEnable);
						break;
					}
					
					m_adapterSetting.notifyDataSetChanged();
				}
			});
		}

		m_btnSave = (Button)findViewById(R.id.btn_save);
		{
			m_btnSave.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					// m_mapLabel stays null until a GetTel reply with a label map is parsed, so
					// Save does nothing before then.
					if (m_isSaving == false && m_mapLabel != null)
					{
						// Type F|0 marks this first request as the format part, and its reply
						// starts the number chain.
						m_mapLabel.put("Type", "TYP,F|0");
						m_isSaving = true;
						NetManage.getSingleton().ReqSimpleSet(m_Handler, secondLabel, thirdLabelSet, m_mapLabel, m_arraySendFormatLabel);
						// m_isSaving blocks a second pass until the last SetTel reply or a
						// timeout.
						changeState(1);
						// Resetting after the request is sent is still in time, because the reply
						// is handled later on the same thread.
						m_s32ReqListPos = 0;
					}
				}
			});
		}
		
		findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
                // Setting the flag before finishing makes m_Handler ignore any reply that arrives
                // while the activity closes.
                mIsActivityFinished = true;
                finish();
				overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
			}
		});
		
		// An empty StructMuxData keeps the field non-null until the first reply replaces it.
		m_stSettingCenterTel = new StructMuxData();
		NetManage.getSingleton().reqListbyName(m_Handler, 0, secondLabel, thirdLabelGet, R.array.GetCenterTelFormatLabel);
		changeState(1);
		m_isRecvFinshed = false;
		m_isSaving = false;
	}
	
	@Override
	protected void onActivityResult(int nRequestCode, int nResultCode, Intent intent)
	{
		super.onActivityResult(nRequestCode, nResultCode, intent);
	    Log.d(TAG, "onActivityResult = " + nRequestCode);
		switch(nResultCode)
		{
		// -1 is Activity.RESULT_OK; any other result, such as a cancel, leaves the row unchanged.
		case -1:
		    	String strPara = intent.getExtras().getString("PARA");
		    	Log.d(TAG, "strPara = " + strPara);
	    		m_list.get(nRequestCode).setXmlVal(strPara);
	    		
	    		// Rows that carry a label are also written to m_mapLabel, so the next Save sends
	    		// the new value.
	    		if (m_list.get(nRequestCode).getXmlLabel() != null)
		    		    m_mapLabel.put(m_list.get(nRequestCode).getXmlLabel(), strPara);
		    		
		    		m_adapterSetting.notifyDataSetChanged();
		    		break;
		}
	}
	
	// 0: loading finished, 1: loading
	private void changeState(int state)
	{
		// Save is hidden whenever the spinner runs, so it cannot be tapped while a GetTel or the
		// first SetTel request is pending. Any state other than 0 or 1 changes nothing.
		switch (state)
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
