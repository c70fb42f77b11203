package com.tech.custom;

/**
 * How a row or control of a list tells its screen about an action: which item, which command, and a text
 * argument that may be null.
 */
public interface CallBackListener
{
	void onVideoCallBack(int s32Index, int s32Cmd, String strArg);
}
