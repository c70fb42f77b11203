/*
 * Shows the alarm event types reported by the device as a pull-to-load list, where each row opens
 * a detail screen for that event. onCreate sends the first GetEvents request at offset 0.
 * m_Handler takes each reply, appends its codes to m_stAlarmEventTypes and chains further
 * requests. When the chain stops, it maps every code to a display name and rebuilds the adapter's
 * rows. onLoad asks for more when the list is pulled, and m_isLoading, m_reqCnt and the offset,
 * total and continue flag held in m_stAlarmEventTypes decide whether a request is sent.
 */
package com.miledor;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.TextView;

import com.miledor.adapter.MaSimpleEditAdapter;
import com.database.AlarmDefined;
import com.elsator.smarthome.MaBaseActivity;
import com.elsator.smarthome.R;
import com.seldeto.manage.NetManage;
import com.tech.custom.PullableLoadMoreListView;
import com.tech.struct.StructDocument;
import com.tech.struct.StructEditItem;
import com.tech.struct.StructSettingListString;
import com.tech.xml.XmlDevice;
import com.util.UiUtil;

import java.util.ArrayList;
import java.util.List;

public class SettingAlarmInfoActivity extends MaBaseActivity implements PullableLoadMoreListView.OnLoadListener{

	private final String TAG = "smart_" + this.getClass().getSimpleName();
	private PullableLoadMoreListView m_lvAlarmEvents;
	private Button m_btnSave;
	private List<StructEditItem> m_listEvent;
	private MaSimpleEditAdapter m_simpleTextAdapter;
	/**
	 * Holds every event code stored so far, plus the continue flag, offset and total from the
	 * latest stored reply; code i here is the source of row i in m_listEvent.
	 */
	StructSettingListString m_stAlarmEventTypes;
	/**
	 * Display names for the stored codes in the same order, cleared and rebuilt each time a chain
	 * of requests ends.
	 */
	private List<String> m_listEventNames;
	private boolean m_isLoading;
	/**
	 * Counts requests chained automatically since onCreate or the last onLoad; the reply handler
	 * stops chaining once it reaches 6.
	 */
	private int m_reqCnt;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting_pullable_list);
		TextView tvHeadTitle = (TextView) findViewById(R.id.tv_title);
		tvHeadTitle.setText(getString(R.string.alarm_system));
		m_lvAlarmEvents = (PullableLoadMoreListView) findViewById(R.id.lv_list);
		m_lvAlarmEvents.setOnLoadListener(this);
		m_listEvent = new ArrayList<StructEditItem>();		
		m_simpleTextAdapter = new MaSimpleEditAdapter(this, m_listEvent);
		m_lvAlarmEvents.setAdapter(m_simpleTextAdapter);
		m_lvAlarmEvents.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int nPosition, long id)
			{
				// Only rows of item type 9 open the detail screen, and every row built here has
				// that type. The CID is taken by position from m_stAlarmEventTypes, which lines up
				// because m_listEvent is built from it in the same order.
				if(m_listEvent.get(nPosition).getM_type() == 9){
					Intent intent = new Intent();
					intent.putExtra("TITLE", m_listEvent.get(nPosition).getTitle());
					intent.putExtra("CID", m_stAlarmEventTypes.getM_list().get(nPosition));
					intent.setClass(SettingAlarmInfoActivity.this, SettingSingleAlarmInfoActivity.class);
					startActivityForResult(intent, 1);
				}
			}
		});
		findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				// Set before finishing so that m_Handler ignores any reply that arrives
				// afterwards.
				mIsActivityFinished = true;
				SettingAlarmInfoActivity.this.finish();
				SettingAlarmInfoActivity.this.overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
			}
		});
		m_btnSave = (Button)findViewById(R.id.btn_save);
		m_btnSave.setVisibility(View.INVISIBLE);
		
		NetManage.getSingleton().reqListbyName(m_Handler,0, "GetEvents");
		m_stAlarmEventTypes = new StructSettingListString();
		m_listEventNames = new ArrayList<String>();
		m_isLoading = true;
		m_reqCnt = 0;
	}


	@Override
	protected void onActivityResult(int nRequestCode, int nResultCode, Intent intent)
	{
 		super.onActivityResult(nRequestCode, nResultCode, intent);		
 	}

	private Handler m_Handler = new Handler(new Handler.Callback()
	{
		@Override
		public boolean handleMessage(Message msg)
		{
			Log.d(TAG, "m_Handler 0x" + Integer.toHexString(msg.what));
			if(!mIsActivityFinished)
			{
				switch(msg.what)
				{
				case 41222: //搜索参数列表 回调
					StructDocument stDocument = (StructDocument) msg.obj;
					if(stDocument != null && stDocument.getLabel() != null)
					{
						Log.d(TAG, "stDocument.getLabel() = " + stDocument.getLabel());
						if(stDocument.getLabel().equals("GetEvents")){
							StructSettingListString stSettingListString = XmlDevice.parseGetListType(stDocument.getDocument(), "GetEvents");
							if(stSettingListString==null){
								m_lvAlarmEvents.finishAllLoading();
								break;
							}
							// If the reply asks to continue while more codes are already stored
							// than its offset, the request is sent again from that offset and this
							// reply's codes are not stored.
							if(stSettingListString.isM_bReqContinue()&& m_stAlarmEventTypes.getM_list().size() > stSettingListString.getOffset()){
								NetManage.getSingleton().reqListbyName(m_Handler,stSettingListString.getOffset(), "GetEvents");
								break;
							}	
							m_simpleTextAdapter.updateData(m_listEvent);
							m_simpleTextAdapter.notifyDataSetChanged();
							m_stAlarmEventTypes.getM_list().addAll(stSettingListString.getM_list());
							m_stAlarmEventTypes.setM_bReqContinue(stSettingListString.isM_bReqContinue());
							m_stAlarmEventTypes.setOffset(stSettingListString.getOffset());
							m_stAlarmEventTypes.setTotal(stSettingListString.getTotal());
							
							// Example: on the first reply m_reqCnt is 0, so up to six more
							// requests follow without user action. The seventh reply finds
							// m_reqCnt at 6 and goes on to build the list, as does any reply whose
							// continue flag is false.
							if (m_reqCnt < 6 && stSettingListString.isM_bReqContinue())
							{
								NetManage.getSingleton().reqListbyName(m_Handler,stSettingListString.getOffset(), "GetEvents");
								m_reqCnt++;
								m_isLoading = true;
								break;
							}else{
								// If no codes have been stored, nothing in this branch ends the
								// list's loading state.
								if(m_stAlarmEventTypes.getM_list().size()>0){
									m_listEventNames.clear();
									for(int i=0;i<m_stAlarmEventTypes.getM_list().size();i++){
										String cid = m_stAlarmEventTypes.getM_list().get(i);
										try{
											// A code that is null or missing from
											// AlarmDefined.ALARM is shown as the raw code, and a
											// failure while resolving its string also falls back
											// to the raw code, so each code yields one name.
											if(cid==null || AlarmDefined.ALARM.get(cid)==null){
												m_listEventNames.add(cid);
											}else{
												m_listEventNames.add(getString(AlarmDefined.ALARM.get(cid)));
											}
										}catch(Exception e){
											 e.printStackTrace();
											 m_listEventNames.add(cid);
										}
									}
									m_listEvent.clear();
									for (int i = 0; i < m_listEventNames.size(); i++)
									{
										StructEditItem structEditItem = new StructEditItem(m_listEventNames.get(i),"",9);
										m_listEvent.add(structEditItem);
									}
									m_simpleTextAdapter.updateData(m_listEvent);
									m_simpleTextAdapter.notifyDataSetChanged();
									m_lvAlarmEvents.finishLoading();
									m_isLoading = false;
									// The list is marked fully loaded only when the stored code
									// count equals the total the device reported.
									if(m_stAlarmEventTypes.getTotal() == m_stAlarmEventTypes.getM_list().size())
									{
										m_lvAlarmEvents.finishAllLoading();
									}
								}
							}
						}
					}
					break;
				// This shows a toast and ends the list's loading state.
				case 12287:
					UiUtil.showToastTips(R.string.all_network_timeout);
					m_lvAlarmEvents.finishLoading();
					m_isLoading = false;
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
	public void onLoad(PullableLoadMoreListView pullableListView){
		// The check runs one millisecond later on a new Handler tied to the calling thread's
		// Looper, not inside the listener call itself.
		new Handler()
		{
			@Override
			public void handleMessage(Message msg)
			{
				// No request is sent while one is pending, once the stored codes reach the total,
				// or after a reply said not to continue. Otherwise the next page is requested from
				// the stored offset, and m_reqCnt is reset so a new chain of up to six follow-ups
				// can run.
				if (m_isLoading|| (m_stAlarmEventTypes.getM_list().size() >=  m_stAlarmEventTypes.getTotal()) || !m_stAlarmEventTypes.isM_bReqContinue()){
					if (m_isLoading){
						m_lvAlarmEvents.changeState(1);
					}
					else{
						m_lvAlarmEvents.finishLoading();
						m_isLoading = false;
					}
				}
				else{
					NetManage.getSingleton().reqListbyName(m_Handler, m_stAlarmEventTypes.getOffset(),"GetEvents");
					m_isLoading = true;
					m_reqCnt = 0;
				}
			}
		}.sendEmptyMessageDelayed(0, 1L);
	}
}
