package com.tech.struct;

import android.util.Log;

import com.tech.io.ReverseDataOutput;
import com.tech.util.StreamUtil;

import java.io.ByteArrayOutputStream;
import java.io.DataInput;
import java.io.DataOutput;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * The Wi-Fi settings of an alarm host: the network it joins and its address on it. Read from a
 * 0x9101 reply whose payload is getSize() bytes long, and sent back whole by
 * NetManage.setWifiNetworkPara.
 * <p>
 * Wire layout, 200 bytes (getSize), ints little-endian (through ReverseDataInput /
 * ReverseDataOutput):
 * <pre>
 * offset size
 *      0   64  ssid         string, GBK, NUL-padded
 *     64   64  password     string, GBK, NUL-padded
 *    128    4  encryptType  int: 0 open, 1 WEP, 2 WPA, 3 WPA2
 *    132    4  dhcp         int: 1 DHCP on, 0 off
 *    136   16  ip           string, ISO-8859-1, NUL-padded, e.g. "192.168.1.100"
 *    152   16  mask         string, ISO-8859-1, NUL-padded
 *    168   16  gateway      string, ISO-8859-1, NUL-padded
 *    184   16  dns          string, ISO-8859-1, NUL-padded
 * </pre>
 */
public class StructWifiNetworkPara
{
	private final String TAG = "smart_" + getClass().getSimpleName();

	private static final int STR_SIZE_SSID = 64;
	private static final int STR_SIZE_PSW = 64;
	private static final int STR_SIZE_IP = 16;

	private String m_strSsid = "";
	private String m_strPassword = "";
	private int m_s32EncryptType;
	private int m_s32Dhcp;
	private String m_strIp = "";
	private String m_strMask = "";
	private String m_strGateway = "";
	private String m_strDns = "";

	public String getSsid()
	{
		return m_strSsid;
	}

	public void setSsid(String strSsid)
	{
		m_strSsid = strSsid;
	}

	public String getPassword()
	{
		return m_strPassword;
	}

	public void setPassword(String strPassword)
	{
		m_strPassword = strPassword;
	}

	public int getEncryptType()
	{
		return m_s32EncryptType;
	}

	public void setEncryptType(int s32EncryptType)
	{
		m_s32EncryptType = s32EncryptType;
	}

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

	public String getDns()
	{
		return m_strDns;
	}

	public void setDns(String strDns)
	{
		m_strDns = strDns;
	}

	/**
	 * Size in bytes of the record on the wire. It differs from the other 0x9101 payloads
	 * (StructMainPanelPara, EavsNetworkPara), which is how the reply is told apart.
	 */
	public static int getSize()
	{
		return 200;
	}

	public ByteArrayOutputStream getByteArrayOutputStream() throws IOException
	{
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		DataOutput out = new ReverseDataOutput(new DataOutputStream(baos));
		StreamUtil.writeStringGbk(out, m_strSsid, STR_SIZE_SSID);
		StreamUtil.writeStringGbk(out, m_strPassword, STR_SIZE_PSW);
		out.writeInt(m_s32EncryptType);
		out.writeInt(m_s32Dhcp);
		StreamUtil.writeStringGbk(out, m_strIp, STR_SIZE_IP);
		StreamUtil.writeStringGbk(out, m_strMask, STR_SIZE_IP);
		StreamUtil.writeStringGbk(out, m_strGateway, STR_SIZE_IP);
		StreamUtil.writeStringGbk(out, m_strDns, STR_SIZE_IP);
		// toString masks the password, so this log line does not carry it.
		Log.d(TAG, "Send : " + toString());
		return baos;
	}

	public void readObject(DataInput in) throws IOException
	{
		m_strSsid = StreamUtil.readStringGbk(in, STR_SIZE_SSID);
		m_strPassword = StreamUtil.readStringGbk(in, STR_SIZE_PSW);
		m_s32EncryptType = in.readInt();
		m_s32Dhcp = in.readInt();
		m_strIp = StreamUtil.readString8859(in, STR_SIZE_IP);
		m_strMask = StreamUtil.readString8859(in, STR_SIZE_IP);
		m_strGateway = StreamUtil.readString8859(in, STR_SIZE_IP);
		m_strDns = StreamUtil.readString8859(in, STR_SIZE_IP);
		Log.d(TAG, "Recv : " + toString());
	}

	@Override
	public String toString()
	{
		// the password is masked, this text goes to the log
		return "{ssid = '" + m_strSsid + "', password = '***', encryptType = " + m_s32EncryptType
				+ ", dhcp = " + m_s32Dhcp + ", ip = '" + m_strIp + "', mask = '" + m_strMask
				+ "', gateway = '" + m_strGateway + "', dns = '" + m_strDns + "'}";
	}
}
