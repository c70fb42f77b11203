package com.tech.struct;

import static org.junit.Assert.assertEquals;

import com.tech.io.ReverseDataInput;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

/** The user-info record keeps its fixed size through a write and a read. */
@RunWith(RobolectricTestRunner.class)
public class CodecTest
{
	@Test
	public void userInfoKeepsItsFixedSize() throws Exception
	{
		StructComUserBasicInfoEX1 info = new StructComUserBasicInfoEX1();
		info.setUserID("demo");
		info.setUserName("Demo User");
		byte[] data = info.getByteArrayOutputStream().toByteArray();
		assertEquals(StructComUserBasicInfoEX1.getSize(), data.length);

		StructComUserBasicInfoEX1 read = new StructComUserBasicInfoEX1();
		read.readObject(new ReverseDataInput(new DataInputStream(new ByteArrayInputStream(data))));
		assertEquals("demo", read.getUserID());
		assertEquals("Demo User", read.getUserName());
	}
}
