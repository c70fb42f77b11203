package com.mediatek.elian;

/**
 * STAND-IN for the Wi-Fi smart-config library (native, not available here), which sends the network name and
 * password to devices that are not yet on the network. Same static calls and auth mode constants as the screen
 * uses; nothing is sent. It keeps what the last start was given, for a tester to read.
 */
public class ElianNative
{
	public static final byte AuthModeOpen = 0;
	public static final byte AuthModeWPAPSK = 4;
	public static final byte AuthModeWPA2 = 6;
	public static final byte AuthModeWPA2PSK = 7;
	public static final byte AuthModeWPA1WPA2 = 8;
	public static final byte AuthModeWPA1PSKWPA2PSK = 9;

	private static boolean s_bRunning;
	private static String s_strSsid;
	private static String s_strPassword;
	private static String s_strCustom;
	private static byte s_btAuthMode;

	public static int InitSmartConnection(String strTarget, int s32SendV1, int s32SendV4)
	{
		return 0;
	}

	public static synchronized int StartSmartConnection(String strSsid, String strPassword, String strCustom, byte btAuthMode)
	{
		s_strSsid = strSsid;
		s_strPassword = strPassword;
		s_strCustom = strCustom;
		s_btAuthMode = btAuthMode;
		s_bRunning = true;
		return 0;
	}

	public static synchronized int StopSmartConnection()
	{
		s_bRunning = false;
		return 0;
	}

	public static synchronized boolean isRunning()
	{
		return s_bRunning;
	}

	/** What the last start sent: network name, password, the device's target text and the auth mode. */
	public static synchronized String lastStart()
	{
		return s_strSsid + "," + s_strPassword + "," + s_strCustom + "," + s_btAuthMode;
	}
}
