/*
 * Drives the main screen for one logged-in device: it shows the arming status, the connection mode
 * and the current device, offers four arm, stay, disarm and clear buttons, and lists modules that
 * open other screens. Commands run on background AsyncTasks in SendToServer, and replies come back
 * as messages to m_Handler, which is registered with both NetManage and NetManageAll. The device
 * type is taken from the top byte of the singleton's device type in onResume, and it picks both
 * the list adapter and where each list position leads. The logout, exit and dialog paths call
 * processThread to tear down connections, then stop NetworkService and finish.
 */
package com.elsator.smarthome;

import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.adapter.AdapterIndexModule;
import com.miledor.SettingAlarmDevConfigActivity;
import com.miledor.SettingBypassActivity;
import com.miledor.SettingGesturePasswordActivity;
import com.miledor.SettingLogActivity;
import com.miledor.SettingSmartSwtichActivity;
import com.android.ButtonUtil;
import com.control.MaSmartHomeActivity;
import com.seldeto.manage.NetManage;
import com.seldeto.manage.NetManageAll;
import com.network.EavsAlarmStatus;
import com.network.MaAccount;
import com.network.MaSingleton;
import com.server.NetworkService;
import com.tech.struct.StructDeviceHostStatus;
import com.tech.struct.StructDocument;
import com.tech.xml.XmlDevice;

import java.util.HashMap;

public class MaDeviceActivity extends MaBaseActivity {
	/**
	 * The runtime simple class name is appended, so a subclass would log under its own name.
	 */
	private final String TAG = "smart_" + getClass().getSimpleName();
	
	private TextView    m_tvMode = null;
	private TextView    m_tvDevice = null;
	private TextView    m_tvStatus = null;
	private ListView    m_lvIndexList = null;
	
	/**
	 * Passed as the type argument of SendToServer; a get is answered differently for CMS logins
	 * than for others.
	 */
	private final int   CMD_GET_STATUS = 0;
	private final int   CMD_SET_STATUS = 1;
	
	/**
	 * Holds the last button pressed between the click and the asynchronous set reply, because
	 * handler case 43008 reads it to choose the success text; a second click before that reply
	 * changes which text is shown.
	 */
	private int         m_nSetStatus = 0; // 布防设置 ( 0: 外出布防 ; 1: 在家布防 ; 2: 撤防 ; 3: 清除警报 )
	/**
	 * Set in onResume from bits 24 to 31 of the device type; until then it is 0, which matches no
	 * branch of the list click routing.
	 */
	private int         m_s32DevType = 0;
	/**
	 * Copied from the singleton in onResume and handed only to the list adapter.
	 */
	private int         m_s32LoginType = 0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		Log.d(TAG, "onCreate()");
		
		setContentView(R.layout.activity_ma_device);

		/* initial */
		m_tvMode = (TextView)findViewById(R.id.tv_mode);
		m_tvDevice = (TextView)findViewById(R.id.tv_device);
		m_tvStatus = (TextView)findViewById(R.id.tv_status);
		
		/* 按键监听接口 */
		ButtonUtil.setButtonListenerEx(this, R.id.btn_leaveDefense, m_listener); // 外出布防
		// All four buttons share m_listener, which tells them apart by view id.
		ButtonUtil.setButtonListenerEx(this, R.id.btn_stayDefense, m_listener);  // 在家布防
		ButtonUtil.setButtonListenerEx(this, R.id.btn_cancelDefense, m_listener);// 撤防
		ButtonUtil.setButtonListenerEx(this, R.id.btn_clearAlarm, m_listener);   // 清除警报
		
		m_lvIndexList = (ListView)findViewById(R.id.lv_module); 
		
		// 注册接收消息
		NetManage.getSingleton().setHandler(m_Handler);
		// The handler is given to both managers so that replies from the server path and from the
		// P2P path reach this screen; onResume repeats this after the screen comes back to the
		// front.
		NetManageAll.getSingleton().registerHandler(m_Handler);
		
		// 如果开启了后台运行，启动NetworkService
		if (MaApplication.isBackRun()) {
			// NetworkService is started only when background running is enabled.
			Intent intent = new Intent("com.server.NetworkService.START");
			intent.setClass(this, NetworkService.class);
			startService(intent);
		}
		
