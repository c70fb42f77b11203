/*
 * Builds the network settings menu as a list of rows, each linked to the activity it opens. Every
 * row added to m_list gets a matching entry in mHmGoToClass, keyed by its list position written as
 * a string. A tap looks up the tapped position there and starts that activity with a slide-in
 * animation.
 */
package com.miledor;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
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

/**
 * Lists network settings pages. The LAN entry is always shown, and Wi-Fi is shown only when
 * getMileDorDevType() returns 1.
 */
public class SettingNetConfigActivity extends MaBaseActivity {
	private ListView m_lvSettingCenter;
	private MaSimpleEditAdapter m_simpleTextAdapter;
	private List<StructEditItem> m_list;
	/**
	 * Keys are positions as decimal strings ("0", "1"). Entries must be put in the same order as
	 * rows are added to m_list so that the keys line up with adapter positions.
	 */
	private HashMap<String, Class<?>> mHmGoToClass;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_module_list_para);

		TextView tvHeadTitle = (TextView) findViewById(R.id.tv_title);
		tvHeadTitle.setText(getString(R.string.setting_network));

		m_lvSettingCenter = (ListView) findViewById(R.id.lv_setting_system);
		mHmGoToClass = new HashMap<String, Class<?>>();
		// Incremented once per added row, so each key equals the position of the row just added.
		int index = 0;
		m_list = new ArrayList<StructEditItem>();
		m_list.add(new StructEditItem(getString(R.string.setting_network_lan), null, 7));
		mHmGoToClass.put(String.valueOf(index++), SettingNetWorkActivity.class);
		if (MaApplication.getMileDorDevType() == 1) {
			m_list.add(new StructEditItem(getString(R.string.setting_network_wifi), null, 7));
			mHmGoToClass.put(String.valueOf(index++), SettingWifiActivity.class);
		}
		m_simpleTextAdapter = new MaSimpleEditAdapter(this, m_list);
		m_lvSettingCenter.setAdapter(m_simpleTextAdapter);
		m_lvSettingCenter.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent();
				// Position 1 maps to SettingWifiActivity only when the Wi-Fi row was added. With
				// the LAN row alone, position 0 is the only key.
				intent.setClass(SettingNetConfigActivity.this, mHmGoToClass.get(String.valueOf(position)));
				startActivity(intent);
				overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
			}
		});

		findViewById(R.id.btn_back).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The reverse slide animation is set right after finish so it plays when this
				// screen closes.
				finish();
				overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
			}
		});
	}
}
