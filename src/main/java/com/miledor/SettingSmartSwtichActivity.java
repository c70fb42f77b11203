/*
 * Lists the host's switches page by page, lets the user toggle each one on the spot, and opens a
 * settings screen for a single switch. A pull on the list calls onLoad, which asks for
 * GetSwitchInfo from an offset. The reply reaches m_Handler, which hands it to
 * processGetSwitchInfo. That method appends the raw maps to mMutlHashMapList and the visible rows
 * to m_list, linked by m_listRawPos, and may chain further page requests. A toggle sends OpSwitch,
 * and its reply updates the matching row; m_isSetting blocks a second toggle until the reply comes
 * or two seconds pass.
 */
package com.miledor;

import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.miledor.adapter.AdapterSetting;
import com.android.LoadingDialog;
import com.elsator.smarthome.MaApplication;
import com.elsator.smarthome.MaBaseActivity;
import com.elsator.smarthome.R;
import com.seldeto.manage.NetManage;
import com.tech.custom.CallBackListener;
import com.tech.custom.PullableLoadMoreListView;
import com.tech.struct.StructDocument;
import com.tech.struct.StructEditItemXml;
import com.tech.struct.StructMutilHashMapList;
import com.tech.struct.StructMutilList;
import com.tech.xml.XmlDevice;
import com.util.UiUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 转换插座开关
 * */
public class SettingSmartSwtichActivity extends MaBaseActivity implements PullableLoadMoreListView.OnLoadListener {

	private PullableLoadMoreListView m_lvSettingSmart;
	private Button m_btnSave;
	private LoadingDialog m_dialogWait = null;

	private AnimationDrawable mLoadAnim;
	private ImageView mLoadingView;
	
	private final String TAG = "smart_" + this.getClass().getSimpleName();
	private static final String GET_NAME = "GetSwitchInfo";
	private static String secondLabel = "Host";
	private static String thirdLabelSet = "SetSwitchInfo";
	private static String thirdLabelOp = "OpSwitch";	

