/*
 * Shows the time, title and text of one pushed message in three text views. onCreate fills them
 * from the launching intent's extras. onNewIntent does the same for a later intent sent to the
 * screen that is already open, so a second notification replaces the message shown.
 */
package com.elsator.smarthome;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

/**
 * Shows one pushed message, opened from its notification: the time, the title and the text come
 * in the extras PUSH_TIME, PUSH_TITLE and PUSH_TEXT.
 */
public class MaPushActivity extends MaBaseActivity
{
	private final String TAG = "smart_" + getClass().getSimpleName();

	private TextView m_tvTime;
	private TextView m_tvTitle;
	private TextView m_tvText;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ma_push);

		TextView tvHeadTitle = (TextView) findViewById(R.id.tv_title);
		tvHeadTitle.setText(getString(R.string.push_title));

		m_tvTime = (TextView) findViewById(R.id.tv_push_time);
		m_tvTitle = (TextView) findViewById(R.id.tv_push_title);
		m_tvText = (TextView) findViewById(R.id.tv_push_text);

		findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				mIsActivityFinished = true;
				finish();
				overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
			}
		});

		showMessage(getIntent());
	}

	@Override
	protected void onNewIntent(Intent intent)
	{
		super.onNewIntent(intent);
		// Stores the new intent so that a later getIntent returns it instead of the first one.
		setIntent(intent);
		showMessage(intent);
	}

	private void showMessage(Intent intent)
	{
		String strTime = intent.getStringExtra("PUSH_TIME");
		String strTitle = intent.getStringExtra("PUSH_TITLE");
		String strText = intent.getStringExtra("PUSH_TEXT");
		Log.d(TAG, "push " + strTime + " " + strTitle);

		// A missing extra is null, and TextView shows null as empty text, so an absent field
		// leaves its view blank.
		m_tvTime.setText(strTime);
		m_tvTitle.setText(strTitle);
		m_tvText.setText(strText);
	}
}
