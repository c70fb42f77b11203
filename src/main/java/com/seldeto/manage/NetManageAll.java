package com.seldeto.manage;

import android.os.Handler;
import android.util.Log;

import com.tech.struct.StructNetInfo;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * P2P connection manager that runs beside NetManage when the CMS account offers P2P. It keeps the
 * server address it was given, the set of device ids to reach, the current device id, the handlers
 * that screens register, and whether it is running. This build has no P2P transport, so no link is
 * ever made: isConnected() stays false and callers take the server path.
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
	 * Keeps the server address to connect through. The object itself is kept, not a copy.
	 */
	public synchronized void setNetInfo(StructNetInfo stNetInfo)
	{
		Log.d(TAG, "setNetInfo() " + (stNetInfo != null ? stNetInfo.getDomain() : null));
		m_stNetInfo = stNetInfo;
	}
	
	/**
	 * Adds the device to the set and makes it the current device that getDid returns. Adding an
	 * id that is already in the set only makes it current again.
	 */
	public synchronized void addDevice(String strDid)
	{
		Log.d(TAG, "addDevice() " + strDid);
		if(strDid == null)
		{
			return;
		}
		m_setDid.add(strDid);
		m_strDid = strDid;
	}
	
	/**
	 * Removes the device from the set. When it was the current device, the current id becomes "".
	 */
	public synchronized void delDevice(String strDid)
	{
		Log.d(TAG, "delDevice() " + strDid);
		if(strDid == null)
		{
			return;
		}
		m_setDid.remove(strDid);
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
	
	public synchronized void startRun()
	{
		Log.d(TAG, "startRun()");
		m_bIsRunning = true;
	}
	
	public synchronized void stopRun()
	{
		Log.d(TAG, "stopRun()");
		m_bIsRunning = false;
	}
	
	/**
	 * Always false: there is no P2P transport here, so the link never comes up, whether running
	 * or not.
	 */
	public boolean isConnected()
	{
		return false;
	}
	
	/**
	 * Forgets the devices, the current device and the registered handlers. The net info stays
	 * until the next setNetInfo.
	 */
	public synchronized void unInit()
	{
		Log.d(TAG, "unInit()");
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
}
