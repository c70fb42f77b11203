package com.tech.custom;

/**
 * Like CallBackListener, but the receiver answers with a number that the caller acts on.
 */
public interface CallBackResultListener
{
	int onResultCallBack(int what, int num, String string);
}
