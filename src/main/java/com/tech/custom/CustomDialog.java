/*
 * A Builder gathers a title, a message and up to two button texts with their listeners, and
 * create() copies them onto a new CustomDialog. The setters that take a resource id turn it into
 * text at once through the builder's context, so later changes to that context do not reach the
 * dialog. create() only builds the dialog; showing it is left to the caller.
 */
package com.tech.custom;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * A prompt with a title, a message and up to two buttons, put together by its Builder.
 */
public class CustomDialog extends AlertDialog
{
	public CustomDialog(Context context)
	{
		super(context);
	}

	public static class Builder
	{
		private Context mContext;
		private String m_strTitle;
		private String m_strMessage;
		private String m_strPositive;
		private String m_strNegative;
		private DialogInterface.OnClickListener m_positiveListener;
		private DialogInterface.OnClickListener m_negativeListener;

		public Builder(Context context)
		{
			mContext = context;
		}

		/**
		 * The id is looked up now; an id with no string resource makes getString throw.
		 */
		public Builder setTitle(int s32ResId)
		{
			m_strTitle = mContext.getString(s32ResId);
			return this;
		}

		public Builder setTitle(String strTitle)
		{
			m_strTitle = strTitle;
			return this;
		}

		public Builder setMessage(String strMessage)
		{
			m_strMessage = strMessage;
			return this;
		}

		public Builder setPositiveButton(String strText, DialogInterface.OnClickListener listener)
		{
			m_strPositive = strText;
			m_positiveListener = listener;
			return this;
		}

		public Builder setNegativeButton(String strText, DialogInterface.OnClickListener listener)
		{
			m_strNegative = strText;
			m_negativeListener = listener;
			return this;
		}

		public Builder setPositiveButton(int s32ResId, DialogInterface.OnClickListener listener)
		{
			return setPositiveButton(mContext.getString(s32ResId), listener);
		}

		public Builder setNegativeButton(int s32ResId, DialogInterface.OnClickListener listener)
		{
			return setNegativeButton(mContext.getString(s32ResId), listener);
		}

		/**
		 * Each call builds a new dialog from the values set so far, so one Builder can make
		 * several alike.
		 */
		public CustomDialog create()
		{
			CustomDialog dialog = new CustomDialog(mContext);
			dialog.setTitle(m_strTitle);
			dialog.setMessage(m_strMessage);
			// A button whose text was never set is left off, together with any listener given for
			// it.
			if (m_strPositive != null)
			{
				dialog.setButton(BUTTON_POSITIVE, m_strPositive, m_positiveListener);
			}
			if (m_strNegative != null)
			{
				dialog.setButton(BUTTON_NEGATIVE, m_strNegative, m_negativeListener);
			}
			return dialog;
		}
	}
}
