/*
 * Fills the about screen once at creation and then only waits for the back button. The title and
 * app name come from string resources, and the version is the installed package's versionName put
 * into the about_version text. If the package cannot be found, the version view keeps whatever
 * text its layout gives it.
 */
package com.elsator.smarthome;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

/**
 * The about screen: the app's name and its version.
 */
public class MaAboutActivity extends MaBaseActivity
{
	private final String TAG = "smart_" + getClass().getSimpleName();

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ma_about);

		TextView tvHeadTitle = (TextView) findViewById(R.id.tv_title);
		tvHeadTitle.setText(getString(R.string.about_title));

		TextView tvAppName = (TextView) findViewById(R.id.tv_app_name);
		tvAppName.setText(getString(R.string.app_name));

		TextView tvVersion = (TextView) findViewById(R.id.tv_version);
		try
		{
			// Flags 0 asks for the basic package record, and only versionName is read from it.
			PackageInfo info = getPackageManager().getPackageInfo(getPackageName(), 0);
			tvVersion.setText(getString(R.string.about_version, info.versionName));
		}
		catch (PackageManager.NameNotFoundException e)
		{
			Log.d(TAG, "no package info for " + getPackageName());
		}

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
	}
}
