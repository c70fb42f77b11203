package com.tech.custom;

/**
 * What a list row or a setting item reports to its screen: the row (or a number the adapter
 * chooses), the command the adapter names (click, long click, open, close ...), and a text that
 * some commands carry ("OPEN", "T" ...), or null.
 */
public interface CallBackListener
{
	void onVideoCallBack(int s32Index, int s32Cmd, String strArg);
}
