package com.seldeto.api;

import com.seldeto.manage.NetManage;

import java.net.InetAddress;
import java.net.UnknownHostException;

/**
 * STAND-IN for the vendor's native network library (not available here). Same static calls as the
 * library: each opens or drives a handle, and every answer comes back later, from a worker thread, through
 * NetManage.NMCallBack(byte[]) or NetManage.NdkXmlCallBack(byte[]) as a frame in the library's layout. The
 * CMS server and the alarm panels behind it are played in process by CmsStandIn, whose state comes from the
 * data file stubs/netcore-data.xml.
 */
public class NetCore
{
	public static long NMOpenHandle(int s32Type)
	{
		return CmsStandIn.get().open(s32Type);
	}

	public static void NMSetCallBack(long hHandle, NetManage callBack)
	{
		CmsStandIn.get().session(hHandle).m_callBack = callBack;
	}

	public static void NMSetNetInfo(long hHandle, byte[] data, int s32Size)
	{
		CmsStandIn.get().session(hHandle).setNetInfo(data);
	}

	public static void NMInit(long hHandle)
	{
	}

	public static void NMStartRun(long hHandle)
	{
		CmsStandIn.Session session = CmsStandIn.get().session(hHandle);
		if(session != null)
		{
			session.m_bRunning = true;
		}
	}

	public static void NMStopRun(long hHandle)
	{
		CmsStandIn.Session session = CmsStandIn.get().session(hHandle);
		if(session != null)
		{
			session.m_bRunning = false;
		}
	}

	public static boolean NMIsRunning(long hHandle)
	{
		CmsStandIn.Session session = CmsStandIn.get().session(hHandle);
		return session != null && session.m_bRunning;
	}

	public static void NMCloseHandle(long hHandle)
	{
		CmsStandIn.get().close(hHandle);
	}

	public static void NMKeepAlive(long hHandle, boolean bIsKeepAlive)
	{
		CmsStandIn.Session session = CmsStandIn.get().session(hHandle);
		if(session != null)
		{
			session.m_bKeepAlive = bIsKeepAlive;
		}
	}

	public static void NMLogin(long hHandle)
	{
		CmsStandIn.get().session(hHandle).login();
	}

	public static void NMReqXmlLogin(long hHandle, byte[] data, int s32Size)
	{
		CmsStandIn.get().session(hHandle).xmlLogin(data);
	}

	public static void NMGetDeviceType(long hHandle)
	{
		CmsStandIn.get().session(hHandle).getDeviceType();
	}

	public static void NMGetOnlineDev(long hHandle)
	{
		CmsStandIn.get().session(hHandle).getOnlineDev();
	}

	public static void NMGetPermiss(long hHandle)
	{
		CmsStandIn.get().session(hHandle).getPermiss();
	}

	public static int NMGetCmsAccountType(long hHandle)
	{
		CmsStandIn.Session session = CmsStandIn.get().session(hHandle);
		return session != null && session.m_account != null ? session.m_account.m_s32AccountType : 0;
	}

	public static int NMGetCmsAttribute(long hHandle)
	{
		CmsStandIn.Session session = CmsStandIn.get().session(hHandle);
		return session != null && session.m_account != null ? session.m_account.m_s32Attribute : 0;
	}

	public static void NMGetComUserBasicInfo(long hHandle, String strId)
	{
		CmsStandIn.get().session(hHandle).getUserInfo(strId);
	}

	public static void NMModifyComUserBasicInfo(long hHandle, byte[] data, int s32Size)
	{
		CmsStandIn.get().session(hHandle).modifyUserInfo(data);
	}

	public static void NMSetDeviceInfo(long hHandle, String strUserId)
	{
		CmsStandIn.get().session(hHandle).setDevice(strUserId);
	}

	public static void NMGetAlarmStatus(long hHandle)
	{
		CmsStandIn.get().session(hHandle).getAlarmStatus();
	}

	public static void NMSetAlarmStatus(long hHandle, int s32Status)
	{
		CmsStandIn.get().session(hHandle).setAlarmStatus(s32Status);
	}

	public static void NMGetUnReadAlarmCount(long hHandle, byte[] data, int s32Size)
	{
		CmsStandIn.get().session(hHandle).getAlarmCount(data);
	}

