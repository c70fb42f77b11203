/*
 * Loads the device's zone list in three chained network steps and shows it as an editable list.
 * The request made in onCreate fetches zone types. processZoneType and processVoiceType each keep
 * requesting pages until the reply says none remain, map the collected names to local display
 * strings, and then start the next step. The chain ends with the zone names, which processZone
 * handles. Every reply arrives through m_Handler, which routes it by document label. Rows in
 * m_list and maps in mMutlHashMapList are appended in the same order, so one list position indexes
 * both when a row is opened for editing and when its result comes back.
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

import com.miledor.adapter.AdapterSetting;
import com.elsator.smarthome.MaBaseActivity;
import com.elsator.smarthome.R;
import com.seldeto.manage.NetManage;
import com.tech.custom.PullableLoadMoreListView;
import com.tech.struct.StructDocument;
import com.tech.struct.StructEditItemXml;
import com.tech.struct.StructMutilHashMapList;
import com.tech.struct.StructMutilList;
import com.tech.struct.StructSettingListString;
import com.tech.util.StringUtil;
import com.tech.xml.XmlDevice;
import com.util.UiUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class SettingZoneAreaActivity extends MaBaseActivity implements PullableLoadMoreListView.OnLoadListener {
	
	private final String		TAG = "smart_" + getClass().getSimpleName();
	private static final String GET_NAME = "GetZone";
	
	private PullableLoadMoreListView 	m_lvSettingZone;

	private Button		m_btnSave;
	private AdapterSetting m_simpleTextAdapter;
	private List<StructEditItemXml> m_list;
	/**
	 * Raw per-zone maps from the device, kept together with the total and offset the device
	 * reported; index i matches row i of m_list.
	 */
	private StructMutilHashMapList 	mMutlHashMapList;
	private int m_zoneNameMaxLen;
	
	// 用来映射防区类型、警号名称
	private String[] m_zoneTypeLocal, m_zoneTypeLocalShort, m_alarmTypeLocal, m_alarmTypeLocalShort;
	/**
	 * Local display names for the types the device reported. They stay unset if the device
	 * returned none, and are passed to the edit screen either way.
	 */
	private String[] m_zoneTypeSelectors, m_alarmTypeSelectors;
	private String[] m_selectors;
	
	// 接收防区类型
	StructSettingListString m_stZoneTypes;
	// 接收报警类型
	StructSettingListString m_stVoiceTypes;
	
	/**
	 * True while a request is outstanding; onLoad checks it so that a pull does not start a second
	 * request.
	 */
	private boolean m_isLoading;
	/**
	 * Counts the follow-up pages fetched in the current chain. processZone stops chaining after
	 * five, and onLoad resets the count.
	 */
	private int		m_reqCnt;
	
	private Handler m_Handler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			Log.d(TAG, "m_Handler 0x" + Integer.toHexString(msg.what));
			
			// Once the back button sets the finished flag, replies are ignored so that no view is
			// touched after finish().
			if (!mIsActivityFinished) {
				switch (msg.what) {
				// Timeout branch: resets the list footer to state 0, clears the loading flag and
				// shows the timeout tip.
				case 12287:
					m_lvSettingZone.changeState(0);
					m_isLoading = false;
					UiUtil.showToastTips(R.string.all_network_timeout);
					break;
					
				case 41222:
					{
						StructDocument stDocument = (StructDocument) msg.obj;
						Log.d(TAG, "stDocument.getLabel() = " + stDocument.getLabel());
						// Routing uses the label the request was made with, so each step's replies
						// reach their own parser; documents with any other label are dropped.
						if (stDocument.getLabel() != null && stDocument.getLabel().equals("GetZoneType")) {
							processZoneType(stDocument);
						} 
						else if (stDocument.getLabel() != null && stDocument.getLabel().equals("GetVoiceType")) {
							processVoiceType(stDocument);
						}
						else if (stDocument.getLabel() != null && stDocument.getLabel().equals(GET_NAME)) {
							processZone(stDocument);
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
		tvHeadTitle.setText(getString(R.string.setting_zone));
		
		m_lvSettingZone = (PullableLoadMoreListView) findViewById(R.id.lv_list);
		
		// 防区类型、警号名称实际从设备返回，暂时做映射用
		m_zoneTypeLocal = getResources().getStringArray(R.array.ZoneType);
		m_alarmTypeLocal = getResources().getStringArray(R.array.AlarmType);
		m_zoneTypeLocalShort = getResources().getStringArray(R.array.ZoneTypeShort);
		m_alarmTypeLocalShort = getResources().getStringArray(R.array.AlarmTypeShort);
		mMutlHashMapList = new StructMutilHashMapList();
		
		m_list = new ArrayList<StructEditItemXml>();

		m_simpleTextAdapter = new AdapterSetting(this, m_list);
		m_lvSettingZone.setAdapter(m_simpleTextAdapter);
		m_lvSettingZone.setOnLoadListener(this);
		
		m_lvSettingZone.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent();
				
				// The same position indexes both m_list and mMutlHashMapList. It is also the
				// request code, so onActivityResult can fall back on it.
				intent.putExtra("TITLE", m_list.get(position).getXmlOptionName());
				intent.putExtra("POSITION", position);
				intent.putExtra("HM_DATA", (Serializable) mMutlHashMapList.getList().get(position));
				intent.putExtra("ZONE_TYPES", m_zoneTypeSelectors);
				intent.putExtra("ALARM_TYPES", m_alarmTypeSelectors);
				intent.setClass(SettingZoneAreaActivity.this, SettingSingleZoneAreaActivity.class);
				startActivityForResult(intent, position);
				overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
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
		
		m_stZoneTypes = new StructSettingListString();
		m_stVoiceTypes = new StructSettingListString();
		
		// 先获取所有防区类型列表
		NetManage.getSingleton().reqListbyName(m_Handler, 0, "GetZoneType");
		// The loading flag is set here so that a pull during the type and voice steps only changes
		// the footer state.
		m_isLoading = true;
		m_reqCnt = 0;
		
	}
	
	@Override
	protected void onActivityResult(int nRequestCode, int nResultCode, Intent intent) {
		super.onActivityResult(nRequestCode, nResultCode, intent);
		
		if (nResultCode == Activity.RESULT_OK) {
			// POSITION is read first, and the request code is used only if it is absent; both
			// equal the tapped row's position.
			int pos = intent.getIntExtra("POSITION", nRequestCode);
			HashMap<String, String> mapLabel = (HashMap<String, String>) intent.getSerializableExtra("HM_DATA");
			mMutlHashMapList.getList().set(pos, mapLabel);
			// Only the Name value is copied into the visible row; the other edited fields live
			// only in the stored map.
			m_list.get(nRequestCode).setXmlVal(mapLabel.get("Name"));
			m_simpleTextAdapter.notifyDataSetChanged();
		}
	}
	
	private void processZone(StructDocument stDocument) {
		StructMutilList stMutilList = XmlDevice.parseMultilList(stDocument.getDocument(), GET_NAME);
		if (stMutilList != null) {
			
			for (int i = 0; i < stMutilList.getList().size(); i++) {
				HashMap<String, String> m_mapLabel = stMutilList.getList().get(i);
				StructEditItemXml structEditItem = new StructEditItemXml();
				// A missing or null Name becomes an empty value, so the row still exists and the
				// two lists stay aligned.
				if (m_mapLabel.containsKey("Name") && m_mapLabel.get("Name") != null) {
					structEditItem.setXmlVal(m_mapLabel.get("Name"));
				} else {
					structEditItem.setXmlVal("");
				}
				// Numbering uses the stored count before this page is added: with 20 maps stored
				// and a page of 3, the rows read 21, 22 and 23.
				structEditItem.setXmlOptionName(getString(R.string.zone_id) + String.valueOf(mMutlHashMapList.getList().size() + 1 + i) + ":");
				structEditItem.setXmlLabel("Name");
				m_list.add(structEditItem);
			}
			
			mMutlHashMapList.getList().addAll(stMutilList.getList());
			mMutlHashMapList.setTotal(stMutilList.getTotal());
			mMutlHashMapList.setOffset(stMutilList.getOffset());
			
			// The next offset comes from the reply itself: an offset of 10 with 10 entries gives
			// 20, and with a total of 25 another page is requested at 20.
			int nextOffset = stMutilList.getList().size() + stMutilList.getOffset();
			// At most five follow-up pages are chained per load. Past that, or once every page is
			// in, the list is refreshed and the user pulls to get the rest.
			if (m_reqCnt < 5 && nextOffset < stMutilList.getTotal()) {
				NetManage.getSingleton().reqListbyName(m_Handler, nextOffset, GET_NAME);
				m_reqCnt++;
				m_isLoading = true;
			} else {
				m_simpleTextAdapter.updateData(m_list);
				m_lvSettingZone.finishLoading();
				m_isLoading = false;
				// The footer shows that everything is loaded only when the stored count reaches
				// the reported total.
				if (mMutlHashMapList.getTotal() == mMutlHashMapList.getList().size()) {
					m_lvSettingZone.finishAllLoading();
				}
			}
			
		}
		else {
			// A reply that fails to parse ends paging for the list.
			m_lvSettingZone.finishAllLoading();
		}
	}
	
	private void processZoneType(StructDocument stDocument) {
		StructSettingListString stSettingListString = XmlDevice.parseGetListType(stDocument.getDocument(), "GetZoneType");
		if (stSettingListString != null) {
			// 将列表添加到父列表
			m_stZoneTypes.getM_list().addAll(stSettingListString.getM_list());
			// Pages build up in m_stZoneTypes while the reply asks to continue, and each next page
			// starts at the offset that reply reports.
			if (stSettingListString.isM_bReqContinue()) {
				// 如果还需要继续请求
				NetManage.getSingleton().reqListbyName(m_Handler, stSettingListString.getOffset(), "GetZoneType");
			} else {
				// 表示返回列表完毕
				if (m_stZoneTypes.getM_list().size() > 0) {
					// Device type names are mapped through the short and full local arrays. If no
					// types arrived, m_zoneTypeSelectors is left unset.
					List<String> listStr = StringUtil.matchLocalStr(m_stZoneTypes.getM_list(), m_zoneTypeLocalShort, m_zoneTypeLocal);
					m_zoneTypeSelectors = new String[listStr.size()];
					listStr.toArray(m_zoneTypeSelectors);
				}
				// 获取所有报警类型列表
				NetManage.getSingleton().reqListbyName(m_Handler, 0, "GetVoiceType");
			}
		}
	}
	
	private void processVoiceType(StructDocument stDocument) {
		StructSettingListString stSettingListString = XmlDevice.parseGetListType(stDocument.getDocument(), "GetVoiceType");
		if (stSettingListString != null) {
			// 将列表添加到父列表
			m_stVoiceTypes.getM_list().addAll(stSettingListString.getM_list());
			if (stSettingListString.isM_bReqContinue()) {
				// 如果还需要继续请求
				NetManage.getSingleton().reqListbyName(m_Handler, stSettingListString.getOffset(), "GetVoiceType");
			} else {
				// 表示返回列表完毕
				if (m_stVoiceTypes.getM_list().size() > 0) {
					// Voice types follow the same mapping, using the alarm arrays.
					List<String> listStr = StringUtil.matchLocalStr(m_stVoiceTypes.getM_list(), m_alarmTypeLocalShort, m_alarmTypeLocal);
					m_alarmTypeSelectors = new String[listStr.size()];
					listStr.toArray(m_alarmTypeSelectors);
				}
				// 获取所有名字
				NetManage.getSingleton().reqListbyName(m_Handler, 0, GET_NAME);
				// The loading flag is set again before the name chain starts; m_reqCnt is still
				// zero from onCreate.
				m_isLoading = true;
			}
		}
	}

	@Override
	public void onLoad(PullableLoadMoreListView pullableListView) {
		// 加载更多
		
		new Handler() {
			@Override
			public void handleMessage(Message msg) {
				// The work is deferred by a one-millisecond message instead of running inside the
				// callback. The next page starts at the stored count: with 40 maps stored and a
				// total of 55, a request is made at offset 40, and a fresh chain of up to five
				// pages may follow.
				int nextOffset = mMutlHashMapList.getList().size(); 
				if (!m_isLoading && nextOffset < mMutlHashMapList.getTotal()) {
					NetManage.getSingleton().reqListbyName(m_Handler, nextOffset, GET_NAME);
					m_isLoading = true;
					m_reqCnt = 0;
				} else {
					// If a request is still in flight, the footer is switched to state 1 and the
					// reply will finish it; otherwise all zones are loaded and the footer is
					// simply closed.
					if (m_isLoading) {
						m_lvSettingZone.changeState(1);
					} else {
						m_lvSettingZone.finishLoading();
						m_isLoading = false;
					}
				}
			}
		}.sendEmptyMessageDelayed(0, 1);
	}
}
