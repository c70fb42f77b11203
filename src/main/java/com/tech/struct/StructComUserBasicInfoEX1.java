/*
 * Holds one user account record (credentials, area, permission, user type, validity times, two
 * sets of contact details, email, remark, device address, manager index, alarm coordinates and a
 * video flag) and converts it to and from a fixed-layout binary record. getByteArrayOutputStream
 * writes every field in a set order through a ReverseDataOutput over an in-memory buffer. Both
 * readObject overloads read the same fields back in the same order, so these three sequences and
 * getSize must change together. Strings are written at widths taken from the STR_SIZE_* fields,
 * and each int takes four bytes. Each conversion logs the record through toString.
 */
package com.tech.struct;

import android.util.Log;

import com.tech.io.ReverseDataOutput;
import com.tech.util.StreamUtil;

import java.io.ByteArrayOutputStream;
import java.io.DataInput;
import java.io.DataOutput;
import java.io.DataOutputStream;
import java.io.IOException;

public class StructComUserBasicInfoEX1 extends StructBase
{
	/**
	 * Built from the runtime class name, so a subclass would log under its own name.
	 */
	private final String TAG = "smart_" + getClass().getSimpleName();
	/**
	 * Widths handed to StreamUtil for each string slot. Several fields share one constant: NAME
	 * covers userName, areaName, permissName and both link names; ID covers userID and
	 * userTypeName; ADDR covers both addresses and devAddress. Changing one constant therefore
	 * moves every later field and alters the total that getSize must report.
	 */
	private int STR_SIZE_NAME = 64;
	private int STR_SIZE_ID = 32;
	private int STR_SIZE_PSW = 32;
	private int STR_SIZE_PHONE = 64;
	private int STR_SIZE_TIME = 32;
	private int STR_SIZE_MOBILE = 64;
	private int STR_SIZE_ADDR = 256;
	private int STR_SIZE_EMAIL = 64;
	private int STR_SIZE_REMARK = 256;
	private int STR_SIZE_TUDE  = 32;
	
	/**
	 * Hard-coded, not computed from the layout. The 21 string slots total 1888 bytes and the five
	 * ints add 20, which gives 1908. Any field added, removed or resized means updating this
	 * number by hand.
	 */
	public static int getSize()
	{
		return 1908;
	}

	/**
	 * Strings start as empty strings rather than null, and no setter checks its argument, so any
	 * value passed in is serialised as given.
	 */
	String userID = "";
	public String getUserID()
	{
		return userID;
	}
	public void setUserID(String userID)
	{
		this.userID = userID;
	}
	
	
	String psw = "";
	public String getPsw()
	{
		return psw;
	}
	public void setPsw(String psw)
	{
		this.psw = psw;
	}
	
	
	String userName = "";
	public String getUserName()
	{
		return userName;
	}
	public void setUserName(String userName)
	{
		this.userName = userName;
	}
	
	
	int areaID;
	public int getAreaID()
	{
		return areaID;
	}
	public void setAreaID(int areaID)
	{
		this.areaID = areaID;
	}
	
	
	String areaName = "";
	public String getAreaName()
	{
		return areaName;
	}
	public void setAreaName(String areaName)
	{
		this.areaName = areaName;
	}
	
	
	int permissID;
	public int getPermissID()
	{
		return permissID;
	}
	public void setPermissID(int permissID)
	{
		this.permissID = permissID;
	}
	
	
	String permissName = "";
	public String getPermissName()
	{
		return permissName;
	}
	public void setPermissName(String permissName)
	{
		this.permissName = permissName;
	}
	
	
	/**
	 * Starts at 1, while the other int fields start at 0, so a record that is never set still
	 * carries 1 in this slot.
	 */
	int userTypeIDIndex = 1;
	public int getUserTypeIDIndex()
	{
		return userTypeIDIndex;
	}
	public void setUserTypeIDIndex(int userTypeIDIndex)
	{
		this.userTypeIDIndex = userTypeIDIndex;
	}
	
	
	String userTypeName = "";
	public String getUserTypeName()
	{
		return userTypeName;
	}
	public void setUserTypeName(String userTypeName)
	{
		this.userTypeName = userTypeName;
	}
	
	
	String createTime = "";
	public String getCreateTime()
	{
		return createTime;
	}
	public void setCreateTime(String createTime)
	{
		this.createTime = createTime;
	}
	
	
	String endTime = "";
	public String getEndTime()
	{
		return endTime;
	}
	
