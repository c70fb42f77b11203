package com.seldeto.manage;

import android.util.Log;

import com.tech.struct.StructArea;
import com.tech.struct.StructDevice;
import com.tech.struct.StructDeviceClassify;

import java.util.ArrayList;
import java.util.List;

/**
 * In-memory smart-home model: the areas and devices of the host as NetManage last read them from
 * the AreaList, AddArea, DevList and AddDev replies (and as the add-device screens report them).
 * Screens read it to build their area and device lists; nothing here is stored on disk.
 */
public class SmartDeviceManage 
{
	private final String TAG = "smart_" + getClass().getSimpleName();
	private static SmartDeviceManage m_singleton = null;
	
	/**
	 * Device type of an infrared repeater, the device that TV and air-conditioner remotes are
	 * added under (MaDevRemoteSecletTypeActivity sends its number as IrDevNo).
	 */
	private static final int DEV_TYPE_IR_REPEATER = 22;
	
	private List<StructArea> m_listArea = new ArrayList<StructArea>();
	private List<StructDevice> m_listDevice = new ArrayList<StructDevice>();
	
	public static SmartDeviceManage getSingleton()
	{
		if(m_singleton == null)
		{
			synchronized(SmartDeviceManage.class)
			{
				if(m_singleton == null)
				{
					m_singleton = new SmartDeviceManage();
				}
			}
		}
		
		return m_singleton;
	}
	
	private SmartDeviceManage()
	{
	}
	
	/**
	 * Replaces all areas with the given list, which is kept as it is, not copied. Null leaves an
	 * empty list.
	 */
	public synchronized void setAreaList(List<StructArea> listArea)
	{
		Log.d(TAG, "setAreaList() " + (listArea != null ? listArea.size() : 0));
		if(listArea == null)
		{
			m_listArea = new ArrayList<StructArea>();
		}
		else
		{
			m_listArea = listArea;
		}
	}
	
	/**
	 * Appends the area, or replaces the area that has the same number.
	 */
	public synchronized void addArea(StructArea stArea)
	{
		if(stArea == null)
		{
			return;
		}
		
		for(int i = 0; i < m_listArea.size(); i++)
		{
			if(m_listArea.get(i).getAreaNo() == stArea.getAreaNo())
			{
				m_listArea.set(i, stArea);
				return;
			}
		}
		m_listArea.add(stArea);
	}
	
	/**
	 * The stored list itself, in the host's order. Never null.
	 */
	public synchronized List<StructArea> getAreaList()
	{
		return m_listArea;
	}
	
	/**
	 * The first area with this number, or null when there is none.
	 */
	public synchronized StructArea getAreaByNo(int s32AreaNo)
	{
		for(int i = 0; i < m_listArea.size(); i++)
		{
			if(m_listArea.get(i).getAreaNo() == s32AreaNo)
			{
				return m_listArea.get(i);
			}
		}
		return null;
	}
	
	/**
	 * Replaces all devices with the given list, which is kept as it is, not copied. Null leaves an
	 * empty list.
	 */
	public synchronized void setDeviceList(List<StructDevice> listDevice)
	{
		Log.d(TAG, "setDeviceList() " + (listDevice != null ? listDevice.size() : 0));
		if(listDevice == null)
		{
			m_listDevice = new ArrayList<StructDevice>();
		}
		else
		{
			m_listDevice = listDevice;
		}
	}
	
	/**
	 * Appends the device, or replaces the device that has the same number, so the AddDev reply
	 * that both NetManage and the add screen pass here gives one entry.
	 */
	public synchronized void addDev(StructDevice stDevice)
	{
		if(stDevice == null)
		{
			return;
		}
		
		for(int i = 0; i < m_listDevice.size(); i++)
		{
			if(m_listDevice.get(i).getDevNo() == stDevice.getDevNo())
			{
				m_listDevice.set(i, stDevice);
				return;
			}
		}
		m_listDevice.add(stDevice);
	}
	