	public static void NMGetUnReadAlarmInfo(long hHandle, byte[] data, int s32Size, int s32Start, int s32Count)
	{
		CmsStandIn.get().session(hHandle).getAlarmInfo(data, s32Start, s32Count);
	}

	public static void NMSetAllReadAlarmInfo(long hHandle, byte[] data, int s32Size)
	{
		CmsStandIn.get().session(hHandle).setAllRead(data);
	}

	public static void NMSendReceivingAlarm(long hHandle, String strAlarmId)
	{
		CmsStandIn.get().session(hHandle).confirmAlarm(strAlarmId);
	}

	public static void NMReqDeviceXml(long hHandle, byte[] data, int s32Size)
	{
		CmsStandIn.get().session(hHandle).deviceXml(data);
	}

	// The EAVS parameters, event log, alarm texts and switches are kept by EavsStandIn.

	public static void NMGetAllAreaInfo(long hHandle)
	{
		CmsStandIn.get().session(hHandle).getAllAreaInfo();
	}

	public static void NMGetEventLog(long hHandle, byte[] data, int s32Size)
	{
		EavsStandIn.get().getEventLog(CmsStandIn.get().session(hHandle), data);
	}

	public static void NMGetNetworkPara(long hHandle)
	{
		EavsStandIn.get().getPara(CmsStandIn.get().session(hHandle), EavsStandIn.PARA_NETWORK);
	}

	public static void NMSetNetworkPara(long hHandle, byte[] data, int s32Size)
	{
		EavsStandIn.get().setPara(CmsStandIn.get().session(hHandle), EavsStandIn.PARA_NETWORK, data);
	}

	public static void NMGetMainPanelPara(long hHandle)
	{
		EavsStandIn.get().getPara(CmsStandIn.get().session(hHandle), EavsStandIn.PARA_PANEL);
	}

	public static void NMSetMainPanelPara(long hHandle, byte[] data, int s32Size)
	{
		EavsStandIn.get().setPara(CmsStandIn.get().session(hHandle), EavsStandIn.PARA_PANEL, data);
	}

	public static void NMGetWifiNetworkPara(long hHandle)
	{
		EavsStandIn.get().getPara(CmsStandIn.get().session(hHandle), EavsStandIn.PARA_WIFI);
	}

	public static void NMSetWifiNetworkPara(long hHandle, byte[] data, int s32Size)
	{
		EavsStandIn.get().setPara(CmsStandIn.get().session(hHandle), EavsStandIn.PARA_WIFI, data);
	}

	public static void NMGetAlarmCode(long hHandle, byte[] data, int s32Size)
	{
		EavsStandIn.get().getAlarmCode(CmsStandIn.get().session(hHandle), data);
	}

	public static void NMGetSwitchStatus(long hHandle, int s32Num)
	{
		EavsStandIn.get().getSwitch(CmsStandIn.get().session(hHandle), s32Num);
	}

	public static void NMSetSwitchStatus(long hHandle, int s32Num, int s32Status)
	{
		EavsStandIn.get().setSwitch(CmsStandIn.get().session(hHandle), s32Num, s32Status);
	}

	public static void NMGetPlayBackList(long hHandle, byte[] data, int s32Size)
	{
		DvrStandIn.get().getPlayBackList(hHandle, data);
	}

	public static void NMGetCloudPlayBackCount(long hHandle, byte[] data, int s32Size)
	{
		DvrStandIn.get().getCloudPlayBackCount(hHandle, data);
	}

	public static void NMGetCloudPlayBackList(long hHandle, byte[] data, int s32Size, int s32Count)
	{
		DvrStandIn.get().getCloudPlayBackList(hHandle, s32Count);
	}

	/**
	 * Resolves a host name into the NUL-terminated text of its IPv4 address, as a resolver does; leaves
	 * the buffer empty when the name does not resolve.
	 */
	public static void SIDomainToIp(byte[] btIp, String strDomain)
	{
		try
		{
			byte[] text = InetAddress.getByName(strDomain).getHostAddress().getBytes("ISO-8859-1");
			System.arraycopy(text, 0, btIp, 0, Math.min(text.length, btIp.length - 1));
		}
		catch(UnknownHostException e)
		{
			btIp[0] = 0;
		}
		catch(java.io.UnsupportedEncodingException e)
		{
			btIp[0] = 0;
		}
	}
}