		// Without P2P the mode label is hidden, although onResume and message 12288 still set its
		// text.
		if (!NetManage.getSingleton().isHadP2p()) {
			m_tvMode.setVisibility(View.GONE);
		}
		
		// Every exit path undoes this with removeKeepActivity.
		MaApplication.addKeepActivity(this); //添加Activity关闭列表
	}
	
	/**
	 * 手动获取主机状态
	 */
	private void GetCurrentStatus()
	{
		// The 0 is ignored, since set_status is read only for CMD_SET_STATUS.
		SendToServer(CMD_GET_STATUS, 0);
	}
	
	/**
	 * 向服务器发送命令
	 * @param type 0: CMD_GET ; 1: CMD_SET
	 * @param set_status 布防设置 ( 0: 外出布防 、 1: 在家布防 、 2: 撤防 、 3: 清除警报 )
	 */
	private void SendToServer(int type, int set_status)
	{
		// The anonymous task captures type and set_status from the enclosing call, so each task
		// keeps its own command even when several run at once.
		AsyncTask<Object, Object, Object> task = new AsyncTask<Object, Object, Object>(){
			@Override
			protected void onPreExecute()
			{
				super.onPreExecute();
			}
			
			@Override
			protected Object doInBackground(Object... arg) 
			{
				int result = 0;
				
				switch (type) 
				{
				case CMD_GET_STATUS: // 远程获取主机布防状态
					// For CMS logins the status is read from the cached online info, with no
					// request sent; other logins send a request whose replies are addressed to
					// m_Handler.
					if (MaSingleton.getSingleton().getLoginType() == MaAccount.TYPE_CMS) // CMS
					{
						// Get From Info
						result = MaSingleton.getSingleton().getCmsDevOnlineInfo().getDevStatus();
					}
					else
					{
						result = NetManage.getSingleton().getAlarmStatus(m_Handler);
					}
					break;
				case CMD_SET_STATUS: // 远程设置主机布防状态
					result = NetManage.getSingleton().setAlarmStatus(m_Handler, set_status);
					break;
				default:
					break;
				}
				
				return result;
			}
			
			@Override
			protected void onPostExecute(Object result) 
			{
				// doInBackground returns a boxed int, so the cast to Number is safe here.
				int r = ((Number)result).intValue();
				
				// Only a CMS status read is shown here, with -1 unknown, 0 disarmed, 1 stay and 2
				// armed; any other value leaves the text unchanged, and every other result is
				// shown by m_Handler instead.
				if(MaSingleton.getSingleton().getLoginType() == MaAccount.TYPE_CMS && type == CMD_GET_STATUS)
				{
					if (r == -1)
						m_tvStatus.setText(getString(R.string.index_status)+getString(R.string.all_system_unknow));
					else if (r == 0)
						m_tvStatus.setText(getString(R.string.index_status)+getString(R.string.all_system_disarm));
					else if (r == 1)
						m_tvStatus.setText(getString(R.string.index_status)+getString(R.string.all_system_stay));
					else if (r == 2)
						m_tvStatus.setText(getString(R.string.index_status)+getString(R.string.all_system_arm));
				}
				
				super.onPostExecute(result);
			}
		};
		
		// The thread pool lets a status read and a set command run in parallel instead of queuing
		// on the default serial executor.
		task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR); // 多线程
    }
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.ma_index, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{// 点击菜单选项时的处理
		int item_id = item.getItemId();
		NotificationManager notificationManager = (NotificationManager)getSystemService(android.content.Context.NOTIFICATION_SERVICE);
		
		switch (item_id) 
		{
		// Logout stops NetworkService without the EXIT extra and returns to the login screen,
		// while exit below adds EXIT and opens no new screen.
		case R.id.action_unlogin: // 注销
			processThread();
			notificationManager.cancel(MaApplication.NOTIFICATION_ALARM_ID);
			startService(new Intent("com.server.NetworkService.STOP").setClass(this, NetworkService.class));
			startActivity(new Intent(MaDeviceActivity.this, MaLoginActivity.class));
			finish();
			MaApplication.removeKeepActivity(this, true);
			break;
		case R.id.action_exit: // 退出
			processThread();
			notificationManager.cancel(MaApplication.NOTIFICATION_ALARM_ID);
			Intent intent = new Intent("com.server.NetworkService.STOP");
			intent.setClass(this, NetworkService.class);
			intent.putExtra("EXIT", true);
			startService(intent); // 退出NetworkService
			Log.d(TAG, "Exit");
			finish();
			MaApplication.removeKeepActivity(this, true);
			break;
		}
		
		return true;
	}
	
	// 退出对话框
	protected void dialog()
	{
        // Asks for confirmation and then runs the same teardown as the exit menu item.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(getString(R.string.all_decided_to_quit));
        builder.setTitle(getString(R.string.all_prompt));
        builder.setPositiveButton(getString(R.string.all_decided), new android.content.DialogInterface.OnClickListener() 
        {
            @Override
            public void onClick(DialogInterface dialog, int which) 
            {
                dialog.dismiss();
                /** 退出线程处理*/
        		processThread();
        		NotificationManager notificationManager = (NotificationManager)getSystemService(android.content.Context.NOTIFICATION_SERVICE);      
        		notificationManager.cancel(MaApplication.NOTIFICATION_ALARM_ID);
        		Intent intent = new Intent("com.server.NetworkService.STOP");
        		intent.setClass(MaDeviceActivity.this, NetworkService.class);
        		intent.putExtra("EXIT", true);
        		startService(intent); // 退出NetworkService
        		
                finish();
                MaApplication.removeKeepActivity(MaDeviceActivity.this, true);
            }
        });
        builder.setNegativeButton(getString(R.string.all_cancel), new android.content.DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.create().show();
	}
	
	/**
	 * @ 退出程序线程处理
	 */
	public void processThread()
	{
		// Tears down connections on a pool thread, so the callers' finish() does not wait for it;
		// removeKeepActivity is called again from this thread after the callers have already
		// called it.
		AsyncTask<Object, Object, Object> task = new AsyncTask<Object, Object, Object>(){
			
			@Override
			protected Object doInBackground(Object... arg) 
			{
				/** 如果是P2P方式登录*/
				if (NetManage.getSingleton().isHadP2p())
				{
					/* 在退出前,删除设备,反初始化 */
					NetManageAll.getSingleton().delDevice(NetManageAll.getSingleton().getDid());
					// The P2P side is torn down only when P2P was used: the current did is removed
					// from the device list, then unInit and finalClose run in that order.
					NetManageAll.getSingleton().unInit();
					NetManageAll.getSingleton().finalClose();
				}
				
				/* 在登出前,结束所有登陆过的服务器 */
				NetManage.getSingleton().unLogin();
				// The server session is logged out and closed in every login mode.
				NetManage.getSingleton().finalClose();
				
				MaApplication.removeKeepActivity(MaDeviceActivity.this, true);
				return null;
			}
		};
		task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}
	
	@Override
	protected void onResume() {
		Log.d(TAG, "onResume()");
		
		super.onResume();
		
		NotificationManager notificationManager = (NotificationManager)getSystemService(android.content.Context.NOTIFICATION_SERVICE);
		// The app notification is cleared each time the screen is shown, while the alarm
		// notification is cleared only on logout or exit.
		notificationManager.cancel(MaApplication.NOTIFICATION_APP_ID);
		
		// 注册接收消息
		NetManage.getSingleton().setHandler(m_Handler);
		NetManageAll.getSingleton().registerHandler(m_Handler);
		
		// 默认获取一次状态
		GetCurrentStatus();
		
		// 设置模式连接状态
		if (NetManageAll.getSingleton().isConnected()) {
			m_tvMode.setText(getString(R.string.index_p2p_mode));
		} else {
			m_tvMode.setText(getString(R.string.index_server_mode));
		}

		// 设置当前设备
		m_tvDevice.setText(getString(R.string.device_current_dev)+MaSingleton.getSingleton().getCmsDevOnlineInfo().getUserName()+"("+MaSingleton.getSingleton().getCmsDevOnlineInfo().getUserId()+")");
		
		// 设备类型
		m_s32DevType = (MaSingleton.getSingleton().getDevType() >> 24) & 0XFF;
		m_s32LoginType = MaSingleton.getSingleton().getLoginType();
		
		// 报警主机: 获取版本信息
		if (m_s32DevType == 96) {
			// The reply comes back as message 41222 with the label GetVersion.
			NetManage.getSingleton().reqSimpleGetParam(m_Handler, "Host", "GetVersion", R.array.GetVersionLabel);
		}
		// The adapter is rebuilt on every resume from the current type; the click routing below
		// assumes its rows appear in the same order as these positions.
		AdapterIndexModule indexModuleAdapter = new AdapterIndexModule(this, m_s32DevType, m_s32LoginType);
		m_lvIndexList.setAdapter(indexModuleAdapter);
		
		// 点击监听
		m_lvIndexList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, final View v,
					int position, long id) {

				Intent intent = new Intent();
				if (m_s32DevType == 92) {
					if (position == 0) {
						gotoClass(MaRealActivity.class);
					} else if (position == 1) {
						gotoClass(MaReplayActivity.class);
					} else if (position == 2) {
						// Bit 18 of the raw type selects the smart-device screens over the hall
						// screen; for example 0x5C040000 >> 18 & 1 gives 1.
						int s32Flag = (MaSingleton.getSingleton().getDevType() >> 18) & 0x1;
						
						if (s32Flag == 1) {
							// Only type 92 with the flag set chooses between the smart-home and
							// smart-device screens by app version.
							if (MaApplication.getVersionType() == MaApplication.VER_SMART_HOME) {
								gotoClass(MaSmartHomeActivity.class);
							} else {
								gotoClass(MaSmartDeviceActivity.class);
							}
						} else {
							gotoClass(MaHallEavsActivity.class);
						}
					} else if (position == 3) {
						gotoClass(SettingAlarmDevConfigActivity.class);
					} else if (position == 4) {
						gotoClass(MaAlarmListActivity.class);
					} else if (position == 5) { //进入系统设置
						gotoClass(MaSettingParamActivity.class);
					}
				} else if (m_s32DevType == 93) {
					if (position == 0) {
						gotoClass(MaRealActivity.class);
					} else if (position == 1) {
						gotoClass(MaAlarmListActivity.class);
					} else if (position == 2) { //进入系统设置
						gotoClass(MaSettingParamActivity.class);
					}
				} else if (m_s32DevType == 82 ||
						m_s32DevType == 84 ||
						m_s32DevType == 86 ||
						m_s32DevType == 87 ||
						m_s32DevType == 88 ||
						m_s32DevType == 90 ||
						m_s32DevType == 91 ||
						m_s32DevType == 97 ||
						m_s32DevType == 128 ||
						m_s32DevType == 144) {
					if (position == 0) {
						gotoClass(MaRealActivity.class);
					} else if (position == 1) {
						gotoClass(MaReplayActivity.class);
					} else if (position == 2) {
						//判断是否显示apartment/hall
						int s32Flag = (MaSingleton.getSingleton().getDevType() >> 18) & 0x1;
		
						if (s32Flag == 1) {
							gotoClass(MaSmartDeviceActivity.class);
						} else {
							gotoClass(MaHallEavsActivity.class);
						}
					} else if (position == 3) {
						gotoClass(MaAlarmListActivity.class);
					} else if (position == 4) { //进入系统设置
						gotoClass(MaSettingParamActivity.class);
					}
				} else if (m_s32DevType == 96) { //报警主机
					if (position == 0) {
						gotoClass(SettingBypassActivity.class);
					} else if (position == 1) {
						gotoClass(SettingSmartSwtichActivity.class);
					} else if (position == 2) {
						gotoClass(SettingLogActivity.class);
					} else if (position == 3) {
						gotoClass(MaAlarmListActivity.class);
					}else if(position == 4){
						gotoClass(SettingGesturePasswordActivity.class);
					}
				}

			}
		});
		
	}
	
	public void gotoClass(Class<?> cls){
		Intent intent = new Intent();
		intent.setClass(this, cls);
		startActivity(intent);
		// The slide animation has to be set straight after startActivity to take effect for this
		// transition.
		overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
	}
	
	
	@Override
	protected void onStop() {
		Log.d(TAG, "onStop()");
		
		super.onStop();
	}
	
	@Override
	protected void onDestroy() {
		Log.d(TAG, "onDestory()");
		// Only the NetManageAll registration is removed here.
		NetManageAll.getSingleton().unregisterHandler(m_Handler);
		super.onDestroy();
	}
	
	/**
	 * 点击监听接口
	 */
	View.OnClickListener m_listener = new View.OnClickListener() 
	{
		@Override
		public void onClick(View v) 
		{
			int id = v.getId();
			// An id outside these four keeps the previous m_nSetStatus, which is still sent.
			switch (id) 
			{
			case R.id.btn_leaveDefense: // 外出布防
				m_nSetStatus = 0;
				break;
			case R.id.btn_stayDefense: // 在家布防
				m_nSetStatus = 1;
				break;
			case R.id.btn_cancelDefense: // 撤防 
				m_nSetStatus = 2;
				break;
			case R.id.btn_clearAlarm: // 清除警报
				m_nSetStatus = 3;
				break;
			default:
				break;
			}
			// 向服务器发送设置参数
			if (MaSingleton.getSingleton().isOnline()) { 
				// Permission 17 is needed to change the arming state; until the reply arrives the
				// status text shows the changing message.
				if (NetManage.getSingleton().isPermiss(17))
				{
					m_tvStatus.setText(getString(R.string.index_status)+getString(R.string.all_status_change));
					SendToServer(CMD_SET_STATUS, m_nSetStatus); // 发送设置命令
				}
				else
				{
					Toast.makeText(MaDeviceActivity.this, getString(R.string.all_no_permiss), Toast.LENGTH_SHORT).show();
				}
			} else {
				Toast.makeText(MaDeviceActivity.this, getString(R.string.all_offline), Toast.LENGTH_SHORT).show();
			}
		}
	};
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) 
	{
		boolean result = false;

		// Only the first back press is caught: it sends the task to the background so the session
		// stays alive, and it returns false; repeats and other keys go to the base class.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0)
		{
			moveTaskToBack(true);
		}
		else
		{
			result = super.onKeyDown(keyCode, event);
		}

		return result;
	}
	
	private Handler m_Handler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			// what is logged in hex, so 36880 shows as 9010.
			Log.d(TAG, "m_Handler 0x"+Integer.toHexString(msg.what));
			
			switch (msg.what) 
			{
			case 36880: { // 获取布防状态回值
				EavsAlarmStatus alarmStatus = (EavsAlarmStatus) msg.obj;

				// Only "1401" and "3441" are told apart; any other string, including an unexpected
				// one, is shown as armed away.
				if (alarmStatus.getAlarmStatus().equals("1401")) { // 撤防
					m_tvStatus.setText(getString(R.string.index_status) + getString(R.string.all_system_disarm));
				} else if (alarmStatus.getAlarmStatus().equals("3441")) { // 在家布防
					m_tvStatus.setText(getString(R.string.index_status) + getString(R.string.all_system_stay));
				} else { // 外出布防
					m_tvStatus.setText(getString(R.string.index_status) + getString(R.string.all_system_arm));
				}
			}
				break;
			case 43008: { // 设置布防状态回值
				// A negative arg1 means the set command failed.
				if (msg.arg1 < 0) {
					Toast.makeText(MaDeviceActivity.this,
							getString(R.string.all_ctrl_fail), Toast.LENGTH_SHORT).show();
				} else {
					// For non-CMS logins the reply carries no state, so the text is taken from
					// m_nSetStatus; for CMS logins the changing text stays until the next status
					// read.
					if (MaSingleton.getSingleton().getLoginType() != MaAccount.TYPE_CMS)
					{
						if (m_nSetStatus == 0) {
							m_tvStatus.setText(getString(R.string.index_status)+ getString(R.string.all_system_arm));
						} else if (m_nSetStatus == 1) {
							m_tvStatus.setText(getString(R.string.index_status)+ getString(R.string.all_system_stay));
						} else if (m_nSetStatus == 2) {
							m_tvStatus.setText(getString(R.string.index_status)+ getString(R.string.all_system_disarm));
						} else if (m_nSetStatus == 3) {
							m_tvStatus.setText(getString(R.string.index_status)+ getString(R.string.all_clear_arm));
						}
					}
				}
			}
				break;
			case 41222: // 报警主机参数回值 (版本信息)
				// Handled only for the alarm host, matching the request sent in onResume.
				if (m_s32DevType == 96) {
					StructDocument stDocument = (StructDocument)msg.obj;
					
					if (stDocument.getLabel() != null && stDocument.getLabel().equals("GetVersion")) {
						HashMap<String, String> mapLabel = XmlDevice.parseThird(stDocument.getDocument());
						
						// The version data is used only when the Err label resolves to "00".
						if (XmlDevice.getLabelResult(mapLabel.get("Err")) != null && XmlDevice.getLabelResult(mapLabel.get("Err")).equals("00")) {
							if (mapLabel.containsKey("DevType")) {
								String strValue = mapLabel.get("DevType");
								String strTType = XmlDevice.getStringTypeValue(strValue);
								
								if (strTType != null) {
									// DEFAULT stores 0 and WIFI stores 1; any other value leaves
									// the stored type unchanged.
									if (strTType.equals("DEFAULT")) {
										MaApplication.setMileDorDevType(0);
									} else if (strTType.equals("WIFI")) {
										MaApplication.setMileDorDevType(1);
									}
								}
							}
						}
					}
				}
				break;
			case 38928: // 主机状态回值 (低两位为布防状态)
				if (msg.arg1 < 0) {
					Toast.makeText(MaDeviceActivity.this, getString(R.string.all_ctrl_fail), Toast.LENGTH_SHORT).show();
				} else {
					// Only the low two bits count: for example arg1 = 7 gives 7 & 3 = 3, shown as
					// armed; 2 is stay, 1 is disarmed, and 0 falls to the clear text.
					if ((msg.arg1 & 3) == 2) {
						m_tvStatus.setText(getString(R.string.index_status)+ getString(R.string.all_system_stay));
					} else if ((msg.arg1 & 3) == 3) {
						m_tvStatus.setText(getString(R.string.index_status)+ getString(R.string.all_system_arm));
					} else if ((msg.arg1 & 3) == 1) {
						m_tvStatus.setText(getString(R.string.index_status)+ getString(R.string.all_system_disarm));
					} else {
						m_tvStatus.setText(getString(R.string.index_status)+ getString(R.string.all_clear_arm));
					}
				}
				break;
			case 11: { // 透传回值 (外出布防、在家布防、撤防)
				StructDeviceHostStatus stDeviceHostStatus = (StructDeviceHostStatus)msg.obj;
				// The update applies only when it names the logged-in account's id.
				if (MaSingleton.getSingleton().getAccount().getId().equals(stDeviceHostStatus.getUserId())) {
					// Here 0 is disarmed, 1 stay and 2 armed, unlike m_nSetStatus, where 0 is away
					// arming and 2 is disarm.
					if (stDeviceHostStatus.getUserStatus() == 0) {
						m_tvStatus.setText(getString(R.string.index_status)+getString(R.string.all_system_disarm));
					} else if (stDeviceHostStatus.getUserStatus() == 1) {
						m_tvStatus.setText(getString(R.string.index_status)+getString(R.string.all_system_stay));
					} else if (stDeviceHostStatus.getUserStatus() == 2) {
						m_tvStatus.setText(getString(R.string.index_status)+getString(R.string.all_system_arm));
					}
				}
			}
				break;
			case 12288: // P2P连接状态
				// The label follows the application-wide P2P flag, while onResume reads
				// NetManageAll.isConnected.
				if (MaApplication.isHadP2pMode()) {
					m_tvMode.setText(getString(R.string.index_p2p_mode));
				} else {
					m_tvMode.setText(getString(R.string.index_server_mode));
				}
				break;
			default:
				Log.e(TAG, "CMD = "+msg.what);
				break;
			}
			
			// Returning false lets the Handler's own handleMessage run after this callback, as
			// Handler.Callback specifies.
			return false;
		}
	});
}
