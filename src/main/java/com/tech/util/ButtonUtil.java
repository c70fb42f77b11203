package com.tech.util;

import android.app.Activity;
import android.view.View;
import android.widget.Button;

/**
 * The same helper as com.android.ButtonUtil under its other name; it hands each call on to that
 * class.
 */
public class ButtonUtil
{
	public static Button setButtonListener(Activity activity, int s32Id, View.OnClickListener listener)
	{
		return com.android.ButtonUtil.setButtonListener(activity, s32Id, listener);
	}
}
