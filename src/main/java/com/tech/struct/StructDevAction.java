/*
 * A plain holder for one device action: a function string, the device name, type and number, a
 * command, a delay and a flag marking the last item in a list. It has no behaviour beyond its
 * getters and setters.
 */
package com.tech.struct;

public class StructDevAction 
{
	/**
	 * 分区的设备动作
	 */
	private String strFun; public String getActionFun() {return strFun;} public void setActionFun(String name) {strFun = name;}
	private String devName; public String getDevName() {return devName;} public void setDevName(String name) {devName = name;}
	private int devType; public int getDevType() {return devType;} public void setDevType(int devNo) {devType = devNo;}
	
	private boolean mIsLastItem; public boolean isLastItem() {return mIsLastItem;} public void setIsLastItem(boolean flag) {mIsLastItem = flag;}
	private int devNo; public int getDevNo() {return devNo;} public void setDevNo(int devNo) {this.devNo = devNo;}
	private int actCmd; public int getActCmd() {return actCmd;} public void setActCmd(int actCmd) {this.actCmd = actCmd;}
	private int delayTime; public int getDelayTime() {return delayTime;} public void setDelayTime(int delayTime) {this.delayTime = delayTime;}
}
