/*
 * Controls one gas device through the NetManage singleton. It reads the target IP and MAC from the
 * starting intent. With a valid IP and a ready handle it logs in on a background task; otherwise
 * it only requests status. Every reply comes back to m_Handler, which updates the status texts,
 * sets the login flag and hides the loading spinner. The control buttons and the refresh circle
 * send requests only after that flag is set. Leaving through back or the back button closes the
 * connection whenever an IP was kept.
 */
package com.pribedex;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.ButtonUtil;
import com.elsator.smarthome.R;
import com.seldeto.manage.NetManage;
import com.seldeto.manage.NetManageAll;
import com.tech.struct.StructDocument;
import com.tech.struct.StructNetInfo;
import com.tech.util.StringUtil;
import com.tech.util.ViewUtil;
import com.tech.xml.XmlDevice;
import com.util.UiUtil;

import java.util.HashMap;

public class MaSmartGasActivity extends Activity
{
	private final String TAG = "smart_" + getClass().getSimpleName();
	/**
	 * Static fields, so the IP and MAC are shared by every instance of this activity.
	 */
	private static String m_deviceIp,m_deviceMac;
	/**
	 * Set only by the login reply in m_Handler; until then the buttons show a "not logged in"
	 * toast instead of sending.
	 */
	private boolean m_bIsLoginSuccess = false;
	private String[] mCtrlOptionArray;
	TextView mCurrentStatusTips;
	private ImageView mLoadingView;
	private AnimationDrawable mLoadAnim;
	private String[] mGasStatusArray;
	TextView m_tvGasStatus;
	/**
	 * Reused request map, cleared before each GasCtrl request so that only the Option key is sent.
	 */
	private HashMap<String, String> mOperateLabel;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		Log.d(TAG, "onCreate");
		setContentView(R.layout.activity_dev_gas);
		
		mLoadingView = (ImageView) findViewById(R.id.loading_icon);
		mLoadingView.setBackgroundResource(R.anim.loading_anim);		
		mLoadAnim = (AnimationDrawable) mLoadingView.getBackground();
		
		mCurrentStatusTips = (TextView) findViewById(R.id.tv_current_status);
		m_tvGasStatus = (TextView) findViewById(R.id.tv_gas_status);
		
		ViewUtil.setViewListener(this, R.id.btn_back, m_clickListener);
		ViewUtil.setViewListener(this, R.id.view_circle, m_clickListener);
		ButtonUtil.setButtonListener(this, R.id.btn_on, m_clickListener);
		ButtonUtil.setButtonListener(this, R.id.btn_off, m_clickListener);
		ButtonUtil.setButtonListener(this, R.id.btn_init, m_clickListener);
		
		mCtrlOptionArray = getResources().getStringArray(R.array.WifiGasCtrlOption);
		mGasStatusArray = getResources().getStringArray(R.array.WifiGasStatusOption);
		mOperateLabel = new HashMap<String, String>();
		
		Intent intent = getIntent();
		m_deviceIp = intent.getStringExtra("IP");
		m_deviceMac = intent.getStringExtra("MAC");
		// A missing or malformed IP is set to null. This skips login and, later, the teardown in
		// processThread.
		if(m_deviceIp != null && StringUtil.isIp(m_deviceIp))
		{
			Log.d(TAG, "m_deviceIp:" + m_deviceIp);
			if (NetManage.getSingleton().checkHandle())
			{
				// LoginTask shows the spinner itself; here the status request waits until the
				// login reply arrives.
				LoginTask();
			}
			else
			{
				NetManage.getSingleton().reqSimpleGetParam(m_Handler, "Gas", "ChkGasSta", R.array.GasCheckStatusLabel);
			}
		}
		else
		{
			m_deviceIp = null;
			NetManage.getSingleton().reqSimpleGetParam(m_Handler, "Gas", "ChkGasSta", R.array.GasCheckStatusLabel);
			changeState(1);
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// The repeat count check acts only on the first press, not on the repeats from holding the
		// key. The method returns false in every case, so the key is reported as not handled.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0)
		{
			if (m_deviceIp != null)
			{
				processThread();
			}
			finish();
		}
		return false;
	}
	
