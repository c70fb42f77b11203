/*
 * Wraps a DataInputStream and swaps the bytes of each multi-byte number after the wrapped stream
 * reads it in its own big-endian order. Bytes, booleans, byte arrays and readUTF pass straight
 * through, so readUTF keeps DataInputStream's big-endian length prefix.
 */
package com.tech.io;

import java.io.DataInput;
import java.io.DataInputStream;
import java.io.IOException;

/**
 * DataInput over a stream whose numbers are little-endian. Reads exactly the bytes that each call
 * asks for and no more, so that the stream can be handed on after a header.
 */
public class ReverseDataInput implements DataInput
{
	private DataInputStream m_in;

	public ReverseDataInput(DataInputStream in)
	{
		m_in = in;
	}

	@Override
	public void readFully(byte[] b) throws IOException
	{
		m_in.readFully(b);
	}

	@Override
	public void readFully(byte[] b, int off, int len) throws IOException
	{
		m_in.readFully(b, off, len);
	}

	@Override
	public int skipBytes(int n) throws IOException
	{
		return m_in.skipBytes(n);
	}

	@Override
	public boolean readBoolean() throws IOException
	{
		return m_in.readBoolean();
	}

	@Override
	public byte readByte() throws IOException
	{
		return m_in.readByte();
	}

	@Override
	public int readUnsignedByte() throws IOException
	{
		return m_in.readUnsignedByte();
	}

	@Override
	public short readShort() throws IOException
	{
		return Short.reverseBytes(m_in.readShort());
	}

	@Override
	public int readUnsignedShort() throws IOException
	{
		// readShort has already swapped the bytes; the mask drops the sign, so bytes 0xFF 0xFF
		// give 65535 rather than -1.
		return readShort() & 0xFFFF;
	}

	@Override
	public char readChar() throws IOException
	{
		return Character.reverseBytes(m_in.readChar());
	}

	@Override
	public int readInt() throws IOException
	{
		return Integer.reverseBytes(m_in.readInt());
	}

	@Override
	public long readLong() throws IOException
	{
		return Long.reverseBytes(m_in.readLong());
	}

	@Override
	public float readFloat() throws IOException
	{
		// The swap must act on the raw bits before they become a float, hence readInt rather than
		// m_in.readFloat.
		return Float.intBitsToFloat(readInt());
	}

	@Override
	public double readDouble() throws IOException
	{
		return Double.longBitsToDouble(readLong());
	}

	@Override
	public String readLine() throws IOException
	{
		StringBuilder sb = new StringBuilder();
		int c;
		// Reads single bytes as chars up to '\n' and drops '\r', so "ab\r\n" gives "ab".
		while((c = m_in.read()) != -1 && c != '\n')
		{
			if(c != '\r')
			{
				sb.append((char) c);
			}
		}
		// Null only at end of stream with nothing read; a last line without '\n' still comes back.
		return (c == -1 && sb.length() == 0) ? null : sb.toString();
	}

	@Override
	public String readUTF() throws IOException
	{
		return m_in.readUTF();
	}
}
