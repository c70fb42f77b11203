/*
 * Lists the device's overlap-zone groups, fetched page by page with the GetOverlapZone request,
 * and opens a row for editing in SettingSingleZoneGroupActivity. Nothing is requested in onCreate;
 * the first request comes from onLoad. Each reply in m_Handler appends one numbered row per group
 * and may chain further pages. Rows in m_list and maps in m_stSettingZoneGroup are appended in the
 * same order, so one list position indexes both, and the edit screen's result replaces the map at
 * that position.
 */
package com.miledor;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.miledor.adapter.MaSimpleEditAdapter;
import com.elsator.smarthome.MaBaseActivity;
import com.elsator.smarthome.R;
import com.seldeto.manage.NetManage;
import com.tech.custom.PullableLoadMoreListView;
import com.tech.struct.StructDocument;
import com.tech.struct.StructEditItem;
import com.tech.struct.StructMutilList;
import com.tech.xml.XmlDevice;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class SettingZoneGroupActivity extends MaBaseActivity implements PullableLoadMoreListView.OnLoadListener {

	private final String		TAG = "smart_" + getClass().getSimpleName();

	private PullableLoadMoreListView 	m_lvSettingZone;

	private Button		m_btnSave;
	private MaSimpleEditAdapter m_simpleTextAdapter;
	private List<StructEditItem> m_list;
	/**
	 * Collected group maps, with the device's total and offset; index i matches row i of m_list.
	 */
	private StructMutilList m_stSettingZoneGroup;
	/**
	 * False until the first onLoad runs. While it is false, onLoad always sends a request,
	 * whatever the stored count and total hold.
	 */
	private boolean m_isFirstLoad;
	/**
	 * True while a page request is outstanding; it is cleared on timeout or when a chain ends.
	 */
	private boolean m_isLoading;
	/**
	 * Counts the follow-up pages fetched in the current chain; the count is capped at five and
	 * reset by onLoad.
	 */
	private int		m_reqCnt;

	private Handler m_Handler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			Log.d(TAG, "m_Handler 0x" + Integer.toHexString(msg.what));

			// Replies that arrive after the back button sets the finished flag are ignored.
			if (!mIsActivityFinished) {
				switch (msg.what) {

				// Timeout branch: shows the timeout toast and closes the footer so that the user
				// can pull again.
				case 12287:
					Toast.makeText(SettingZoneGroupActivity.this, getString(R.string.all_network_timeout), Toast.LENGTH_SHORT).show();
					m_lvSettingZone.finishLoading();
					m_isLoading = false;
					break;

				case 41222:
				{
					StructDocument stDocument = (StructDocument) msg.obj;
					Log.d(TAG, "stDocument.getLabel() = " + stDocument.getLabel());
					// Only replies labelled GetOverlapZone are handled; any other reply falls
					// through to the break.
					if (stDocument.getLabel() != null && stDocument.getLabel().equals("GetOverlapZone")) {
						StructMutilList stMutilList = XmlDevice.parseMultilList(stDocument.getDocument(), "GetOverlapZone");
						if (stMutilList != null) {
							for (int i = 0; i < stMutilList.getList().size(); i++) {
								// Rows are numbered from the stored count before this page is
								// added: with 10 stored and 5 new, they read 11 to 15. Every row
								// gets an empty value and type 9, the only type the click handler
								// opens.
								StructEditItem structEditItem = new StructEditItem(getString(R.string.relation_zone_group) + String.valueOf(m_stSettingZoneGroup.getList().size() + 1 + i) + ":", "", 9);
								m_list.add(structEditItem);
							}

							m_stSettingZoneGroup.getList().addAll(stMutilList.getList());
							m_stSettingZoneGroup.setOffset(stMutilList.getOffset());
							m_stSettingZoneGroup.setTotal(stMutilList.getTotal());

							// The test compares stored size with the total, and the request
							// starts at the stored size. For example, with 10 entries
							// and total 25, 10 < 25, so the next request starts at 10. At most
							// five follow-up pages are fetched per chain.
							if (m_reqCnt < 5 && m_stSettingZoneGroup.getList().size() < m_stSettingZoneGroup.getTotal()) {
								NetManage.getSingleton().reqListbyName(m_Handler, m_stSettingZoneGroup.getList().size(), "GetOverlapZone");
								m_reqCnt++;
								m_isLoading = true;
							} else {
								// With nothing stored, the adapter is not refreshed and
								// only the footer is finished.
								if (m_stSettingZoneGroup.getList().size() > 0) {
									m_simpleTextAdapter.updateData(m_list);
									m_simpleTextAdapter.notifyDataSetChanged();
									m_lvSettingZone.finishLoading();
									m_isLoading = false;
									if (m_stSettingZoneGroup.getTotal() == m_stSettingZoneGroup.getList().size()) {
										m_lvSettingZone.finishAllLoading();
									}
								} else {
									m_lvSettingZone.finishLoading();
									m_isLoading = false;
									m_lvSettingZone.finishAllLoading();
								}
							}
						}
						else {
							// A reply that cannot be parsed marks every group as loaded.
							m_lvSettingZone.finishAllLoading();
						}
					}
					
				}
				break;

				default:
					Log.e(TAG, "CMD = " + msg.what);
					break;
				}
			}

			return false;
		}
	});

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting_pullable_list);
		TextView tvHeadTitle = (TextView) findViewById(R.id.tv_title);
		tvHeadTitle.setText(getString(R.string.relation_zone));

		m_lvSettingZone = (PullableLoadMoreListView) findViewById(R.id.lv_list);

		m_list = new ArrayList<StructEditItem>();

		m_simpleTextAdapter = new MaSimpleEditAdapter(this, m_list);
		m_lvSettingZone.setAdapter(m_simpleTextAdapter);
		m_lvSettingZone.setOnLoadListener(this);

		m_lvSettingZone.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Only type-9 rows are opened, and every row this screen builds has that type.
				if (m_list.get(position).getM_type() == 9) {
					Intent intent = new Intent();

					intent.putExtra("TITLE", m_list.get(position).getTitle());
					intent.putExtra("POSITION", position);
					intent.putExtra("HM_DATA", (Serializable) m_stSettingZoneGroup.getList().get(position));
					intent.setClass(SettingZoneGroupActivity.this, SettingSingleZoneGroupActivity.class);
					// The request code is the position, so onActivityResult can still find the row
					// if POSITION is absent.
					startActivityForResult(intent, position);
				}
			}
		});

		findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mIsActivityFinished = true;
				finish();
				overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
			}
		});

		m_btnSave = (Button) findViewById(R.id.btn_save);
		m_btnSave.setVisibility(View.INVISIBLE);

		m_isLoading = false;
		m_reqCnt	= 0;
		m_stSettingZoneGroup = new StructMutilList();
	}

	@Override
	protected void onActivityResult(int nRequestCode, int nResultCode, Intent intent) {
		super.onActivityResult(nRequestCode, nResultCode, intent);

		if (nResultCode == Activity.RESULT_OK) {
			int pos = intent.getIntExtra("POSITION", nRequestCode);
			HashMap<String, String> mapLabel = (HashMap<String, String>) intent.getSerializableExtra("HM_DATA");
			// Row titles do not depend on the map, so the refresh below only redraws the list; the
			// edited data lives in m_stSettingZoneGroup.
			m_stSettingZoneGroup.getList().set(pos, mapLabel);

			m_simpleTextAdapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onLoad(final PullableLoadMoreListView pullableListView) {
		new Handler() {
			@Override
			public void handleMessage(Message msg) {
				// After the first load, a pull sends nothing while a request is pending or once
				// all groups are stored. In the pending case the footer is set to state 1;
				// otherwise it is closed.
				if (m_isFirstLoad && (m_isLoading || (m_stSettingZoneGroup.getList().size() >= m_stSettingZoneGroup.getTotal()))) {
					if (m_isLoading) {
						m_lvSettingZone.changeState(1);
					} else {
						m_lvSettingZone.finishLoading();
						m_isLoading = false;
					}
				}
				else {
					// The page starts at the stored count, for example offset 20 when 20 groups
					// are stored. The chain counter restarts, so up to five follow-up pages may
					// come after it.
					NetManage.getSingleton().reqListbyName(m_Handler, m_stSettingZoneGroup.getList().size(), "GetOverlapZone");
					m_isLoading = true;
					m_reqCnt = 0;
					m_isFirstLoad = true;
				}
			}
		}.sendEmptyMessageDelayed(0, 1);
	}

}
