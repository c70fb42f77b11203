package com.tech.struct;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.tech.io.ReverseDataInput;
import com.tech.io.ReverseDataOutput;
import com.tech.util.StreamUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInput;
import java.io.DataInputStream;
import java.io.DataOutput;
import java.io.DataOutputStream;

/** The rules the frames of the network library rest on: byte order, fixed-width strings, header lengths. */
@RunWith(RobolectricTestRunner.class)
public class CodecTest
{
	private static DataInput in(byte[] data)
	{
		return new ReverseDataInput(new DataInputStream(new ByteArrayInputStream(data)));
	}

	@Test
	public void numbersAreLittleEndian() throws Exception
	{
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		DataOutput out = new ReverseDataOutput(new DataOutputStream(baos));
		out.writeInt(0x01020304);
		out.writeShort(0x0506);
		assertArrayEquals(new byte[] {4, 3, 2, 1, 6, 5}, baos.toByteArray());

		DataInput input = in(new byte[] {4, 3, 2, 1, (byte) 0xFE, (byte) 0xFF});
		assertEquals(0x01020304, input.readInt());
		assertEquals(0xFFFE, input.readUnsignedShort());
	}

	@Test
	public void stringsTakeTheirWidthPaddedAndCut() throws Exception
	{
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		DataOutput out = new ReverseDataOutput(new DataOutputStream(baos));
		StreamUtil.writeStringGbk(out, "ab", 4);
		StreamUtil.writeStringGbk(out, "abcdef", 4);
		StreamUtil.writeStringGbk(out, "\u5BA2\u5385", 6);
		byte[] data = baos.toByteArray();
		assertEquals(14, data.length);
		assertArrayEquals(new byte[] {'a', 'b', 0, 0, 'a', 'b', 'c', 'd'}, java.util.Arrays.copyOf(data, 8));

		DataInput input = in(data);
		assertEquals("ab", StreamUtil.readString8859(input, 4));
		assertEquals("abcd", StreamUtil.readString8859(input, 4));
		assertEquals("\u5BA2\u5385", StreamUtil.readStringGbk(input, 6));
	}

	@Test
	public void readerStopsAtTheHeaderSoThePayloadFollows() throws Exception
	{
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		StructHeader stHeader = new StructHeader();
		stHeader.setCommand(0xA106);
		stHeader.setLength(5);
		stHeader.writeObject(new ReverseDataOutput(new DataOutputStream(baos)));
		assertEquals(StructHeader.getSize(), baos.size());
		baos.write("<a/>!".getBytes("UTF-8"));

		ByteArrayInputStream stream = new ByteArrayInputStream(baos.toByteArray());
		StructHeader stRead = new StructHeader();
		stRead.readObject(new ReverseDataInput(new DataInputStream(stream)));
		assertEquals(0xA106, stRead.getCommand());
		assertEquals(5, stRead.getLength());
		assertEquals(5, stream.available());
	}

	@Test
	public void userInfoKeepsItsFixedSize() throws Exception
	{
		StructComUserBasicInfoEX1 info = new StructComUserBasicInfoEX1();
		info.setUserID("demo");
		info.setUserName("Demo User");
		byte[] data = info.getByteArrayOutputStream().toByteArray();
		assertEquals(StructComUserBasicInfoEX1.getSize(), data.length);

		StructComUserBasicInfoEX1 read = new StructComUserBasicInfoEX1();
		read.readObject(in(data));
		assertEquals("demo", read.getUserID());
		assertEquals("Demo User", read.getUserName());
	}
}
