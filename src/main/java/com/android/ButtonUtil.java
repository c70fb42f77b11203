package com.android;

import android.app.Activity;
import android.view.View;
import android.widget.Button;

import com.tech.util.ViewUtil;

/**
 * Finds a button and attaches its listener in one call.
 */
public class ButtonUtil
{
	/** Finds the button by id in the activity, attaches the click listener and returns it. */
	public static Button setButtonListener(Activity activity, int s32Id, View.OnClickListener listener)
	{
		return (Button) ViewUtil.setViewListener(activity, s32Id, listener);
	}

	/** Finds the button by id in the activity, attaches the touch listener and returns it. */
	public static Button setButtonListener(Activity activity, int s32Id, View.OnTouchListener listener)
	{
		Button button = (Button) activity.findViewById(s32Id);
		button.setOnTouchListener(listener);
		return button;
	}

	/** Like setButtonListener, and the button also dims while it is pressed. */
	public static Button setButtonListenerEx(Activity activity, int s32Id, View.OnClickListener listener)
	{
		return (Button) ViewUtil.setViewListenerEx(activity, s32Id, listener);
	}
}
