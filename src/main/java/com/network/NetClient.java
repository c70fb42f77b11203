/*
 * Holds one session's state in memory. start keeps the address, and loginHome or loginCms keep the
 * credentials and set the login type. getAdminUserId and getCmsDeviceInfo then work out their
 * answers from that state and from the device given to setCmsDevOnlineInfo. Each request method
 * goes through request, so m_handler always ends up as the handler of the latest call, until stop
 * clears it.
 */
package com.network;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

import java.util.UUID;

/**
 * The connection state behind NetSingleton: the server address, the login type and credentials,
 * the chosen CMS device and the flags NetSingleton sets. It opens no socket and sends nothing; the
 * requests only remember the handler that asked and are logged.
 */
public class NetClient
{
	private final String TAG = "smart_" + getClass().getSimpleName();

	private Context mContext;
	/**
	 * The handler of the latest call. Each login, request, getAlarmStatus, setAlarmStatus and
	 * setHandler replaces it.
	 */
	private Handler m_handler;
	private String m_strServerIp = "";
	private int m_s32ServerPort;
	/**
	 * 0 after loginHome and MaAccount.TYPE_CMS (1) after loginCms. setLoginType can store any
	 * value, but getAdminUserId only tests for TYPE_CMS.
	 */
	private int m_s32LoginType;
	private String m_strUserId = "";
	private String m_strPassword = "";
	private CmsUserInfo m_CmsUserInfo = new CmsUserInfo();
	/**
	 * Starts as a fresh object, so getCmsDeviceInfo and getAdminUserId have something to read
	 * before setCmsDevOnlineInfo is called.
	 */
	private CmsDevOnlineInfo m_CmsDevOnlineInfo = new CmsDevOnlineInfo();
	/**
	 * Starts at 0, and only setAlarmStatus changes it.
	 */
	private int m_s32AlarmStatus;
	private boolean m_bIsSleep;
	private boolean m_bIsBackRun;

	public void setContext(Context context)
	{
		mContext = context;
	}

	/**
	 * Remembers the address that the following login goes to.
	 */
	public void start(String strIp, int s32Port)
	{
		m_strServerIp = strIp;
		m_s32ServerPort = s32Port;
		Log.d(TAG, "start " + strIp + ":" + s32Port);
	}

	public void stop()
	{
		Log.d(TAG, "stop");
		// Only the handler is dropped. The address, credentials and login type stay, so a later
		// login still uses the address from start.
		m_handler = null;
	}

	public void loginHome(Context context, Handler handler, UserInfo userInfo, UUID uuid)
	{
		mContext = context;
		m_handler = handler;
		// 0 marks a login straight to a device, as MaAccount's login types define.
		m_s32LoginType = 0;
		m_strUserId = userInfo.getUserId();
		m_strPassword = userInfo.getPassword();
		Log.d(TAG, "loginHome " + m_strUserId + ", uuid = " + uuid);
	}

	public void loginCms(Context context, Handler handler, CmsUserInfo userInfo)
	{
		mContext = context;
		m_handler = handler;
		m_s32LoginType = MaAccount.TYPE_CMS;
		// The caller's object is kept, not copied, so changes the caller makes later show through
		// getCmsUserInfo.
		m_CmsUserInfo = userInfo;
		// Its id and password are also copied into the plain fields, so getUserId and getPassword
		// answer the same way for both kinds of login.
		m_strUserId = userInfo.getUserId();
		m_strPassword = userInfo.getPassword();
		Log.d(TAG, "loginCms " + m_strUserId);
	}

	public void setSleep(boolean bIsSleep)
	{
		m_bIsSleep = bIsSleep;
	}

	public void reConnect()
	{
		// Only logs; the stored address stays as it is.
		Log.d(TAG, "reConnect " + m_strServerIp + ":" + m_s32ServerPort);
	}

	/**
	 * Returns the arm state last set through setAlarmStatus.
	 */
	public int getAlarmStatus(Handler handler)
	{
		m_handler = handler;
		return m_s32AlarmStatus;
	}

	public void setAlarmStatus(Handler handler, int nStatus)
	{
		m_handler = handler;
		m_s32AlarmStatus = nStatus;
	}

	public void addArea(Handler handler, AreaInfo areaInfo)
	{
		request(handler, "addArea");
	}

