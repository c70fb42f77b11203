package com.network;

/**
 * A switched appliance of a home controller: its switch, its on/off timer, its name and its area,
 * as MaDataBase stores it in its device table.
 */
public class DeviceInfo
{
	private SwitchInfo m_switchInfo = new SwitchInfo();
	private SwitchTimer m_switchTimer = new SwitchTimer();
	private String m_strDeviceName = "";
	private int m_s32AreaNum;
	private String m_strReserveds = "";

	/**
	 * The switch of the appliance: its id, whether it is enabled, the kind of appliance and its
	 * on/off status.
	 */
	public static class SwitchInfo
	{
		private String m_strSwitchID = "";
		private int m_s32IsEnable;
		private int m_s32ElecType;
		private int m_s32Reserved;
		private int m_s32Status;

		public String getSwitchID()
		{
			return m_strSwitchID;
		}

		public int getIsEnable()
		{
			return m_s32IsEnable;
		}

		public int getElecType()
		{
			return m_s32ElecType;
		}

		public int getReserved()
		{
			return m_s32Reserved;
		}

		public int getStatus()
		{
			return m_s32Status;
		}
	}

	/**
	 * The daily timer of the appliance: when it switches on and off, and whether the timer is on.
	 */
	public static class SwitchTimer
	{
		private int m_s32SwitchOnHour;
		private int m_s32SwitchOnMinute;
		private int m_s32SwitchOffHour;
		private int m_s32SwitchOffMinute;
		private int m_s32TimerEnable;

		public int getSwitchOnHour()
		{
			return m_s32SwitchOnHour;
		}

		public int getSwitchOnMinute()
		{
			return m_s32SwitchOnMinute;
		}

		public int getSwitchOffHour()
		{
			return m_s32SwitchOffHour;
		}

		public int getSwitchOffMinute()
		{
			return m_s32SwitchOffMinute;
		}

		public int getTimerEnable()
		{
			return m_s32TimerEnable;
		}
	}

	public SwitchInfo getSwitchInfo()
	{
		return m_switchInfo;
	}

	public SwitchTimer getSwitchTimer()
	{
		return m_switchTimer;
	}

	public String getDeviceName()
	{
		return m_strDeviceName;
	}

	public int getAreaNum()
	{
		return m_s32AreaNum;
	}

	public String getReserveds()
	{
		return m_strReserveds;
	}
}
