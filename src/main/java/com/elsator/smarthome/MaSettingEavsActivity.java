package com.elsator.smarthome;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.adapter.AdapterSettingCommon;
import com.miledor.SettingCenterActivity;
import com.tech.util.ViewUtil;

/**
 * The settings of the home screen's last row: the alarm settings, which are the device's parameters, and the
 * CMS settings, which are the alarm centre settings. The home screen closes when this one opens, so going back
 * opens it again.
 */
public class MaSettingEavsActivity extends MaBaseActivity
{
	private final String TAG = "smart_" + getClass().getSimpleName();

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ma_setting_eavs);

		TextView tvHeadTitle = (TextView) findViewById(R.id.tv_title);
		tvHeadTitle.setText(getString(R.string.eavs_setting_title));

		ListView lvSetting = (ListView) findViewById(R.id.lv_setting);
		lvSetting.setAdapter(new AdapterSettingCommon(this, AdapterSettingCommon.TYPE_SETTING));
		lvSetting.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id)
			{
				Intent intent = new Intent();
				// row 0 setting_alarm, row 1 setting_cms
				if (position == 0)
				{
					intent.setClass(MaSettingEavsActivity.this, MaSettingParamActivity.class);
				}
				else
				{
					// the alarm centre settings
					intent.setClass(MaSettingEavsActivity.this, SettingCenterActivity.class);
				}
				startActivity(intent);
			}
		});

		ViewUtil.setViewListener(this, R.id.btn_back, new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				backToIndex();
			}
		});
	}

	private void backToIndex()
	{
		// the home screen
		Intent intent = new Intent();
		intent.setClass(this, MaIndexActivity.class);
		startActivity(intent);
		mIsActivityFinished = true;
		finish();
		overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0))
		{
			backToIndex();
		}
		return false;
	}
}
