package com.server;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

/**
 * Keeps the connection running in the background. The screens stop it with its STOP action
 * ("com.server.NetworkService.STOP"), with EXIT set when the whole app exits.
 */
public class NetworkService extends Service
{
	private final String TAG = "smart_" + this.getClass().getSimpleName();

	@Override
	public IBinder onBind(Intent intent)
	{
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId)
	{
		if (intent != null && "com.server.NetworkService.STOP".equals(intent.getAction()))
		{
			Log.d(TAG, "stop, exit = " + intent.getBooleanExtra("EXIT", false));
			stopSelf();
		}
		return START_NOT_STICKY;
	}
}
