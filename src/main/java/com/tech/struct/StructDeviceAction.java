/*
 * Groups the actions recorded for one device number, together with an error string.
 * addDeviceAction builds a DeviceAction from its arguments and appends it to mActionList, which
 * starts as an empty ArrayList. setmActionList replaces that list outright, so later additions go
 * into whatever list was set last.
 */
package com.tech.struct;

import java.util.ArrayList;
import java.util.List;

public class StructDeviceAction
{
	private String mErrNo; public String getmErrNo() {return mErrNo;} public void setmErrNo(String mErrNo) {this.mErrNo = mErrNo;}
	/**
	 * The getter returns the live list, so callers that add to it or clear it change this object
	 * directly.
	 */
	private List<DeviceAction> mActionList = new ArrayList<DeviceAction>(); public List<DeviceAction> getmActionList() {return mActionList;} public void setmActionList(List<DeviceAction> mActionList) {this.mActionList = mActionList;}
	private int mDevNo; public int getmDevNo() {return mDevNo;} public void setmDevNo(int mDevNo) {this.mDevNo = mDevNo;}
	
	/**
	 * Appends in call order with no duplicate check; the same device and command can be added any
	 * number of times.
	 */
	public void addDeviceAction(int devNum, String name, int cmd, int status, String strStatus, String strCmd)
	{
		DeviceAction stDev = new DeviceAction(devNum, name, cmd, status, strStatus, strCmd);
		mActionList.add(stDev);
	}
	
	/**
	 * An inner (non-static) class, so it can only be created through an enclosing
	 * StructDeviceAction instance, such as the one addDeviceAction supplies.
	 */
	public class DeviceAction
	{
		/**
		 * 控制设备编号
		 */
		private int devNum; public void setDevNum(int num) {devNum = num;} public int getDevNum() {return devNum;}
		/**
		 * 设备命令
		 */
		private String mStrCmd; public String getStrCmd() {return mStrCmd;} public void setStrCmd(String mActionName) {this.mStrCmd = mActionName;}
		/**
		 * 动作名称
		 */
		private String mActionName; public String getActionName() {return mActionName;} public void setmActionName(String mActionName) {this.mActionName = mActionName;}
		/**
		 * 动作命令
		 */
		private int mActionCmd; public int getmActionCmd() {return mActionCmd;} public void setmActionCmd(int mActionCmd) {this.mActionCmd = mActionCmd;}
		/**
		 * 状态
		 */
		private int mIntStatus; public int getIntStatus() {return mIntStatus;} public void setIntStatus(int mIntStatus) {this.mIntStatus = mIntStatus;}
		private String mStrStatus; public String getStrStatus() {return mStrStatus;} public void setStrStatus(String mStrStatus) {this.mStrStatus = mStrStatus;}
		
		/**
		 * Parameter names differ from the fields: devNo fills devNum, name fills mActionName, cmd
		 * fills mActionCmd and strCmd fills mStrCmd.
		 */
		public DeviceAction(int devNo, String name, int cmd, int status, String strStatus, String strCmd)
		{
			mActionName = name;
			mActionCmd = cmd;
			mIntStatus = status;
			mStrStatus = strStatus;
			mStrCmd = strCmd;
			devNum = devNo;
		}
	}
}
