package com.seldeto.api;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * STAND-IN for the vendor's P2P transport (not available here), which links the app straight to a device
 * by its id, the server of the CMS login only brokering the link. A link comes up to a device that the CMS
 * stand-in holds on line, through a server at this machine's address only, and drops when the device goes
 * off line (CmsStandIn.setOnline) or the app closes it. The links are kept by CmsStandIn, so its reset drops
 * them. Each outcome (linked, failed, dropped) comes back later through the callback, from the transport's
 * own thread.
 */
public class P2pCore
{
	public interface P2pCallBack
	{
		void onLink(String strDid, boolean bLinked);
	}

	private static final ExecutorService s_worker = Executors.newSingleThreadExecutor(new ThreadFactory()
	{
		public Thread newThread(Runnable r)
		{
			Thread thread = new Thread(r, "P2pCore");
			thread.setDaemon(true);
			return thread;
		}
	});

	/** Links the device through the server at strServer. */
	public static void P2PConnect(final String strServer, final String strDid, final P2pCallBack callBack)
	{
		s_worker.execute(new Runnable()
		{
			public void run()
			{
				CmsStandIn cms = CmsStandIn.get();
				boolean bLinked = CmsStandIn.isThisMachine(strServer);
				synchronized(cms)
				{
					CmsStandIn.Device dev = cms.m_mapDevice.get(strDid);
					bLinked = bLinked && dev != null && dev.m_s32Online == 1;
					if(bLinked)
					{
						cms.m_mapLink.put(strDid, callBack);
					}
				}
				callBack.onLink(strDid, bLinked);
			}
		});
	}

	/** Drops the device's link, if there is one. */
	public static void P2PDisconnect(final String strDid)
	{
		CmsStandIn cms = CmsStandIn.get();
		final P2pCallBack callBack;
		synchronized(cms)
		{
			callBack = cms.m_mapLink.remove(strDid);
		}
		if(callBack != null)
		{
			s_worker.execute(new Runnable()
			{
				public void run()
				{
					callBack.onLink(strDid, false);
				}
			});
		}
	}

	public static boolean P2PIsConnected(String strDid)
	{
		CmsStandIn cms = CmsStandIn.get();
		synchronized(cms)
		{
			return cms.m_mapLink.containsKey(strDid);
		}
	}
}
