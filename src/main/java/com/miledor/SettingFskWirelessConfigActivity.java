/*
 * Shows the wireless devices reported by a panel. It lets the user add one through a study
 * request, delete one by long press, and open a detail screen by tapping a row. onCreate requests
 * the first "GetWlsList" page and runs the loading animation. m_Handler receives every reply and
 * dispatches on the document label: it pages through the list while the reply asks to continue,
 * then fills the adapter and enables adding. Study and delete replies arrive on the same handler
 * and edit m_listStructMainPanelParaMux, which the click listeners index by row position. Leaving
 * through back sends a study request with false and sets mIsActivityFinished, after which replies
 * are ignored.
 */
package com.miledor;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;

import com.miledor.adapter.MaDeviceConfigAdapter;
import com.android.LoadingDialog;
import com.elsator.smarthome.MaBaseActivity;
import com.elsator.smarthome.R;
import com.seldeto.manage.NetManage;
import com.tech.custom.CustomDialog;
import com.tech.struct.StructDocument;
import com.tech.struct.StructFskWirelessDev;
import com.tech.struct.StructMainPanelParaMux;
import com.tech.struct.StructSettingWirelessAutoCode;
import com.tech.util.ViewUtil;
import com.tech.xml.XmlDevice;
import com.util.UiUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

public class SettingFskWirelessConfigActivity extends MaBaseActivity {

	private final String TAG = "smart_" + getClass().getSimpleName();
	/**
	 * Label the handler treats as the reply to a delete request.
	 */
	private static final String m_deleteLabel = "DelWlsDev";

