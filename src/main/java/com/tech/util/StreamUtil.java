package com.tech.util;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.nio.charset.Charset;

/**
 * Fixed-width strings of the device protocol: each takes exactly its width in bytes, cut to fit
 * and padded with NUL; a read stops the text at the first NUL.
 */
public class StreamUtil
{
	private static final Charset GBK = Charset.forName("GBK");
	private static final Charset ISO_8859_1 = Charset.forName("ISO-8859-1");

	public static String readStringGbk(DataInput in, int s32Size) throws IOException
	{
		return readString(in, s32Size, GBK);
	}

	public static String readString8859(DataInput in, int s32Size) throws IOException
	{
		return readString(in, s32Size, ISO_8859_1);
	}

	public static void writeStringGbk(DataOutput out, String str, int s32Size) throws IOException
	{
		byte[] data = new byte[s32Size];
		if(str != null)
		{
			byte[] text = str.getBytes(GBK);
			System.arraycopy(text, 0, data, 0, Math.min(text.length, s32Size));
		}
		out.write(data);
	}

	private static String readString(DataInput in, int s32Size, Charset charset) throws IOException
	{
		byte[] data = new byte[s32Size];
		in.readFully(data);
		int s32Len = 0;
		while(s32Len < s32Size && data[s32Len] != 0)
		{
			s32Len++;
		}
		return new String(data, 0, s32Len, charset);
	}
}