	public void delArea(Handler handler, AreaInfo areaInfo)
	{
		request(handler, "delArea");
	}

	public void addDevice(Handler handler, DeviceInfo devInfo)
	{
		request(handler, "addDevice");
	}

	public void delDevice(Handler handler, DeviceInfo devInfo)
	{
		request(handler, "delDevice");
	}

	public void ctrlDevice(Handler handler, DevicePacket devPacket)
	{
		request(handler, "ctrlDevice");
	}

	public void ctrlDevice(Handler handler, int areaNum, int onoffNum)
	{
		// Takes area and switch numbers instead of a DevicePacket; the request goes the same way.
		request(handler, "ctrlDevice " + areaNum + ", " + onoffNum);
	}

	public void getlDevice(Handler handler, int areaNum)
	{
		request(handler, "getDevice " + areaNum);
	}

	public void addVideo(Handler handler, VideoInfo videoInfo)
	{
		request(handler, "addVideo");
	}

	public void delVideo(Handler handler, VideoInfo videoInfo)
	{
		request(handler, "delVideo");
	}

	public void refreshAllArea(Handler handler)
	{
		request(handler, "refreshAllArea");
	}

	public void getAlarmSettingInfo(Handler handler)
	{
		request(handler, "getAlarmSettingInfo");
	}

	public void setAlarmSettingInfo(Handler handler, AlarmSettingInfo alarmSettingInfo)
	{
		request(handler, "setAlarmSettingInfo");
	}

	public void getCmsSettingInfo(Handler handler)
	{
		request(handler, "getCmsSettingInfo");
	}

	public void setCmsSettingInfo(Handler handler, CmsSettingInfo cmsSettingInfo)
	{
		request(handler, "setCmsSettingInfo");
	}

	public CmsDevOnlineInfo getCmsDevOnlineInfo()
	{
		return m_CmsDevOnlineInfo;
	}

	public void setCmsDevOnlineInfo(CmsDevOnlineInfo dev)
	{
		// Kept as given. For a CMS login this changes what getAdminUserId and getCmsDeviceInfo
		// return.
		m_CmsDevOnlineInfo = dev;
	}

	/**
	 * Built anew on each call from the chosen device's user id and password.
	 */
	public CmsDeviceInfo getCmsDeviceInfo()
	{
		// A fresh object each call, so setting its fields leaves the stored device as it is.
		CmsDeviceInfo cmsDeviceInfo = new CmsDeviceInfo();
		cmsDeviceInfo.setUserId(m_CmsDevOnlineInfo.getUserId());
		cmsDeviceInfo.setPassword(m_CmsDevOnlineInfo.getPassword());
		return cmsDeviceInfo;
	}

	public String getServerIp()
	{
		return m_strServerIp;
	}

	public int getServerPort()
	{
		return m_s32ServerPort;
	}

	public CmsUserInfo getCmsUserInfo()
	{
		return m_CmsUserInfo;
	}

	public int getLoginType()
	{
		return m_s32LoginType;
	}

	public void setLoginType(int nType)
	{
		m_s32LoginType = nType;
	}

	/**
	 * The controller's administrator: the chosen device's user id for a CMS login, the login's
	 * own user id otherwise.
	 */
	public String getAdminUserId()
	{
		// For example, after loginCms as "a" and setCmsDevOnlineInfo with a device whose user id
		// is "b", this returns "b". After loginHome as "a", it returns "a".
		if (m_s32LoginType == MaAccount.TYPE_CMS)
		{
			return m_CmsDevOnlineInfo.getUserId();
		}
		return m_strUserId;
	}

	public String getUserId()
	{
		return m_strUserId;
	}

	public String getPassword()
	{
		return m_strPassword;
	}

	public boolean isBackRun()
	{
		return m_bIsBackRun;
	}

	public void setBackRun(boolean isBackRun)
	{
		m_bIsBackRun = isBackRun;
	}

	public void setHandler(Handler handler)
	{
		m_handler = handler;
	}

	/**
	 * Keeps the handler that asked; nothing is sent.
	 */
	private void request(Handler handler, String strRequest)
	{
		// Overwrites the handler kept by any earlier call.
		m_handler = handler;
		Log.d(TAG, strRequest + " (no connection)");
	}
}
