package com.tech.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * A grid that takes the height of all its rows instead of scrolling, so that it can sit inside a
 * list row.
 */
public class EmGridView extends GridView
{
	public EmGridView(Context context)
	{
		super(context);
	}

	public EmGridView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		int s32Expand = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
		super.onMeasure(widthMeasureSpec, s32Expand);
	}
}