	/**
	 * Every device of every area: the stored list itself. Never null.
	 */
	public synchronized List<StructDevice> getDeviceList()
	{
		return m_listDevice;
	}
	
	/**
	 * A new list of the devices in this area, in stored order. An unknown area, such as the -1 an
	 * empty area list gives, yields an empty list. Positions in the screens' device lists are
	 * positions in this list.
	 */
	public synchronized List<StructDevice> getDeviceList(int s32AreaNo)
	{
		List<StructDevice> listDevice = new ArrayList<StructDevice>();
		for(int i = 0; i < m_listDevice.size(); i++)
		{
			if(m_listDevice.get(i).getAreaNo() == s32AreaNo)
			{
				listDevice.add(m_listDevice.get(i));
			}
		}
		return listDevice;
	}
	
	/**
	 * The first device with this number, or null when there is none.
	 */
	public synchronized StructDevice getDeviceByNo(int s32DevNo)
	{
		for(int i = 0; i < m_listDevice.size(); i++)
		{
			if(m_listDevice.get(i).getDevNo() == s32DevNo)
			{
				return m_listDevice.get(i);
			}
		}
		return null;
	}
	
	/**
	 * A new list of the infrared repeaters of every area, in stored order; empty when there is
	 * none.
	 */
	public synchronized List<StructDevice> getRemoteDeviceList()
	{
		List<StructDevice> listDevice = new ArrayList<StructDevice>();
		for(int i = 0; i < m_listDevice.size(); i++)
		{
			if(m_listDevice.get(i).getType() == DEV_TYPE_IR_REPEATER)
			{
				listDevice.add(m_listDevice.get(i));
			}
		}
		return listDevice;
	}
	
	/**
	 * Groups devices by type. Each type gets a header entry, followed by one entry per device of
	 * that type, which also keeps the device's index in listDevice. A device whose type is already
	 * listed goes in front of the first device of that type, just after the header, so devices of
	 * one type end up in reverse source order. For example, types A, B, A give [head A, A0] →
	 * [head A, A0, head B, B1] → [head A, A2, A0, head B, B1].
	 */
	public List<StructDeviceClassify> classifyDeviceByType(List<StructDevice> listDevice)
	{
		int numDev = 0;
		List<StructDeviceClassify> mListTypeDevice = new ArrayList<StructDeviceClassify>();
		for(numDev = 0; numDev < listDevice.size(); numDev++)
		{
			int i = 0;
			
			StructDevice stDev = listDevice.get(numDev);
			// Finds the first non-header entry of the same type. Headers are skipped so they are
			// never counted as a match.
			for(i = 0; i < mListTypeDevice.size(); i++)
			{
				StructDeviceClassify stDevCla = mListTypeDevice.get(i);
				if((!stDevCla.isHeadName()) && (stDevCla.getDeviceInfo().getType() == stDev.getType()))
				{
					break;
				}
			}
			
			if(i != mListTypeDevice.size())
			{
				StructDeviceClassify stDevCla = new StructDeviceClassify();
				stDevCla.setIsHeadName(false);
				stDevCla.setDeviceInfo(stDev);
				stDevCla.setDeviceInfo(numDev);
				mListTypeDevice.add(i, stDevCla);
			}
			else
			{
				// A type seen for the first time appends a header and then the device entry.
				StructDeviceClassify stDevCla = new StructDeviceClassify();
				stDevCla.setIsHeadName(true);
				stDevCla.setDeviceInfo(stDev);
				mListTypeDevice.add(stDevCla);
				
				StructDeviceClassify stDevCla1 = new StructDeviceClassify();
				stDevCla1.setIsHeadName(false);
				stDevCla1.setDeviceInfo(stDev);
				stDevCla1.setDeviceInfo(numDev);
				mListTypeDevice.add(stDevCla1);
			}
		}
		
		return mListTypeDevice;
	}
}
