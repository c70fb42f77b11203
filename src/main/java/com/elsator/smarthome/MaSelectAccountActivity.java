package com.elsator.smarthome;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

/**
 * The "Manage" tab of MaMainActivity: the devices of the CMS account (each one a user of the
 * CMS), listed and made current as MaSelectDeviceActivity does. The tab stays open after a choice
 * and marks the new device; the "Device" tab shows it on resume.
 */
public class MaSelectAccountActivity extends MaSelectDeviceActivity {
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		TextView tvTitle = (TextView) findViewById(R.id.tv_title);
		tvTitle.setText(getString(R.string.all_account));
		// A tab has nothing to go back to.
		findViewById(R.id.btn_back).setVisibility(View.GONE);
	}
	
	@Override
	protected void onDeviceSelected() {
		UpdataAdapter();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Like the other tabs of MaMainActivity, Back sends the task to the background.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			moveTaskToBack(true);
			return false;
		}
		return super.onKeyDown(keyCode, event);
	}
}