	View.OnClickListener m_clickListener = new View.OnClickListener() 
	{
		
		@Override
		public void onClick(View view) 
		{
			String strPara;
			switch(view.getId())
			{
				case R.id.btn_back:
					if (m_deviceIp != null)
					{
						processThread();
					}
					finish();
					overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
					break;
				case R.id.view_circle:
					if(m_bIsLoginSuccess)
					{
						NetManage.getSingleton().reqSimpleGetParam(m_Handler, "Gas", "ChkGasSta", R.array.GasCheckStatusLabel);
						changeState(1);
					}
					else
					{
						UiUtil.showToastTips(R.string.all_not_login_success);
					}
					break;
				case R.id.btn_on:
					if (m_bIsLoginSuccess)
					{
						// The command has the form "prefix|value". Splitting on "|" gives
						// ["TYP,0", "1"], so the length check passes and the whole string is sent
						// as Option. The on, off and init buttons differ only in the value after
						// the bar: 1, 2 and 0.
						strPara = "TYP,0|1";
						Log.d(TAG, "strPara = " + strPara);
						String[] strArrayTmp = strPara.split("\\|");
						if (strArrayTmp.length == 2)
						{
							if(mOperateLabel != null)
							{
								mOperateLabel.clear();
								mOperateLabel.put("Option", strPara);
								NetManage.getSingleton().ReqSimpleSet(m_Handler, "Gas", "GasCtrl", mOperateLabel, new String[] { "Option" });
							}
							changeState(1);
						}
					}
					else
					{
						UiUtil.showToastTips(R.string.all_not_login_success);
					}
					break;
					
				case R.id.btn_off:
					if (m_bIsLoginSuccess)
					{
						strPara = "TYP,0|2";
						Log.d(TAG, "strPara = " + strPara);
						String[] strArrayTmp = strPara.split("\\|");
						if (strArrayTmp.length == 2)
						{
							if(mOperateLabel != null)
							{
								mOperateLabel.clear();
								mOperateLabel.put("Option", strPara);
								NetManage.getSingleton().ReqSimpleSet(m_Handler, "Gas", "GasCtrl", mOperateLabel, new String[] { "Option" });
							}
							changeState(1);
						}
					}
					else
					{
						UiUtil.showToastTips(R.string.all_not_login_success);
					}
					break;
				case R.id.btn_init:
					if (m_bIsLoginSuccess)
					{
						strPara = "TYP,0|0";
						Log.d(TAG, "strPara = " + strPara);
						String[] strArrayTmp = strPara.split("\\|");
						if (strArrayTmp.length == 2)
						{
							if(mOperateLabel != null)
							{
								mOperateLabel.clear();
								mOperateLabel.put("Option", strPara);
								NetManage.getSingleton().ReqSimpleSet(m_Handler, "Gas", "GasCtrl", mOperateLabel, new String[] { "Option" });
							}
							changeState(1);
						}
					}
					else
					{
						UiUtil.showToastTips(R.string.all_not_login_success);
					}
					break;
				default:break;
			}
		}
	};
	
	@Override
	protected void onActivityResult(int nRequestCode, int nResultCode,Intent intent)
	{
		super.onActivityResult(nRequestCode, nResultCode, intent);
		Log.d(TAG, "onActivityResult = " + nRequestCode);
		// The result intent's PARA extra goes through the same path as the buttons. For example,
		// "TYP,0|2" splits into two parts and is sent. A string with no "|" splits into one part,
		// so nothing is sent and the spinner stays hidden.
		if(nResultCode == RESULT_OK)
		{
			String strPara = intent.getExtras().getString("PARA");
			Log.d(TAG, "strPara = " + strPara);
			String[] strArrayTmp = strPara.split("\\|");
			if(strArrayTmp.length == 2)
			{
				if(mOperateLabel != null)
				{
					mOperateLabel.clear();
					mOperateLabel.put("Option", strPara);
					NetManage.getSingleton().ReqSimpleSet(m_Handler, "Gas", "GasCtrl", mOperateLabel, new String[]{"Option"});
				}
				changeState(1);
			}
		}
	}
	
