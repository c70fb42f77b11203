package com.seldeto.api;

import com.server.PushService;

import java.io.IOException;

/**
 * STAND-IN for the push part of the vendor's native network library (not available here): the background
 * connection that keeps bringing alarms and online changes while the app is away. Answers come from a worker
 * thread through PushService.APCallBack(byte[]), in the library's frame layout; the server behind it is
 * CmsStandIn, which serves this machine's addresses only.
 */
public class PushCore
{
	public static long APOpenHandle()
	{
		return CmsStandIn.get().openPush();
	}

	public static void APSetCallBack(long hHandle, PushService callBack)
	{
		CmsStandIn.get().push(hHandle).m_callBack = callBack;
	}

	public static void APSetNetInfo(long hHandle, byte[] data, int s32Size)
	{
		try
		{
			CmsStandIn.get().push(hHandle).m_stNetInfo.readObject(data);
		}
		catch(IOException e)
		{
			e.printStackTrace();
		}
	}

	public static void APStartRun(long hHandle)
	{
		CmsStandIn.PushSession push = CmsStandIn.get().push(hHandle);
		push.m_bRunning = CmsStandIn.isThisMachine(push.m_stNetInfo.getDomain());
	}

	public static void APStopRun(long hHandle)
	{
		CmsStandIn.PushSession push = CmsStandIn.get().push(hHandle);
		if(push != null)
		{
			push.m_bRunning = false;
		}
	}

	public static void APCloseHandle(long hHandle)
	{
		CmsStandIn.get().closePush(hHandle);
	}
}
