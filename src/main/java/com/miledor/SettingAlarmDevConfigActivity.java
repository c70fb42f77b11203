/*
 * Shows the wireless remotes, sensors and switches stored on the panel, and lets the user enroll a
 * new device or delete one. Listing runs as a chain of paged requests through NetManage: GetRemote
 * pages until a reply stops asking to continue, then GetSensor, then GetSwitch, with each reply
 * arriving in m_Handler and appending rows to m_listStructMainPanelParaMux. Enrollment goes from a
 * study request to a confirm dialog, then a save request, then a full reload from GetRemote.
 * Deletion records the row's list index, slot position and setting label on long-press, sends the
 * set request on confirmation, and removes the row when a reply with that label reports success.
 * changeState switches between the busy spinner and the add button across these steps.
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
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import com.miledor.adapter.MaDeviceConfigAdapter;
import com.elsator.smarthome.MaBaseActivity;
import com.elsator.smarthome.R;
import com.seldeto.manage.NetManage;
import com.tech.custom.CustomDialog;
import com.tech.struct.StructDocument;
import com.tech.struct.StructMainPanelParaMux;
import com.tech.struct.StructSettingWireless;
import com.tech.struct.StructSettingWirelessAutoCode;
import com.tech.util.ViewUtil;
import com.tech.xml.XmlDevice;
import com.util.UiUtil;

import java.util.ArrayList;

public class SettingAlarmDevConfigActivity extends MaBaseActivity {
	private final String TAG = "smart_" + this.getClass().getSimpleName();

	/**
	 * Becomes true only after the GetSwitch listing ends with a non-empty switch list; until then
	 * the add button does nothing.
	 */
	private boolean m_bIsAdd = false;

	/**
	 * These three lists hold every raw entry received so far for each device kind, including
	 * entries that got no row, so their sizes give the slot offset of the next page's entries.
	 */
	private StructSettingWireless m_stRemote;
	private StructSettingWireless m_stSensor;
	private StructSettingWireless m_stSwitch;
	private StructSettingWirelessAutoCode m_stWirelessAutoCode;
	private CustomDialog.Builder m_dialogBuilder;

	/**
	 * Values accepted by showCodeDialog; callers in this class pass the literals 0 (wait) and 1
	 * (check).
	 */
	private final int DIALOG_TYPE_WAIT = 0;
	private final int DIALOG_TYPE_CHECK = 1;
	private final int DIALOG_TYPE_WRONG = 2;
	private final int DIALOG_TYPE_TIMEOUT = 3;
	private final int DIALOG_TYPE_REMOTE = 4;

	private ListView m_lvList;
	private MaDeviceConfigAdapter m_adapter;
	/**
	 * Rows shown by the adapter, one for each kept entry across all three kinds; long-press
	 * positions index into this list.
	 */
	private ArrayList<StructMainPanelParaMux> m_listStructMainPanelParaMux;

	/**
	 * Names indexed by the device type from a study reply, loaded from R.array.WirelessType in
	 * onCreate.
	 */
	private String[] m_devTypes;

	private Button m_btnAdd;
	/**
	 * Index in m_listStructMainPanelParaMux of the row awaiting deletion, removed when the
	 * matching set reply reports success.
	 */
	private int m_delPos;

	/**
	 * Reply label expected for the pending delete: SetRemote, SetSensor or SetSwitch for device
	 * type 2, 1 or 3.
	 */
	private String m_settingName = null;
	/**
	 * Slot position of the device on the panel, sent with the delete request, as opposed to its
	 * row index m_delPos.
	 */
	private int m_devPosition;
	private boolean isDeleting;

	private ImageView mLoadingView;
	private AnimationDrawable mLoadAnim;

	/**
	 * Most recent dialog from showCodeDialog; onStop, the study reply and the timeout cancel it.
	 * The delete dialog is not stored here.
	 */
	Dialog m_dialog = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ma_device_config);
		m_btnAdd = (Button) findViewById(R.id.btn_add);
		m_lvList = (ListView) findViewById(R.id.lv_list);
		// The adapter starts with no data; rows reach it through updateData once the first
		// GetRemote listing completes.
		m_adapter = new MaDeviceConfigAdapter(this, null);
		m_lvList.setAdapter(m_adapter);

		m_lvList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Further long-presses are ignored until the pending delete gets a reply or times out.
				if (!isDeleting) {
					m_delPos = position;
					StructMainPanelParaMux stMainPanelParaMux = m_listStructMainPanelParaMux.get(position);
					int type = stMainPanelParaMux.getDevType();
					m_devPosition = stMainPanelParaMux.getPosition();

					// Types 2, 1 and 3 are remote, sensor and switch, matching the setDevType
					// calls in m_Handler.
					if (type == 2)
						m_settingName = "SetRemote";
					else if (type == 1)
						m_settingName = "SetSensor";
					else if (type == 3)
						m_settingName = "SetSwitch";

					showDelDialog();
				}
				// Returning false leaves the long-press unconsumed, so the ListView may still
				// deliver a regular item click.
				return false;
			}
		});

		ViewUtil.setViewListenerEx(this, R.id.btn_back, m_clickListener);
		ViewUtil.setViewListenerEx(this, R.id.btn_sure, m_clickListener);
		ViewUtil.setViewListener(this, R.id.btn_add, m_clickListener);
		m_listStructMainPanelParaMux = new ArrayList<StructMainPanelParaMux>();

		mLoadingView = (ImageView) this.findViewById(R.id.loading_icon);
		// The drawable is kept so changeState can start and stop the loading frames.
		mLoadingView.setBackgroundResource(R.anim.loading_anim);
		mLoadAnim = (AnimationDrawable) mLoadingView.getBackground();

		m_devTypes = getResources().getStringArray(R.array.WirelessType);
		m_stRemote = new StructSettingWireless();
		m_stSensor = new StructSettingWireless();
		m_stSwitch = new StructSettingWireless();

		// Starts the listing chain at offset 0; the handler follows with more GetRemote pages,
		// then GetSensor and GetSwitch, and the spinner shows until the switch listing finishes or
		// a timeout arrives.
		NetManage.getSingleton().reqListbyName(m_Handler, 0, "GetRemote");
		changeState(1);
		isDeleting = false;

	}

	@Override
	protected void onStop() {
		super.onStop();
		if (m_dialog != null && m_dialog.isShowing())
			m_dialog.cancel();
	}

	/**
	 * State 0 is idle (spinner stopped and hidden, add button shown); state 1 is busy (add button
	 * hidden, spinner running); other values change nothing.
	 */
	private void changeState(int state) {
		switch (state) {
		case 0:
			mLoadAnim.stop();
			mLoadingView.setVisibility(View.INVISIBLE);
			m_btnAdd.setVisibility(View.VISIBLE);
			break;
		case 1:
			m_btnAdd.setVisibility(View.INVISIBLE);
			mLoadingView.setVisibility(View.VISIBLE);
			mLoadAnim.start();
			break;
		default:
			break;
		}
	}

	public final View.OnClickListener m_clickListener = new View.OnClickListener() {
		public void onClick(View view) {
			Intent m_intent = new Intent();
			switch (view.getId()) {
			case R.id.btn_back:
				// Once this is set, m_Handler ignores every further message, so late replies do
				// not touch the closing screen.
				mIsActivityFinished = true;
				finish();
				overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
				break;
			case R.id.btn_add:
				// The wait dialog stays up until a WlsStudy reply or a timeout cancels it.
				if (m_bIsAdd) {
					NetManage.getSingleton().reqWirelessStudy(m_Handler);
					showCodeDialog(0, null, null, 0);
				}
				break;
			case R.id.btn_sure:
				finish();
				overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
				break;
			default:
				break;
			}
		}
	};

	private Handler m_Handler = new Handler(new Handler.Callback() {
		public boolean handleMessage(Message msg) {
			Log.d(TAG, "m_Handler 0x" + Integer.toHexString(msg.what));
			if (!mIsActivityFinished) {
				boolean bIsSuccess = false;
				switch (msg.what) {
				// 41222 carries a StructDocument whose label selects the branch below; 12287 is
				// handled as a network timeout.
				case 41222:
					StructDocument stDocument = (StructDocument) msg.obj;
					if (stDocument != null && stDocument.getLabel() != null) {
						Log.d(TAG, "stDocument.getLabel() = " + stDocument.getLabel());
						if (stDocument.getLabel().equals("GetRemote")) {
							// Null entries and those equal to "000000000" get no row but still
							// occupy a slot, because the whole page is appended to m_stRemote
							// afterwards.
							StructSettingWireless stSettingWireless = XmlDevice.parseWireless(stDocument.getDocument(), "GetRemote", false);
							if (stSettingWireless != null) {
								for (int i = 0; i < stSettingWireless.getList().size(); i++) {
									if (stSettingWireless.getList().get(i) != null
											&& !stSettingWireless.getList().get(i).equals("000000000")) {
										StructMainPanelParaMux stMainPanelParaMux = new StructMainPanelParaMux();
										stMainPanelParaMux.setDevType(2);
										// Name numbering and slot position both count from entries
										// already received. For example, after a first page of 4
										// entries, entry i = 1 of the next page gets number 6 in
										// its name and position 5.
										String name = getString(R.string.wireless_remote) + (m_stRemote.getList().size() + 1 + i);
										stMainPanelParaMux.setRemoteName(name);
										stMainPanelParaMux.setRemoteID(stSettingWireless.getList().get(i));
										stMainPanelParaMux.setPosition(m_stRemote.getList().size() + i);
										m_listStructMainPanelParaMux.add(stMainPanelParaMux);
									}
								}
								m_stRemote.getList().addAll(stSettingWireless.getList());
								// While the reply asks to continue, the next page is requested
								// from the returned offset, and rows from earlier pages stay in
								// the list.
								if (stSettingWireless.isM_bReqContinue()) {
									NetManage.getSingleton().reqListbyName(m_Handler, stSettingWireless.getOffset(), "GetRemote");
								} else {
									// The sensor request is sent only when at least one remote
									// entry has been received.
									if (m_stRemote.getList().size() > 0) {
										filtedByRepeatCode();
										// updateData hands the row list to the adapter; the sensor
										// and switch branches call only notifyDataSetChanged after
										// appending to the same list.
										m_adapter.updateData(m_listStructMainPanelParaMux);
										m_adapter.notifyDataSetChanged();
										NetManage.getSingleton().reqListbyName(m_Handler, 0, "GetSensor");
									}
								}
							}
						} else if (stDocument.getLabel().equals("GetSensor")) {
							// Uses the same paging and slot rules as GetRemote, with type 1 and
							// the zone fields; completion moves on to GetSwitch.
							StructSettingWireless stSettingWireless = XmlDevice.parseWireless(stDocument.getDocument(), "GetSensor", false);
							if (stSettingWireless != null) {
								for (int i = 0; i < stSettingWireless.getList().size(); i++) {
									if (stSettingWireless.getList().get(i) != null
											&& !stSettingWireless.getList().get(i).equals("000000000")) {
										StructMainPanelParaMux stMainPanelParaMux = new StructMainPanelParaMux();
										stMainPanelParaMux.setDevType(1);
										String name = getString(R.string.wireless_sensor) + (m_stSensor.getList().size() + 1 + i);
										stMainPanelParaMux.setZoneName(name);
										stMainPanelParaMux.setZoneID(stSettingWireless.getList().get(i));
										stMainPanelParaMux.setPosition(m_stSensor.getList().size() + i);
										m_listStructMainPanelParaMux.add(stMainPanelParaMux);
									}
								}
								m_stSensor.getList().addAll(stSettingWireless.getList());
								if (stSettingWireless.isM_bReqContinue()) {
									NetManage.getSingleton().reqListbyName(m_Handler, stSettingWireless.getOffset(), "GetSensor");
								} else {
									if (m_stSensor.getList().size() > 0) {
										filtedByRepeatCode();
										m_adapter.notifyDataSetChanged();
										NetManage.getSingleton().reqListbyName(m_Handler, 0, "GetSwitch");
									}
								}
							}
						} else if (stDocument.getLabel().equals("GetSwitch")) {
							// Uses the same paging rules, with type 3 and the switch fields;
							// completion ends the listing chain, leaves the busy state and enables
							// adding.
							StructSettingWireless stSettingWireless = XmlDevice.parseWireless(stDocument.getDocument(), "GetSwitch", false);
							if (stSettingWireless != null) {
								for (int i = 0; i < stSettingWireless.getList().size(); i++) {
									if (stSettingWireless.getList().get(i) != null
											&& !stSettingWireless.getList().get(i).equals("000000000")) {
										StructMainPanelParaMux stMainPanelParaMux = new StructMainPanelParaMux();
										stMainPanelParaMux.setDevType(3);
										String name = getString(R.string.wireless_switch) + (m_stSwitch.getList().size() + 1 + i);
										stMainPanelParaMux.setSwitchName(name);
										stMainPanelParaMux.setSwitchID(stSettingWireless.getList().get(i));
										stMainPanelParaMux.setPosition(m_stSwitch.getList().size() + i);
										m_listStructMainPanelParaMux.add(stMainPanelParaMux);
									}
								}
								m_stSwitch.getList().addAll(stSettingWireless.getList());
								if (stSettingWireless.isM_bReqContinue()) {
									NetManage.getSingleton().reqListbyName(m_Handler, stSettingWireless.getOffset(), "GetSwitch");
								} else {
									if (m_stSwitch.getList().size() > 0) {
										filtedByRepeatCode();
										m_adapter.notifyDataSetChanged();
										changeState(0);
										m_bIsAdd = true;
									}
								}
							}
						} else if (stDocument.getLabel().equals("WlsStudy")) {
							// The wait dialog is closed whether or not the study reply is usable.
							if (m_dialog != null)
								m_dialog.cancel();
							m_stWirelessAutoCode = XmlDevice.parseWlsStudy(stDocument.getDocument());
							// A confirm dialog appears only for a reply with no error number, a
							// usable code and a type below the length of m_devTypes.
							if (m_stWirelessAutoCode != null && !checkAnswerErr(m_stWirelessAutoCode)) {
								if (m_stWirelessAutoCode.getType() < m_devTypes.length)
									showCodeDialog(1, m_stWirelessAutoCode.getCode(), m_devTypes[m_stWirelessAutoCode.getType()], 0);
							}
						} else if (stDocument.getLabel().equals("WlsSave")) {
							int errNo = XmlDevice.parseErrNo(stDocument.getDocument(), "Host", "WlsSave");
							// A nonzero error number is shown through errTips; zero means the save
							// succeeded, so every list is cleared and the chain restarts from
							// offset 0.
							if (errNo != 0) {
								errTips(errNo);
							} else {
								m_listStructMainPanelParaMux.clear();
								m_adapter.notifyDataSetChanged();
								// The raw lists are cleared as well, otherwise slot positions and
								// names would continue from the old counts.
								m_stRemote.getList().clear();
								m_stSensor.getList().clear();
								m_stSwitch.getList().clear();
								NetManage.getSingleton().reqListbyName(m_Handler, 0, "GetRemote");
								changeState(1);
							}
						} else if (stDocument.getLabel().equals(m_settingName)) {
							changeState(0);
							isDeleting = false;
							bIsSuccess = XmlDevice.parseSetSuccess(stDocument.getDocument(), m_settingName);
							if (bIsSuccess) {
								UiUtil.showToastTips(R.string.all_ctrl_success);
								// isDeleting blocks another long-press from changing m_delPos
								// while this reply is pending.
								m_listStructMainPanelParaMux.remove(m_delPos);
								m_adapter.updateData(m_listStructMainPanelParaMux);
								m_adapter.notifyDataSetChanged();
							} else {
								UiUtil.showToastTips(R.string.all_ctrl_fail);
							}
						}
					}
					break;
				case 12287:
					// The timeout clears the busy state and the delete guard and closes any code
					// dialog, so either action can be started again.
					changeState(0);
					isDeleting = false;
					if (m_dialog != null)
						m_dialog.cancel();
					UiUtil.showToastTips(R.string.all_network_timeout);
					break;
				default:
					Log.e(TAG, "CMD = " + msg.what);
					break;
				}
			}
			return false;
		}
	});

	/**
	 * Builds a new dialog on each call and stores it in m_dialog, replacing any earlier reference;
	 * strDeviceId and strDeviceName are used only by the check type, and unknown types get only
	 * the title.
	 */
	public void showCodeDialog(int nDialogType, String strDeviceId, String strDeviceName, int nZoneType) {
		m_dialogBuilder = new CustomDialog.Builder(SettingAlarmDevConfigActivity.this);
		m_dialogBuilder.setTitle(R.string.all_tips);

		if (nDialogType == DIALOG_TYPE_WAIT) {
			m_dialogBuilder.setMessage(getString(R.string.device_config_dialog_tips));
			m_dialogBuilder.setPositiveButton(R.string.all_decided, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					dialog.cancel();
				}
			});
		} else if (nDialogType == DIALOG_TYPE_CHECK) {
			m_dialogBuilder.setMessage(getString(R.string.device_config_dialog_sure_add) + " " + strDeviceName + "\nID: " + strDeviceId);
			m_dialogBuilder.setPositiveButton(R.string.all_decided, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					dialog.cancel();
					// Saves the code from the last study reply held in m_stWirelessAutoCode; the
					// WlsSave reply then triggers the reload.
					NetManage.getSingleton().reqWirelessSave(m_Handler, m_stWirelessAutoCode);
					changeState(1);
				}
			});

			m_dialogBuilder.setNegativeButton(R.string.device_retry, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					dialog.cancel();
					// Retry shows the wait dialog again before sending a new study request.
					showCodeDialog(0, null, null, 0);
					NetManage.getSingleton().reqWirelessStudy(m_Handler);
				}
			});
		} else if (nDialogType == DIALOG_TYPE_WRONG) {
			m_dialogBuilder.setMessage(getString(R.string.device_config_dialog_worng));
			m_dialogBuilder.setPositiveButton(R.string.all_decided, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					dialog.cancel();
				}
			});
		} else if (nDialogType == DIALOG_TYPE_REMOTE) {
			m_dialogBuilder.setMessage(getString(R.string.device_config_dialog_remote));
			m_dialogBuilder.setPositiveButton(R.string.all_decided, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					dialog.cancel();
				}
			});
		} else if (nDialogType == DIALOG_TYPE_TIMEOUT) {
			m_dialogBuilder.setMessage(getString(R.string.device_config_dialog_timeout));
			m_dialogBuilder.setPositiveButton(R.string.all_decided, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					dialog.cancel();
				}
			});
		}

		m_dialog = m_dialogBuilder.create();
		m_dialog.show();
	}

	/**
	 * Returns true for an unusable reply: a nonzero error number (after its toast) or a code that
	 * is null or "000000000". Only error number 0 with any other code returns false.
	 */
	private boolean checkAnswerErr(StructSettingWirelessAutoCode stWirelessAutoCode) {
		boolean bIsAnswerErr = true;
		int errNo = stWirelessAutoCode.getErrNo();
		if (errNo != 0) {
			errTips(errNo);
		} else {
			if (stWirelessAutoCode.getCode() == null || stWirelessAutoCode.getCode().equals("000000000")) {
				bIsAnswerErr = true;
			} else
				bIsAnswerErr = false;
		}
		return bIsAnswerErr;
	}

	private void errTips(int errNo) {
		// Error numbers 1, 2 and 3 each map to a toast; any other number shows nothing.
		switch (errNo) {
		case 1:
			Toast.makeText(SettingAlarmDevConfigActivity.this, getString(R.string.wireless_code_rename), Toast.LENGTH_SHORT).show();
			break;
		case 2:
			Toast.makeText(SettingAlarmDevConfigActivity.this, getString(R.string.wireless_cannot_save), Toast.LENGTH_SHORT).show();
			break;
		case 3:
			Toast.makeText(SettingAlarmDevConfigActivity.this, getString(R.string.wireless_unknown_dev), Toast.LENGTH_SHORT).show();
			break;
		default:
			break;
		}
	}

	/**
	 * Confirming sends the set request with the m_settingName and m_devPosition chosen by the last
	 * long-press and an empty value string; cancelling sends nothing.
	 */
	public void showDelDialog() {
		CustomDialog.Builder builder = new CustomDialog.Builder(SettingAlarmDevConfigActivity.this);
		builder.setTitle(R.string.device_del);
		builder.setMessage(getString(R.string.index_del_dialog_message));

		builder.setPositiveButton(R.string.all_decided, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				NetManage.getSingleton().reqSetWirelessByName(m_Handler, m_settingName, m_devPosition, "");
				changeState(1);
				// isDeleting stays true until a reply with the matching label or a timeout arrives.
				isDeleting = true;
				dialog.cancel();
			}
		});

		builder.setNegativeButton(R.string.all_cancel, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				dialog.cancel();
			}
		});
		builder.create().show();
	}

	// Removes later entries that have the same device type and ID as an earlier one
	private void filtedByRepeatCode() {
		// Iterates over a snapshot so that removals from the live list do not disturb the outer
		// loop.
		ArrayList<StructMainPanelParaMux> tmpList = new ArrayList<StructMainPanelParaMux>();
		tmpList.clear();
		tmpList.addAll(m_listStructMainPanelParaMux);

		for (int i = 0; i < tmpList.size(); i++) {
			StructMainPanelParaMux stDevice = tmpList.get(i);
			// cnt counts matches of stDevice in the live list: the first match stays, each later
			// one is removed, and j-- rechecks the index the removal shifted into. For example,
			// rows [remote A, remote B, remote A] become [remote A, remote B]; when the snapshot
			// reaches its second A, the live list's first A gives cnt 1 and nothing more is
			// removed.
			int cnt = 0;

			for (int j = 0; j < m_listStructMainPanelParaMux.size(); j++) {
				StructMainPanelParaMux stMuxDevice = m_listStructMainPanelParaMux.get(j);

				if (stDevice != null && stMuxDevice != null) {
					// Rows are compared only within the same device type, each type by its own ID
					// field; a null ID never matches.
					if (stMuxDevice.getDevType() == stDevice.getDevType()) {
						if (stMuxDevice.getDevType() == 2) {
							if (stMuxDevice.getRemoteID() != null && stDevice.getRemoteID() != null) {
								if (stDevice.getRemoteID().equals(stMuxDevice.getRemoteID())) {
									cnt++;
									if (cnt > 1) {
										m_listStructMainPanelParaMux.remove(j);
										j--;
									}
								}
							}
						} else if (stMuxDevice.getDevType() == 1) {
							if (stMuxDevice.getZoneID() != null && stDevice.getZoneID() != null) {
								if (stDevice.getZoneID().equals(stMuxDevice.getZoneID())) {
									cnt++;
									if (cnt > 1) {
										m_listStructMainPanelParaMux.remove(j);
										j--;
									}
								}
							}
						} else if (stMuxDevice.getDevType() == 3) {
							if (stMuxDevice.getSwitchID() != null && stDevice.getSwitchID() != null) {
								if (stDevice.getSwitchID().equals(stMuxDevice.getSwitchID())) {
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
		}
	}
}
