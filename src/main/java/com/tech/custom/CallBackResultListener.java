package com.tech.custom;

/**
 * A question a part asks its owner, answered with a number: the video fragments ask their screen
 * whether it shows the multi mode (1) or the single mode (0).
 */
public interface CallBackResultListener
{
	int onResultCallBack(int what, int num, String string);
}
