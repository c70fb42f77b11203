/*
 * Lists the wireless setup entries for the current device type and opens the chosen one. Type 1
 * shows two rows, a scan switch and auto code. Any other type shows four rows: three lead to
 * SettingWirelessDeviceActivity and the last to SettingAlarmDevConfigActivity. For those types the
 * row position is also sent as the TYPE extra, the only thing that tells the three rows sharing
 * one screen apart.
 */
package com.miledor;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.miledor.adapter.MaSimpleEditAdapter;
import com.elsator.smarthome.MaApplication;
import com.elsator.smarthome.MaBaseActivity;
import com.elsator.smarthome.R;
import com.tech.struct.StructEditItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class SettingWirelessActivity extends MaBaseActivity
{
	private ListView m_lvSettingCenter;
	private MaSimpleEditAdapter m_simpleTextAdapter;
	private List<StructEditItem> m_list;
	/**
	 * Maps a row position, as a string, to the screen it opens. It is filled in the same order as
	 * m_list, so its keys match list positions.
	 */
	private HashMap<String, Class<?>> mHmGoToClass;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_module_list_para);

		/** 标题部分 **/
		TextView tvHeadTitle = (TextView)findViewById(R.id.tv_title);
		tvHeadTitle.setText(getString(R.string.setting_wireless));

		m_lvSettingCenter = (ListView) findViewById(R.id.lv_setting_system);
		m_list = new ArrayList<StructEditItem>();
		mHmGoToClass = new HashMap<String, Class<?>>();
		// Counter that keeps each map key in step with the row just added to m_list.
		int mPosition = 0;
		if( MaApplication.getMileDorDevType() == 1 ){
			m_list.add(new StructEditItem(getString(R.string.wireless_scan_switch), null, 7));
			mHmGoToClass.put(String.valueOf(mPosition++), SettingWirelessSwitchScanActivity.class);
			m_list.add(new StructEditItem(getString(R.string.wireless_auto_code), null, 7));
			mHmGoToClass.put(String.valueOf(mPosition++), SettingFskWirelessConfigActivity.class);
		}else{
			m_list.add(new StructEditItem(getString(R.string.wireless_remote), null, 7));
			mHmGoToClass.put(String.valueOf(mPosition++), SettingWirelessDeviceActivity.class);
			m_list.add(new StructEditItem(getString(R.string.wireless_sensor), null, 7));
			mHmGoToClass.put(String.valueOf(mPosition++), SettingWirelessDeviceActivity.class);
			m_list.add(new StructEditItem(getString(R.string.wireless_switch), null, 7));
			mHmGoToClass.put(String.valueOf(mPosition++), SettingWirelessDeviceActivity.class);
			m_list.add(new StructEditItem(getString(R.string.wireless_auto_code), null, 7));
			mHmGoToClass.put(String.valueOf(mPosition++), SettingAlarmDevConfigActivity.class);
		}
		m_simpleTextAdapter = new MaSimpleEditAdapter(this, m_list);
		m_lvSettingCenter.setAdapter(m_simpleTextAdapter);
		m_lvSettingCenter.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent();
				// The device type is read again on each tap; the TYPE extra is added only for
				// non-type-1 devices.
				if( MaApplication.getMileDorDevType() != 1 ){
					intent.putExtra("TYPE", position);
				}
				intent.setClass(SettingWirelessActivity.this, mHmGoToClass.get(String.valueOf(position)));
				startActivity(intent);
				overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
			}
		});
		
		findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
				overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
			}
		});
	
	}
}
