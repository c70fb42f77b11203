package com.seldeto.api;

import com.tech.struct.StructNetInfo;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * STAND-IN for the talk-back part of the vendor's video library (not available here): opens a talk to a
 * device's channel through a NetCore handle and takes the microphone's audio (8 kHz 16-bit mono PCM) for
 * it. The device side is DvrStandIn, which counts the audio each channel has received.
 */
public class TalkCore
{
	private static final Map<Long, String> s_mapTalk = new HashMap<Long, String>();
	private static long s_s64NextHandle = 1;

	/** Opens a talk; 0 when the device or its channel cannot be reached. */
	public static long TCOpen(long hNetManage, byte[] netInfo)
	{
		StructNetInfo stNetInfo = new StructNetInfo();
		try
		{
			stNetInfo.readObject(netInfo);
		}
		catch(IOException e)
		{
			return 0;
		}
		String strDevId = DvrStandIn.reach(hNetManage, stNetInfo.getDid(), stNetInfo.getCh());
		if(strDevId == null)
		{
			return 0;
		}
		String strKey = strDevId + "/" + stNetInfo.getCh();
		DvrStandIn.get().talkOpen(strKey, 1);
		synchronized(s_mapTalk)
		{
			long hTalk = s_s64NextHandle++;
			s_mapTalk.put(hTalk, strKey);
			return hTalk;
		}
	}

	/** Sends audio; the count sent, or -1 when the talk is not open. */
	public static int TCSend(long hTalk, byte[] pcm, int s32Size)
	{
		String strKey;
		synchronized(s_mapTalk)
		{
			strKey = s_mapTalk.get(hTalk);
		}
		if(strKey == null)
		{
			return -1;
		}
		DvrStandIn.get().talkReceived(strKey, s32Size);
		return s32Size;
	}

	public static void TCClose(long hTalk)
	{
		String strKey;
		synchronized(s_mapTalk)
		{
			strKey = s_mapTalk.remove(hTalk);
		}
		if(strKey != null)
		{
			DvrStandIn.get().talkOpen(strKey, -1);
		}
	}
}
