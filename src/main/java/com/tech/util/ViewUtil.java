package com.tech.util;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.PopupWindow;

/**
 * Finds views and attaches click listeners to them in one call, and places the pop-up menus of
 * the title bars.
 */
public class ViewUtil
{
	/** Finds the view by id in the activity, attaches the listener and returns the view. */
	public static View setViewListener(Activity activity, int s32Id, View.OnClickListener listener)
	{
		View view = activity.findViewById(s32Id);
		view.setOnClickListener(listener);
		return view;
	}

	/** Finds the view by id under parent, attaches the listener and returns the view. */
	public static View setViewListener(View parent, int s32Id, View.OnClickListener listener)
	{
		View view = parent.findViewById(s32Id);
		view.setOnClickListener(listener);
		return view;
	}

	/**
	 * Like setViewListener, and the view also dims while it is pressed, for views whose
	 * background has no pressed state of its own.
	 */
	public static View setViewListenerEx(Activity activity, int s32Id, View.OnClickListener listener)
	{
		View view = setViewListener(activity, s32Id, listener);
		view.setOnTouchListener(PRESS_DIM_LISTENER);
		return view;
	}

	/** Converts density-independent pixels to pixels, rounded. */
	public static int dip2px(Context context, float dpValue)
	{
		float scale = context.getResources().getDisplayMetrics().density;
		return (int) (dpValue * scale + 0.5f);
	}

	/**
	 * Opens the menu at the top right of the screen just below the anchor, or closes it when it
	 * is already open.
	 */
	public static void showRightTopMenu(Context context, PopupWindow popupMenu, View anchor)
	{
		if (popupMenu.isShowing())
		{
			popupMenu.dismiss();
			return;
		}
		int[] location = new int[2];
		anchor.getLocationOnScreen(location);
		popupMenu.showAtLocation(anchor, Gravity.TOP | Gravity.RIGHT, dip2px(context, 4),
				location[1] + anchor.getHeight());
	}

	/** Half alpha while pressed; returns false so that the click still fires. */
	private static final View.OnTouchListener PRESS_DIM_LISTENER = new View.OnTouchListener()
	{
		@Override
		public boolean onTouch(View v, MotionEvent event)
		{
			switch (event.getAction())
			{
			case MotionEvent.ACTION_DOWN:
				v.setAlpha(0.5f);
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				v.setAlpha(1.0f);
				break;
			default:
				break;
			}
			return false;
		}
	};
}