	private MaDeviceConfigAdapter m_adapter;
	private Button m_btnAdd;
	private ListView m_lvList;
	/**
	 * Collects every raw entry from all list pages, including skipped duplicates; only its size is
	 * read, to decide whether the adapter is refreshed when paging ends.
	 */
	StructFskWirelessDev m_stFskWirelessDev;
	/**
	 * Rows shown by the list; the click listeners index it by adapter position, so it must stay in
	 * the same order as the adapter's data.
	 */
	private ArrayList<StructMainPanelParaMux> m_listStructMainPanelParaMux;
	/**
	 * Display names indexed by device type; the last entry is the fallback for type 0 and for
	 * types outside the array.
	 */
	private String[] m_devTypes;
	private final int DIALOG_TYPE_WAIT = 0;
	private final int DIALOG_TYPE_CHECK = 1;
	private final int DIALOG_TYPE_WRONG = 2;
	private final int DIALOG_TYPE_TIMEOUT = 3;
	private final int DIALOG_TYPE_REMOTE = 4;
	private final int DIALOG_TYPE_DELETE = 5;
	private CustomDialog.Builder m_dialogBuilder;
	/**
	 * Becomes true only after the last list page arrives, so the add button does nothing while the
	 * list is still loading.
	 */
	private boolean m_bIsAdd = false;
	private Dialog m_dialog = null;
	private LoadingDialog m_dialogWait = null;
	private AnimationDrawable mLoadAnim;
	private ImageView mLoadingView;
	/**
	 * Row index removed from the list when a delete reply reports success.
	 */
	private int m_delPos;
	/**
	 * True from delete confirmation until its reply or the timeout message, blocking further
	 * long-press deletes.
	 */
	private boolean isDeleting;
	/**
	 * Panel-side position of the row being deleted, sent with the delete request.
	 */
	private int m_devPosition;
	/**
	 * Codes already turned into rows from list replies, kept across pages so a code seen on an
	 * earlier page is not added twice; study results are not recorded here.
	 */
	private Set<String> mIdSets = new HashSet<String>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ma_device_config);
		m_btnAdd = (Button) findViewById(R.id.btn_add);
		m_lvList = (ListView) findViewById(R.id.lv_list);
		// Starts with no data; updateData fills it once the list or a study or delete result is
		// known.
		m_adapter = new MaDeviceConfigAdapter(this, null);
		m_lvList.setAdapter(m_adapter);
		m_lvList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long id) {
				// While a delete awaits its reply, the press is ignored but still returns true,
				// consuming it.
				if (!isDeleting) {
					m_delPos = position;
					StructMainPanelParaMux stMainPanelParaMux = m_listStructMainPanelParaMux
							.get(position);
					m_devPosition = stMainPanelParaMux.getPosition();
					// The panel position travels through the zoneType parameter to the delete
					// request.
					showCodeDialog(DIALOG_TYPE_DELETE, null, null,
							m_devPosition);
				}
				return true;
			}
		});
		m_lvList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				StructMainPanelParaMux stMainPanelParaMux = m_listStructMainPanelParaMux
						.get(position);
				Intent intent = new Intent();
				// The detail screen receives the panel position and the zone ID code of the tapped
				// row.
				intent.putExtra("POSITION", stMainPanelParaMux.getPosition());
				intent.putExtra("CODE", stMainPanelParaMux.getZoneID());
				intent.setClass(SettingFskWirelessConfigActivity.this,
						SettingFskSingleStatusActivity.class);
				startActivityForResult(intent, 1);
			}
		});
		ViewUtil.setViewListenerEx(this, R.id.btn_back, m_clickListener);
		ViewUtil.setViewListenerEx(this, R.id.btn_sure, m_clickListener);
		ViewUtil.setViewListener(this, R.id.btn_add, m_clickListener);
		m_listStructMainPanelParaMux = new ArrayList<StructMainPanelParaMux>();
		m_stFskWirelessDev = new StructFskWirelessDev();
		m_devTypes = getResources().getStringArray(R.array.FskWirelessDevType);

		mLoadingView = (ImageView) findViewById(R.id.loading_icon);
		mLoadingView.setBackgroundResource(R.anim.loading_anim);
		mLoadAnim = (AnimationDrawable) mLoadingView.getBackground();

		// First page requested at offset 0; the handler keeps requesting further pages at the
		// offsets the replies supply.
		NetManage.getSingleton().reqListbyName(m_Handler, 0, "GetWlsList");
		// Hides the add button and runs the animation until paging finishes or the timeout message
		// arrives.
		changeState(1);

		isDeleting = false;

		// One wait dialog is reused for every delete.
		m_dialogWait = new LoadingDialog(this);
	}

	/**
	 * 无线探测器对码提示对话框
	 */
	public void showCodeDialog(int nDialogType, String strDeviceId,
			String strDeviceName, int zoneType) {
		// A new builder on each call; m_dialog is overwritten, so the handler can only cancel the
		// most recent dialog.
		m_dialogBuilder = new CustomDialog.Builder(this);
		m_dialogBuilder.setTitle(R.string.all_tips);
		// Shown after a study request starts; the handler cancels it on the FskStudy reply or the
		// timeout message.
		if (nDialogType == DIALOG_TYPE_WAIT) {
			m_dialogBuilder.setMessage(getString(R.string.device_config_dialog_tips));
			m_dialogBuilder.setPositiveButton(R.string.all_decided,
					new DialogInterface.OnClickListener() {

						public void onClick(DialogInterface dialog,
								int whichButton) {
							dialog.cancel();
						}
					});
		} else if (nDialogType == DIALOG_TYPE_WRONG) {
			m_dialogBuilder.setMessage(getString(R.string.device_config_dialog_worng));
			m_dialogBuilder.setPositiveButton(R.string.all_decided,
					new DialogInterface.OnClickListener() {

						public void onClick(DialogInterface dialog,
								int whichButton) {
							dialog.cancel();
						}
					});
		} else if (nDialogType == DIALOG_TYPE_TIMEOUT) {
			m_dialogBuilder.setMessage(getString(R.string.device_config_dialog_timeout));
			m_dialogBuilder.setPositiveButton(R.string.all_decided,
					new DialogInterface.OnClickListener() {

						public void onClick(DialogInterface dialog,
								int whichButton) {
							dialog.cancel();
						}
					});
		} else if (nDialogType == DIALOG_TYPE_DELETE) {
			// Confirming sends the delete for the passed position, sets isDeleting and shows the
			// wait dialog until the delete reply or the timeout message.
			m_dialogBuilder.setTitle(R.string.device_del);
			m_dialogBuilder.setMessage(getString(R.string.index_del_dialog_message));
			m_dialogBuilder.setPositiveButton(R.string.all_decided,
					new DialogInterface.OnClickListener() {

						public void onClick(DialogInterface dialog,
								int whichButton) {
							NetManage.getSingleton().deleteFskWirelessDev(
									m_Handler, zoneType);
							isDeleting = true;
							dialog.cancel();
							m_dialogWait
									.setText(getString(R.string.all_please_wait));
							m_dialogWait.show();
						}
					});
			m_dialogBuilder.setNegativeButton(R.string.all_cancel, new android.content.DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.cancel();
				}
			});
		}
		m_dialog = m_dialogBuilder.create();
		m_dialog.show();
	}

	/**
	 * 过滤一遍重复的设备（防错处理）
	 */
	private void filtedByRepeatCode() {
		// The outer loop walks a snapshot, so removals from the live list do not shift it.
		ArrayList<StructMainPanelParaMux> tmpList = new ArrayList<StructMainPanelParaMux>();
		tmpList.clear();
		tmpList.addAll(m_listStructMainPanelParaMux);
		for (int i = 0; i < tmpList.size(); i++) {
			StructMainPanelParaMux stDevice = tmpList.get(i);
			int cnt = 0;
			for (int j = 0; j < m_listStructMainPanelParaMux.size(); j++) {
				StructMainPanelParaMux stMuxDevice = m_listStructMainPanelParaMux
						.get(j);
				// Counts rows of type 1 whose zone ID equals the current one; the first match is
				// kept and later ones are removed, with j-- compensating for the shift. Example:
				// IDs [A, B, A] give cnt 1 at index 0 and cnt 2 at index 2, leaving [A, B], so an
				// appended duplicate loses to the earlier row.
				if (stDevice != null && stMuxDevice != null) {
					if (stMuxDevice.getDevType() == stDevice.getDevType()) {
						// 无线防区ID也要一并判断
						if (stMuxDevice.getDevType() == 1
								&& stMuxDevice.getZoneID() != null
								&& stDevice.getZoneID() != null
								&& stDevice.getZoneID().equals(
										stMuxDevice.getZoneID())) {
							cnt++;
							if (cnt > 1) {
								m_listStructMainPanelParaMux.remove(j);
								j--;
							}
						}
					}
				}
			}
		}
	}

	public final View.OnClickListener m_clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			Intent mIntent = new Intent();
			switch (v.getId()) {
			case R.id.btn_add:
				// Ignored until the list has fully loaded.
				if (m_bIsAdd) {
					NetManage.getSingleton().reqFskWirelessStudy(m_Handler,
							true);
					showCodeDialog(DIALOG_TYPE_WAIT, null, null, 0);
				}
				break;
			case R.id.btn_back:
				// The flag makes the handler drop replies that arrive after leaving; backActivity
				// also sends the study request with false, which btn_sure does not.
				mIsActivityFinished = true;
				backActivity();
				finish();
				overridePendingTransition(R.anim.slide_left_in,
						R.anim.slide_right_out);
				break;
			case R.id.btn_sure:
				finish();
				overridePendingTransition(R.anim.slide_left_in,
						R.anim.slide_right_out);
				break;
			}
		}
	};
	private Handler m_Handler = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			Log.d(TAG, "m_Handler 0x" + Integer.toHexString(msg.what));
			// Once leaving has started, every message is dropped, including late replies.
			if (mIsActivityFinished) {
				return false;
			}
			switch (msg.what) {
			// Treated as a timeout: stops loading, closes both dialogs and clears isDeleting so
			// long-press delete works again.
			case 12287:
				changeState(0);
				if (m_dialog != null) {
					m_dialog.cancel();
				}
				if (m_dialogWait != null) {
					m_dialogWait.cancel();
				}
				isDeleting = false;
				UiUtil.showToastTips(R.string.all_network_timeout);
				break;
			// Labelled replies; the label selects the list, study or delete handling.
			case 41222: {
				StructDocument stDocument = (StructDocument) msg.obj;
				Log.d(TAG, "stDocument.getLabel() = " + stDocument.getLabel());
				if (stDocument.getLabel() != null
						&& stDocument.getLabel().equals("GetWlsList")) {
					StructFskWirelessDev stSettingWireless = XmlDevice
							.parseFskWirelessDevList(stDocument.getDocument());
					if (stSettingWireless != null) {
						String name = null;
						for (int i = 0; i < stSettingWireless.getList().size(); i++) {
							StructSettingWirelessAutoCode stDev = stSettingWireless
									.getList().get(i);
							if (stDev != null && stDev.getCode() != null) {
								String zoneId = stDev.getCode();

								// Empty codes and codes seen on earlier pages are skipped.
								if (!zoneId.equals("")
										&& !mIdSets.contains(zoneId)) {
									mIdSets.add(zoneId);

									StructMainPanelParaMux stMainPanelParaMux = new StructMainPanelParaMux();
									stMainPanelParaMux
											.setDevType(1);
									int j;
									// Types 1 to length-1 use their own name, while 0 uses the
									// last name. Any other value leaves j at length and also falls
									// back to the last name. Example with 5 names: type 3 gives
									// m_devTypes[3]; types 0 and 7 give m_devTypes[4].
									for (j = 0; j < m_devTypes.length; j++) {
										int type = stDev.getType();
										if (type == j) {
											if (type > 0) {
												name = m_devTypes[type];
											} else {
												name = m_devTypes[m_devTypes.length - 1];
											}
											break;
										}
									}
									if (j == m_devTypes.length) {
										name = m_devTypes[m_devTypes.length - 1];
									}
									stMainPanelParaMux.setZoneName(name);

									stMainPanelParaMux.setZoneID(zoneId);
									stMainPanelParaMux.setPosition(stDev
											.getPosition());
									m_listStructMainPanelParaMux
											.add(stMainPanelParaMux);
								}
							}
						}
						m_stFskWirelessDev.getList().addAll(
								stSettingWireless.getList());

						// Asks for the next page at the offset the reply gives; rows are shown
						// only after the final page.
						if (stSettingWireless.isbReqContinue()) {
							NetManage.getSingleton().reqListbyName(m_Handler,
									stSettingWireless.getS32ReqOffset(),
									"GetWlsList");
						} else {
							// Both branches enable adding and stop the animation; an empty result
							// leaves the adapter untouched.
							if (m_stFskWirelessDev.getList().size() > 0) {
								m_adapter.updateData(m_listStructMainPanelParaMux);
								m_adapter.notifyDataSetChanged();
								m_bIsAdd = true;
								changeState(0);
							} else {
								m_bIsAdd = true;
								changeState(0);
							}
						}
					}
				} else if (stDocument.getLabel() != null
						&& stDocument.getLabel().equals("FskStudy")) {
					// The study reply closes the waiting dialog whatever the result.
					if (m_dialog != null) {
						m_dialog.cancel();
					}
					StructSettingWirelessAutoCode stWirelessAutoCode = XmlDevice
							.parseFskWlsStudy(stDocument.getDocument());
					// A row is added only when errNo and status are both 0; status 1 reports a
					// timeout and anything else a failure.
					if (stWirelessAutoCode != null && stWirelessAutoCode.getErrNo() == 0) {
						if (stWirelessAutoCode.getStatus() == 0) {
							StructMainPanelParaMux stMainPanelParaMux = new StructMainPanelParaMux();
							stMainPanelParaMux
									.setDevType(1);
							stMainPanelParaMux.setZoneID(stWirelessAutoCode
									.getCode());
							stMainPanelParaMux.setPosition(stWirelessAutoCode
									.getPosition());
							String name = null;
							int j;
							for (j = 0; j < m_devTypes.length; j++) {
								int type = stWirelessAutoCode.getType();
								if (type == j) {
									if (type > 0) {
										name = m_devTypes[type];
									} else {
										name = m_devTypes[m_devTypes.length - 1];
									}
									break;
								}
							}
							if (j == m_devTypes.length) {
								name = m_devTypes[m_devTypes.length - 1];
							}
							stMainPanelParaMux.setZoneName(name);

							// Appended before deduplication, so a code already listed keeps its
							// earlier row and the new one is dropped.
							m_listStructMainPanelParaMux
									.add(stMainPanelParaMux);

							filtedByRepeatCode();

							m_adapter.updateData(m_listStructMainPanelParaMux);
							m_adapter.notifyDataSetChanged();
							UiUtil.showToastTips(R.string.all_ctrl_success);
						} else if (stWirelessAutoCode.getStatus() == 1) {
							UiUtil.showToastTips(R.string.all_network_timeout);
						} else {
							UiUtil.showToastTips(R.string.all_ctrl_fail);
						}

					} else {
						UiUtil.showToastTips(R.string.all_ctrl_fail);
					}
				} else if (stDocument.getLabel() != null
						&& stDocument.getLabel().equals(m_deleteLabel)) {
					// Delete reply: both dialogs close and deleting is unblocked before the result
					// is checked.
					if (m_dialog != null) {
						m_dialog.dismiss();
					}
					if (m_dialogWait != null && m_dialogWait.isShowing()) {
						m_dialogWait.dismiss();
					}
					isDeleting = false;
					HashMap<String, String> mapLabel = XmlDevice
							.parseThird(stDocument.getDocument());
					// Success requires the "Err" value to resolve to "00"; only then is the row at
					// m_delPos removed.
					if (XmlDevice.getLabelResult(mapLabel.get("Err")) != null && XmlDevice.getLabelResult(mapLabel.get("Err")).equals(
							"00")) {
						m_listStructMainPanelParaMux.remove(m_delPos);
						m_adapter.updateData(m_listStructMainPanelParaMux);
						m_adapter.notifyDataSetChanged();
						UiUtil.showToastTips(R.string.all_ctrl_success);
					} else {
						UiUtil.showToastTips(R.string.all_ctrl_fail);
					}
				}
				break;
			}
			// Any other message code is only logged.
			default:
				Log.e(TAG, "CMD = " + msg.what);
				break;
			}
			return false;
		}
	});

	/**
	 * State 0 stops loading and shows the add button, state 1 does the reverse; other values
	 * change nothing.
	 */
	private void changeState(int state) {
		switch (state) {
		case 0:
			// 停止
			mLoadAnim.stop();
			mLoadingView.setVisibility(View.INVISIBLE);
			m_btnAdd.setVisibility(View.VISIBLE);
			break;
		case 1:
			// 开始
			m_btnAdd.setVisibility(View.INVISIBLE);
			mLoadingView.setVisibility(View.VISIBLE);
			mLoadAnim.start();
			break;
		}
	}

	@Override
	protected void onStop() {
		// Closes the wait dialog when the screen stops, so it does not outlive the activity
		// window.
		if (m_dialogWait != null) {
			m_dialogWait.dismiss();
		}
		super.onStop();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first, non-repeated back press stops the study and marks the activity as
		// finishing.
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getRepeatCount() == 0) {
			backActivity();
		}
		return false;
	}

	private void backActivity() {
		// Sends the stop first, then sets the flag, so its own reply is ignored by the handler.
		NetManage.getSingleton().reqFskWirelessStudy(m_Handler, false);
		mIsActivityFinished = true;
	}
}
