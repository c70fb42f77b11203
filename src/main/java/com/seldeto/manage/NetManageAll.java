package com.seldeto.manage;

import android.os.Handler;
import android.util.Log;

import com.seldeto.api.P2pCore;
import com.tech.struct.StructNetInfo;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * P2P connection manager that runs beside NetManage when the CMS account offers P2P. It keeps the
 * server address it was given, the set of device ids to reach, the current device id, the handlers
 * that screens register, and whether it is running. While running it links each device of the set
 * over the P2P transport (P2pCore) through that server; isConnected() answers whether the current
 * device is linked, and each handler gets 12288 when that device links.
 */
public class NetManageAll 
{
	private final String TAG = "smart_" + getClass().getSimpleName();
	private static NetManageAll m_singleton = null;
	
	private StructNetInfo m_stNetInfo;
	private Set<String> m_setDid = new LinkedHashSet<String>();
	private String m_strDid = "";
	private List<Handler> m_listHandler = new ArrayList<Handler>();
	private boolean m_bIsRunning = false;
	
	public static NetManageAll getSingleton()
	{
		if(m_singleton == null)
		{
			synchronized(NetManageAll.class)
			{
				if(m_singleton == null)
				{
					m_singleton = new NetManageAll();
				}
			}
		}
		
		return m_singleton;
	}
	
	private NetManageAll()
	{
	}
	
	/**
	 * Keeps the server address to connect through, and runs from now on, as NetManage does once it
	 * has its net info. The object itself is kept, not a copy.
	 */
	public synchronized void setNetInfo(StructNetInfo stNetInfo)
	{
		Log.d(TAG, "setNetInfo() " + (stNetInfo != null ? stNetInfo.getDomain() : null));
		m_stNetInfo = stNetInfo;
		m_bIsRunning = true;
		for(String strDid : m_setDid)
		{
			link(strDid);
		}
	}
	
	/**
	 * Adds the device to the set, makes it the current device that getDid returns, and links it
	 * while running. Adding an id that is already in the set makes it current again.
	 */
	public synchronized void addDevice(String strDid)
	{
		Log.d(TAG, "addDevice() " + strDid);
		if(strDid == null)
		{
			return;
		}
		m_setDid.add(strDid);
		if(m_bIsRunning)
		{
			link(strDid);
		}
		m_strDid = strDid;
	}
	
	/**
	 * Removes the device from the set and drops its link. When it was the current device, the
	 * current id becomes "".
	 */
	public synchronized void delDevice(String strDid)
	{
		Log.d(TAG, "delDevice() " + strDid);
		if(strDid == null)
		{
			return;
		}
		m_setDid.remove(strDid);
		P2pCore.P2PDisconnect(strDid);
		if(strDid.equals(m_strDid))
		{
			m_strDid = "";
		}
	}
	
	/**
	 * The device added last, or "" when there is none. Never null.
	 */
	public synchronized String getDid()
	{
		return m_strDid;
	}
	
	/**
	 * Screens register again on every resume, so a handler already registered is not added twice.
	 */
	public synchronized void registerHandler(Handler handler)
	{
		if(handler != null && !m_listHandler.contains(handler))
		{
			m_listHandler.add(handler);
		}
	}
	
	/**
	 * A screen that closes takes its handler back, so the list does not keep it.
	 */
	public synchronized void unregisterHandler(Handler handler)
	{
		m_listHandler.remove(handler);
	}
	
	/**
	 * Links the devices of the set (none without net info).
	 */
	public synchronized void startRun()
	{
		Log.d(TAG, "startRun()");
		m_bIsRunning = true;
		for(String strDid : m_setDid)
		{
			link(strDid);
		}
	}
	
	/**
	 * Drops the links; the set stays for the next startRun.
	 */
	public synchronized void stopRun()
	{
		Log.d(TAG, "stopRun()");
		m_bIsRunning = false;
		unlink();
	}
	
	/**
	 * Whether the current device is linked now.
	 */
	public boolean isConnected()
	{
		return P2pCore.P2PIsConnected(getDid());
	}
	
	/**
	 * Drops the links and forgets the devices, the current device and the registered handlers. The
	 * net info stays until the next setNetInfo.
	 */
	public synchronized void unInit()
	{
		Log.d(TAG, "unInit()");
		unlink();
		m_setDid.clear();
		m_strDid = "";
		m_listHandler.clear();
	}
	
	/**
	 * Stops running and drops the net info; a later login sets it again.
	 */
	public synchronized void finalClose()
	{
		Log.d(TAG, "finalClose()");
		m_bIsRunning = false;
		m_stNetInfo = null;
	}
	
	/**
	 * Asks the transport to link the device through the server; the outcome comes later, from the
	 * transport's thread, and each handler gets 12288 when the current device links.
	 */
	private void link(String strDid)
	{
		if(m_stNetInfo == null)
		{
			return;
		}
		P2pCore.P2PConnect(m_stNetInfo.getDomain(), strDid, new P2pCore.P2pCallBack()
		{
			@Override
			public void onLink(String strDid, boolean bLinked)
			{
				Log.d(TAG, "onLink() " + strDid + " " + bLinked);
				synchronized(NetManageAll.this)
				{
					// a link that came up after its device was dropped or the run stopped is closed
					if(bLinked && !(m_bIsRunning && m_setDid.contains(strDid)))
					{
						P2pCore.P2PDisconnect(strDid);
					}
					else if(bLinked && strDid.equals(m_strDid))
					{
						for(Handler handler : m_listHandler)
						{
							handler.sendEmptyMessage(12288);
						}
					}
				}
			}
		});
	}
	
	private void unlink()
	{
		for(String strDid : m_setDid)
		{
			P2pCore.P2PDisconnect(strDid);
		}
	}
}
