/*
 * Shows a paged list of log entries fetched from the network under the name "GetLog". A pull to
 * load calls onLoad, which asks NetManage for rows starting at the number already held. Replies
 * come back to m_Handler as message 41222 carrying a StructDocument, and processGetLog turns each
 * row into a list item. It then chains up to five more page requests before refreshing the
 * adapter. Message 12287 is handled as a timeout. The flags m_isLoading, m_reqCnt and
 * m_isFirstLoad are shared between onLoad and the reply handling, and together they decide whether
 * a new request is sent.
 */
package com.miledor;

import android.os.Bundle;
import android.os.Handler;
import android.os.Handler.Callback;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.TextView;
import android.widget.Toast;

import com.miledor.adapter.AdapterSetting;
import com.elsator.smarthome.MaBaseActivity;
import com.elsator.smarthome.R;
import com.seldeto.manage.NetManage;
import com.tech.custom.PullableLoadMoreListView;
import com.tech.custom.PullableLoadMoreListView.OnLoadListener;
import com.tech.struct.StructDocument;
import com.tech.struct.StructEditItemXml;
import com.tech.struct.StructMutilHashMapList;
import com.tech.struct.StructMutilList;
import com.tech.xml.XmlDevice;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class SettingLogActivity extends MaBaseActivity implements OnLoadListener {

	private final static String GET_NAME = "GetLog";
	private final String TAG = "smart_" + getClass().getSimpleName();

	private PullableLoadMoreListView m_lvSettingLog;
	private AdapterSetting m_simpleTextAdapter;
	private StructMutilHashMapList mMutlHashMapList;
	private List<StructEditItemXml> m_list;
	private LinearLayout m_llPullHeadView;
	/**
	 * True while a request is outstanding. It also starts as true, so the first onLoad depends on
	 * m_isFirstLoad to send anything.
	 */
	private boolean m_isLoading;
	/**
	 * Counts follow-up requests chained since the last onLoad request. onLoad resets it to 0 and
	 * processGetLog stops chaining at 5.
	 */
	private int m_reqCnt;
	/**
	 * False until onLoad sends its first request, then true. A timeout sets it back to false so
	 * the next onLoad requests again whatever m_isLoading holds.
	 */
	private boolean m_isFirstLoad;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting_pullable_list);

		m_llPullHeadView = (LinearLayout) findViewById(R.id.ll_pull_head);
		View ll_bypassHeadView = LayoutInflater.from(this).inflate(R.layout.item_setting_logs_head, null);
		m_llPullHeadView.addView(ll_bypassHeadView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

		TextView tvHeadTitle = (TextView) findViewById(R.id.tv_title);
		tvHeadTitle.setText(getString(R.string.setting_log));

		findViewById(R.id.ll_head_title).setVisibility(View.VISIBLE);

		m_lvSettingLog = (PullableLoadMoreListView) findViewById(R.id.lv_list);

		Button btnSave = (Button) findViewById(R.id.btn_save);
		btnSave.setVisibility(View.INVISIBLE);

		mMutlHashMapList = new StructMutilHashMapList();
		m_list = new ArrayList<StructEditItemXml>();
		m_simpleTextAdapter = new AdapterSetting(this, m_list);
		m_lvSettingLog.setAdapter(m_simpleTextAdapter);
		m_lvSettingLog.setOnLoadListener(this);

		findViewById(R.id.btn_back).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Setting this flag makes the handler drop replies that arrive after the user has
				// left.
				mIsActivityFinished = true;
				finish();
				overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
			}
		});

		m_isLoading = true;
		m_reqCnt = 0;
		m_isFirstLoad = false;
	}

	private Handler m_Handler = new Handler(new Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			Log.d(TAG, "m_Handler 0x" + Integer.toHexString(msg.what));

			if (!mIsActivityFinished) {
				switch (msg.what) {
					// A parsed reply document. Only documents labelled "GetLog" are used, and null
					// labels are skipped.
					case 41222:
						StructDocument stDocument = (StructDocument) msg.obj;
						Log.d(TAG, "stDocument.getLabel() = " + stDocument.getLabel());
						if (null != stDocument.getLabel()) {
							if (stDocument.getLabel().equals(GET_NAME)) {
								processGetLog(stDocument);
							}
						}
						break;
					// Timeout: the rows received so far are shown and both flags are cleared so
					// the next pull starts a fresh request.
					case 12287:
						Toast.makeText(SettingLogActivity.this, getString(R.string.all_network_timeout), Toast.LENGTH_SHORT).show();
						m_simpleTextAdapter.updateData(m_list);
						m_lvSettingLog.finishLoading();
						m_isLoading = false;
						m_isFirstLoad = false;
						break;
					default:
						Log.e(TAG, "CMD = " + msg.what);
						break;
				}
			}

			// Returning false lets Handler go on to its own handleMessage, which does nothing for
			// a plain Handler.
			return false;
		}
	});

	private void processGetLog(StructDocument stDocument) {
		// A null result ends paging for good, through the else branch below.
		StructMutilList stMutilList = XmlDevice.parseMultilList(stDocument.getDocument(), GET_NAME);
		if (stMutilList != null) {
			for (int i = 0; i < stMutilList.getList().size(); i++) {
				HashMap<String, String> m_mapLabel = stMutilList.getList().get(i);

				StructEditItemXml structEditItem = new StructEditItemXml();
				// Each row is passed to AdapterSetting as type 19 together with its raw label map.
				structEditItem.setType(19);
				structEditItem.setMapLabel(m_mapLabel);
				m_list.add(structEditItem);
			}

			// All rows are kept here, so the list size serves as the next offset in onLoad.
			mMutlHashMapList.getList().addAll(stMutilList.getList());
			mMutlHashMapList.setTotal(stMutilList.getTotal());
			mMutlHashMapList.setOffset(stMutilList.getOffset());

			// Automatically request up to 5 further pages before refreshing the list
			int nextOffset = stMutilList.getList().size() + stMutilList.getOffset();
			// Example: offset 0, 20 rows, total 100 gives nextOffset 20 < 100, so page 20 is
			// requested and m_reqCnt becomes 1. One pull can therefore fetch up to six pages.
			if(m_reqCnt < 5 && nextOffset < stMutilList.getTotal()) {
				NetManage.getSingleton().reqListbyName(m_Handler, nextOffset, GET_NAME);
				m_reqCnt++;
				m_isLoading = true;
			} else {
				m_simpleTextAdapter.updateData(m_list);
				m_lvSettingLog.finishLoading();
				m_isLoading = false;
				// The footer is disabled only once every row counted in the total has arrived.
				if(mMutlHashMapList.getTotal() == mMutlHashMapList.getList().size()) {
					m_lvSettingLog.finishAllLoading();
				}
			}
		} else {
			m_lvSettingLog.finishAllLoading();
		}
	}

	@Override
	public void onLoad(PullableLoadMoreListView pullableListView) {
		// The 1 ms delayed message moves the request out of the list's load callback.
		Handler handler = new Handler() {

			@Override
			public void handleMessage(Message msg) {
				int nextOffset = mMutlHashMapList.getList().size();
				// A request is sent on the first call, or when idle with rows left. Example: total
				// 100, 60 held, not loading, so offset 60 is requested.
				if(!m_isFirstLoad || (!m_isLoading && nextOffset < mMutlHashMapList.getTotal())) {
					NetManage.getSingleton().reqListbyName(m_Handler, nextOffset, GET_NAME);
					m_isLoading = true;
					m_reqCnt = 0;
					m_isFirstLoad = true;
				} else {
					// Reached with a reply still pending, or when all rows are held. Only the
					// second case ends the loading indicator.
					if(m_isLoading) {
						m_lvSettingLog.changeState(1);
					} else {
						m_lvSettingLog.finishLoading();
						m_isLoading = false;
					}
				}
			}

		};
		handler.sendEmptyMessageDelayed(0, 1);
	}
}
