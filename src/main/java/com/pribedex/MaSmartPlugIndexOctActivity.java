/*
 * Shows and controls one smart plug whose IP and MAC arrive in the launching Intent. With a valid
 * IP and a ready network handle, it logs in on a background task. Replies then arrive in
 * m_Handler, which chains the next request: switch state, then device time. If the device clock is
 * more than three minutes from the phone clock, it asks whether to push the phone time. The switch
 * button sends the opposite of the last known state, and leaving the screen tears down the
 * sessions through processThread.
 */
package com.pribedex;

import android.app.Activity;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.elsator.smarthome.MaApplication;
import com.elsator.smarthome.R;
import com.seldeto.manage.NetManage;
import com.seldeto.manage.NetManageAll;
import com.tech.custom.CustomDialog;
import com.tech.struct.StructDocument;
import com.tech.struct.StructNetInfo;
import com.tech.util.StringUtil;
import com.tech.xml.XmlDevice;
import com.util.UiUtil;

import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

/** 智能插座主界面 */
public class MaSmartPlugIndexOctActivity extends Activity {
	// 定义Log参数
	private final String TAG = "smart_" + getClass().getSimpleName();

	// 定义变量
	// 对话框相关变量
	private Dialog m_dialog = null;
	// Dialog的类型
	private static final int DIALOG_TYPE_EXIT_ACTIVITY = 0;
	// 更新时间Dialog的类型
	private static final int DIALOG_TYPE_UPDATE_TIME = 1;
	// 用来区分对话框是否已经打开
	private boolean m_isDialog = false;
	// 设备IP
	private static String m_deviceIp;
	// 设备Mac
	private static String m_deviceMac; 
	// 设备是否登录成功
	private boolean m_bIsLoginSuccess = false;
	// 是否更新时间标记位
	private boolean m_isTimeUpdate = true;
	// 年，月，天，时，分，秒
	private int m_year, m_month, m_day = 0, m_hour, m_min, m_sec;

	// 对话框
	private CustomDialog.Builder m_dialogBuilder;
	
	/**
	 * Spinner shown by changeState(1) while a request is in flight and hidden by changeState(0)
	 * when any reply arrives.
	 */
	private AnimationDrawable mLoadAnim;
	private ImageView mLoadingView;

