package com.database;

import com.elsator.smarthome.R;

import java.util.HashMap;

/**
 * Device types of the device table (MaDataBase.KEY_DEVICE_TYPE) to their icons. DeviceOn holds the
 * switchable and sensor types, numbered from 1 without gaps, because the type lists read it as
 * DeviceOn.get(row + 1) for rows 0 to DeviceOn.size() - 1 and take the names from R.array.DeviceName
 * at the same row. Media holds the video type, 101.
 */
public class DeviceDefined 
{
	public static final HashMap<Integer, Integer> DeviceOn = new HashMap<Integer, Integer>();
	
	public static final HashMap<Integer, Integer> Media = new HashMap<Integer, Integer>();
	
	static
	{
		DeviceOn.put(1, R.drawable.device_on_1);
		DeviceOn.put(2, R.drawable.device_on_2);
		DeviceOn.put(3, R.drawable.device_on_3);
		DeviceOn.put(4, R.drawable.device_on_4);
		DeviceOn.put(5, R.drawable.device_on_5);
		DeviceOn.put(6, R.drawable.device_on_6);
		DeviceOn.put(7, R.drawable.device_on_7);
		DeviceOn.put(8, R.drawable.device_on_8);
		DeviceOn.put(9, R.drawable.device_on_9);
		DeviceOn.put(10, R.drawable.device_on_10);
		DeviceOn.put(11, R.drawable.device_on_11);
		DeviceOn.put(12, R.drawable.device_on_12);
		DeviceOn.put(13, R.drawable.device_on_13);
		DeviceOn.put(14, R.drawable.device_on_14);
		DeviceOn.put(15, R.drawable.device_on_15);
		
		Media.put(101, R.drawable.device_media_video);
	}
}
