package com.tech.struct;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

/**
 * Head of every frame from the network library: the command, then the length of the payload that
 * follows. A length of 0xFFFF means the request timed out and no payload follows.
 */
public class StructHeader
{
	public static final int TIMEOUT_LENGTH = 0xFFFF;

	private int m_s32Command;
	private int m_s32Length;

	public static int getSize()
	{
		return 8;
	}

	public int getCommand()
	{
		return m_s32Command;
	}

	public void setCommand(int s32Command)
	{
		m_s32Command = s32Command;
	}

	public int getLength()
	{
		return m_s32Length;
	}

	public void setLength(int s32Length)
	{
		m_s32Length = s32Length;
	}

	public void readObject(DataInput in) throws IOException
	{
		m_s32Command = in.readInt();
		m_s32Length = in.readInt();
	}

	public void writeObject(DataOutput out) throws IOException
	{
		out.writeInt(m_s32Command);
		out.writeInt(m_s32Length);
	}
}
