/*
 * Shows a two-row menu for zone settings and opens the matching screen when a row is tapped: the
 * first row opens SettingZoneAreaActivity and the second opens SettingZoneGroupActivity. Both rows
 * are built locally, so this screen makes no network request. The back button closes it with the
 * reverse slide animation.
 */
package com.miledor;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.miledor.adapter.MaSimpleEditAdapter;
import com.elsator.smarthome.MaBaseActivity;
import com.elsator.smarthome.R;
import com.tech.struct.StructEditItem;

import java.util.ArrayList;
import java.util.List;

public class SettingZoneActivity extends MaBaseActivity {
	
	private ListView m_lvSettingCenter;
	MaSimpleEditAdapter m_simpleTextAdapter;
	private List<StructEditItem> m_list;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_module_list_para);
		TextView tvHeadTitle = (TextView) findViewById(R.id.tv_title);
		tvHeadTitle.setText(getString(R.string.setting_zone));
		
		m_lvSettingCenter = (ListView) findViewById(R.id.lv_setting_system);

		m_list = new ArrayList<StructEditItem>();
		// Row order matters because the click handler switches on list position, so row 0 must
		// stay the zone entry and row 1 the relation entry. Both rows use item type 7 and have no
		// value.
		m_list.add(new StructEditItem(getString(R.string.setting_zone),  null, 7));
		m_list.add(new StructEditItem(getString(R.string.relation_zone), null, 7));

		m_simpleTextAdapter = new MaSimpleEditAdapter(this, m_list);
		m_lvSettingCenter.setAdapter(m_simpleTextAdapter);
		
		m_lvSettingCenter.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent();
				// Positions other than 0 and 1 fall through the switch and do nothing.
				switch (position) {
				case 0:
					intent.setClass(SettingZoneActivity.this, SettingZoneAreaActivity.class);
					startActivity(intent);
					overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
					break;
				case 1:
					intent.setClass(SettingZoneActivity.this, SettingZoneGroupActivity.class);
					startActivity(intent);
					overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
					break;
				}
			}
		});
		
		findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The exit animation is set right after finish() so that the closing slide
				// replaces the default transition.
				finish();
				overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
			}
		});
		
	}

}