	public void setEndTime(String endTime)
	{
		this.endTime = endTime;
	}
	
	String linkName1 = "";
	public String getLinkName1()
	{
		return linkName1;
	}
	public void setLinkName1(String linkName1)
	{
		this.linkName1 = linkName1;
	}
	
	
	String linkPhone1 = "";
	public String getLinkPhone1()
	{
		return linkPhone1;
	}
	public void setLinkPhone1(String linkPhone1)
	{
		this.linkPhone1 = linkPhone1;
	}
	
	
	String linkMobile1 = "";
	public String getLinkMobile1()
	{
		return linkMobile1;
	}
	public void setLinkMobile1(String linkMobile1)
	{
		this.linkMobile1 = linkMobile1;
	}
	
	
	String address1 = "";
	public String getAddress1()
	{
		return address1;
	}
	public void setAddress1(String address1)
	{
		this.address1 = address1;
	}
	
	
	String linkName2 = "";
	public String getLinkName2()
	{
		return linkName2;
	}
	public void setLinkName2(String linkName2)
	{
		this.linkName2 = linkName2;
	}
	
	
	String linkPhone2 = "";
	public String getLinkPhone2()
	{
		return linkPhone2;
	}
	public void setLinkPhone2(String linkPhone2)
	{
		this.linkPhone2 = linkPhone2;
	}
	
	
	
	String linkMobile2 = "";
	public String getLinkMobile2()
	{
		return linkMobile2;
	}
	public void setLinkMobile2(String linkMobile2)
	{
		this.linkMobile2 = linkMobile2;
	}
	
	
	String address2 = "";
	public String getAddress2()
	{
		return address2;
	}
	public void setAddress2(String address2)
	{
		this.address2 = address2;
	}
	
	
	String email = "";
	public String getEmail()
	{
		return email;
	}
	public void setEmail(String email)
	{
		this.email = email;
	}
	
	
	String remark = "";
	public String getRemark()
	{
		return remark;
	}
	public void setRemark(String remark)
	{
		this.remark = remark;
	}
	
	
	String devAddress = "";
	public String getDevAddress()
	{
		return devAddress;
	}
	public void setDevAddress(String devAddress)
	{
		this.devAddress = devAddress;
	}
	
	int comUserManagerIDIndex;
	public int getComUserManagerIDIndex()
	{
		return comUserManagerIDIndex;
	}
	public void setComUserManagerIDIndex(int comUserManagerIDIndex)
	{
		this.comUserManagerIDIndex = comUserManagerIDIndex;
	}

	String alarmLongitude = "";
	public String getAlarmLongitude()
	{
		return alarmLongitude;
	}
	public void setAlarmLongitude(String alarmLongitude)
	{
		this.alarmLongitude = alarmLongitude;		
	}

	String alarmLatitude = "";
	public String getAlarmLatitude()
	{
		return alarmLatitude;
	}
	public void setAlarmLatitude(String alarmLatitude)
	{
		this.alarmLatitude = alarmLatitude;
	}

	int saveVideo;

	public int getSaveVideo() {
		return saveVideo;
	}
	public void setSaveVideo(int saveVideo) {
		this.saveVideo = saveVideo;
	}

