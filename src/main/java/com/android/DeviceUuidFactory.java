package com.android;

import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;
import android.util.Log;

import java.io.UnsupportedEncodingException;
import java.util.UUID;

/**
 * Gives this device a UUID that stays the same across runs: made once from the Android ID (or at
 * random where there is none) and kept in the app's preferences.
 */
public class DeviceUuidFactory
{
	private final String TAG = "smart_" + getClass().getSimpleName();

	private static final String PREFS_FILE = "device_id";
	private static final String PREFS_DEVICE_ID = "device_id";
	/** The Android ID that many devices of one old release share, so it tells nothing apart. */
	private static final String SHARED_ANDROID_ID = "9774d56d682e549c";

	private static UUID m_uuid;

	public DeviceUuidFactory(Context context)
	{
		if (m_uuid != null)
		{
			return;
		}
		synchronized (DeviceUuidFactory.class)
		{
			if (m_uuid != null)
			{
				return;
			}
			SharedPreferences prefs = context.getSharedPreferences(PREFS_FILE, Context.MODE_PRIVATE);
			String strId = prefs.getString(PREFS_DEVICE_ID, null);
			if (strId != null)
			{
				m_uuid = UUID.fromString(strId);
				return;
			}
			String strAndroidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
			if (strAndroidId != null && !strAndroidId.equals(SHARED_ANDROID_ID))
			{
				try
				{
					m_uuid = UUID.nameUUIDFromBytes(strAndroidId.getBytes("UTF-8"));
				}
				catch (UnsupportedEncodingException e)
				{
					m_uuid = UUID.randomUUID();
				}
			}
			else
			{
				m_uuid = UUID.randomUUID();
			}
			prefs.edit().putString(PREFS_DEVICE_ID, m_uuid.toString()).commit();
			Log.d(TAG, "device uuid = " + m_uuid);
		}
	}

	/** The UUID of this device. */
	public UUID getDeviceUuid()
	{
		return m_uuid;
	}
}
