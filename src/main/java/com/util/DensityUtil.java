package com.util;

import android.content.Context;

import com.tech.util.ViewUtil;

/**
 * Density conversion under the name some screens use: the same as ViewUtil.dip2px.
 */
public class DensityUtil
{
	public static int dip2px(Context context, float dpValue)
	{
		return ViewUtil.dip2px(context, dpValue);
	}
}
