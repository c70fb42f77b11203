package com.tech.custom;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;

/**
 * A question or notice box: a title, a message or a view, and up to two buttons. Its Builder takes
 * the calls of the platform's dialog builder that the screens make.
 */
public class CustomDialog
{
	public static class Builder
	{
		private AlertDialog.Builder m_builder;

		public Builder(Context context)
		{
			m_builder = new AlertDialog.Builder(context);
		}

		public Builder setTitle(int s32Title)
		{
			m_builder.setTitle(s32Title);
			return this;
		}

		public Builder setTitle(String strTitle)
		{
			m_builder.setTitle(strTitle);
			return this;
		}

		public Builder setMessage(int s32Message)
		{
			m_builder.setMessage(s32Message);
			return this;
		}

		public Builder setMessage(String strMessage)
		{
			m_builder.setMessage(strMessage);
			return this;
		}

		public Builder setView(View view)
		{
			m_builder.setView(view);
			return this;
		}

		public Builder setPositiveButton(int s32Text, DialogInterface.OnClickListener listener)
		{
			m_builder.setPositiveButton(s32Text, listener);
			return this;
		}

		public Builder setPositiveButton(String strText, DialogInterface.OnClickListener listener)
		{
			m_builder.setPositiveButton(strText, listener);
			return this;
		}

		public Builder setNegativeButton(int s32Text, DialogInterface.OnClickListener listener)
		{
			m_builder.setNegativeButton(s32Text, listener);
			return this;
		}

		public Builder setNegativeButton(String strText, DialogInterface.OnClickListener listener)
		{
			m_builder.setNegativeButton(strText, listener);
			return this;
		}

		public Dialog create()
		{
			return m_builder.create();
		}
	}
}