	/**
	 * Labels sent with every OpSwitch request, read once from a resource array.
	 */
	private String[] m_arrayOpSendLabel;
	private AdapterSetting m_simpleTextAdapter;
	private StructMutilHashMapList mMutlHashMapList;
	/**
	 * Counts the follow-up page requests chained inside one load. onLoad resets it to 0 and
	 * processGetSwitchInfo stops at 5, so one pull fetches at most six pages.
	 */
	private int m_reqCnt;
	/**
	 * True while a page request is outstanding; onLoad and the timeout branch read it to decide
	 * whether to ask again.
	 */
	private boolean m_isLoading;
	/**
	 * False until onLoad has sent its first request, so the first pull always requests. A network
	 * timeout sets it back to false, so the next pull retries from the stored count.
	 */
	private boolean m_isFirstLoad;
	/**
	 * True while an OpSwitch reply is pending. It is cleared by that reply, by a two-second timer,
	 * or by opening a row.
	 */
	private boolean m_isSetting;
	private List<StructEditItemXml> m_list;
	/** For each row of m_list, the index of its switch in mMutlHashMapList (rows without Status are not shown). */
	private List<Integer> m_listRawPos = new ArrayList<Integer>();
	/**
	 * The Pos value of the last OpSwitch: the switch's Num on host type 1, otherwise its raw
	 * index.
	 */
	private int m_position;
	private boolean m_isRecvFinished;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting_pullable_list);

		TextView tvHeadTitle = (TextView) findViewById(R.id.tv_title);
		tvHeadTitle.setText(getString(R.string.setting_smart));

		m_lvSettingSmart = (PullableLoadMoreListView) findViewById(R.id.lv_list);
		m_lvSettingSmart.setOnLoadListener(this);
		
		mLoadingView = (ImageView) findViewById(R.id.loading_icon);
		// The background is set from the animation resource and then read back, so the cast on the
		// next line depends on that resource being a frame animation.
		mLoadingView.setBackgroundResource(R.anim.loading_anim);

		mLoadAnim = (AnimationDrawable) mLoadingView.getBackground();
		m_arrayOpSendLabel = getResources().getStringArray(
				R.array.SingleSwitchOperateLabel);
		mMutlHashMapList = new StructMutilHashMapList();
		m_list = new ArrayList<StructEditItemXml>();
		m_simpleTextAdapter = new AdapterSetting(this, m_list);
		m_lvSettingSmart.setAdapter(m_simpleTextAdapter);
		// The row position is the request code, so onActivityResult finds the row by it. POSITION
		// is the switch's index in the raw list, and HM_DATA carries its raw map for editing.
		m_lvSettingSmart
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {

						// The wait dialog is closed and the toggle gate released, so a pending
						// toggle cannot leave either behind when this screen is resumed.
						if (m_dialogWait != null && m_dialogWait.isShowing()) {
							m_dialogWait.dismiss();
						}
						m_isSetting = false;
						Intent intent = new Intent();
						intent.putExtra("TITLE", m_list.get(position)
								.getXmlOptionName());
						intent.putExtra("POSITION", m_listRawPos.get(position));
						intent.putExtra("HM_DATA", (Serializable) mMutlHashMapList
								.getList().get(m_listRawPos.get(position)));

						intent.setClass(SettingSmartSwtichActivity.this,
								SettingsingleSwitchActivity.class);
						startActivityForResult(intent, position);
						overridePendingTransition(R.anim.slide_right_in,
								R.anim.slide_left_out);
					}
				});

		m_simpleTextAdapter.setCallBackListener(new CallBackListener() {

			@Override
			public void onVideoCallBack(int tag, int position, String para) {
				// Only one toggle may be in flight; a tap during that time is answered on the else
				// branch.
				if (!m_isSetting) {
					// This is a daemon timer. It clears the gate after 2000 ms even when no reply
					// arrives, and it runs on the timer's thread, not the UI thread.
					Timer timer = new Timer(true);
					timer.schedule(new TimerTask() {
						@Override
						public void run() {
							m_isSetting = false;
						}
					}, 2000);

					if (MaApplication.getMileDorDevType() == 1) {
						// If Num is missing or not numeric, the exception is swallowed and
						// m_position keeps the value from the previous toggle.
						try {
							m_position = Integer.parseInt(mMutlHashMapList
									.getList().get(m_listRawPos.get(position)).get("Num"));
						} catch (Exception e) {
							
						}
					}else {
						m_position = m_listRawPos.get(position);
					}
					
					HashMap<String, String> mHmOpSend = new HashMap<String, String>();
					// Each value is written as type|value. For example, raw index 3 with para "1"
					// gives Pos "S32,0,255|3" and En "BOL|1".
					mHmOpSend.put("Pos", "S32,0,255|" + m_position);
					mHmOpSend.put("En", "BOL|" + para);
					NetManage.getSingleton().ReqSimpleSet(m_Handler,
							secondLabel, thirdLabelOp, mHmOpSend,
							m_arrayOpSendLabel);
					m_isSetting = true;
					if (m_dialogWait != null) {
						m_dialogWait.show();
					}
				} else {
					// m_list still holds the old status, so redrawing puts the row back to its
					// state before the refused tap.
					m_simpleTextAdapter.notifyDataSetChanged();
					UiUtil.showToastTips(R.string.all_ctrl_retry_later);
				}

			}
		});

		m_btnSave = (Button) findViewById(R.id.btn_save);
		// There is no save step here; each toggle is sent to the host at once.
		m_btnSave.setVisibility(View.INVISIBLE);
		findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				mIsActivityFinished = true;
				finish();
				overridePendingTransition(R.anim.slide_left_in,
						R.anim.slide_right_out);
			}
		});
		
		m_dialogWait = new LoadingDialog(this);
		m_dialogWait.setText(getString(R.string.all_please_wait));

		// With m_isFirstLoad false, the first onLoad requests offset 0 whatever m_isLoading holds.
		m_isLoading = true;
		m_reqCnt = 0;
		m_isFirstLoad = false;
		m_isSetting = false;
		m_isRecvFinished = false;
		
	}

	/**
	 * Parses one GetSwitchInfo page into rows and decides whether to fetch more. Raw indices are
	 * computed from the stored size before this page is appended. For example, with 10 maps
	 * already stored, entry i=2 of this page maps to raw index 12, and if it has no name it is
	 * called smart_switch 13.
	 */
	private void processGetSwitchInfo(StructDocument stDocument) {
		StructMutilList stMutilList = XmlDevice.parseMultilList(
				stDocument.getDocument(), GET_NAME);

		if (stMutilList != null) {
			for (int i = 0; i < stMutilList.getList().size(); i++) {
				HashMap<String, String> m_mapLabel = stMutilList.getList()
						.get(i);
				// Entries without Status get no row, but the addAll below still stores them, which
				// is why rows need m_listRawPos to find their raw map.
				if (!m_mapLabel.containsKey("Status")
						|| m_mapLabel.get("Status") == null)
					continue;

				String strName = XmlDevice.getStrLabelWithCode(m_mapLabel
						.get("Name"));
				if (strName == null || strName.equals("")) {
					strName = getString(R.string.smart_switch)
							+ String.valueOf(mMutlHashMapList.getList().size()
									+ 1 + i);
				}

				StructEditItemXml structEditItem = new StructEditItemXml();
				structEditItem.setType(14);
				structEditItem.setSwitchStatusXmlVal(m_mapLabel.get("Status"));
				structEditItem.setXmlOptionName(strName);
				m_list.add(structEditItem);
				m_listRawPos.add(mMutlHashMapList.getList().size() + i);
			}
			// The append must come after the loop, because the loop uses the size before this page
			// as its base.
			mMutlHashMapList.getList().addAll(stMutilList.getList());
			mMutlHashMapList.setTotal(stMutilList.getTotal());
			mMutlHashMapList.setOffset(stMutilList.getOffset());
			// For example, offset 0 with 10 entries and a total of 25 gives 10. That is below 25,
			// so offset 10 is requested next.
			int nextOffset = stMutilList.getList().size()
					+ stMutilList.getOffset();
			// While fewer than 5 follow-ups have been sent and entries remain, the next page is
			// requested and the rows are not published yet. Otherwise the gathered rows are shown
			// and the spinner stops.
			if (m_reqCnt < 5 && nextOffset < stMutilList.getTotal()) {
				NetManage.getSingleton().reqListbyName(m_Handler, nextOffset,
						GET_NAME);
				m_reqCnt++;
				m_isLoading = true;
			} else {
				m_simpleTextAdapter.updateData(m_list);
				m_lvSettingSmart.finishLoading();
				m_isLoading = false;
				// Paging ends only when the stored count reaches the host's total.
				if (mMutlHashMapList.getTotal() == mMutlHashMapList.getList()
						.size()) {
					m_lvSettingSmart.finishAllLoading();
				}
			}
		} else {
			// An unparsable page ends paging for good.
			m_lvSettingSmart.finishAllLoading();
		}

	}

	@Override
	protected void onActivityResult(int nRequestCode, int nResultCode,
			Intent intent) {
		super.onActivityResult(nRequestCode, nResultCode, intent);
		// Any result other than RESULT_OK leaves the row and the raw map unchanged.
		if (nResultCode == RESULT_OK) {
			// The request code is the row; POSITION names the switch as the switch screen sent it.
			int position = nRequestCode;
			HashMap<String, String> mapLabel = (HashMap<String, String>) intent
					.getSerializableExtra("HM_DATA");
			if (mapLabel != null) {
				// The raw map at the row's raw index is replaced, then the row's status and name
				// are refreshed from it.
				mMutlHashMapList.getList().set(m_listRawPos.get(position), mapLabel);
				m_list.get(position).setSwitchStatusXmlVal(
						mapLabel.get("Status"));
				m_list.get(position).setXmlOptionName(
						XmlDevice.getLabelResult(mapLabel.get("Name")));
				m_simpleTextAdapter.notifyDataSetChanged();
			}
		}
	}

	/**
	 * Created on the UI thread with this activity, so NetManage replies are handled there. It
	 * returns false in every case.
	 */
	private Handler m_Handler = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			Log.d(TAG, "m_Handler 0x" + Integer.toHexString(msg.what));
			// Replies that arrive after the back button are dropped.
			if (mIsActivityFinished)
				return false;

			switch (msg.what) {

			// 收到简单数据
			case 41222:

				// Every simple-data reply closes the wait dialog, including page replies.
				if (m_dialogWait != null) {
					m_dialogWait.dismiss();
				}
				StructDocument stDocument = (StructDocument) msg.obj;
				if (stDocument == null || (stDocument.getLabel() == null)) {
					break;
				}
				Log.d(TAG, "stDocument.getLabel() = " + stDocument.getLabel());

				if (stDocument.getLabel().equals(GET_NAME)) {
					processGetSwitchInfo(stDocument);
				} else if (stDocument.getLabel().equals(thirdLabelOp)) {

					// Any OpSwitch reply reopens toggling, whether it reports success or failure.
					m_isSetting = false;
					HashMap<String, String> mapLabel = XmlDevice
							.parseThird(stDocument.getDocument());

					// Only an Err of "00" counts as success; anything else shows a failure toast.
					if (XmlDevice.getLabelResult(mapLabel.get("Err")) != null
							&& XmlDevice.getLabelResult(mapLabel.get("Err"))
									.equals("00")) {
						if (XmlDevice.getLabelResult(mapLabel.get("Pos")) != null) {
							int position = 0;
							try {
								position = Integer.parseInt(XmlDevice
										.getLabelResult(mapLabel.get("Pos")));
							} catch (Exception e) {
								// A non-numeric Pos leaves the switch statement, so the adapter is
								// not redrawn.
								break;
							}
							// Pos names the switch as it was sent: on host type 1 its Num, else
							// its index in the raw list. A switch that no row shows is not updated.
							int row = -1;
							// The loop keeps scanning after a hit, so the last matching row wins.
							for (int i = 0; i < m_listRawPos.size(); i++) {
								if (MaApplication.getMileDorDevType() == 1
										? String.valueOf(position).equals(mMutlHashMapList.getList().get(m_listRawPos.get(i)).get("Num"))
										: m_listRawPos.get(i) == position) {
									row = i;
								}
							}
							if (mapLabel.get("Status") != null && row >= 0) {
								mMutlHashMapList.getList().get(m_listRawPos.get(row))
										.put("Status", mapLabel.get("Status"));
								m_list.get(row).setSwitchStatusXmlVal(
										mapLabel.get("Status"));

							}
						}
					} else {
						UiUtil.showToastTips(R.string.all_ctrl_fail);
					}

					// The list is redrawn on success and failure alike, so each row shows what
					// m_list holds.
					m_simpleTextAdapter.notifyDataSetChanged();
				}

				break;

			// 网络超时
			case 12287:
				if (m_dialogWait != null) {
					m_dialogWait.dismiss();
				}
				UiUtil.showToastTips(R.string.all_network_timeout);
				// On a timeout during loading, the rows gathered so far are shown and
				// m_isFirstLoad is cleared, so the next pull requests again from the stored count.
				if (m_isLoading) {
					m_simpleTextAdapter.updateData(m_list);
					m_lvSettingSmart.finishLoading();
					m_isLoading = false;
					m_isFirstLoad = false;
				}
				break;

			default:
				Log.e(TAG, "CMD = " + msg.what);
				break;
			}

			return false;
		}
	});

	@Override
	public void onLoad(PullableLoadMoreListView pullableListView) {
		// The decision is posted with a 1 ms delay on the current thread's looper, so it runs
		// after this callback returns.
		new Handler() {
			@Override
			public void handleMessage(Message msg) {
				int nextOffset = mMutlHashMapList.getList().size();
				// A request is sent on the first pull, or when no request is pending and fewer
				// maps are stored than the total. The request also resets the chain counter.
				if (!m_isFirstLoad
						|| (!m_isLoading && nextOffset < mMutlHashMapList
								.getTotal())) { // 翻页
					NetManage.getSingleton().reqListbyName(m_Handler,
							nextOffset, GET_NAME);// 请求附加的开关列表
					m_isLoading = true;
					m_reqCnt = 0;
					m_isFirstLoad = true;
				} else {
					// While a request is still pending, the list is only switched to state 1.
					// Otherwise there is nothing left to fetch and loading is closed.
					if (m_isLoading) {
						m_lvSettingSmart.changeState(1);
					} else {
						m_lvSettingSmart.finishLoading();
						m_isLoading = false;
					}
				}
			}
		}.sendEmptyMessageDelayed(0, 1);
	}
	
	private void changeState(int state) {
		switch (state) {
		case 0:
			mLoadAnim.stop();
			mLoadingView.setVisibility(View.INVISIBLE);
			break;
		case 1:
			mLoadingView.setVisibility(View.VISIBLE);
			mLoadAnim.start();
			break;
		}
	}
	
}
