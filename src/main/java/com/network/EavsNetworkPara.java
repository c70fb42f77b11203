package com.network;

import android.util.Log;

import com.tech.util.StreamUtil;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

/**
 * The wired network settings of an alarm host: read from the 0x9101 reply and sent back whole by
 * NetManage.setNetworkPara.
 * <p>
 * Wire layout, 120 bytes (getLength), ints little-endian (through ReverseDataInput /
 * ReverseDataOutput):
 * <pre>
 * offset size
 *      0    4  dhcp     int: 1 DHCP on, 0 off
 *      4   16  ip       string, ISO-8859-1, NUL-padded, e.g. "192.168.1.100"
 *     20   16  mask     string, ISO-8859-1, NUL-padded
 *     36   16  gateway  string, ISO-8859-1, NUL-padded
 *     52   16  dns1     string, ISO-8859-1, NUL-padded
 *     68   16  dns2     string, ISO-8859-1, NUL-padded
 *     84   32  mac      string, ISO-8859-1, NUL-padded, e.g. "00:11:22:33:44:55"
 *    116    4  port     int, the host's listening port
 * </pre>
 */
public class EavsNetworkPara
{
	private final String TAG = "smart_" + getClass().getSimpleName();

	private static final int STR_SIZE_IP = 16;
	private static final int STR_SIZE_MAC = 32;

	private int m_s32Dhcp;
	private String m_strIp = "";
	private String m_strMask = "";
	private String m_strGateway = "";
	private String m_strDns1 = "";
	private String m_strDns2 = "";
	private String m_strMac = "";
	private int m_s32Port;

	public int getDhcp()
	{
		return m_s32Dhcp;
	}

	public void setDhcp(int s32Dhcp)
	{
		m_s32Dhcp = s32Dhcp;
	}

	public String getIp()
	{
		return m_strIp;
	}

	public void setIp(String strIp)
	{
		m_strIp = strIp;
	}

	public String getMask()
	{
		return m_strMask;
	}

	public void setMask(String strMask)
	{
		m_strMask = strMask;
	}

	public String getGateway()
	{
		return m_strGateway;
	}

	public void setGateway(String strGateway)
	{
		m_strGateway = strGateway;
	}

	public String getDns1()
	{
		return m_strDns1;
	}

	public void setDns1(String strDns1)
	{
		m_strDns1 = strDns1;
	}

	public String getDns2()
	{
		return m_strDns2;
	}

	public void setDns2(String strDns2)
	{
		m_strDns2 = strDns2;
	}

	public String getMac()
	{
		return m_strMac;
	}

	public int getPort()
	{
		return m_s32Port;
	}

	public void setPort(int s32Port)
	{
		m_s32Port = s32Port;
	}

	/**
	 * Size in bytes of the record on the wire.
	 */
	public static int getLength()
	{
		return 120;
	}

	/**
	 * Reads the record from the current position of the stream, in the layout above.
	 */
	public void readObject(DataInput in) throws IOException
	{
		m_s32Dhcp = in.readInt();
		m_strIp = StreamUtil.readString8859(in, STR_SIZE_IP);
		m_strMask = StreamUtil.readString8859(in, STR_SIZE_IP);
		m_strGateway = StreamUtil.readString8859(in, STR_SIZE_IP);
		m_strDns1 = StreamUtil.readString8859(in, STR_SIZE_IP);
		m_strDns2 = StreamUtil.readString8859(in, STR_SIZE_IP);
		m_strMac = StreamUtil.readString8859(in, STR_SIZE_MAC);
		m_s32Port = in.readInt();
		Log.d(TAG, "Recv : " + toString());
	}

	/**
	 * Writes the record in the same order and widths that readObject reads.
	 */
	public void writeObject(DataOutput out) throws IOException
	{
		out.writeInt(m_s32Dhcp);
		StreamUtil.writeStringGbk(out, m_strIp, STR_SIZE_IP);
		StreamUtil.writeStringGbk(out, m_strMask, STR_SIZE_IP);
		StreamUtil.writeStringGbk(out, m_strGateway, STR_SIZE_IP);
		StreamUtil.writeStringGbk(out, m_strDns1, STR_SIZE_IP);
		StreamUtil.writeStringGbk(out, m_strDns2, STR_SIZE_IP);
		StreamUtil.writeStringGbk(out, m_strMac, STR_SIZE_MAC);
		out.writeInt(m_s32Port);
		Log.d(TAG, "Send : " + toString());
	}

	@Override
	public String toString()
	{
		return "{dhcp = " + m_s32Dhcp + ", ip = '" + m_strIp + "', mask = '" + m_strMask
				+ "', gateway = '" + m_strGateway + "', dns1 = '" + m_strDns1 + "', dns2 = '" + m_strDns2
				+ "', mac = '" + m_strMac + "', port = " + m_s32Port + "}";
	}
}
