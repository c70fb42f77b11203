/*
 * Converts the connection parameters to and from one fixed-size record. getByteArrayOutputStream
 * writes the fields through ReverseDataOutput, and readObject reads them back through
 * ReverseDataInput over a byte array. Both methods use the same field order. Changing one width,
 * or the order of the steps, moves every offset after it on both sides.
 */
package com.tech.struct;

import com.tech.io.ReverseDataInput;
import com.tech.io.ReverseDataOutput;
import com.tech.util.StreamUtil;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInput;
import java.io.DataInputStream;
import java.io.DataOutput;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Where and as whom the network library connects: server or device address, port, connection type
 * (0 CMS, 1 direct to a device, 2 P2P, 3 and up XML login), user id, password, device id and channel.
 */
public class StructNetInfo
{
	/**
	 * Widths in bytes of the string fields. With the three ints, the record is 128 + 4 + 4 + 32 +
	 * 32 + 64 + 4 = 268 bytes.
	 */
	public static final int STR_SIZE_DOMAIN = 128;
	public static final int STR_SIZE_ID = 32;
	public static final int STR_SIZE_PSW = 32;
	public static final int STR_SIZE_DID = 64;

	private String m_strDomain = "";
	private int m_s32Port;
	private int m_s32Type;
	private String m_strId = "";
	private String m_strPsw = "";
	private String m_strDid = "";
	private int m_s32Ch;

	public String getDomain()
	{
		return m_strDomain;
	}

	public void setDomain(String strDomain)
	{
		m_strDomain = strDomain;
	}

	public int getPort()
	{
		return m_s32Port;
	}

	public void setPort(int s32Port)
	{
		m_s32Port = s32Port;
	}

	public int getType()
	{
		return m_s32Type;
	}

	public void setType(int s32Type)
	{
		m_s32Type = s32Type;
	}

	public String getId()
	{
		return m_strId;
	}

	public void setId(String strId)
	{
		m_strId = strId;
	}

	public String getPsw()
	{
		return m_strPsw;
	}

	public void setPsw(String strPsw)
	{
		m_strPsw = strPsw;
	}

	public String getDid()
	{
		return m_strDid;
	}

	public void setDid(String strDid)
	{
		m_strDid = strDid;
	}

	public int getCh()
	{
		return m_s32Ch;
	}

	public void setCh(int s32Ch)
	{
		m_s32Ch = s32Ch;
	}

	public ByteArrayOutputStream getByteArrayOutputStream() throws IOException
	{
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		DataOutput out = new ReverseDataOutput(new DataOutputStream(baos));
		// Keep this order in step with readObject: domain, port, type, id, password, device id,
		// channel.
		StreamUtil.writeStringGbk(out, m_strDomain, STR_SIZE_DOMAIN);
		out.writeInt(m_s32Port);
		out.writeInt(m_s32Type);
		StreamUtil.writeStringGbk(out, m_strId, STR_SIZE_ID);
		StreamUtil.writeStringGbk(out, m_strPsw, STR_SIZE_PSW);
		StreamUtil.writeStringGbk(out, m_strDid, STR_SIZE_DID);
		out.writeInt(m_s32Ch);
		return baos;
	}

	public void readObject(byte[] data) throws IOException
	{
		// Only the first 268 bytes of the array are read; any bytes after them are left unread.
		DataInput in = new ReverseDataInput(new DataInputStream(new ByteArrayInputStream(data)));
		m_strDomain = StreamUtil.readStringGbk(in, STR_SIZE_DOMAIN);
		m_s32Port = in.readInt();
		m_s32Type = in.readInt();
		// The id, password and device id are decoded as GBK, matching how they are written, unlike
		// the ISO-8859-1 fields of some other structs.
		m_strId = StreamUtil.readStringGbk(in, STR_SIZE_ID);
		m_strPsw = StreamUtil.readStringGbk(in, STR_SIZE_PSW);
		m_strDid = StreamUtil.readStringGbk(in, STR_SIZE_DID);
		m_s32Ch = in.readInt();
	}
}
