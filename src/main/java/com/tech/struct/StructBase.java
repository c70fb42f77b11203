package com.tech.struct;

import com.tech.io.ReverseDataInput;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInput;
import java.io.DataInputStream;
import java.io.IOException;

/**
 * A fixed-layout record of the device protocol: written to bytes and read back from bytes or from
 * the current position of a stream, numbers little-endian.
 */
public abstract class StructBase
{
	public abstract ByteArrayOutputStream getByteArrayOutputStream() throws IOException;

	public abstract void readObject(byte[] byteArray) throws IOException;

	public abstract void readObject(DataInput in) throws IOException;

	protected DataInput getDataInput(byte[] byteArray)
	{
		return new ReverseDataInput(new DataInputStream(new ByteArrayInputStream(byteArray)));
	}
}
