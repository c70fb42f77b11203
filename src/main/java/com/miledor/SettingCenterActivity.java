/*
 * Shows a fixed three-entry menu and opens the screen for the chosen entry. The rows are built
 * once in onCreate and each click position maps straight to one target activity. Because of that,
 * the order of the three add calls must match the cases in the click listener.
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

public class SettingCenterActivity extends MaBaseActivity{

	private ListView m_lvSettingCenter;
	private List<StructEditItem>m_list;
	MaSimpleEditAdapter m_simpleTextAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_module_list_para);
		TextView tvHeadTitle = (TextView) findViewById(R.id.tv_title);
		tvHeadTitle.setText(getString(R.string.setting_center));
		m_lvSettingCenter = (ListView) findViewById(R.id.lv_setting_system);
		
		m_list = new ArrayList<StructEditItem>();
		// All three rows use item type 7 and have no value text.
		m_list.add(new StructEditItem(getString(R.string.center_tel_platform),null,7));
		m_list.add(new StructEditItem(getString(R.string.center_net_platform),null,7));
		m_list.add(new StructEditItem(getString(R.string.center_net_relay_platform),null,7));
		m_simpleTextAdapter = new MaSimpleEditAdapter(this, m_list);
		m_lvSettingCenter.setAdapter(m_simpleTextAdapter);
		
		m_lvSettingCenter.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int nPosition, long id)
			{
				Intent intent = new Intent();
				// Each case starts its activity and plays a right-to-left slide, and positions
				// outside 0 to 2 do nothing.
				switch (nPosition){
				case 0://电话接警
					intent.setClass(SettingCenterActivity.this, SettingCenterTelActivity.class);
					startActivity(intent);
					SettingCenterActivity.this.overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
					break;
				case 1://网络接警平台
					intent.setClass(SettingCenterActivity.this, SettingCenterNetActivity.class);
					startActivity(intent);
					SettingCenterActivity.this.overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
					break;
				case 2:
					intent.setClass(SettingCenterActivity.this, SettingCenterNetRelayActivity.class);
					startActivity(intent);
					SettingCenterActivity.this.overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
					break;
				default:
					break;
				}
			}
		});
		
		findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				// Back finishes with the reverse slide; this screen sends no requests, so it has
				// no reply handling to stop.
				SettingCenterActivity.this.finish();
				SettingCenterActivity.this.overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
			}
		});
	}
}
