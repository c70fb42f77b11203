/*
 * Holds two display flags, a StructDevice and an area index. The area index is set through the int
 * overload of setDeviceInfo, which has the same name as the StructDevice setter.
 */
package com.tech.struct;

public class StructDeviceClassify 
{
	private boolean isShowCtrl; public boolean isShowCtrl() {return isShowCtrl;} public void setIsShowCtrl(boolean bname) {isShowCtrl = bname;}
	private boolean isHeadName; public boolean isHeadName() {return isHeadName;} public void setIsHeadName(boolean isHeadName) {this.isHeadName = isHeadName;}
	private StructDevice deviceInfo; public StructDevice getDeviceInfo() {return deviceInfo;} public void setDeviceInfo(StructDevice deviceInfo) {this.deviceInfo = deviceInfo;}
	private int areaIndexNum; public int getAreaIndexNum() {return areaIndexNum;} public void setDeviceInfo(int index) {areaIndexNum = index;}

}