	/**
	 * Serialises every field into a fresh buffer and returns the stream itself; the caller takes
	 * the bytes from it. The call order below is the wire order, and it must match both readObject
	 * methods field for field.
	 */
	@Override
	public ByteArrayOutputStream getByteArrayOutputStream() throws IOException
	{
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		
		// All writes, strings and ints alike, go through this single DataOutput, so they land in
		// baos in call order.
		DataOutput out = new ReverseDataOutput(new DataOutputStream(baos));		
		StreamUtil.writeStringGbk(out, userID, STR_SIZE_ID);
		StreamUtil.writeStringGbk(out, psw, STR_SIZE_PSW);
		StreamUtil.writeStringGbk(out, userName, STR_SIZE_NAME);
		
		// Ints sit between strings at fixed positions. For example, areaID follows the 32 + 32 +
		// 64 = 128 bytes of userID, psw and userName, so it starts at offset 128.
		out.writeInt(areaID);
		StreamUtil.writeStringGbk(out, areaName, STR_SIZE_NAME);
		out.writeInt(permissID);
		StreamUtil.writeStringGbk(out, permissName, STR_SIZE_NAME);
		
		out.writeInt(userTypeIDIndex);
		StreamUtil.writeStringGbk(out, userTypeName, STR_SIZE_ID);
		StreamUtil.writeStringGbk(out, createTime, STR_SIZE_TIME);
		StreamUtil.writeStringGbk(out, endTime, STR_SIZE_TIME);
		
		StreamUtil.writeStringGbk(out, linkName1, STR_SIZE_NAME);
		StreamUtil.writeStringGbk(out, linkPhone1, STR_SIZE_PHONE);
		StreamUtil.writeStringGbk(out, linkMobile1, STR_SIZE_MOBILE);
		StreamUtil.writeStringGbk(out, address1, STR_SIZE_ADDR);
		
		StreamUtil.writeStringGbk(out, linkName2, STR_SIZE_NAME);		
		StreamUtil.writeStringGbk(out, linkPhone2, STR_SIZE_PHONE);
		StreamUtil.writeStringGbk(out, linkMobile2, STR_SIZE_MOBILE);
		StreamUtil.writeStringGbk(out, address2, STR_SIZE_ADDR);
		
		StreamUtil.writeStringGbk(out, email, STR_SIZE_EMAIL);
		StreamUtil.writeStringGbk(out, remark, STR_SIZE_REMARK);
		
		
		StreamUtil.writeStringGbk(out, devAddress, STR_SIZE_ADDR);
		
		// Starts at offset 1836: the 1824 bytes of strings before it plus the three ints areaID,
		// permissID and userTypeIDIndex (12 bytes).
		out.writeInt(comUserManagerIDIndex);
		
		
		StreamUtil.writeStringGbk(out, alarmLongitude, STR_SIZE_TUDE);
		StreamUtil.writeStringGbk(out, alarmLatitude, STR_SIZE_TUDE);	
		
		// Closes the record at offset 1840 + 64 = 1904, so it ends at byte 1908, the figure
		// getSize returns.
		out.writeInt(saveVideo);
		
		// Runs only after every write succeeds; an IOException from any earlier write skips the
		// log line.
		Log.d(TAG, "Send : " + toString());
		
		return baos;
	}

	/**
	 * Wraps the array with getDataInput and overwrites the fields in wire order. If the array is
	 * short and a read throws partway, the fields already assigned keep their new values while the
	 * rest keep their old ones.
	 */
	@Override
	public void readObject(byte[] byteArray) throws IOException
	{
		DataInput in = getDataInput(byteArray);
		
		userID = StreamUtil.readStringGbk(in, STR_SIZE_ID);
		psw = StreamUtil.readStringGbk(in, STR_SIZE_PSW);
		userName = StreamUtil.readStringGbk(in, STR_SIZE_NAME);
		
		areaID = in.readInt();
		areaName = StreamUtil.readStringGbk(in, STR_SIZE_NAME);
		
		permissID = in.readInt();
		permissName = StreamUtil.readStringGbk(in, STR_SIZE_NAME);
		
		userTypeIDIndex = in.readInt();
		userTypeName = StreamUtil.readString8859(in, STR_SIZE_ID);
		createTime = StreamUtil.readString8859(in, STR_SIZE_TIME);
		endTime = StreamUtil.readString8859(in, STR_SIZE_TIME);
		
		linkName1 = StreamUtil.readStringGbk(in, STR_SIZE_NAME);
		linkPhone1 = StreamUtil.readString8859(in, STR_SIZE_PHONE);
		linkMobile1 = StreamUtil.readString8859(in, STR_SIZE_MOBILE);
		address1 = StreamUtil.readStringGbk(in, STR_SIZE_ADDR);
		
		linkName2 = StreamUtil.readString8859(in, STR_SIZE_NAME);	
		linkPhone2 = StreamUtil.readString8859(in, STR_SIZE_PHONE);
		linkMobile2 = StreamUtil.readString8859(in, STR_SIZE_MOBILE);
		address2 = StreamUtil.readStringGbk(in, STR_SIZE_ADDR);
		
		email = StreamUtil.readString8859(in, STR_SIZE_EMAIL);
		remark = StreamUtil.readString8859(in, STR_SIZE_REMARK);
		
		devAddress = StreamUtil.readString8859(in, STR_SIZE_ADDR);
		comUserManagerIDIndex = in.readInt();
		
		alarmLongitude = StreamUtil.readString8859(in, STR_SIZE_TUDE);
		alarmLatitude = StreamUtil.readString8859(in, STR_SIZE_TUDE);

		// Read last; any bytes past the 1908-byte record are left unread.
		saveVideo = in.readInt();
		
		Log.d(TAG, "Recv : " + toString());
	}

