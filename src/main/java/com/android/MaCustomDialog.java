package com.android;

import android.app.AlertDialog;
import android.content.Context;

/**
 * The app's confirm and input dialogs: a title, a message or a view of the caller's, and two
 * buttons, built with the platform's alert dialog builder.
 */
public class MaCustomDialog
{
	public static class Builder extends AlertDialog.Builder
	{
		public Builder(Context context)
		{
			super(context);
		}
	}
}