	// 开启,关启开关,设置插座
	private Button m_btnSettingPlug = null;
	/**
	 * Last switch state reported by the device; the switch button sends its opposite, so it must
	 * be kept in step with GetSwSta and SetSwSta replies.
	 */
	private boolean m_bSwitchStatus;
	private ImageView m_ivStatus;
	private Button m_switchButton;
	// 请求控件参数
	private HashMap<String, String> mOperateLabel;
	
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_dev_plug);
		
		mLoadingView = (ImageView) findViewById(R.id.loading_icon);
		mLoadingView.setBackgroundResource(R.anim.loading_anim);
		mLoadAnim = (AnimationDrawable) mLoadingView.getBackground();
		// 获取设备IP和MAC
		Intent intent = getIntent();
		m_deviceIp = intent.getStringExtra("IP");
		m_deviceMac = intent.getStringExtra("MAC");
		// The switch request always carries a MAC field, so a fixed placeholder is used when the
		// Intent gives none.
		if(m_deviceMac == null || m_deviceMac.equals("")){
			m_deviceMac = "00:00:00:00:00:00";
		}
		// 判断IP是否有效
		if ((m_deviceIp != null) && StringUtil.isIp(m_deviceIp) && NetManage.getSingleton().checkHandle()){
			// Login runs on a background task and reports back to m_Handler, which then sets
			// m_bIsLoginSuccess and asks for the switch state.
			LoginTask();				// 登录
			changeState(1);
		} else {
			// A null IP is what onResume, the back button and onKeyDown test later to decide
			// whether to request state and tear down the session.
			m_deviceIp = null;			// IP无效,置空
			// Without login, the time query still goes out through NetManage.
			NetManage.getSingleton().reqSimpleGetParam(m_Handler, "Plug", "GetSysTime", R.array.WifiPlugGetSysTimeLabel);
		}
		
		m_ivStatus = (ImageView) findViewById(R.id.iv_status);
		m_switchButton = (Button) findViewById(R.id.btn_switch);

		findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 清除通知
				NotificationManager mNotification = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
				mNotification.cancel(MaApplication.NOTIFICATION_ALARM_ID);

				// Session teardown only happens when a device IP was accepted in onCreate.
				if (m_deviceIp != null) {
					processThread();
				} 
				finish();
			}
		});
		
		m_switchButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				 
				// Before login the switch request is not sent; the user only gets a toast.
				if(m_bIsLoginSuccess){
					// Sends "BOL|T" when the last known state is off and "BOL|F" when it is on;
					// the shown state changes only when the SetSwSta reply is parsed.
					if(!m_bSwitchStatus){
						if(mOperateLabel != null)
						{
							mOperateLabel.clear();
							mOperateLabel.put("Stat", "BOL|T");
							mOperateLabel.put("MacAddr", "MAC,17|" + m_deviceMac);
							//更新开关状态, 控制中间接口
							NetManage.getSingleton().ReqSimpleSet(m_Handler, "Plug", "SetSwSta", mOperateLabel, 
									new String[]{"Stat", "MacAddr"});
						}
					} else {
						if(mOperateLabel != null)
						{
							mOperateLabel.clear();
							mOperateLabel.put("Stat", "BOL|F");
							mOperateLabel.put("MacAddr", "MAC,17|" + m_deviceMac);
							//更新开关状态, 控制中间接口
							NetManage.getSingleton().ReqSimpleSet(m_Handler, "Plug", "SetSwSta", mOperateLabel, 
									new String[]{"Stat", "MacAddr"});
						}
					}
					// The spinner stays until m_Handler receives a reply and calls changeState(0).
					changeState(1);
				}
				else {
					UiUtil.showToastTips(R.string.all_not_login_success);
				}
			}
		});

		// m_bSwitchStatus and mOperateLabel are set only here, after the listeners are attached,
		// so a click handled before this point sees a null map and sends nothing.
		m_bSwitchStatus = false;
		mOperateLabel = new HashMap<String, String>();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		//重新获取时间和开关状态
		if(m_bIsLoginSuccess || m_deviceIp == null)
		{
			// Runs after onCreate too, so with no IP the first visit asks for the time twice;
			// after login each return to the screen refreshes both time and switch state.
			NetManage.getSingleton().reqSimpleGetParam(m_Handler, "Plug", "GetSysTime", R.array.WifiPlugGetSysTimeLabel);
			NetManage.getSingleton().reqSimpleGetParam(m_Handler, "Plug", "GetSwSta", R.array.WifiPlugGetSwStaLabel);
		}
	}

	public void processThread() {
		// Teardown runs on the thread pool so the network close calls do not block the UI while
		// finish() proceeds; the P2P manager is released first when NetManage reports one.
		new AsyncTask<Object, Object, Object>() {
			@Override
			protected Object doInBackground(Object... params) {
				if(NetManage.getSingleton().isHadP2p())
				{
					NetManageAll.getSingleton().delDevice(NetManageAll.getSingleton().getDid());
					NetManageAll.getSingleton().unInit();
					NetManageAll.getSingleton().finalClose();
				}
				
				NetManage.getSingleton().stopRun();
				NetManage.getSingleton().unLogin();
				NetManage.getSingleton().finalClose();
				
				return null;
			}
		}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Repeated key events from a held back key are ignored so the teardown starts once.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {                                                          
			if (m_deviceIp != null) {
				processThread();
			}
			finish();
		}

		// Returns false for every key, including back after finish() was called.
		return false;
	}

	// dialog
	protected void dialog(int type) {
		// A new builder and dialog are made on each call; m_dialog keeps only the latest one.
		m_dialogBuilder = new CustomDialog.Builder(this);
		m_dialogBuilder.setTitle(R.string.all_prompt);
		if (type == DIALOG_TYPE_EXIT_ACTIVITY) {
			m_dialogBuilder.setMessage(getString(R.string.all_decided_to_quit));
			m_dialogBuilder.setPositiveButton(getString(R.string.all_decided),
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							if (m_bIsLoginSuccess) {
								processThread();
							}
							// 清除通知
							NotificationManager mNotification = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
							mNotification.cancel(MaApplication.NOTIFICATION_ALARM_ID);
							finish();
						}
					});

			m_dialogBuilder.setNegativeButton(getString(R.string.all_cancel),
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
		} else if (DIALOG_TYPE_UPDATE_TIME == type) {
			m_dialogBuilder.setMessage(getString(R.string.smart_plug_update_time_tips));
			m_dialogBuilder.setTitle(getString(R.string.all_prompt));
			// The positive button carries the cancel text here and clearing m_isTimeUpdate stops
			// later time checks from prompting again.
			m_dialogBuilder.setPositiveButton(getString(R.string.all_cancel), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					m_isDialog = false;
					m_isTimeUpdate = false;
				}
			});
			// The negative button carries the confirm text and pushes the phone's current time to
			// the device.
			m_dialogBuilder.setNegativeButton(getString(R.string.all_decided), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					//获取系统时间
					Calendar calendar = Calendar.getInstance();
					int s32Year = calendar.get(Calendar.YEAR);
					int s32Month = calendar.get(Calendar.MONTH)+1;
					int s32Day = calendar.get(Calendar.DAY_OF_MONTH);
					int s32Hour = calendar.get(Calendar.HOUR_OF_DAY);
					int s32Min = calendar.get(Calendar.MINUTE);
					int s32Sec = calendar.get(Calendar.SECOND);
					int s32dayOfweek = calendar.get(Calendar.DAY_OF_WEEK);
					//星期日:android:1, linux:7
					if (s32dayOfweek == 1) {
						s32dayOfweek = 7;
					} else {
						s32dayOfweek -= 1;
					}
					//更新时间给设备
					String strTime = String.format("%d.%02d.%02d.%02d.%02d.%02d", s32Year, s32Month, s32Day, s32Hour, s32Min, s32Sec);
					// The date is dot-separated with two-digit fields, so month 3 goes out as "03"
					// and the string matches the six-part form parsed back from GetSysTime.
					if(mOperateLabel != null)
					{
						mOperateLabel.clear();
						// The type prefix and length form the value syntax this request layer
						// takes, as in the MAC and weekday fields.
						mOperateLabel.put("Date", "DAT,19|" + strTime);
						mOperateLabel.put("Week", "S32,1,7|" + String.valueOf(s32dayOfweek));
						NetManage.getSingleton().ReqSimpleSet(m_Handler, "Plug", "SetSysTime", mOperateLabel, new String[]{"Date", "Week"});
					}
					m_isDialog = false;
				}
			});
		}
		m_dialog = m_dialogBuilder.create();
		m_dialog.show();
	}

	/**
	 * Runs on the main thread, so UI updates here are direct; each case clears the spinner and may
	 * send the next request in the chain.
	 */
	private Handler m_Handler = new android.os.Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			Log.d(TAG, "m_Handler 0x" + Integer.toHexString(msg.what));
			switch (msg.what) {
			// 登录
			case 36873:
				// After login the switch state is read; its reply asks the time, which may then
				// open the sync prompt.
				m_bIsLoginSuccess = true;	// 标记登录成功
				changeState(0);
				// Starts the chain GetSwSta, then GetSysTime, then the time comparison below.
				NetManage.getSingleton().reqSimpleGetParam(m_Handler, "Plug", "GetSwSta", R.array.WifiPlugGetSwStaLabel);
				break;

			// 获取数据成功
			case 41222:
				changeState(0);
				// 成功获取请求发回来的数据
				StructDocument stDocument = (StructDocument) msg.obj;
				// One success code covers every request, so the reply label picks the handling
				// branch.
				if(stDocument.getLabel().equals("GetSwSta"))
				{
					boolean bSwitch = XmlDevice.parseBoolVal(stDocument.getDocument(), "Plug/GetSwSta/Stat");
					if (bSwitch) {
						m_ivStatus.setImageResource(R.drawable.device_colorlight_on);
						m_bSwitchStatus = true;
					} else {
						m_ivStatus.setImageResource(R.drawable.device_colorlight_off);
						m_bSwitchStatus = false;
					}
					// Asking for the time after each switch read means the clock check repeats on
					// every refresh.
					NetManage.getSingleton().reqSimpleGetParam(m_Handler, "Plug", "GetSysTime", R.array.WifiPlugGetSysTimeLabel);
				} else if(stDocument.getLabel().equals("SetSwSta")){
					// The icon follows the state the device echoes back, not the state the button
					// asked for.
					m_bSwitchStatus = XmlDevice.parseBoolVal(stDocument.getDocument(), "Plug/SetSwSta/Stat");
					if (m_bSwitchStatus) {
						m_ivStatus.setImageResource(R.drawable.device_colorlight_on);
					} else {
						m_ivStatus.setImageResource(R.drawable.device_colorlight_off);
					}
				}else if(stDocument.getLabel().equals("SetSysTime")){
					HashMap<String, String> map = XmlDevice.parseThird(stDocument.getDocument());
					String err = XmlDevice.getLabelResult(map.get("Err"));
					if(!err.equals("00")){
						UiUtil.showToastTips(R.string.all_ctrl_fail);
					} 
					// The time is read again after a set so the comparison runs on the device's
					// new clock.
					NetManage.getSingleton().reqSimpleGetParam(m_Handler, "Plug", "GetSysTime", R.array.WifiPlugGetSysTimeLabel);
				}else if(stDocument.getLabel().equals("GetSysTime")){
					HashMap<String, String> m_mapLabel = XmlDevice.parseThird(stDocument.getDocument());
					if(XmlDevice.getLabelResult(m_mapLabel.get("Err")).equals("00"))
					{
						if(m_mapLabel.containsKey("Date"))
						{
							//时间范围判断
							String[] timeArray = XmlDevice.getLabelResult(m_mapLabel.get("Date")).split("\\.");
						    // Only a six-part date (year, month, day, hour, minute, second) is
						    // checked; other shapes are ignored silently.
						    if(timeArray.length == 6)
							{
								try{
									m_year = Integer.parseInt(timeArray[0]);
									m_month = Integer.parseInt(timeArray[1]);
									m_day = Integer.parseInt(timeArray[2]);
									m_hour = Integer.parseInt(timeArray[3]);
									m_min = Integer.parseInt(timeArray[4]);
									m_sec = Integer.parseInt(timeArray[5]);
								}catch(NumberFormatException e)
								{
									
								}
								Calendar calendarDev = Calendar.getInstance();
								// Builds the date from day 1 of the month and adds the remaining
								// days, so day 5 becomes 1 plus 4. Minutes and seconds left over
								// from getInstance are then overwritten by the deprecated Date
								// setters.
								calendarDev.set(m_year, m_month-1, 1);
								calendarDev.add(Calendar.DAY_OF_MONTH, m_day-1);
								Date tmpDate = calendarDev.getTime();
								tmpDate.setHours(m_hour);
								tmpDate.setMinutes(m_min);
								tmpDate.setSeconds(m_sec);
								calendarDev.setTime(tmpDate);
								long timeInMillisDev = calendarDev.getTimeInMillis();
								
								Calendar calendar = Calendar.getInstance();
								long timeInMillis = calendar.getTimeInMillis();
								
								//判断手机时间和设备时间不同步的超过3分钟
								long differ = timeInMillisDev - timeInMillis;
								long threeMinutes = 3*60*1000;
								// Example: a device clock 200000 ms ahead gives |differ| above
								// 180000 and opens the prompt, unless the user turned prompts off
								// or one is already open.
								if(m_isTimeUpdate && !m_isDialog && Math.abs(differ) > threeMinutes){
									dialog(DIALOG_TYPE_UPDATE_TIME);
									m_isDialog = true;
								}
							}
						}
					}else{
						UiUtil.showToastTips(R.string.all_ctrl_fail);
					}
				}
				
				break;
			// 网络超时
			case 12287:
				changeState(0);
				UiUtil.showToastTips(R.string.all_network_timeout);
				break;
			default:
				Log.e(TAG, "CMD = " + msg.what);
				break;
			}

			// Returning false lets the Handler go on to its own handleMessage after this callback.
			return false;
		}
	});

	View.OnClickListener m_clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			default:
				break;
			}
		}
	};
	
	
	/*****************************************************************************
	 * 函数名称 : LoginTask
	 * 功    能 : 登录设备
	 * 参    数 : 无
	 * 返 回 值 : 
	 *****************************************************************************/
	private void LoginTask() 
	{
		new AsyncTask<Object, Object, Object>() 
		{
			protected void onPreExecute() {
				super.onPreExecute();
			}

			@Override
			protected Object doInBackground(Object... params) {
				Log.d(TAG, "login ip:" + m_deviceIp);
				StructNetInfo stNetInfo = new StructNetInfo();
				
				stNetInfo.setDomain(m_deviceIp);
				// The device is reached on the fixed port 8000 at the given IP, using the empty
				// id, password and did set here.
				stNetInfo.setPort(8000);
				stNetInfo.setId("");
				stNetInfo.setPsw("");
				stNetInfo.setType(0);
				stNetInfo.setDid("");
				
				NetManage.getSingleton().setNetInfo(stNetInfo);
				// Setting the net info must come before login, which reads it to connect.
				NetManage.getSingleton().login(m_Handler);

				return null;
			}

		}.execute();
	}
	
	/**
	 * Any state other than 0 or 1 leaves the spinner unchanged.
	 */
	private void changeState(int state)
	{
		switch (state) {
		case 0:
			mLoadAnim.stop();
			mLoadingView.setVisibility(View.INVISIBLE);
			break;

		case 1:
			mLoadingView.setVisibility(View.VISIBLE);
			mLoadAnim.start();
			break;
		}
	}
}