	/**
	 * Reads the same layout from a stream that the caller positions, so records can be read back
	 * to back from one DataInput. It stops just past saveVideo. Here userID and psw are decoded
	 * with readString8859, whereas the byte-array overload uses readStringGbk for them.
	 */
	@Override
	public void readObject(DataInput in) throws IOException 
	{
		userID = StreamUtil.readString8859(in, STR_SIZE_ID);
		psw = StreamUtil.readString8859(in, STR_SIZE_PSW);
		userName = StreamUtil.readStringGbk(in, STR_SIZE_NAME);
		
		areaID = in.readInt();
		areaName = StreamUtil.readStringGbk(in, STR_SIZE_NAME);
		
		permissID = in.readInt();
		permissName = StreamUtil.readStringGbk(in, STR_SIZE_NAME);
		
		userTypeIDIndex = in.readInt();
		userTypeName = StreamUtil.readString8859(in, STR_SIZE_ID);
		createTime = StreamUtil.readString8859(in, STR_SIZE_TIME);
		endTime = StreamUtil.readString8859(in, STR_SIZE_TIME);
		
		linkName1 = StreamUtil.readStringGbk(in, STR_SIZE_NAME);
		linkPhone1 = StreamUtil.readString8859(in, STR_SIZE_PHONE);
		linkMobile1 = StreamUtil.readString8859(in, STR_SIZE_MOBILE);
		address1 = StreamUtil.readStringGbk(in, STR_SIZE_ADDR);
		
		linkName2 = StreamUtil.readString8859(in, STR_SIZE_NAME);	
		linkPhone2 = StreamUtil.readString8859(in, STR_SIZE_PHONE);
		linkMobile2 = StreamUtil.readString8859(in, STR_SIZE_MOBILE);
		address2 = StreamUtil.readStringGbk(in, STR_SIZE_ADDR);
		
		email = StreamUtil.readString8859(in, STR_SIZE_EMAIL);
		remark = StreamUtil.readString8859(in, STR_SIZE_REMARK);
		
		devAddress = StreamUtil.readString8859(in, STR_SIZE_ADDR);
		comUserManagerIDIndex = in.readInt();
		
		alarmLongitude = StreamUtil.readString8859(in, STR_SIZE_TUDE);
		alarmLatitude = StreamUtil.readString8859(in, STR_SIZE_TUDE);
		
		saveVideo = in.readInt();
		Log.d(TAG, "Recv : " + toString());
		
	}
	
	/**
	 * Builds a one-line dump of every field in wire order for the send and receive logs. String
	 * values are quoted and ints are not, and a null string stored through a setter appears as the
	 * text null.
	 */
	@Override
	public String toString() 
	{
		String str = "{";
		str += "userID  = '" + userID + "'";
		// the password is masked, this text goes to the log
		str += ", psw  = '***'";
		str += ", userName  = '" + userName + "'";
		
		str += ", areaID = " + areaID;
		str += ", areaName = '" + areaName + "'";
		
		str += ", permissID = " + permissID;
		str += ", permissName = '" + permissName + "'";
		
		str += ", userTypeIDIndex = " + userTypeIDIndex;
		str += ", userTypeName = '" + userTypeName + "'";
		
		str += ", createTime = '" + createTime + "'";
		str += ", endTime  = '" + endTime + "'";
		
		str += ", linkName1 = '" + linkName1 + "'";
		str += ", linkPhone1 = '" + linkPhone1 + "'";
		str += ", linkMobile1 = '" + linkMobile1 + "'";
		str += ", address1 = '" + address1 + "'";
		
		str += ", linkName2 = '" + linkName2 + "'";
		str += ", linkPhone2 = '" + linkPhone2 + "'";
		str += ", linkMobile2 = '" + linkMobile2 + "'";
		str += ", address2 = '" + address2 + "'";
		
		str += ", email = '" + email + "'";
		str += ", remark = '" + remark + "'";
		
		str += ", devAddress = '" + devAddress + "'";
		str += ", comUserManagerIDIndex = " + comUserManagerIDIndex;
		
		str += ", alarmLongitude = '" + alarmLongitude + "'";
		str += ", alarmLatitude = '" + alarmLatitude + "'";
		
		str += ", saveVideo = " + saveVideo + "}";
		
		return str;		
	}
}
