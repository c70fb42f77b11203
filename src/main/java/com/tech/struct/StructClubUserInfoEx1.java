/*
 * Maps a user record to and from a fixed-layout binary block: sixteen GBK strings of fixed byte
 * widths and four ints, in one fixed order. getByteArrayOutputStream writes that layout, and both
 * readObject overloads read it back field by field. The width constants are shared by writer and
 * readers, so a change to one width changes the layout for all three methods. getSize reports the
 * block's total length.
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

public class StructClubUserInfoEx1 extends StructBase
{
    private final String TAG = "smart_" + getClass().getSimpleName();

    /**
     * Fixed byte widths of each string field on the wire. Several fields share one constant: all
     * names use 64, both addresses and the remark use 256.
     */
    private int STR_SIZE_NAME = 64; 
    private int STR_SIZE_ID = 32; 
    private int STR_SIZE_PSW = 32; 
    private int STR_SIZE_PHONE = 64;
    private int STR_SIZE_TIME	 =32 ;					 
    private int STR_SIZE_MOBILE	=64 ;			 
    private int STR_SIZE_ADDR	 =256;					 
    private int STR_SIZE_EMAIL  =64 ;					 
    private int STR_SIZE_REMARK	 =256;					
    
    String userID; // 用户ID
    String psw; // 用户密码
    String userName; // 用户名
    int areaID; // 区域ID
    String areaName; // 区域名称
    int permissID; // 权限ID
    String permissName; // 权限名称
    String createTime; // 创建时间
    String linkName1; // 联系人1
    String linkPhone1; // 电话1
    String linkMobile1; // 手机1
    String address1; // 地址1
    String linkName2; // 联系人2
    String linkPhone2; // 电话2
    String linkMobile2; // 手机2
    String address2; // 地址2
    String email; // 电子邮件
    String remark; // 备注
    int userPoints; // 用户积分
    int SMSCount; // 短信数量
    
    /**
     * Every string starts empty rather than null, so a freshly built object can be written without
     * setting each field first. userPoints starts at 1000; areaID, permissID and SMSCount stay 0.
     */
    public StructClubUserInfoEx1()
    {
    	this.userID = "";
    	this.psw = "";
    	this.userName = "";
    	this.areaName = "";
    	this.permissName = "";
    	this.createTime = "";
    	this.linkName1 = "";
    	this.linkPhone1 = "";
    	this.linkMobile1 = "";
    	this.address1 = "";
    	this.linkName2 = "";
    	this.linkPhone2 = "";
    	this.linkMobile2 = "";
    	this.address2 = "";
    	this.email = "";
    	this.remark = "";
    	this.userPoints = 1000;    	
    }
    
	/**
	 * Agrees with the width constants: the sixteen strings total 1504 bytes and the four ints add
	 * 16, giving 1520, provided each string occupies exactly its width. This value is hard-coded
	 * and must be updated by hand if any width or field changes.
	 */
	public static int getSize() // 结构体的实际大小
    {
		return 1520;
    }
	
	public String getUserID()
	{
		return userID;
	}
	public void setUserID(String userID)
	{
		this.userID = userID;
	}
	
	public String getPsw() {
		return psw;
	}
	
	public void setPsw(String psw) {
		this.psw = psw;
	}
	
	public String getUserName() {
		return userName;
	}
	
	public void setUserName(String userName) {
		this.userName = userName;
	}
	
	public int getAreaID() {
		return areaID;
	}
	
	public void setAreaID(int areaID) {
		this.areaID = areaID;
	}
	
	public String getAreaName() {
		return areaName;
	}
	
	public void setAreaName(String areaName) {
		this.areaName = areaName;
	}
	
	public int getPermissID() {
		return permissID;
	}
	
	public void setPermissID(int permissID) {
		this.permissID = permissID;
	}
	
	public String getPermissName() {
		return permissName;
	}
	
	public void setPermissName(String permissName) {
		this.permissName = permissName;
	}
	
	public String getCreateTime() {
		return createTime;
	}
	
	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}
	
	public String getLinkName1() {
		return linkName1;
	}
	
	public void setLinkName1(String linkName1) {
		this.linkName1 = linkName1;
	}
	
	public String getLinkPhone1() {
		return linkPhone1;
	}
	
	public void setLinkPhone1(String linkPhone1) {
		this.linkPhone1 = linkPhone1;
	}
	
	public String getLinkMobile1() {
		return linkMobile1;
	}
	
	public void setLinkMobile1(String linkMobile1) {
		this.linkMobile1 = linkMobile1;
	}
	
	public String getAddress1() {
		return address1;
	}
	
	public void setAddress1(String address1) {
		this.address1 = address1;
	}
	
	public String getLinkName2() {
		return linkName2;
	}
	
	public void setLinkName2(String linkName2) {
		this.linkName2 = linkName2;
	}
	
	public String getLinkPhone2() {
		return linkPhone2;
	}
	
	public void setLinkPhone2(String linkPhone2) {
		this.linkPhone2 = linkPhone2;
	}
	
	public String getLinkMobile2() {
		return linkMobile2;
	}
	
	public void setLinkMobile2(String linkMobile2) {
		this.linkMobile2 = linkMobile2;
	}
	
	public String getAddress2() {
		return address2;
	}
	
	public void setAddress2(String address2) {
		this.address2 = address2;
	}
	
	public String getEmail() {
		return email;
	}
	
	public void setEmail(String email) {
		this.email = email;
	}
	
	public String getRemark() {
		return remark;
	}
	
	public void setRemark(String remark) {
		this.remark = remark;
	}
	
	public int getUserPoints() {
		return userPoints;
	}
	
	public void setUserPoints(int userPoints) {
		this.userPoints = userPoints;
	}
	
	public int getSMSCount() {
		return SMSCount;
	}
	
	public void setSMSCount(int sMSCount) {
		SMSCount = sMSCount;
	}
    
	/**
	 * Builds the serialized block in memory and returns the stream itself; the caller takes the
	 * bytes from it. Field order here must stay identical to both readObject overloads.
	 */
	public ByteArrayOutputStream getByteArrayOutputStream()
            throws IOException
    {

        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // Every write goes through ReverseDataOutput, including the raw int writes, so ints are
        // encoded by that wrapper rather than directly by DataOutputStream.
        DataOutput out = new ReverseDataOutput(new DataOutputStream(baos));
        
        StreamUtil.writeStringGbk(out, userID, STR_SIZE_ID);
        StreamUtil.writeStringGbk(out, psw, STR_SIZE_PSW);
        StreamUtil.writeStringGbk(out, userName, STR_SIZE_NAME);
        // areaID and permissID sit between strings, not at the end, so their position depends on
        // the widths of the strings before them.
        out.writeInt(areaID);
        StreamUtil.writeStringGbk(out, areaName,STR_SIZE_NAME);
        out.writeInt(permissID);
        StreamUtil.writeStringGbk(out, permissName, STR_SIZE_NAME);
        StreamUtil.writeStringGbk(out, createTime, STR_SIZE_TIME);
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
        // The two trailing ints close the block at offset 1512 and 1516 under the widths above.
        out.writeInt(userPoints);
        out.writeInt(SMSCount);

        return baos;
    }
	
    /**
     * Decodes a whole block held in a byte array, using the inherited getDataInput to wrap it. The
     * layout read is the same as the stream overload below, and the array must hold at least the
     * full 1520-byte block or a read will throw.
     */
    public void readObject(byte[] b)
            throws IOException
    {
        DataInput in = getDataInput(b);

        // The psw field is read in clear; only toString masks it.
        userID = StreamUtil.readStringGbk(in, STR_SIZE_ID);
        psw = StreamUtil.readStringGbk(in, STR_SIZE_PSW);
        userName = StreamUtil.readStringGbk(in, STR_SIZE_NAME);
        areaID = in.readInt();
        areaName = StreamUtil.readStringGbk(in, STR_SIZE_NAME);
        permissID = in.readInt();
        permissName = StreamUtil.readStringGbk(in, STR_SIZE_NAME);
        createTime = StreamUtil.readStringGbk(in, STR_SIZE_TIME);
        linkName1 = StreamUtil.readStringGbk(in, STR_SIZE_NAME);
        linkPhone1 = StreamUtil.readStringGbk(in, STR_SIZE_PHONE);
        linkMobile1 = StreamUtil.readStringGbk(in, STR_SIZE_MOBILE);
        address1 = StreamUtil.readStringGbk(in, STR_SIZE_ADDR);
        linkName2 = StreamUtil.readStringGbk(in, STR_SIZE_NAME);
        linkPhone2 = StreamUtil.readStringGbk(in, STR_SIZE_PHONE);
        linkMobile2 = StreamUtil.readStringGbk(in, STR_SIZE_MOBILE);
        address2 = StreamUtil.readStringGbk(in, STR_SIZE_ADDR);
        email = StreamUtil.readStringGbk(in, STR_SIZE_EMAIL);
        remark = StreamUtil.readStringGbk(in, STR_SIZE_REMARK);
        userPoints = in.readInt();
        SMSCount = in.readInt();

        Log.d(TAG, "Recv : " + this.toString());
    }
    
    /**
     * Consumes the next block from a stream the caller already holds and leaves the stream
     * positioned just after it, so several records can be read back to back. It duplicates the
     * byte-array overload line for line, so any layout change must be made in both.
     */
    public void readObject(DataInput in)
            throws IOException
    {
        userID = StreamUtil.readStringGbk(in, STR_SIZE_ID);
        psw = StreamUtil.readStringGbk(in, STR_SIZE_PSW);
        userName = StreamUtil.readStringGbk(in, STR_SIZE_NAME);
        areaID = in.readInt();
        areaName = StreamUtil.readStringGbk(in, STR_SIZE_NAME);
        permissID = in.readInt();
        permissName = StreamUtil.readStringGbk(in, STR_SIZE_NAME);
        createTime = StreamUtil.readStringGbk(in, STR_SIZE_TIME);
        linkName1 = StreamUtil.readStringGbk(in, STR_SIZE_NAME);
        linkPhone1 = StreamUtil.readStringGbk(in, STR_SIZE_PHONE);
        linkMobile1 = StreamUtil.readStringGbk(in, STR_SIZE_MOBILE);
        address1 = StreamUtil.readStringGbk(in, STR_SIZE_ADDR);
        linkName2 = StreamUtil.readStringGbk(in, STR_SIZE_NAME);
        linkPhone2 = StreamUtil.readStringGbk(in, STR_SIZE_PHONE);
        linkMobile2 = StreamUtil.readStringGbk(in, STR_SIZE_MOBILE);
        address2 = StreamUtil.readStringGbk(in, STR_SIZE_ADDR);
        email = StreamUtil.readStringGbk(in, STR_SIZE_EMAIL);
        remark = StreamUtil.readStringGbk(in, STR_SIZE_REMARK);
        userPoints = in.readInt();
        SMSCount = in.readInt();
        
        Log.d(TAG, "Recv : " + this.toString());
    }
    
	/**
	 * The password is replaced with asterisks so it never reaches the log lines written after each
	 * read; every other field, including phones and addresses, is printed as is.
	 */
	@Override
	public String toString()
	{
		return "{"+
				    "userID  = '" + userID + '\'' +
				   ", psw  = '***'" +
				   ", userName  = '" + userName + '\'' + 
				   ", areaID = " + areaID + 
				   ", areaName = '" + areaName + '\'' + 
				   ", permissID = " + permissID +
				   ", permissName = '" + permissName + '\'' +
				   ", createTime = '" + createTime + '\'' +
				   ", linkName1 = '" + linkName1 + '\''+
				   ", linkPhone1 = '" + linkPhone1 + '\''+
				   ", linkMobile1 = '" + linkMobile1 + '\'' +
				   ", address1 = '" + address1 + '\'' +
				   ", linkName2 = '" + linkName2 + '\''+
				   ", linkPhone2 = '" + linkPhone2 + '\''+
				   ", linkMobile2 = '" + linkMobile2 + '\''+
				   ", address2 = '" + address2 + '\''+
				   ", email = '" + email + '\''+
				   ", remark = '" + remark + '\'' +
				   ", userPoints = " + userPoints +
				   ", SMSCount = " + SMSCount +
				   '}';
	}
}
