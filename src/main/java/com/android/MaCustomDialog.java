/*
 * Builder collects a title, a message, an extra view and up to two labelled buttons. create then
 * inflates R.layout.dialog_custom, fills it and sets it as the content of a new MaCustomDialog.
 * Anything left unset is hidden: a null message hides its line, and a button with no text hides
 * itself. Each call to create makes a fresh dialog.
 */
package com.android;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.elsator.smarthome.R;

/**
 * The app's own prompt: a title, a message or a view of the caller's, and up to two buttons, each of
 * which calls its listener with this dialog and its DialogInterface.BUTTON_* code.
 */
public class MaCustomDialog extends Dialog
{
	public MaCustomDialog(Context context)
	{
		super(context, R.style.myDialogTheme);
	}

	public static class Builder
	{
		private Context mContext;
		private String m_strTitle;
		private String m_strMessage;
		private View m_viewContent;
		private String m_strPositive;
		private String m_strNegative;
		private DialogInterface.OnClickListener m_listenerPositive;
		private DialogInterface.OnClickListener m_listenerNegative;

		public Builder(Context context)
		{
			mContext = context;
		}

		public Builder setTitle(int s32TitleId)
		{
			m_strTitle = mContext.getString(s32TitleId);
			return this;
		}

		public Builder setMessage(String strMessage)
		{
			m_strMessage = strMessage;
			return this;
		}

		public Builder setMessage(int s32MessageId)
		{
			m_strMessage = mContext.getString(s32MessageId);
			return this;
		}

		public Builder setView(View view)
		{
			m_viewContent = view;
			return this;
		}

		public Builder setPositiveButton(int s32TextId, DialogInterface.OnClickListener listener)
		{
			m_strPositive = mContext.getString(s32TextId);
			m_listenerPositive = listener;
			return this;
		}

		public Builder setNegativeButton(int s32TextId, DialogInterface.OnClickListener listener)
		{
			m_strNegative = mContext.getString(s32TextId);
			m_listenerNegative = listener;
			return this;
		}

		public MaCustomDialog create()
		{
			final MaCustomDialog dialog = new MaCustomDialog(mContext);
			View layout = LayoutInflater.from(mContext).inflate(R.layout.dialog_custom, null);
			((TextView) layout.findViewById(R.id.tv_title)).setText(m_strTitle);
			TextView tvMessage = (TextView) layout.findViewById(R.id.tv_message);
			if(m_strMessage != null)
			{
				tvMessage.setText(m_strMessage);
			}
			else
			{
				tvMessage.setVisibility(View.GONE);
			}
			// The caller's view is added into fl_content, so it must not already have a parent;
			// calling create twice with the same view makes Android throw, since a view can have
			// only one parent.
			if(m_viewContent != null)
			{
				((FrameLayout) layout.findViewById(R.id.fl_content)).addView(m_viewContent,
						new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			}
			// The positive listener receives BUTTON_POSITIVE and the negative listener
			// BUTTON_NEGATIVE, so one listener can serve both buttons.
			setButton(dialog, (Button) layout.findViewById(R.id.btn_ok), m_strPositive, m_listenerPositive,
					DialogInterface.BUTTON_POSITIVE);
			setButton(dialog, (Button) layout.findViewById(R.id.btn_no), m_strNegative, m_listenerNegative,
					DialogInterface.BUTTON_NEGATIVE);
			dialog.setContentView(layout);
			return dialog;
		}

		private void setButton(final MaCustomDialog dialog, Button button, String strText,
				final DialogInterface.OnClickListener listener, final int s32Which)
		{
			// Only buttons given a text through setPositiveButton or setNegativeButton are shown.
			if(strText == null)
			{
				button.setVisibility(View.GONE);
				return;
			}
			button.setText(strText);
			button.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					// With a listener set, the dialog stays open until the listener dismisses it;
					// with none, the button just closes it.
					if(listener != null)
					{
						listener.onClick(dialog, s32Which);
					}
					else
					{
						dialog.dismiss();
					}
				}
			});
		}
	}
}
