package com.server;

import android.app.KeyguardManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.os.PowerManager;
import android.util.Log;

import com.elsator.smarthome.MaAlarmActivity;
import com.elsator.smarthome.MaApplication;

/**
 * Brings the alarm screen up when MaApplication queues a new alarm: wakes the screen, lifts the
 * key guard and starts MaAlarmActivity, which shows the alarms queued in
 * MaApplication.getAlarmInfoList(). The screen is held on until the alarm screen stops this
 * service (MaApplication.releaseScreenAndLock) or the screen is switched off.
 */
public class ScreenAndLockService extends Service
{
	private final String TAG = "smart_" + getClass().getSimpleName();

	private PowerManager.WakeLock m_wakeLock;
	private KeyguardManager.KeyguardLock m_keyguardLock;

	@Override
	public IBinder onBind(Intent intent)
	{
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId)
	{
		Log.d(TAG, "onStartCommand() id=" + startId);
		wakeAndUnlock();

		// Tells an alarm screen that is already up to sound again for the new alarm.
		MaApplication.setIsNewAlarm(true);

		Intent intentAlarm = new Intent(this, MaAlarmActivity.class);
		intentAlarm.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		startActivity(intentAlarm);

		return START_NOT_STICKY;
	}

	@SuppressWarnings("deprecation")
	private void wakeAndUnlock()
	{
		if (m_wakeLock == null)
		{
			PowerManager powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
			m_wakeLock = powerManager.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK
					| PowerManager.ACQUIRE_CAUSES_WAKEUP, TAG);
			m_wakeLock.setReferenceCounted(false);
		}
		if (!m_wakeLock.isHeld())
		{
			m_wakeLock.acquire();
		}

		if (m_keyguardLock == null)
		{
			KeyguardManager keyguardManager = (KeyguardManager) getSystemService(Context.KEYGUARD_SERVICE);
			m_keyguardLock = keyguardManager.newKeyguardLock(TAG);
			m_keyguardLock.disableKeyguard();
		}
	}

	@Override
	@SuppressWarnings("deprecation")
	public void onDestroy()
	{
		Log.d(TAG, "onDestroy()");
		if (m_wakeLock != null && m_wakeLock.isHeld())
		{
			m_wakeLock.release();
		}
		if (m_keyguardLock != null)
		{
			m_keyguardLock.reenableKeyguard();
			m_keyguardLock = null;
		}
		super.onDestroy();
	}
}
