package com.server;

import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;
import android.os.PowerManager;
import android.util.Log;

import com.elsator.smarthome.MaApplication;

/**
 * Runs while the "background run" switch is on (MaApplication.isBackRun()). The home screens and
 * the switch start it with the action com.server.NetworkService.START; it then holds a partial
 * wake lock, so that the connection keeps running in the background with the screen off. The
 * action com.server.NetworkService.STOP ends it (switch off, logout); with the extra EXIT set, a
 * full exit, it also closes every screen still open. While it runs, BackRunReceiver hears the Home
 * key and posts the "running" notification.
 */
public class NetworkService extends Service {
	private final String TAG = "smart_" + getClass().getSimpleName();
	
	public static final String ACTION_START = "com.server.NetworkService.START";
	public static final String ACTION_STOP = "com.server.NetworkService.STOP";
	
	private PowerManager.WakeLock m_wakeLock = null;
	private BackRunReceiver m_backRunReceiver = null;
	
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		String strAction = intent != null ? intent.getAction() : null;
		Log.d(TAG, "onStartCommand() " + strAction);
		
		if (ACTION_START.equals(strAction)) {
			// A second start while running changes nothing.
			if (m_wakeLock == null) {
				PowerManager powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
				m_wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, TAG);
				m_wakeLock.acquire();
			}
			if (m_backRunReceiver == null) {
				m_backRunReceiver = new BackRunReceiver();
				registerReceiver(m_backRunReceiver, new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
			}
		} else {
			if (intent != null && intent.getBooleanExtra("EXIT", false)) {
				Log.d(TAG, "Exit");
				MaApplication.exitActivityList(true);
			}
			stopSelf();
		}
		// A process that was killed has lost its login, so the system need not restart this.
		return START_NOT_STICKY;
	}
	
	@Override
	public void onDestroy() {
		Log.d(TAG, "onDestroy()");
		if (m_wakeLock != null) {
			m_wakeLock.release();
			m_wakeLock = null;
		}
		if (m_backRunReceiver != null) {
			unregisterReceiver(m_backRunReceiver);
			m_backRunReceiver = null;
		}
		// The "running" notification of the background run goes with it.
		((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE)).cancel(MaApplication.NOTIFICATION_APP_ID);
		super.onDestroy();
	}
}
