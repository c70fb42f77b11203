package com.android;

import android.content.Context;
import android.view.animation.Interpolator;
import android.widget.Scroller;

/**
 * The scroller that the video pagers put in place of ViewPager's own: every page change takes the
 * same time, however far the page has to move.
 */
public class FixedSpeedScroller extends Scroller
{
	private int m_s32Duration = 500;

	public FixedSpeedScroller(Context context, Interpolator interpolator)
	{
		super(context, interpolator);
	}

	@Override
	public void startScroll(int startX, int startY, int dx, int dy, int duration)
	{
		super.startScroll(startX, startY, dx, dy, m_s32Duration);
	}

	@Override
	public void startScroll(int startX, int startY, int dx, int dy)
	{
		super.startScroll(startX, startY, dx, dy, m_s32Duration);
	}
}
