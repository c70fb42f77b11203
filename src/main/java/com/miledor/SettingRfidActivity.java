/*
 * Loads the host's RFID cards in two stages and lets the user edit one card at a time. The first
 * stage pages through GetRfidType replies into m_stRfidTypes, then maps the type names to local
 * display strings for m_typeSelectors. The second stage pages through GetRfid replies. Each entry
 * with a Code becomes a row in m_list, and the raw maps go into m_stSettingRfid. m_isLoading,
 * m_reqCnt and the list's loading state decide whether the handler chains another page request or
 * onLoad starts one when the user pulls for more. A tapped row opens SettingSingleRfidActivity,
 * and its result replaces both the stored map and the row's shown value.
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

public class SettingRfidActivity extends MaBaseActivity implements PullableLoadMoreListView.OnLoadListener
{

	private final String TAG = "smart_" + this.getClass().getSimpleName();
	private StructMutilHashMapList m_stSettingRfid;
	private PullableLoadMoreListView m_lvSettingRfid;
	private List<StructEditItemXml> m_list;
	private AdapterSetting m_simpleTextAdapter;
	private Button m_btnSave;
	private StructSettingListString m_stRfidTypes;
	private String[] m_typeSelectors;
	/**
	 * True while a GetRfid page request is outstanding, so onLoad does not start an overlapping
	 * one.
	 */
	private boolean m_isLoading;
	private String[] m_rfidTypeLocal;
	private String[] m_rfidTypeLocalShort;
	/**
	 * Counts page requests chained automatically by the handler; capped at 8 and reset by onLoad.
	 */
	private int m_reqCnt;
	private int mCurrentReqOffset;

	/**
	 * Set once every card has been received; a later complete GetRfidType reply then clears m_list
	 * before the card list is reloaded.
	 */
	private boolean m_isRecvFinished;

	private Handler m_Handler = new Handler(new Handler.Callback()
	{
		@SuppressWarnings("unchecked")
		@Override
		public boolean handleMessage(Message msg)
		{
			Log.d(TAG, "m_Handler 0x" + Integer.toHexString(msg.what));
			if (!mIsActivityFinished)
			{
				switch (msg.what)
				{
					// request timeout
					case 12287:
						// A timeout ends the pull-up spinner and clears m_isLoading, so a new pull
						// can retry.
						UiUtil.showToastTips(R.string.all_network_timeout);
						m_lvSettingRfid.finishLoading();
						m_isLoading = false;
						break;

					// XML reply from the host
					case 41222:
						StructDocument stDocument = (StructDocument) msg.obj;
						Log.d(TAG, "stDocument.getLabel() = " + stDocument.getLabel());
						if (stDocument.getLabel() != null && stDocument.getLabel().equals("GetRfidType"))
						{
							StructSettingListString stSettingListString = XmlDevice.parseGetListType(stDocument.getDocument(), "GetRfidType");
							if (stSettingListString != null)
							{
								// If more type pages remain and the types already held outnumber
								// the reply's offset, this page is not added and the same offset
								// is requested again.
								if (stSettingListString.isM_bReqContinue() && m_stRfidTypes.getM_list().size() > stSettingListString.getOffset())
								{
									NetManage.getSingleton().reqListbyName(m_Handler, stSettingListString.getOffset(), "GetRfidType");
								}
								else
								{
									if (m_isRecvFinished)
									{
										m_list.clear();
										m_isRecvFinished = false;
										m_simpleTextAdapter.notifyDataSetChanged();
									}
									m_stRfidTypes.getM_list().addAll(stSettingListString.getM_list());
									if (stSettingListString.isM_bReqContinue())
									{
										NetManage.getSingleton().reqListbyName(m_Handler, stSettingListString.getOffset(), "GetRfidType");
									}
									else
									{
										// Card loading starts only when at least one type was
										// received, since m_typeSelectors must be ready before a
										// row can be opened.
										if (m_stRfidTypes.getM_list().size() > 0)
										{
											List<String> listStr = StringUtil.matchLocalStr(m_stRfidTypes.getM_list(), m_rfidTypeLocalShort, m_rfidTypeLocal);
											m_typeSelectors = new String[listStr.size()];
											listStr.toArray(m_typeSelectors);
											NetManage.getSingleton().reqListbyName(m_Handler, 0, "GetRfid");
											m_isLoading = true;
											mCurrentReqOffset = 0;
										}
									}
								}
							}
						}
						else if (stDocument.getLabel() != null && stDocument.getLabel().equals("GetRfid"))
						{
							StructMutilList stMutilList = XmlDevice.parseMultilList(stDocument.getDocument(), "GetRfid");
							if (stMutilList != null)
							{
								for (int i = 0; i < stMutilList.getList().size(); i++)
								{
									HashMap<String, String> m_mapLabel = stMutilList.getList().get(i);

									if (m_mapLabel.containsKey("Code") && m_mapLabel.get("Code") != null)
									{
										StructEditItemXml structEditItem = new StructEditItemXml();
										structEditItem.setXmlVal(m_mapLabel.get("Code"));
										// Numbering counts cards held before this page plus the
										// page index, e.g. 10 cards held and i = 2 gives the
										// suffix 13:.
										structEditItem.setXmlOptionName(getString(R.string.rfid_card_id) + String.valueOf(m_stSettingRfid.getList().size() + 1 + i) + ":");
										structEditItem.setXmlLabel("Code");
										m_list.add(structEditItem);
									}
								}
								m_stSettingRfid.getList().addAll(stMutilList.getList());
								m_stSettingRfid.setTotal(stMutilList.getTotal());
								m_stSettingRfid.setOffset(stMutilList.getOffset());
								// Offset of the next page, e.g. a reply at offset 20 with 10
								// entries gives 30; with a total of 45 and fewer than 8 chained
								// requests, 30 is requested next.
								int nextOffset = stMutilList.getList().size() + stMutilList.getOffset();
								if (m_reqCnt < 8 && nextOffset < stMutilList.getTotal())
								{
									NetManage.getSingleton().reqListbyName(m_Handler, nextOffset, "GetRfid");
									m_reqCnt++;
									m_isLoading = true;
									mCurrentReqOffset = nextOffset;
								}
								else
								{
									// The adapter is given the new rows only once chaining stops,
									// not after each page.
									m_simpleTextAdapter.updateData(m_list);

									m_lvSettingRfid.finishLoading();
									m_isLoading = false;
									// The list stops offering more loads only when the stored
									// count equals the host's total.
									if (m_stSettingRfid.getTotal() == m_stSettingRfid.getList().size())
									{
										m_lvSettingRfid.finishAllLoading();
										m_isRecvFinished = true;
									}
								}
							}
							else
							{
								// An unparsable reply ends loading for good instead of leaving the
								// spinner running.
								m_lvSettingRfid.finishAllLoading();
							}
						}
						break;
					default:
						Log.e(TAG, "CMD = " + msg.what);
				}
			}
			return false;
		}
	});

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting_pullable_list);
		TextView tvHeadTitle = (TextView) findViewById(R.id.tv_title);
		tvHeadTitle.setText(getString(R.string.setting_rfid));
		m_lvSettingRfid = (PullableLoadMoreListView) findViewById(R.id.lv_list);
		m_lvSettingRfid.setOnLoadListener(this);

		m_list = new ArrayList<StructEditItemXml>();
		m_simpleTextAdapter = new AdapterSetting(SettingRfidActivity.this, m_list);
		m_simpleTextAdapter.setIsNumberPage(true);
		m_lvSettingRfid.setAdapter(m_simpleTextAdapter);
		m_lvSettingRfid.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				Intent intent = new Intent();
				intent.putExtra("TITLE", m_list.get(position).getXmlOptionName());
				intent.putExtra("POSITION", position);
				// The row position is also used as the index into m_stSettingRfid, and that card's
				// map is passed to the editor.
				intent.putExtra("HM_DATA", (Serializable) m_stSettingRfid.getList().get(position));
				intent.putExtra("FNC_TYPES", m_typeSelectors);
				intent.setClass(SettingRfidActivity.this, SettingSingleRfidActivity.class);
				startActivityForResult(intent, position);
				overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
			}
		});
		findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				mIsActivityFinished = true;
				finish();
				overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
			}
		});

		m_btnSave = (Button) findViewById(R.id.btn_save);
		m_btnSave.setVisibility(View.INVISIBLE);

		NetManage.getSingleton().reqListbyName(m_Handler, 0, "GetRfidType");
		m_stRfidTypes = new StructSettingListString();
		m_stSettingRfid = new StructMutilHashMapList();
		m_rfidTypeLocal = getResources().getStringArray(R.array.RfidCarFunction);
		m_rfidTypeLocalShort = getResources().getStringArray(R.array.RfidCarFunctionShort);
		m_isLoading = true;
		m_reqCnt = 0;
		mCurrentReqOffset = 0;
		m_isRecvFinished = false;
	}

	@Override
	protected void onActivityResult(int nRequestCode, int nResultCode, Intent intent)
	{
		super.onActivityResult(nRequestCode, nResultCode, intent);
		if (nResultCode == RESULT_OK)
		{
			// POSITION falls back to the request code, which is the row position set when the
			// editor was opened.
			int pos = intent.getIntExtra("POSITION", nRequestCode);
			HashMap<String, String> mapLabel;
			mapLabel = (HashMap<String, String>) intent.getSerializableExtra("HM_DATA");
			// The edited map replaces the stored one so later edits of the same row start from it.
			m_stSettingRfid.getList().set(pos, mapLabel);
			m_list.get(nRequestCode).setXmlVal(mapLabel.get("Code"));
			m_simpleTextAdapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onLoad(PullableLoadMoreListView pullableListView)
	{
		// The check runs in a handler message 1 ms later instead of inside the listener callback.
		Handler h = new Handler()
		{
			@Override
			public void handleMessage(Message msg)
			{
				int nextOffset = m_stSettingRfid.getList().size();
				// A new page is requested only when no request is outstanding and fewer cards are
				// held than the total; m_reqCnt is reset so the handler may chain up to 8 more
				// pages.
				if (!m_isLoading && nextOffset < m_stSettingRfid.getTotal())
				{
					NetManage.getSingleton().reqListbyName(m_Handler, nextOffset, "GetRfid");
					m_isLoading = true;
					m_reqCnt = 0;
					mCurrentReqOffset = nextOffset;
				}
				else
				{
					// While a request is outstanding the list's state is set to 1; when nothing is
					// left to load the spinner is closed.
					if (m_isLoading)
					{
						m_lvSettingRfid.changeState(1);
					}
					else
					{
						m_lvSettingRfid.finishLoading();
						m_isLoading = false;
					}
				}
			}
		};

		h.sendEmptyMessageDelayed(0, 1);
	}
}
