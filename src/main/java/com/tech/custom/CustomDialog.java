package com.tech.custom;

import android.app.AlertDialog;
import android.content.Context;

/**
 * Confirm dialogs of the device screens: a title, a message and two buttons, built with the
 * platform's alert dialog builder.
 */
public class CustomDialog
{
	public static class Builder extends AlertDialog.Builder
	{
		public Builder(Context context)
		{
			super(context);
		}
	}
}