	/**
	 * State 0 stops and hides the spinner, state 1 shows and starts it, and any other value does
	 * nothing. Each request sets state 1, and each handled reply sets state 0.
	 */
	private void changeState(int state)
	{
		switch (state)
		{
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
	
	/**
	 * Runs on the thread whose looper created this Handler, so UI views can be changed here
	 * directly.
	 */
	private Handler m_Handler = new Handler(new Handler.Callback()
	{
		@Override
		public boolean handleMessage(Message msg)
		{
			StructDocument stDocument;
			Log.d(TAG, "m_Handler 0x" + Integer.toHexString(msg.what));
			
			switch (msg.what)
			{
				// network timeout
				case 0x2FFF:
				{
					changeState(0);
					Toast.makeText(MaSmartGasActivity.this,
							getString(R.string.all_network_timeout), Toast.LENGTH_SHORT).show();
				}
				break;
				// login succeeded
				case 0x9009:
				{
					// The status request is sent only after the flag is set, so the ChkGasSta
					// reply finds the activity logged in.
					m_bIsLoginSuccess = true;
					NetManage.getSingleton().reqSimpleGetParam(m_Handler, "Gas", "ChkGasSta", R.array.GasCheckStatusLabel);
					changeState(0);
				}
				break;
				// command response
				case 0xA106:
				{
					changeState(0);
					stDocument = (StructDocument) msg.obj;
					if (stDocument.getLabel().equals("ChkGasSta"))
					{
						// Shows the status only when Err reports "00". A Status of "TYP,0|1"
						// splits into two parts, the first part has two comma fields, and the
						// value 1 selects mGasStatusArray[1]. If the number fails to parse,
						// statVal stays 0 and the first label is used. If any of the shape checks
						// fail, the raw Status string is shown as is.
						HashMap<String, String> m_mapLabel = XmlDevice.parseThird(stDocument.getDocument());
						if (XmlDevice.getLabelResult(m_mapLabel.get("Err")).equals("00"))
						{
							String status = null;
							String tmp = null;
							if(m_mapLabel.containsKey("Status"))
							{
								status = m_mapLabel.get("Status");
								String[] strArray = status.split("\\|");
								if(strArray.length > 1)
								{
									String[] VerArray = strArray[0].split(",");
									if(VerArray.length == 2)
									{
										int statVal = 0;
										try
										{
											statVal = Integer.parseInt(strArray[1]);
										}
										catch (Exception e)
										{
											
										}
										if(statVal < mGasStatusArray.length)
										{
											status = mGasStatusArray[statVal];
										}
									}
								}
							}
							if(m_mapLabel.containsKey("Temp"))
							{
								tmp = XmlDevice.getLabelResult(m_mapLabel.get("Temp"));
							}
							
							if(status != null)
							{
								mCurrentStatusTips.setText(status);
							}
							m_tvGasStatus.setText(getString(R.string.gas_device_state) + (status != null ? status : "") + " " + getString(R.string.gas_device_temp) + (tmp != null ? tmp : ""));
						}
					}
					else if(stDocument.getLabel().equals("GasCtrl"))
					{
						HashMap<String, String> m_mapLabel = XmlDevice.parseThird(stDocument.getDocument());
						if (XmlDevice.getLabelResult(m_mapLabel.get("Err")).equals("00"))
						{
							UiUtil.showToastTips(R.string.all_ctrl_success);
						}
						else
						{
							UiUtil.showToastTips(R.string.all_ctrl_fail);
						}
					}
					else if(stDocument.getLabel().equals("PushGasSta"))
					{
						HashMap<String, String> m_mapLabel = XmlDevice.parseThird(stDocument.getDocument());
						String status = null;
						String tmp = null;
						if(m_mapLabel.containsKey("Status"))
						{
							status = m_mapLabel.get("Status");
							String[] strArray = status.split("\\|");
							if(strArray.length > 1)
							{
								String[] VerArray = strArray[0].split(",");
								if(VerArray.length == 2)
								{
									int statVal = 0;
									try
									{
										statVal = Integer.parseInt(strArray[1]);
									}
									catch (Exception e)
									{
										
									}
									if(statVal < mGasStatusArray.length)
									{
										status = mGasStatusArray[statVal];
									}
								}
							}
							if(m_mapLabel.containsKey("Temp"))
							{
								tmp = XmlDevice.getLabelResult(m_mapLabel.get("Temp"));
							}
							
							if(status != null)
							{
								mCurrentStatusTips.setText(status);
							}
							// Unlike the ChkGasSta branch, status is joined here without a null
							// check.
							m_tvGasStatus.setText(getString(R.string.gas_device_state) + status+ " " + getString(R.string.gas_device_temp) + (tmp != null ? tmp : ""));
							// Replies to the pushed PushGasSta message through NetManage, passing
							// the handler.
							NetManage.getSingleton().responseStatus(m_Handler, "Gas", "PushGasSta");
						}
					}
				}
				break;
				default:
					Log.e(TAG, "CMD = " + msg.what);
					break;
			}
			// Returning false lets the Handler's own handleMessage run as well.
			return false;
		}
	});
	
	/**
	 * Shows the spinner, then sets connection info in the background: the device IP on port 8000,
	 * fixed credentials, type 0 and a fixed id. It then calls login with m_Handler, whose 0x9009
	 * case sets the login flag. The network calls run off the UI thread.
	 */
	private void LoginTask()
	{
		changeState(1);
		new AsyncTask<Object, Object, Object>()
		{
			@Override
			protected void onPreExecute()
			{
				super.onPreExecute();
			}

			@Override
			protected Object doInBackground(Object... arg0)
			{
				
				StructNetInfo stNetInfo = new StructNetInfo();
				stNetInfo.setDomain(m_deviceIp);
				stNetInfo.setPort(8000);
				stNetInfo.setId("admin");
				stNetInfo.setPsw("");
				stNetInfo.setType(0);
				stNetInfo.setDid("SVR-0000001");
				NetManage.getSingleton().setNetInfo(stNetInfo);
				NetManage.getSingleton().login(m_Handler);
				return null;
			}
		}.execute();
	}
	
	/**
	 * Runs on the thread pool rather than the default serial executor, so teardown is not queued
	 * behind other AsyncTasks. The NetManageAll session is removed and closed only when isHadP2p
	 * reports one. After that NetManage logs out and closes.
	 */
	public void processThread()
	{
		new AsyncTask<Object, Object, Object>()
		{
			@Override
			protected Object doInBackground(Object... params)
			{
				if(NetManage.getSingleton().isHadP2p())
				{
					NetManageAll.getSingleton().delDevice(NetManageAll.getSingleton().getDid());
					NetManageAll.getSingleton().unInit();
					NetManageAll.getSingleton().finalClose();
				}
				NetManage.getSingleton().unLogin();
				NetManage.getSingleton().finalClose();
				return null;
			}
		}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}
}
