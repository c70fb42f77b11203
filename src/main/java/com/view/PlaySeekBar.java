package com.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.SeekBar;

/**
 * The bar under a played recording or file: shows how far it has played (0 to 100). It only shows,
 * so touches leave it as it is.
 */
public class PlaySeekBar extends SeekBar
{
	public PlaySeekBar(Context context)
	{
		super(context);
	}

	public PlaySeekBar(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		return false;
	}
}
