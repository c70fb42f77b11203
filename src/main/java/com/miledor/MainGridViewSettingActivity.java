/*
 * Shows the settings grid and opens the settings screen that matches each tapped cell, with slide
 * animations on the way in and out. onCreate sets the adapter and listeners first and fills
 * mHmGoToClass last; the cell listener reads that map only when a cell is tapped, by which time it
 * is filled. The map keys are grid positions as strings, so a cell opens the screen stored under
 * its position. The network entry and the btn_ctrl button each choose between two screens by
 * MaApplication.getMileDorDevType().
 */
package com.miledor;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;

import com.miledor.adapter.MaSettingGridViewAdapter;
import com.elsator.smarthome.MaApplication;
import com.elsator.smarthome.MaBaseActivity;
import com.elsator.smarthome.R;

import java.util.HashMap;

public class MainGridViewSettingActivity extends MaBaseActivity{
	private final String TAG = "Activity_"+this.getClass().getSimpleName();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_ma_setting_host_gridview);
		
		GridView gvAlarm = (GridView)this.findViewById(R.id.gv_setting);
		gvAlarm.setAdapter(new MaSettingGridViewAdapter(this));

		// A fully transparent selector, so tapped cells show no highlight.
		gvAlarm.setSelector(new ColorDrawable(0));
		gvAlarm.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> parent, View v,int position, long id){
				Intent intent = new Intent();
				// The position becomes the same string key used when filling the map: 0 opens
				// SettingCenterActivity and 1 opens the network screen.
				intent.setClass(MainGridViewSettingActivity.this,mHmGoToClass.get(String.valueOf(position)));
				startActivity(intent);
				overridePendingTransition(R.anim.slide_right_in,R.anim.slide_left_out);
			}
		});
		
        // 设置~返回按钮
        Button btn_back = (Button) findViewById(R.id.btn_back);
        btn_back.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v){
				finish();  
				// Reverse slide so the screen leaves to the right, mirroring the entry animation.
				overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
			}
        });
        
        findViewById(R.id.btn_ctrl).setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v){
				Intent intent = new Intent();
				// Device type 1 opens SettingOthersActivity; any other type opens
				// SettingAboutVersionActivity.
				if(MaApplication.getMileDorDevType() == 1)
				{
					intent.setClass(MainGridViewSettingActivity.this, SettingOthersActivity.class);
				}
				else
				{
					intent.setClass(MainGridViewSettingActivity.this, SettingAboutVersionActivity.class);
				}
				startActivity(intent);
		        overridePendingTransition(R.anim.slide_right_in,R.anim.slide_left_out);
			}
        });
        
		
		// 网格位置 -> 对应的设置界面
		mHmGoToClass = new HashMap<String,Class<?>>();
		// The counter is post-incremented on each put, giving keys 0 to 11 in order. Both device
		// types put a network entry at key 1, so the later keys never shift.
		int i = 0;
		mHmGoToClass.put(String.valueOf(i++), SettingCenterActivity.class);
		if(MaApplication.getMileDorDevType() == 1)
		{
			mHmGoToClass.put(String.valueOf(i++), SettingNetConfigActivity.class);
		}
		else
		{
			mHmGoToClass.put(String.valueOf(i++), SettingNetWorkActivity.class);
		}
		mHmGoToClass.put(String.valueOf(i++), SettingSystemActivity.class);
		mHmGoToClass.put(String.valueOf(i++), SettingPhoneActivity.class);
		mHmGoToClass.put(String.valueOf(i++), SettingWirelessActivity.class);
		mHmGoToClass.put(String.valueOf(i++), SettingZoneActivity.class);
		mHmGoToClass.put(String.valueOf(i++), SettingRfidActivity.class);
		mHmGoToClass.put(String.valueOf(i++), SettingAlarmInfoActivity.class);
		mHmGoToClass.put(String.valueOf(i++), SettingAlarmGprsActivity.class);
		mHmGoToClass.put(String.valueOf(i++), SettingTimeDefenseActivity.class);
		mHmGoToClass.put(String.valueOf(i++), SettingEmailActivity.class);
		mHmGoToClass.put(String.valueOf(i++), SettingTimeServerActivity.class);
	}
	
	HashMap<String, Class<?>> mHmGoToClass;
	/**
	 * 返回键：关闭界面并播放退出动画
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first press of a held key is handled; back finishes with the exit animation,
		// and the method returns false for every key.
		if (event.getRepeatCount() == 0)
		{
			switch (keyCode) 
			{
				case KeyEvent.KEYCODE_BACK:
					finish();   
					overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
					return false;
			}
		}
		return false;
	}
}
