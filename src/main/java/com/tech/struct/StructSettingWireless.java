package com.tech.struct;

import java.util.ArrayList;
import java.util.List;

/**
 * One page of a wireless device list of the host (remotes, sensors, switches): the codes in slot
 * order, or, for a Wi-Fi switch scan, the switches found with their number and MAC address;
 * together with the list total, the offset of the next page to ask for when more remain, the code
 * length range and the error number of the reply.
 */
public class StructSettingWireless
{
	private List<String> m_list = new ArrayList<String>();
	private List<StructWifiSwitch> m_listWifiSwitch = new ArrayList<StructWifiSwitch>();
	private int m_s32Total;
	private int m_s32Offset;
	private boolean m_bReqContinue = false;
	private int m_s32NumMaxLen;
	private int m_s32NumMinLen;
	private int m_s32ErrNo;

	/**
	 * The codes in slot order; an empty slot reads "000000000". Never null on a fresh instance.
	 */
	public List<String> getList()
	{
		return m_list;
	}

	/**
	 * The switches found by a scan, in reply order. Never null on a fresh instance.
	 */
	public List<StructWifiSwitch> getWifiSwitchList()
	{
		return m_listWifiSwitch;
	}

	/**
	 * Appends one scanned switch, with no check for one already listed.
	 */
	public void addWifiSwitch(String strMac, int s32Num)
	{
		m_listWifiSwitch.add(new StructWifiSwitch(strMac, s32Num));
	}

	public int getTotal()
	{
		return m_s32Total;
	}

	public void setTotal(int s32Total)
	{
		m_s32Total = s32Total;
	}

	/**
	 * The offset of this page, or of the next page to request while isM_bReqContinue is true.
	 */
	public int getOffset()
	{
		return m_s32Offset;
	}

	public void setOffset(int s32Offset)
	{
		m_s32Offset = s32Offset;
	}

	public boolean isM_bReqContinue()
	{
		return m_bReqContinue;
	}

	public void setM_bReqContinue(boolean bReqContinue)
	{
		m_bReqContinue = bReqContinue;
	}

	public void setM_numMaxLen(int s32NumMaxLen)
	{
		m_s32NumMaxLen = s32NumMaxLen;
	}

	public void setM_numMinLen(int s32NumMinLen)
	{
		m_s32NumMinLen = s32NumMinLen;
	}

	/**
	 * 0 when the host answered without error.
	 */
	public int getErrNo()
	{
		return m_s32ErrNo;
	}

	public void setErrNo(int s32ErrNo)
	{
		m_s32ErrNo = s32ErrNo;
	}

	/**
	 * One Wi-Fi switch found by a scan: its number on the host and its MAC address.
	 */
	public class StructWifiSwitch
	{
		private String m_strMac;
		private int m_s32Num;

		public StructWifiSwitch(String strMac, int s32Num)
		{
			m_strMac = strMac;
			m_s32Num = s32Num;
		}

		public String getMac()
		{
			return m_strMac;
		}
	}
}
