/*
 * Serves as the app-wide hub for a smart-home client, holding static state that other classes read
 * and write: preference switches cached in memory, login details, the pending alarm list and the
 * lists of open activities. onCreate stores the application context, hands the alarm Handler to
 * NetManage, binds AlarmService, loads the switches and registers the broadcast receiver. Alarm
 * and online-status messages arriving on the Handler are forwarded to AlarmService or rebroadcast.
 * Pushed broadcasts then become status-bar notifications, database updates or queued alarms that
 * start ScreenAndLockService. Static helpers that use mContext depend on onCreate having run
 * first.
 */
package com.elsator.smarthome;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.app.KeyguardManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.support.v4.app.NotificationCompat;
import android.util.Log;
import android.widget.Toast;

import com.database.MaDataBase;
import com.seldeto.manage.NetManage;
import com.seldeto.manage.NetManageAll;
import com.network.CmsDevOnlineInfo;
import com.network.MaSingleton;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.server.AlarmService;
import com.server.PushService;
import com.server.ScreenAndLockService;
import com.tech.struct.StructAlarmInfo;
import com.tech.struct.StructDevOnlineInfo;
import com.tech.struct.StructNetInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class MaApplication extends Application {

	/**
	 * Action names registered in registerBoradcastReceiver; a sender must use the same strings for
	 * onReceive to dispatch them.
	 */
	public static final String PUSH_ACTION_NAME = "SmartHomePushServer";
	public static final String PUSH_ACTION_ONLINE = "SmartHomePushOnlineStatus";
	public static final String ACTION_POPUP_ALARM = "PopUpAlarmActivity";
	
	public static final String ACTION_SETTING_PARAM = "SettingParam";
	/** The permission a sender must hold for the app's receivers to take its broadcast. */
	public static final String PERMISSION_BROADCAST = "com.elsator.smarthome.permission.BROADCAST";
	/**
	 * Application context set in onCreate; static helpers such as isMainProcess, getRootPath and
	 * isScreenLocked dereference it, so they need onCreate to have run first.
	 */
	private static Context mContext;

	private static String mstrAlarmDevId;
	private static boolean mIsNewAlarm;
	private static boolean mIsNewPush;
	private static boolean mIsLoginSuccess;
	private static boolean m_bIsAlarm;

	private static boolean m_bIsHadP2pMode = false;
	private static boolean m_bIsVideoGroup = false;
	private static boolean m_bIsBackRun = false;

	private static StructNetInfo mStLoginNetInfo;
	public static int VER_NORMAL = 0;
	public static int VER_MYDEVICE = 1;
	public static int VER_SMART_HOME = 2;
	
	// VERSION_TYPE
	private static int mVersionType = VER_NORMAL;
	public static boolean mIsReleaseVersion = true;

	private static boolean m_bIsHadWeixinFunc = true;
	private static boolean m_bIsHadUpdateFunc = true;
	
	
	public final static String TAG = "smart";
	public static final String APP_NAME = "SmartHome";

	public static List<Activity> activityList = new ArrayList<Activity>();
	public static List<Activity> activityKeepList = new ArrayList<Activity>();

	private static boolean m_bIsAlarming = false;

	private static boolean m_bIsNewOnlineStatus = false;

	@Override
	public void onCreate() {
		// The instance fields m_handler, m_ServiceConnection and m_broadcastReceiver are
		// initialised while the object is constructed, so they already exist when this body uses
		// them.
		super.onCreate();
		Log.d(TAG, "onCreate()");
		mContext = getApplicationContext();
		NetManage.getSingleton().setAlarmHandler(m_handler);

		Intent intent = new Intent(this, AlarmService.class);
		// BIND_AUTO_CREATE starts AlarmService if needed; the Messenger arrives later in
		// onServiceConnected, so until then the handler drops forwarded alarms.
		bindService(intent, m_ServiceConnection, Context.BIND_AUTO_CREATE);

		SharedPreferences preferences = getSharedPreferences(getPreferencesName(), MODE_PRIVATE);
		// Defaults apply on first run: P2P and alarm default to on, background running and video
		// grouping to off. The keys must match those written by the save* methods.
		m_bIsHadP2pMode = preferences.getBoolean("MA_P2P_SWITCH", true);
		m_bIsAlarm = preferences.getBoolean("MA_ALARM_SWITCH", true);
		m_bIsBackRun = preferences.getBoolean("MA_BACK_RUN", false);
		m_bIsVideoGroup = preferences.getBoolean("MA_VIDEO_GROUP", false);
		registerBoradcastReceiver();

		m_s32MileDorDevType = 0;

		// The alarm list is created only in the main process, so addAlarmInfo and
		// processAlarmMainThread see null and skip work in any other process.
		if ( isMainProcess() )
		{
			initImageLoader(getApplicationContext());
			mAlarmInfoList = new ArrayList<StructAlarmInfo>();
		}

		// Login state is reset on every process start; screen-off handling needs it true before it
		// starts PushService.
		mIsLoginSuccess = false;
	
		if ( mIsReleaseVersion )
		{ // 以下测试版本，不捕捉异常
			CrashHandler crashHandler = CrashHandler.getInstance();
			crashHandler.init(this);
		}

	}
	
	/** @brief 获取应用全局的context */
	public static Context getContext(){
		// Null until onCreate has run.
		return mContext;
	}
	
	public static String getPreferencesName(){
		String strPreferencesName = "com.smart";
		return strPreferencesName; 
	}
	
	public static boolean getIsReleaseVersion()
	{
		return mIsReleaseVersion;
	}
	
	public static boolean isHadP2pMode()
	{
		return m_bIsHadP2pMode;
	}
	
	public static boolean isBackRun()
	{
		return m_bIsBackRun;
	}
	
	public static boolean isAlarm()
	{
		return m_bIsAlarm;
	}
	
	public static int getVersionType()
	{
		return mVersionType;
	}
	
	public static void setVersionType(int s32VersionType)
	{
		mVersionType = s32VersionType;
	}
	
	public static boolean isVideoGroup()
	{
		return m_bIsVideoGroup;
	}
	
	public static boolean isHadWeixinFunc()
	{
		return m_bIsHadWeixinFunc;
	}
	
	public static boolean isHadUpdateFunc()
	{
		return m_bIsHadUpdateFunc;
	}
	
	public static void saveBackRun(Context mContext, boolean flag)
	{
		// commit() writes synchronously before the cached static is updated, so the stored value
		// and the value isBackRun returns agree once this returns.
		SharedPreferences preferences = mContext.getSharedPreferences(getPreferencesName(), MODE_PRIVATE);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putBoolean("MA_BACK_RUN", flag);
		editor.commit();
		m_bIsBackRun = flag;
	}
	
	public static void saveAlarmSwitch(Context mContext, boolean flag)
	{
		SharedPreferences preferences = mContext.getSharedPreferences(getPreferencesName(), MODE_PRIVATE);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putBoolean("MA_ALARM_SWITCH", flag);
		editor.commit();
		m_bIsAlarm = flag;
	}
	
	public static void saveP2pSwitch(Context mContext, boolean flag)
	{
		SharedPreferences preferences = mContext.getSharedPreferences(getPreferencesName(), MODE_PRIVATE);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putBoolean("MA_P2P_SWITCH", flag);
		editor.commit();
		m_bIsHadP2pMode = flag;
	}
	
	public static void saveVideoGroup(Context mContext, boolean flag)
	{
		SharedPreferences preferences = mContext.getSharedPreferences(getPreferencesName(), MODE_PRIVATE);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putBoolean("MA_VIDEO_GROUP", flag);
		editor.commit();
		m_bIsVideoGroup = flag;
	}
	
	public void registerBoradcastReceiver() {  
        IntentFilter intentFilter = new IntentFilter();  
        intentFilter.addAction(PUSH_ACTION_NAME); 
        intentFilter.addAction(ACTION_SETTING_PARAM);
        intentFilter.addAction(PUSH_ACTION_ONLINE);   
        intentFilter.addAction(ACTION_POPUP_ALARM);  
        intentFilter.addAction(Intent.ACTION_SCREEN_OFF);
        intentFilter.addAction(Intent.ACTION_SCREEN_ON);
        // The permission argument means only broadcasters holding PERMISSION_BROADCAST reach
        // m_broadcastReceiver; the null scheduler delivers onReceive on the main thread.
        registerReceiver(m_broadcastReceiver, intentFilter, PERMISSION_BROADCAST, null);  
    }  
	
	@Override
	public void onTerminate() {
		Log.d(TAG, "onTerminate()");
		super.onTerminate();
	}

	public static boolean getIsAppForegroundFlag() {
		return m_isAppOnForeground;
	}

	public static void setIsAppForegroundFlag(boolean isAppOnForeground) {
		MaApplication.m_isAppOnForeground = isAppOnForeground;
	}

	private static Messenger m_MessengerToService = null;

	private ServiceConnection m_ServiceConnection = new ServiceConnection() {

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			// Wraps the binder so the handler can send Messages to AlarmService across the
			// connection.
			m_MessengerToService = new Messenger(service);
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			// Cleared so the handler stops forwarding until the service reconnects.
			m_MessengerToService = null;
		}
	};

	public static int getMileDorDevType() {
		return m_s32MileDorDevType;
	}

	public static void setMileDorDevType(int devType) {
		// Only the value 1 is kept; every other input becomes 0, for example 2 or -1 both store 0.
		if (devType > 0
				&& devType < 2) {
			MaApplication.m_s32MileDorDevType = devType;
		} else {
			MaApplication.m_s32MileDorDevType = 0;
		}
	}

	public static void initImageLoader(Context context) {
		ImageLoaderConfiguration.Builder config = new ImageLoaderConfiguration.Builder(
				context);
		// Thread.NORM_PRIORITY - 2 gives loader threads priority 3.
		config.threadPriority(Thread.NORM_PRIORITY - 2);
		config.denyCacheImageMultipleSizesInMemory();
		config.diskCacheFileNameGenerator(new Md5FileNameGenerator());
		// 50 * 1024 * 1024 = 52,428,800 bytes of disk cache.
		config.diskCacheSize(50 * 1024 * 1024);
		// LIFO means the most recently requested image loads first.
		config.tasksProcessingOrder(QueueProcessingType.LIFO);
		ImageLoader.getInstance().init(config.build());
	}

	public static void setIsNewAlarm(boolean b) {
		mIsNewAlarm = b;
	}

	public static boolean getIsNewAlarm() {
		return mIsNewAlarm;
	}

	public static void setAlarmDevId(String strDevId) {
		mstrAlarmDevId = strDevId;
	}

	public static String getAlarmDevId() {
		return mstrAlarmDevId;
	}

	public static void setIsNewPush(boolean flag) {
		mIsNewPush = flag;
	}

	public static boolean getIsNewPush() {
		return mIsNewPush;
	}

	/**
	 * NOTIFICATION_ALARM_ID is passed to every notify call in notifyMessage, so each new
	 * notification replaces the one shown before.
	 */
	public static final int NOTIFICATION_APP_ID = 0x8000; // 应用ID

	public static final int NOTIFICATION_ALARM_ID = 0xFF10; // 警号ID

	private static boolean m_isAppOnForeground = true;
	private static int m_s32MileDorDevType;

	public static Activity mAlarmActivity;
	public static List<StructAlarmInfo> mAlarmInfoList;

	public static boolean getIsAlarming() {
		return m_bIsAlarming;
	}

	public static void setIsAlarming(boolean flag) {
		m_bIsAlarming = flag;
	}

	public static boolean getIsNewOnlineStatus() {
		return m_bIsNewOnlineStatus;
	}

	public static void setIsNewOnlineStatus(boolean flag) {
		m_bIsNewOnlineStatus = flag;
	}

	private BroadcastReceiver m_broadcastReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {

			// Both alarm and online-status actions are handled only in the main process, where
			// mAlarmInfoList exists.
			String action = intent.getAction();
			if (action.equals(PUSH_ACTION_NAME)) { // 报警消息(所有进程)
				if ( isMainProcess() )
				{
					processAlarmMainThread(intent);
				}
			} else if (action.equals(MaApplication.PUSH_ACTION_ONLINE)) {// 在线状态变化消息
				if ( isMainProcess() )
				{
					processOnlineStatusMainThread(intent);
				}
			} else if (Intent.ACTION_SCREEN_ON.equals(action)) // 开屏
			{
				Log.d(TAG, "...ACTION_SCREEN_ON...");
			} else if (Intent.ACTION_SCREEN_OFF.equals(action)) // 锁屏
			{
				Log.d(TAG, "...ACTION_SCREEN_OFF...");
				// PushService is started only when this main process still thinks it is in the
				// foreground, the login succeeded and NetManage reports running with checkHandle
				// false; startPushThread reads getLoginNetInfo, which this login check guards.
				if( isMainProcess() && getIsAppForegroundFlag()
						&& !NetManage.getSingleton().checkHandle()
						&& NetManage.getSingleton().isRunning() && MaApplication.getIsLoginSuccess() )
				{
					startPushThread();
				}
				
				Intent intentTo = new Intent(context, ScreenAndLockService.class);
				// ScreenAndLockService is stopped on every screen-off, whether or not the push
				// service was started.
				stopService(intentTo);
			} else if (action.equals(ACTION_SETTING_PARAM)) {
				processSetParam(intent);				
			}
			
			
		}
	};
	
	private void processSetParam(Intent intent )
	{
		intent.getStringExtra("SETTING_WHAT");
	}

	private void processOnlineStatusMainThread(Intent intent) {
		// A missing ONLINE_STATUS extra reads as -1 and the broadcast is ignored.
		String onlineName = intent.getStringExtra("ONLINE_USERNAME");
		String onlineId = intent.getStringExtra("ONLINE_USERID");
		int onlineStatus = intent.getIntExtra("ONLINE_STATUS", -1);

		if (onlineStatus != -1) {
			String contentTitle = null;
			// Status 1 yields the online title and any other value the offline one.
			if (onlineStatus == 1) {
				contentTitle = getString(R.string.all_online);
			} else {
				contentTitle = getString(R.string.all_offline);
			}

			String tickerText = contentTitle;
			String contentText;
			if (onlineName != null) {
				contentText = onlineName;
			} else {
				// Without a name the text falls back to the id, so name null, id "12" gives
				// "admin(12)" followed by the title string.
				contentText = "admin" + "(" + onlineId + ")" + contentTitle;
			}

			notifyMessage(tickerText, contentTitle, contentText, onlineId);
			// The flag is left set for readers elsewhere to notice the change.
			setIsNewOnlineStatus(true);
		}
	}
	
	/**
	 * Synchronized on this instance so two screen-off events cannot start the push service
	 * concurrently; both network managers stop first and the foreground flag is cleared before the
	 * service gets the login domain, port, type and id.
	 */
	private synchronized void startPushThread() {
		NetManage.getSingleton().stopRun();
		NetManageAll.getSingleton().stopRun();
		setIsAppForegroundFlag(false);

		Intent intentService = new Intent(MaApplication.this, PushService.class);

		intentService.putExtra("IP", MaApplication.getLoginNetInfo().getDomain());
		intentService.putExtra("PORT", MaApplication.getLoginNetInfo().getPort());
		intentService.putExtra("TYPE", MaApplication.getLoginNetInfo().getType());
		intentService.putExtra("ID", MaApplication.getLoginNetInfo().getId());
		startService(intentService);
	}

	private void processAlarmMainThread(Intent intent) {
		// 服务推送过来的警号信息
		if (intent != null) {
			// Copies the pushed extras into a new record; the zone extra is shifted by one, so a
			// missing zone (default 0) becomes zone 1.
			StructAlarmInfo stNewAlarm = new StructAlarmInfo();
			stNewAlarm.setCid(intent.getStringExtra("ALARM_STATUS"));
			stNewAlarm.setCh(intent.getIntExtra("ALARM_CH", -1));
			stNewAlarm.setZone(intent.getIntExtra("ALARM_ZONE", 0) + 1);
			stNewAlarm.setUserId(intent.getStringExtra("ALARM_USER_ID"));
			stNewAlarm.setAlarmName(intent.getStringExtra("ALARM_NAME"));
			stNewAlarm.setZoneName(intent.getStringExtra("ALARM_ZONE_NAME"));
			stNewAlarm.setAlarmId(intent.getStringExtra("ALARM_ID"));
			// The three listed codes go to setNotificationData; any other code is queued as an
			// alarm only when the alarm switch is on and this process owns the list.
			if (stNewAlarm.getCid() != null
					&& (stNewAlarm.getCid().equals("3441")
					|| stNewAlarm.getCid().equals("1401") || stNewAlarm
					.getCid().equals("3401"))) {
				setNotificationData(stNewAlarm);
			} else if (m_bIsAlarm && getAlarmInfoList() != null) {
				popupAlarmActivity(stNewAlarm);
			}
		}
	}

	private void setNotificationData(StructAlarmInfo stAlarmInfo) {
		String tickerText = null;
		String contentTitle = null;
		String contentText = null;

		String name;

		// The name falls back to "admin", plus "(userId)" when the user id is present.
		if (stAlarmInfo.getAlarmName() != null) {
			name = stAlarmInfo.getAlarmName();
		} else {
			name = "admin"
					+ ((stAlarmInfo.getUserId() != null) ? "("
							+ stAlarmInfo.getUserId() + ")" : "");
		}

		int status = -1;

		// The three codes map to status values 1, 0 and 2 respectively; status stays -1 for
		// anything else and the update below is skipped.
		if (stAlarmInfo.getCid().equals("3441")){
			tickerText = getString(R.string.alarm_3441);
			contentTitle = getString(R.string.alarm_3441);
			contentText = name + " " + getString(R.string.all_system_stay);
			status = 1;
		}
		else if (stAlarmInfo.getCid().equals("1401")){
			tickerText = getString(R.string.alarm_1401);
			contentTitle = getString(R.string.alarm_1401);
			contentText = name + " " + getString(R.string.all_system_disarm);
			status = 0;
		}
		else 
			if (stAlarmInfo.getCid().equals("3401"))
		{
			tickerText = getString(R.string.alarm_3401);
			contentTitle = getString(R.string.alarm_3401);
			contentText = name + " " + getString(R.string.all_system_arm);
			status = 2;
		}
        
		// The alarm switch gates only the notification; the status update below runs regardless.
		if (m_bIsAlarm) {
			notifyMessage(tickerText, contentTitle, contentText,
					stAlarmInfo.getUserId());
		}
		if ( status >=0 && status < 3)
		{
			 CmsDevOnlineInfo cmsDevOnlineInfo = MaSingleton.getSingleton().getCmsDevOnlineInfo();
			 // The cached device status changes only when the user id matches the one MaSingleton
			 // holds, while the database refresh runs for any id.
			 if ( stAlarmInfo.getUserId() != null && stAlarmInfo.getUserId().equals(cmsDevOnlineInfo.getUserId()) )
			 {
				 cmsDevOnlineInfo.setDevStatus(status);
			 }
			 RefreshOnlineStatusTask(status, stAlarmInfo.getUserId());		 
		}
		
	}

	private void popupAlarmActivity(StructAlarmInfo stNewAlarm) {
		// The record is queued first so it is in the list when ScreenAndLockService starts; the
		// service is started only when NetManage.checkHandle() is false.
		addAlarmInfo(stNewAlarm);

		if (!NetManage.getSingleton().checkHandle()) {
			Intent intent = new Intent(mContext, ScreenAndLockService.class);
			startService(intent);
		}
	}

	public static synchronized void releaseScreenAndLock() {
		Intent intent = new Intent(mContext, ScreenAndLockService.class);
		mContext.stopService(intent);
	}

	/**
	 * Synchronized with addAlarmInfo on the class lock; the returned list itself is the shared
	 * instance, not a copy.
	 */
	public static synchronized List<StructAlarmInfo> getAlarmInfoList() {
		return mAlarmInfoList;
	}

	public static synchronized void addAlarmInfo(StructAlarmInfo stNewAlarm) {
		// Each condition is rechecked here, so calls from outside the main process or with the
		// alarm switch off add nothing.
		if (m_bIsAlarm && isMainProcess() && mAlarmInfoList != null) {
			mAlarmInfoList.add(stNewAlarm);
		}
	}

	public void notifyMessage(String tickerText, String notificationTitle, String notificationMessage,
			String strUserId) {
		NotificationManager notifyManager = (NotificationManager) (getSystemService(Context.NOTIFICATION_SERVICE));// 把Context对象转换成NotificationManager对象

		// setDefaults(-1) asks for all default sound, vibration and lights, and setPriority(-1) is
		// the low priority level.
		NotificationCompat.Builder builder = new NotificationCompat.Builder(this);
		builder.setSmallIcon(R.drawable.ic_launcher) // 设置顶部状态栏的小图标
				.setLargeIcon(
						BitmapFactory.decodeResource(getResources(),
								R.drawable.ic_launcher)) // 设置下拉列表中的图标(大图标)
				.setContentTitle(notificationTitle) // 设置下拉列表里的标题
				.setContentText(notificationMessage) // 设置上下文内容
				.setTicker(tickerText).setOngoing(true).setDefaults(-1) // 震动和灯光需要权限
				.setWhen(System.currentTimeMillis()).setPriority(-1)
				.setAutoCancel(true);

		Intent intent = new Intent(this, MaAlarmListActivity.class);
		intent.putExtra("DeviceID", strUserId);
		// FLAG_ACTIVITY_NEW_TASK is required because the activity is launched from the application
		// context, not an Activity.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

		// The device id and new-push flag are recorded before the notification is posted, for
		// readers of getAlarmDevId and getIsNewPush.
		setAlarmDevId(strUserId);
		setIsNewPush(true);

		// With request code 0 and FLAG_UPDATE_CURRENT, each call reuses one PendingIntent and
		// overwrites its DeviceID extra with the latest user id.
		PendingIntent pendingIntent = PendingIntent.getActivity(this, 0,
				intent, PendingIntent.FLAG_UPDATE_CURRENT);
		builder.setContentIntent(pendingIntent); // 执行intent

		Notification notification = builder.build();

		notifyManager.notify(NOTIFICATION_ALARM_ID, notification); // 最后别忘了通知一下,否则不会有消息提示哦

	}

	public static String getCurProcessName(Context context) {
		// Finds this process by matching its pid among running processes and returns its name, or
		// null when no entry matches.
		int pid = android.os.Process.myPid();
		ActivityManager mActivityManager = (ActivityManager) context
				.getSystemService(Context.ACTIVITY_SERVICE);
		for (ActivityManager.RunningAppProcessInfo appProcess : mActivityManager
				.getRunningAppProcesses()) {
			if (appProcess.pid == pid) {
				return appProcess.processName;
			}
		}
		return null;
	}

	// 退出客户端，清除内存
	public static void exitClient(Context content) {

		// 清除列表中的所有activity
		for (int i = 0; i < activityList.size(); i++) {
			// Finishes every tracked activity, then restartPackage and System.exit(0) end the
			// process; the lists are not cleared since the process does not survive.
			if (activityList.get(i) != null) {
				activityList.get(i).finish();
			}
		}

		// 杀进程
		ActivityManager activityMgr = (ActivityManager) content.getSystemService(Context.ACTIVITY_SERVICE);
		 activityMgr.restartPackage(content.getPackageName());
		 System.exit(0);
	}

	// 添加到常驻的List
	public static void addKeepActivity(Activity object) {
		// A keep activity goes into both lists; exitActivityList(false) matches entries against
		// the keep list and leaves these open.
		if (activityKeepList != null) {
			activityKeepList.add(object);
		}

		if (activityList != null) {
			activityList.add(object);
		}
	}

	// 从常驻的List移除，设置参数，是要移除所有，还是移除指定的项
	public static void removeKeepActivity(Activity object, boolean isClearAll) {
		// With isClearAll the argument is ignored and every keep activity is finished and the keep
		// list emptied; activityList still holds them.
		if (isClearAll) {
			if (activityKeepList != null) {
				for (int i = 0; i < activityKeepList.size(); i++) {
					if (activityKeepList.get(i) != null) {
						activityKeepList.get(i).finish();
					}

				}
				activityKeepList.clear();
			}

		} else {
			if (object != null && activityKeepList != null) {
				// Entries are matched by toString(); after each remove, i-- keeps the next element
				// from being skipped as later items shift down.
				for (int i = 0; i < activityKeepList.size(); i++) {
					if (activityKeepList.get(i) != null
							&& activityKeepList.get(i).toString() != null
							&& object.toString() != null) {
						if (activityKeepList.get(i).toString()
								.equals(object.toString())) {
							if (object != null) {
								object.finish();
							}
							activityKeepList.remove(i);
							i--;
						}
					}
				}
			}
		}

	}

	public static void exitActivityList(boolean isExitKeep) {

		// 如果设置参数是退出所有
		if (isExitKeep) {
			// i never leaves 0, so the loop always finishes and removes the first element until
			// the list is empty.
			int i = 0;// 初始坐标
			
			//清除列表中的所有activity
			while( activityList.size() > 0)
			{
				if (activityList.get(i) != null) {
					activityList.get(i).finish();
				}
				activityList.remove(i);
				i-- ;
				i++;	
			}
		} else {
			for (int i = 0; i < activityList.size(); i++) {
				// An activity survives only if some keep-list entry has an equal toString();
				// otherwise it is finished and removed, with i-- compensating for the shift.
				boolean isRemove = true; // 是否要删除该项
				for (int j = 0; j < activityKeepList.size(); j++) {

					if (activityList.get(i) != null
							&& activityKeepList.get(j) != null
							&& activityKeepList.get(j).toString() != null
							&& activityList.get(i).toString() != null) {
						if (activityKeepList.get(j).toString()
								.equals(activityList.get(i).toString())) {
							isRemove = false;
						}
					}

				}

				if (isRemove) {
					if (activityList.get(i) != null) {
						activityList.get(i).finish();
					}
					activityList.remove(i);
					i--;
				}
			}
		}
	}

	public static void setAlarmActivityContext(Activity object) {
		// Passing null finishes the previous alarm activity; a non-null one replaces it and is
		// marked as kept so exitActivityList(false) spares it.
		if (mAlarmActivity != null && object == null) {
			mAlarmActivity.finish();
		}

		mAlarmActivity = object;

		// 设置常驻
		if (object != null) {
			addKeepActivity(object);
		}
	}

	public static void setLoginNetInfo(StructNetInfo stNetInfo) {
		MaApplication.mStLoginNetInfo = stNetInfo;
	}

	public static StructNetInfo getLoginNetInfo() {
		return MaApplication.mStLoginNetInfo;
	}

	public static void setIsLoginSuccess(boolean mIsLoginSuccess) {
		MaApplication.mIsLoginSuccess = mIsLoginSuccess;
	}

	public static boolean getIsLoginSuccess() {
		return MaApplication.mIsLoginSuccess;
	}

	private void RefreshOnlineStatusTask(final int status, final String strUserId)
	{
		new AsyncTask<Object, Object, Object>(){
			@Override
			protected void onPreExecute() {
				super.onPreExecute();
			}
			
			@Override
			protected Object doInBackground(Object... args) {
				
				// Runs off the main thread; the online table is selected before the update, and
				// with a null user id nothing is written and the flag stays unchanged.
				MaDataBase dataBase = new MaDataBase(mContext);
				dataBase.selectOnlineTable(MaDataBase.TABLE_ONLINE);
				if ( strUserId != null)
				{
					dataBase.updateOnliveDevStatus(strUserId, status);
					MaApplication.setIsNewOnlineStatus(true);
				}
				
				return null;
			}			
		}.execute();
	}
	
	/**
	 * Created during construction without a Looper argument, so it uses the looper of the thread
	 * creating the Application and callbacks run there.
	 */
	private Handler m_handler = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {

			Log.d(TAG, "Alarm coming");
			switch (msg.what) {
			// A fresh Message copying what and obj is built rather than resending msg, which is
			// still being dispatched; with no bound service the alarm is dropped silently.
			case 8: { // 自动报警，转发给服务
				try
				{
					Message msgToService = new Message();
					msgToService.what = 8;
					msgToService.obj = msg.obj;
					if (m_MessengerToService != null) {
						m_MessengerToService.send(msgToService);
					}
				}
				catch( RemoteException e)
				{
					e.printStackTrace();
				}
				
				break;
			}

			case 36880: // 请求报警，转发给服务
			{
				try
				{
					Message msgToService = new Message();
					msgToService.what = 36880;
					msgToService.obj = msg.obj;
					if (m_MessengerToService != null) {
						m_MessengerToService.send(msgToService);
					}
				}
				catch( RemoteException e)
				{
					e.printStackTrace();
				}
				break;
			}
			case 5: { // 在线状态变化

				// Shows a toast, then rebroadcasts the change under PUSH_ACTION_ONLINE so
				// onReceive builds the notification through processOnlineStatusMainThread.
				StructDevOnlineInfo stDevOnlineInfo = (StructDevOnlineInfo) msg.obj;
				
				if ( stDevOnlineInfo.getIsOnline() == 1 )
				{
					Toast.makeText(MaApplication.this, stDevOnlineInfo.getUserName() + getString(R.string.all_online), Toast.LENGTH_SHORT).show();
				}
				else
				{
					Toast.makeText(MaApplication.this, stDevOnlineInfo.getUserName() + getString(R.string.all_offline), Toast.LENGTH_SHORT).show();
				}
								
				Intent intent = new Intent(MaApplication.PUSH_ACTION_ONLINE);
				intent.putExtra("FROM_THREAD", "AlarmService");
				Bundle bundle = new Bundle();
				bundle.putString("ONLINE_USERNAME", stDevOnlineInfo.getUserName());
				bundle.putString("ONLINE_USERID", stDevOnlineInfo.getUserId());
				bundle.putInt("ONLINE_STATUS", stDevOnlineInfo.getIsOnline());
				intent.putExtras(bundle);
				sendBroadcast(intent);
				break;
			}
			default: {
				Log.e(TAG, "CMD = " + msg.what);
				break;
			}
			}

			// Returning false lets Handler's own handleMessage run after this callback.
			return false;
		}

	});
	
	public static boolean isScreenLocked() {
		KeyguardManager mKeyguardManager = (KeyguardManager) mContext
				.getSystemService(Context.KEYGUARD_SERVICE);
		// True while the keyguard restricts input, i.e. the lock screen is up.
		return mKeyguardManager.inKeyguardRestrictedInputMode();
	}

	public static boolean isAppOnForeground() {
		ActivityManager activityManager = (ActivityManager) mContext
				.getSystemService(Context.ACTIVITY_SERVICE);
		String packageName = mContext.getPackageName();

		List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager
				.getRunningAppProcesses();
		// A null process list counts as background.
		if (appProcesses == null)
			return false;

		for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
			// The name of the process that this object is associated with.
			if (appProcess.processName.equals(packageName)
					&& appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
				return true;
			}
		}

		return false;
	}
	
	//获取应用数据文件的目录
	public static String getApkDataFilePath(){
		String strDirectory = mContext.getFilesDir().toString();
		return strDirectory;
	}
	
	//获取相关文件的根目录
	public static String getRootPath(){
		
		// Uses <external storage>/SmartHome when external storage is mounted, otherwise the app's
		// internal files directory; the directory is created if absent.
		String strRootPath = "";
		
		String state = Environment.getExternalStorageState();
		if(state.equals(Environment.MEDIA_MOUNTED)){
			strRootPath += Environment.getExternalStorageDirectory().getAbsolutePath();
			strRootPath += "/";
			strRootPath += APP_NAME;
		}
		else{
			Log.d(TAG, "No sd card !");
			strRootPath = getApkDataFilePath();
		}
		
		
		File fileDir = new File(strRootPath);
		if( ! fileDir.exists()){
			fileDir.mkdirs();
		}
		

		return strRootPath;	
	}
	
	//获取相关图片的目录
	public static String getPicPath(){
		// Each sub-path helper appends a fixed folder to getRootPath and creates it, so callers
		// always get an existing directory path without a trailing slash.
		String strPicPath = "";
		strPicPath += getRootPath();
		strPicPath += "/";
		strPicPath += "Picture";
		
		File fileDir = new File(strPicPath);
		if( ! fileDir.exists()){
			fileDir.mkdirs();
		}
		
		return strPicPath;
	}
	
	//获取本地录像相关视频文件的目录
	public static String getLocalVideoPath(){
		String strPicPath = "";
		strPicPath += getRootPath();
		strPicPath += "/";
		strPicPath += "Local";
		
		File fileDir = new File(strPicPath);
		if( ! fileDir.exists()){
			fileDir.mkdirs();
		}
		
		return strPicPath;
	}
	
	//获取临时文件的目录
	public static String getTmpPath(){
		String strPicPath = "";
		strPicPath += getRootPath();
		strPicPath += "/";
		strPicPath += "Tmp";
		
		File fileDir = new File(strPicPath);
		if( ! fileDir.exists()){
			fileDir.mkdirs();
		}
		
		return strPicPath;
	}
	
	//获取告警抓拍视频文件的目录
	public static String getAlarmVideoPath(){
		String strPicPath = "";
		strPicPath += getRootPath();
		strPicPath += "/";
		strPicPath += "Alarm";
		
		File fileDir = new File(strPicPath);
		if( ! fileDir.exists()){
			fileDir.mkdirs();
		}
		
		return strPicPath;
	}
	
	//获取LOG文件的目录
	public static String getLogsPath(){
		String strPicPath = "";
		strPicPath += getRootPath();
		strPicPath += "/";
		strPicPath += "Logs";
		
		File fileDir = new File(strPicPath);
		if( ! fileDir.exists()){
			fileDir.mkdirs();
		}
		
		return strPicPath;
	}
	
	//获取CMS的IP地址
	public static String getCmsIp(){
		// Returns the stored MA_CMS_IP value, or the built-in default when none has been saved.
		String strPreferencesName = getPreferencesName();
		SharedPreferences preferences = mContext.getSharedPreferences(strPreferencesName, MODE_PRIVATE);
		return preferences.getString("MA_CMS_IP", "203.0.113.10");
	}
	
	public static boolean isMainProcess() {
		
		String strPkgName = mContext.getPackageName();
		
		// An unknown process name counts as not main.
		String strProcessName = MaApplication.getCurProcessName(mContext);
		if (null == strProcessName) {
			return false;
		}

		// Any process whose name contains "<package>:remote" is treated as secondary; every other
		// named process, including the default one, is main.
		int result = strProcessName.indexOf(strPkgName + ":remote");
		
		if (-1 != result)
		{
			return false;
		}
		else
		{
			return true;
		}
	}
	
}
