package com.android;

import android.app.Dialog;
import android.content.Context;
import android.widget.TextView;

import com.elsator.smarthome.R;

/**
 * The wait box shown while a request is running: a spinning progress bar over a line of text.
 */
public class LoadingDialog extends Dialog
{
	private TextView m_tvText;

	public LoadingDialog(Context context)
	{
		super(context, R.style.LoadingDialogTheme);
		setContentView(R.layout.dialog_loading);
		setCanceledOnTouchOutside(false);
		m_tvText = (TextView) findViewById(R.id.tv_loading_text);
	}

	/** Sets the line shown under the progress bar. */
	public void setText(String strText)
	{
		m_tvText.setText(strText);
	}
}
