/*
 * Shows and edits the host's email settings as a list of labeled text fields. onCreate sends a
 * Host/GetEmail request with the spinner running, and the first successful reply fills m_list from
 * the label and option arrays while keeping the parsed values in m_mapLabel. Edits from
 * MaEditParaActivity or from the adapter callback are written into both the row and m_mapLabel.
 * Save sends the whole map as a single Host/SetEmail request, and that reply only shows a success
 * or failure tip.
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

public class SettingEmailActivity extends MaBaseActivity
{
	private final String TAG = "smart_" + getClass().getSimpleName();
	
	private static String secondLabel = "Host";
	private static String thirdLabelSet = "SetEmail";
	private static String thirdLabelGet = "GetEmail";
	
	private ListView m_lvSettingEmail;
	/**
	 * Each row keeps its XML label so that edits can be written back to m_mapLabel under the same
	 * key.
	 */
	List<StructEditItemXml> m_list;
	private AdapterSetting m_adapterSetting;
	/**
	 * m_arrayOption and m_arrayLabel are read by the same index, so the two resource arrays must
	 * line up.
	 */
	private String[] m_arrayOption;
	private String[] m_arrayLabel;
	MaSimpleEditAdapter m_simpleTextAdapter;
	
	private Button m_btnSave;
	/**
	 * Set once the first good GetEmail reply has built the rows; it enables item clicks and stops
	 * later replies from rebuilding the list.
	 */
	private boolean m_bIsEdit = false;
	/**
	 * Parsed values from the latest GetEmail reply; each such reply replaces it even when the list
	 * is not rebuilt, and Save sends it as it stands.
	 */
	private HashMap<String, String> m_mapLabel;
	
	private ImageView mLoadingView;
	private AnimationDrawable mLoadAnim;
	
	private Handler m_Handler = new Handler(new Handler.Callback()
	{		
		@Override
		public boolean handleMessage(Message msg)
		{
			Log.d(TAG, "m_Handler 0x" + Integer.toHexString(msg.what));
			
			// Replies are dropped after the back button sets mIsActivityFinished.
			if (mIsActivityFinished)
				return false;
			
			switch (msg.what)
			{
				// document reply from the host
				case 41222:
				{
					changeState(0);
					StructDocument stDocument = (StructDocument)msg.obj;
					if (stDocument.getLabel() != null && stDocument.getLabel().equals(thirdLabelGet))
					{
						m_mapLabel = XmlDevice.parseThird(stDocument.getDocument());
						// Rows are built only when Err resolves to "00" and no list has been built
						// yet; a label that is missing or null in the reply gets no row, so a
						// row's index need not equal the array index.
						if (XmlDevice.getLabelResult(m_mapLabel.get("Err")) != null && XmlDevice.getLabelResult(m_mapLabel.get("Err")).equals("00"))
							if (!m_bIsEdit)
							{
								m_list.clear();
								
								for (int i = 0; i < m_arrayLabel.length; i++)
								{
									if (m_mapLabel.containsKey(m_arrayLabel[i]) && m_mapLabel.get(m_arrayLabel[i]) != null)
									{
										StructEditItemXml structEditItem = new StructEditItemXml();
										{
											structEditItem.setXmlVal(m_mapLabel.get(m_arrayLabel[i]));
											structEditItem.setXmlOptionName(m_arrayOption[i]);
											structEditItem.setXmlLabel(m_arrayLabel[i]);
											
											m_list.add(structEditItem);
										}
									}
								}
								
								m_adapterSetting.notifyDataSetChanged();
								m_bIsEdit = true;
							}
						
						// Save is shown even when Err is not "00", and in that case it sends the
						// map exactly as parsed.
						m_btnSave.setVisibility(View.VISIBLE);
					}
					else if (stDocument.getLabel() != null && stDocument.getLabel().equals(thirdLabelSet))
					{
						// The SetEmail reply only drives a toast, and the rows and m_mapLabel keep
						// the user's edits.
						boolean bIsSuccess = XmlDevice.parseSetIsSuccess(stDocument.getDocument(), secondLabel, thirdLabelSet);
						if (bIsSuccess)
							UiUtil.showToastTips(R.string.all_ctrl_success);
						else
							UiUtil.showToastTips(R.string.all_ctrl_fail);
					}
				}
				break;
				
				// network timeout
				case 12287:
					// The spinner stops and a tip is shown; a later Save sends the same map again.
					changeState(0);
					UiUtil.showToastTips(R.string.all_network_timeout);
				break;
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
			tvHeadTitle.setText(getString(R.string.setting_email));
		}
		
		m_lvSettingEmail = (ListView) findViewById(R.id.lv_setting_system);
		mLoadingView = (ImageView)findViewById(R.id.loading_icon);
		{
			mLoadingView.setBackgroundResource(R.anim.loading_anim);
			mLoadAnim = (AnimationDrawable)mLoadingView.getBackground();
		}
		
		m_arrayOption = getResources().getStringArray(R.array.GetEmailOption);
		m_arrayLabel = getResources().getStringArray(R.array.GetEmailLabel);
		m_list = new ArrayList<StructEditItemXml>();
		{
			m_adapterSetting = new AdapterSetting(SettingEmailActivity.this, m_list);
			m_lvSettingEmail.setAdapter(m_adapterSetting);
			m_lvSettingEmail.setOnItemClickListener(new AdapterView.OnItemClickListener()
			{
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id)
				{
	    				// Clicks are ignored until the list is built; m_bIsEdit is set only after
	    				// m_mapLabel has been assigned, so onActivityResult can write into the
	    				// map.
	    				if (m_bIsEdit)
	    				{
	    					// Only type-1 rows open the editor, with the row position used as the
	    					// request code.
	    					if (m_list.get(position).getType() == 1)
					    {
						    	Intent intent = new Intent();
						    {
						    	intent.putExtra("TITLE", m_list.get(position).getXmlOptionName());
						    		intent.putExtra("PARA", m_list.get(position).getXmlVal());
						    		intent.setClass(SettingEmailActivity.this, MaEditParaActivity.class);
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
								// nWhat 0 is a value change for the row at position, and it is
								// copied into both m_mapLabel and the row.
								m_mapLabel.put(m_list.get(position).getXmlLabel(), bEnable);
						    		m_list.get(position).setXmlVal(bEnable);
							break;
						}
						
						m_adapterSetting.notifyDataSetChanged();
					}
				});
		}
		
		findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
                mIsActivityFinished = true;
                finish();
                overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
			}
		});
		
		m_btnSave = (Button)findViewById(R.id.btn_save);
		{
			// Save stays hidden until the first reply arrives, when changeState(0) shows it.
			m_btnSave.setVisibility(View.INVISIBLE);
			m_btnSave.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					// Each tap sends a new SetEmail request, whether or not an earlier one has
					// been answered.
					if (m_mapLabel != null)
					{
						NetManage.getSingleton().ReqSimpleSet(m_Handler, secondLabel, thirdLabelSet, m_mapLabel, m_arrayLabel);
						changeState(1);
					}
				}
			});
		}

		NetManage.getSingleton().reqSimpleGetParam(m_Handler, secondLabel, thirdLabelGet, R.array.GetEmailLabel);
		changeState(1);
		m_bIsEdit = false;
	}
	
	@Override
	protected void onActivityResult(int nRequestCode, int nResultCode, Intent intent)
	{
		super.onActivityResult(nRequestCode, nResultCode, intent);
		Log.d(TAG, "onActivityResult = " + nRequestCode);
		switch(nResultCode)
		{
		// -1 is Activity.RESULT_OK; only then does the edited value replace the row's value and
		// its m_mapLabel entry.
		case -1:
				String strPara = intent.getExtras().getString("PARA");
				Log.d(TAG, "strPara = " + strPara);
				{
					m_list.get(nRequestCode).setXmlVal(strPara);
		    			m_mapLabel.put(m_list.get(nRequestCode).getXmlLabel(), strPara);
		    			m_adapterSetting.notifyDataSetChanged();
				}
		    		break;
		}
	}
	
	// 0: loading finished, 1: loading
	private void changeState(int state)
	{
		// 0 stops the spinner and shows Save, 1 hides Save and starts the spinner, and any other
		// value changes nothing.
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
