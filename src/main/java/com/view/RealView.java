package com.view;

import android.content.Context;

import com.seldeto.manage.NetManage;

/**
 * A RealViewEx for the screens that start live play without naming a play type: it plays over the
 * connection type of the current login.
 */
public class RealView extends RealViewEx
{
	public RealView(Context context, int s32Num)
	{
		super(context, s32Num);
	}

	public void startRealPlay()
	{
		startRealPlay(NetManage.getSingleton().getConnectType());
	}
}
