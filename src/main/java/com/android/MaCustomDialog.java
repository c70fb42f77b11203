package com.android;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;

/**
 * A dialog with a title, a message or a view of the caller's, and up to two buttons, put together by its
 * Builder.
 */
public class MaCustomDialog extends AlertDialog
{
	public MaCustomDialog(Context context)
	{
		super(context);
	}

	public static class Builder
	{
		private Context mContext;
		private String m_strTitle;
		private String m_strMessage;
		private View m_view;
		private String m_strPositive;
		private String m_strNegative;
		private DialogInterface.OnClickListener m_positiveListener;
		private DialogInterface.OnClickListener m_negativeListener;

		public Builder(Context context)
		{
			mContext = context;
		}

		public Builder setTitle(int s32ResId)
		{
			m_strTitle = mContext.getString(s32ResId);
			return this;
		}

		public Builder setMessage(String strMessage)
		{
			m_strMessage = strMessage;
			return this;
		}

		public Builder setMessage(int s32ResId)
		{
			m_strMessage = mContext.getString(s32ResId);
			return this;
		}

		public Builder setView(View view)
		{
			m_view = view;
			return this;
		}

		public Builder setPositiveButton(int s32ResId, DialogInterface.OnClickListener listener)
		{
			m_strPositive = mContext.getString(s32ResId);
			m_positiveListener = listener;
			return this;
		}

		public Builder setNegativeButton(int s32ResId, DialogInterface.OnClickListener listener)
		{
			m_strNegative = mContext.getString(s32ResId);
			m_negativeListener = listener;
			return this;
		}

		public MaCustomDialog create()
		{
			MaCustomDialog dialog = new MaCustomDialog(mContext);
			dialog.setTitle(m_strTitle);
			if (m_strMessage != null)
			{
				dialog.setMessage(m_strMessage);
			}
			if (m_view != null)
			{
				dialog.setView(m_view);
			}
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
