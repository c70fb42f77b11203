/*
 * Shows and changes an alarm panel's arm state through three buttons and, for logins other than
 * type 0, lists the alarms of one chosen day. onCreate builds a search struct for the device and
 * today's 00:00:00 to 23:59:59 and asks for the unread count. The reply comes to m_handler as code
 * 4485, which fetches the alarm info, and that data comes back as 4486, which fills the list. Arm
 * state reaches showStatus from SendToServer's onPostExecute and from handler codes 36880, 11,
 * 38928 and 41222, each with its own numbering. onResume picks the status path from the device
 * type's high byte.
 */
package com.control;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.adapter.AdapterAlarm;
import com.android.ButtonUtil;
import com.android.LoadingDialog;
import com.elsator.smarthome.MaApplication;
import com.elsator.smarthome.MaBaseActivity;
import com.elsator.smarthome.R;
import com.seldeto.manage.NetManage;
import com.network.EavsAlarmStatus;
import com.network.MaAccount;
import com.network.MaSingleton;
import com.tech.struct.StructDeviceHostStatus;
import com.tech.struct.StructDocument;
import com.tech.struct.StructEavsAlarmInfo;
import com.tech.struct.StructEavsAlarmInfoList;
import com.tech.struct.StructEavsAlarmSearchInfoEx;
import com.tech.util.ViewUtil;
import com.tech.xml.XmlDevice;
import com.util.UiUtil;
import com.util.WheelUtil;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

public class MaAlarmListActivity extends MaBaseActivity {
	/**
	 * Tag for the log line written when the handler gets an unknown message code.
	 */
	private final String TAG = "smart_" + this.getClass().getSimpleName();
	/**
	 * Display codes passed to showStatus. They are not the device's numbering: a cached device
	 * status of 0 is shown as STUTAS_DISARM (1).
	 */
	private static int STUTAS_ARM = 0, STUTAS_DISARM = 1, STUTAS_STAY_ARM = 2,
			STUTAS_CLEAR_ALARM = 3;
	/**
	 * Lowered by the number of cleared entries when deleteDialog marks all alarms read.
	 */
	int m_nUnReadCount = 0;
	ListView m_lvList;
	ExpandableListView m_elvImage;
	AdapterAlarm m_adapterAlarm;
	private LoadingDialog m_dialogWait;
	/**
	 * Device ID plus one day's start and end strings. onResume's push path and SearchTask replace
	 * it with a new object, and the 4485 handler reuses whichever one is current.
	 */
	StructEavsAlarmSearchInfoEx m_stEavsAlarmSearchInfoEx;
	private WheelUtil m_wheelUtil;
	private TextView mTextViewTitle;
	/**
	 * Last chosen date, with month stored 1-based. It seeds the date picker and is updated by
	 * SearchTask.
	 */
	private int year, month, day; // 修改的时间
	// 定义对话框
	private Dialog m_winDialog;
	private Button m_btn_leaveDefense;
	private Button m_btn_stayDefense;
	private Button m_btn_cancelDefense;
	private TextView m_tvStatus;

	/**
	 * Set from each 4486 reply. deleteDialog clears it in place, so the adapter built on it sees
	 * the change.
	 */
	List<StructEavsAlarmInfo> m_listEavsAlarmInfo;

	private boolean isRequestAgain;
	/**
	 * True from onCreate until the end of the first onResume, so that resume does not rebuild the
	 * request onCreate already sent.
	 */
	private boolean isNewCreated;

	private int m_s32LoginType;
	/**
	 * True only when the launching intent carried a non-empty DeviceID extra.
	 */
	private boolean isFromPush; // 判断是否推送进入
	String m_strDeviceID;

	/**
	 * Code of the last button pressed: 0 leave, 1 stay, 2 cancel, 3 clear. Handler case 43008
	 * reads it to choose the state to show, because it only checks arg1 for failure.
	 */
	private int m_nSetStatus = 0;
	private final int CMD_GET_STATUS = 0;
	private final int CMD_SET_STATUS = 1;

	// 设备类型(高8位)
	private int m_s32DevType = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ma_alarm_list);

		mTextViewTitle = (TextView) findViewById(R.id.tv_title);
		m_tvStatus = (TextView) findViewById(R.id.tv_status);
		NotificationManager mNotificationManager = (NotificationManager) this
				.getSystemService(Context.NOTIFICATION_SERVICE);

		m_s32LoginType = MaSingleton.getSingleton().getLoginType();

		// 设置按钮响应
		m_btn_leaveDefense = ButtonUtil.setButtonListenerEx(this,
				R.id.btn_leaveDefense, m_listener);
		m_btn_stayDefense = ButtonUtil.setButtonListenerEx(this,
				R.id.btn_stayDefense, m_listener);
		m_btn_cancelDefense = ButtonUtil.setButtonListenerEx(this,
				R.id.btn_cancelDefense, m_listener);

		// 点击报警通知POP进入的列表
		m_strDeviceID = this.getIntent().getStringExtra("DeviceID");
		// A non-empty extra means the screen was opened from an alarm notification. Otherwise the
		// ID falls back to the online info's user ID.
		if (m_strDeviceID != null && !m_strDeviceID.equals("")) {
			isFromPush = true;
		} else {
			isFromPush = false;
			m_strDeviceID = MaSingleton.getSingleton().getCmsDevOnlineInfo()
					.getUserId();
		}

		// 显示title信息
		mTextViewTitle.setText(getString(R.string.alarm_control));

		m_lvList = (ListView) findViewById(R.id.lv_list);

		m_dialogWait = new LoadingDialog(this);
		m_dialogWait.setText(getString(R.string.all_please_wait));

		// 现在时间
		Calendar calendar = Calendar.getInstance();
		year = calendar.get(Calendar.YEAR);
		// Calendar.MONTH is zero-based, so +1 stores the calendar month. showSelectDateDialog
		// passes month - 1 back.
		month = calendar.get(Calendar.MONTH) + 1;
		day = calendar.get(Calendar.DATE);

		/* 取当前系统时间 */
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd 23:59:59");
		String sDateE = df.format(calendar.getTime());
		SimpleDateFormat df1 = new SimpleDateFormat("yyyy-MM-dd 00:00:00");
		String sDateS = df1.format(calendar.getTime());

		m_stEavsAlarmSearchInfoEx = new StructEavsAlarmSearchInfoEx();
		m_stEavsAlarmSearchInfoEx.setCamId(m_strDeviceID);
		m_stEavsAlarmSearchInfoEx.setAlarmDateTimeS(sDateS); // 报警开始时间
		m_stEavsAlarmSearchInfoEx.setAlarmDateTimeE(sDateE);// 报警结束时间

		// 区别CMS和设备 设备没有搜索栏
		if (m_s32LoginType == 0) {
			findViewById(R.id.btn_search).setVisibility(View.GONE);
			findViewById(R.id.lv_list).setVisibility(View.GONE);
		} else {
			// 获取未读报警条数
			NetManage.getSingleton().getUnReadAlarnCount(m_handler,
					m_stEavsAlarmSearchInfoEx);
			m_dialogWait.show();
		}

		// 设置点击响应
		ViewUtil.setViewListenerEx(this, R.id.btn_back, m_clickListener);
		ButtonUtil
				.setButtonListener(this, R.id.btn_search, m_clickListener);

		isNewCreated = true;
		isRequestAgain = false;
	}

	// 查询或设置布防状态
	private void SendToServer(final int type, final int status) {
		// doInBackground runs on the thread pool, and onPostExecute runs back on the UI thread,
		// where showStatus can touch the views.
		new AsyncTask<Object, Object, Object>() {
			@Override
			protected void onPreExecute() {
				super.onPreExecute();
			}

			@Override
			protected Object doInBackground(Object... params) {
				int result = 0;
				switch (type) {
				case CMD_GET_STATUS:
					// CMS logins read the status cached by the 38928 handler (0 disarm, 1 stay, 2
					// arm, -1 failure). Only that value is used in onPostExecute; non-CMS results
					// are ignored there.
					if (MaSingleton.getSingleton().getLoginType() == MaAccount.TYPE_CMS)
						result = MaSingleton.getSingleton()
								.getCmsDevOnlineInfo().getDevStatus();
					else {
						// 通过指令获取布防状态
						result = NetManage.getSingleton().getAlarmStatus(
								m_handler);
					}
					break;
				case CMD_SET_STATUS: {

					result = NetManage.getSingleton().setAlarmStatus(m_handler,
							status);
					break;
				}

				default:
					break;
				}

				return result;
			}

			@Override
			protected void onPostExecute(Object result) {
				// The result is an autoboxed int, so it is unboxed through Number.
				int s32Result = ((Number) result).intValue();
				// CMS登录时显示查询到的状态
				if (MaSingleton.getSingleton().getLoginType() == MaAccount.TYPE_CMS) {
					// 返回的状态
					if (type == CMD_GET_STATUS) {
						// A cached -1 from a failed 38928 reply matches no branch, so the display
						// keeps its last state.
						if (s32Result == 0)
							showStatus(STUTAS_DISARM);
						else if (s32Result == 1)
							showStatus(STUTAS_STAY_ARM);
						else if (s32Result == 2)
							showStatus(STUTAS_ARM);
					}
				}
				super.onPostExecute(result);
			}
		}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	/**
	 * 显示布防状态
	 */
	private void showStatus(int showStatus) {
		// The active mode's button gets its "_big" drawable. In arm, the stay button is grayed
		// with a MULTIPLY filter; in stay, the leave button is.
		if (showStatus == STUTAS_ARM) {
			m_tvStatus.setText(new StringBuilder(getString(R.string.index_status)).append(getString(R.string.all_system_arm)).toString()); 
			// 布防点击区分
			m_btn_leaveDefense.setBackgroundResource(R.drawable.index_safety_defense_big);
			
			m_btn_stayDefense.setBackgroundResource(R.drawable.index_safety_stay); 
			m_btn_stayDefense.getBackground().setColorFilter(Color.GRAY, PorterDuff.Mode.MULTIPLY);
			m_btn_stayDefense.setBackgroundDrawable(m_btn_stayDefense.getBackground());
			m_btn_cancelDefense.setBackgroundResource(R.drawable.index_safety_cancel);
			
		} else if (showStatus == STUTAS_DISARM) {
			m_tvStatus.setText(new StringBuilder(getString(R.string.index_status)).append(getString(R.string.all_system_disarm)).toString());
			m_btn_leaveDefense.setBackgroundResource(R.drawable.index_safety_defense); 
			
			// Drawables loaded from the same resource can share state, so a gray filter set in
			// another mode could still apply. Clearing it restores normal colours.
			m_btn_leaveDefense.getBackground().clearColorFilter(); 
			m_btn_stayDefense.setBackgroundResource(R.drawable.index_safety_stay); 
			
			m_btn_stayDefense.getBackground().clearColorFilter();

			m_btn_cancelDefense
					.setBackgroundResource(R.drawable.index_safety_cancel_big);
		} else if (showStatus == STUTAS_STAY_ARM) {
			m_tvStatus.setText(new StringBuilder(getString(R.string.index_status)).append(getString(R.string.all_system_stay)).toString());
			m_btn_leaveDefense.setBackgroundResource(R.drawable.index_safety_defense);
			m_btn_leaveDefense.getBackground().setColorFilter(Color.GRAY, PorterDuff.Mode.MULTIPLY);
			m_btn_leaveDefense.setBackgroundDrawable(m_btn_leaveDefense.getBackground());

			m_btn_stayDefense.setBackgroundResource(R.drawable.index_safety_stay_big);
			m_btn_cancelDefense.setBackgroundResource(R.drawable.index_safety_cancel);
		}
	}

	// 获取当前布防状态
	private void GetCurrentStatus() {
		SendToServer(CMD_GET_STATUS, 0);
	}

	// 设置响应
	View.OnClickListener m_listener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Note the numbering here (0 leave, 1 stay, 2 cancel) differs from both the display
			// constants and the CMS status values.
			int s32Id = v.getId();
			switch (s32Id) {
			case R.id.btn_leaveDefense:
				m_nSetStatus = 0;
				break;
			case R.id.btn_stayDefense:
				m_nSetStatus = 1;
				break;
			case R.id.btn_cancelDefense:
				m_nSetStatus = 2;
				break;
			case R.id.btn_clearAlarm:
				m_nSetStatus = 3;
				break;
			default:
				break;
			}
			// Nothing is sent when offline or without permission 17; a toast explains which check
			// failed.
			if(MaSingleton.getSingleton().isOnline()){
			if (NetManage.getSingleton().isPermiss(17)) {
				SendToServer(CMD_SET_STATUS, m_nSetStatus);
			}else{
				UiUtil.showToastTips(R.string.all_no_permiss);
			}
			}else{
				UiUtil.showToastTips(R.string.all_offline);
			}
		}
	};

	/**
	 * 按钮响应事件
	 */
	public final View.OnClickListener m_clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Intent intent = new Intent();
			switch (v.getId()) {
			case R.id.btn_back:// 返回
				backToActivity();
				break;
			case R.id.btn_search:// 搜索
				showSelectDateDialog();
				break;
			default:
				break;
			}

		}
	};

	/**
	 * Created while the activity is constructed on the main thread, so every case runs on the UI
	 * thread and may update views.
	 */
	Handler m_handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			// Status string "1401" shows disarmed and "3441" shows stay. Any other string,
			// including unexpected ones, shows armed.
			case 36880:
				// 报警状态回调
				EavsAlarmStatus e = (EavsAlarmStatus) msg.obj;
				if (e.getAlarmStatus().equals("1401"))
					showStatus(STUTAS_DISARM);
				else if (e.getAlarmStatus().equals("3441"))
					showStatus(STUTAS_STAY_ARM);
				else
					showStatus(STUTAS_ARM);
				break;
			case 11:
				// 布防状态回调
				StructDeviceHostStatus stDeviceHostStatus = (StructDeviceHostStatus) msg.obj;
				// Status reports for other user IDs are ignored.
				if (MaSingleton.getSingleton().getAccount().getId()
						.equals(stDeviceHostStatus.getUserId())) {
					if (stDeviceHostStatus.getUserStatus() == 0)
						showStatus(STUTAS_DISARM);
					else if (stDeviceHostStatus.getUserStatus() == 1)
						showStatus(STUTAS_STAY_ARM);
					else if (stDeviceHostStatus.getUserStatus() == 2)
						showStatus(STUTAS_ARM);
				}
				break;
			// 设置布防回调
			case 43008:
				// A negative arg1 means the set command failed, and the display is left unchanged.
				// CMS logins are not updated here either.
				if (msg.arg1 < 0) {
					return;
				}
				if (MaSingleton.getSingleton().getLoginType() != MaAccount.TYPE_CMS) {
					// Code 3 (clear alarm) does not change the display.
					if (m_nSetStatus == 0)
						showStatus(STUTAS_ARM);
					else if (m_nSetStatus == 1)
						showStatus(STUTAS_STAY_ARM);
					else if (m_nSetStatus == 2)
						showStatus(STUTAS_DISARM);
					else if (m_nSetStatus == 3) {
					}
				}
				break;
			case 38928:
				// 在线状态回调，低两位为布防状态
				if (msg.arg1 < 0) {
					MaSingleton.getSingleton().getCmsDevOnlineInfo()
							.setDevStatus(-1);
					return;
				}
				// Only the low two bits carry state. Example: arg1 = 6 (binary 110) gives 6 & 3 =
				// 2, so stay is shown and 1 is cached for CMD_GET_STATUS. Low bits of 0 change
				// nothing.
				if ((msg.arg1 & 0x03) == 2) {
					showStatus(STUTAS_STAY_ARM);
					MaSingleton.getSingleton().getCmsDevOnlineInfo()
							.setDevStatus(1);
				} else if ((msg.arg1 & 0x03) == 3) {
					showStatus(STUTAS_ARM);
					MaSingleton.getSingleton().getCmsDevOnlineInfo()
							.setDevStatus(2);
				} else if ((msg.arg1 & 0x03) == 1) {
					showStatus(STUTAS_DISARM);
					MaSingleton.getSingleton().getCmsDevOnlineInfo()
							.setDevStatus(0);
				}
				break;
			case 12288:
				break;
			case 4486:
				// Each reply builds a new adapter over the new list instead of updating the old
				// one.
				if (m_dialogWait != null) {
					m_dialogWait.dismiss();
				}
				// 报警列表
				StructEavsAlarmInfoList stEavsAlarmInfoList = (StructEavsAlarmInfoList) msg.obj;
				m_listEavsAlarmInfo = stEavsAlarmInfoList.getListEavsAlarmInfo();

				m_adapterAlarm = new AdapterAlarm(MaAlarmListActivity.this,
						m_listEavsAlarmInfo);
				m_lvList.setAdapter(m_adapterAlarm);
				m_lvList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {

						String strPath = m_listEavsAlarmInfo.get(position)
								.getAlarmPicture();
						if (strPath != null) {
							if (!strPath.equals("")) {
								return;
							}
						}
					}
				});
				break;
			// arg1 is passed on as the count for fetching unread alarm info with the current
			// search struct; the data comes back as case 4486.
			case 4485:
				// 获取未读报警信息
				NetManage.getSingleton().getUnReadAlarnInfo(
						m_stEavsAlarmSearchInfoEx, msg.arg1);
				break;
			case 41222:
				// 设备上报的XML文档
				if (m_s32DevType == 96) {
					StructDocument stDocument = (StructDocument) msg.obj;
					if (stDocument.getLabel() != null
							&& stDocument.getLabel().equals("GetVersion")) {
						HashMap<String, String> m_mapLabel = XmlDevice
								.parseThird(stDocument.getDocument());
						if (XmlDevice.getLabelResult(m_mapLabel
								.get("Err")) != null)
							if (XmlDevice.getLabelResult(
									m_mapLabel.get("Err"))
									.equals("00")) {
								if (m_mapLabel
										.containsKey("DevType")) {
									String strValue = m_mapLabel
											.get("DevType");
									String strType = XmlDevice
											.getStringTypeValue(strValue);
									if (strType != null) {
										if (strType.equals("DEFAULT"))
											MaApplication
													.setMileDorDevType(0);
										else if (strType.equals("WIFI"))
											MaApplication
													.setMileDorDevType(1);
									}
								}
							}

					} else if (stDocument.getLabel() != null
							&& stDocument.getLabel().equals(
									"GetAlarmStatus")) {
						HashMap<String, String> m_mapLabel = XmlDevice
								.parseThird(stDocument.getDocument());
						if (XmlDevice.getLabelResult(m_mapLabel
								.get("Err")) != null)
							if (XmlDevice.getLabelResult(
									m_mapLabel.get("Err"))
									.equals("00")) {
								if (m_mapLabel
										.containsKey("DevStatus")) {
									String strValue = m_mapLabel
											.get("DevStatus");

									strValue = XmlDevice
											.getLabelResult(strValue);
									// Starts at 5 so an unparsable DevStatus matches no branch.
									// This path uses a third numbering: 0 stay, 1 disarm, 2 arm.
									int status = 5;
									try {
										status = Integer
												.parseInt(strValue);
									} catch (NumberFormatException e1) {

									}

									if (status == 0)
										showStatus(STUTAS_STAY_ARM); // 0是留守
									else if (status == 2)
										showStatus(STUTAS_ARM);
									else if (status == 1)
										showStatus(STUTAS_DISARM);

								}
							}
					}
				}
				break;
			default:
				Log.e(TAG, " cmd:" + msg.what);
				break;
			}
		};
	};

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first press, not auto-repeats, triggers the slide-out finish.
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getRepeatCount() == 0) {
			// 返回
			backToActivity();

		}
		return false;
	}

	protected void deleteDialog() {
		// The negative button does the work and the positive one cancels. Example: with 10 unread
		// and 4 listed, confirming leaves m_nUnReadCount at 6, empties the list and asks the
		// server to mark all read for the current search.
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(getString(R.string.delete_all_alarm_info));
		builder.setTitle(getString(R.string.all_prompt));
		builder.setNegativeButton(getString(R.string.all_decided),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						if (m_listEavsAlarmInfo != null && m_adapterAlarm != null) {
							int nReadCount = m_listEavsAlarmInfo.size();
							m_nUnReadCount = m_nUnReadCount - nReadCount;
							m_listEavsAlarmInfo.clear();
							m_adapterAlarm.notifyDataSetChanged();
						}
						// 全部设置已读
						NetManage.getSingleton().setAllReadAlarmInfo(m_handler,
										m_stEavsAlarmSearchInfoEx);
					}
				});
		builder.setPositiveButton(getString(R.string.all_cancel),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						return;
					}
				});
		builder.create().show();
	}

	@Override
	protected void onResume() {
		// Takes the top byte of the device type. Example: 0x60123456 >> 24 is 0x60 = 96; the &
		// 0xFF drops sign bits that >> copies in for negative values.
		m_s32DevType = (MaSingleton.getSingleton().getDevType() >> 24) & 0xFF;
		if (m_s32DevType != 96)
			GetCurrentStatus();
		NotificationManager mNotificationManager = (NotificationManager) this
				.getSystemService(Context.NOTIFICATION_SERVICE);
		// The new-push flag is consumed once. An already-running instance switches to the pushed
		// device, retitles the screen and re-requests today's unread count; a freshly created one
		// skips this because onCreate already did it.
		if (MaApplication.getIsNewPush()) {
			MaApplication.setIsNewPush(false);

			if (!isNewCreated) {
				m_strDeviceID = MaApplication.getAlarmDevId();
				mTextViewTitle.setText(new StringBuilder(
						getString(R.string.alarm_list_title)).append("(")
						.append(m_strDeviceID).append(")").toString());

				/* 取当前系统时间 */
				Calendar calendar = Calendar.getInstance();
				SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd 23:59:59");
				String sDateE = df.format(calendar.getTime());
				SimpleDateFormat df1 = new SimpleDateFormat("yyyy-MM-dd 00:00:00");
				String sDateS = df1.format(calendar.getTime());

				m_stEavsAlarmSearchInfoEx = new StructEavsAlarmSearchInfoEx();
				m_stEavsAlarmSearchInfoEx.setCamId(m_strDeviceID);
				m_stEavsAlarmSearchInfoEx.setAlarmDateTimeS(sDateS);
				m_stEavsAlarmSearchInfoEx.setAlarmDateTimeE(sDateE);

				NetManage.getSingleton().getUnReadAlarnCount(m_handler,
						m_stEavsAlarmSearchInfoEx);

				isRequestAgain = true;
			}
		}
		if (isNewCreated)
			isNewCreated = false;
		super.onResume();
	}

	@Override
	protected void onStop() {
		// Dismissing here keeps no dialog window showing after the activity stops.
		if (m_dialogWait != null)
			m_dialogWait.dismiss();
		if (m_winDialog != null)
			m_winDialog.dismiss();
		super.onStop();
	}

	private void backToActivity() {
		finish();
		// Called right after finish() so the closing uses the slide animations instead of the
		// default one.
		overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
	}

	/**
	 * 显示选择时间的对话框
	 */
	void showSelectDateDialog() {
		// Each call inflates a new picker view and replaces m_winDialog. Both buttons dismiss it,
		// and OK then runs SearchTask.
		View view = getLayoutInflater().inflate(R.layout.dialog_time, null);
		m_wheelUtil = new WheelUtil(view);
		m_wheelUtil.initDateTimePicker(year, month - 1, day);
		Button btnOk = (Button) view.findViewById(R.id.btn_ok);
		btnOk.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				m_winDialog.dismiss();
				// 发送搜索请求
				SearchTask();
			}
		});
		Button btnNo = (Button) view.findViewById(R.id.btn_no);
		btnNo.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				m_winDialog.dismiss();
			}
		});
		// 创建对话框对象
		m_winDialog = new Dialog(this, R.style.myDialogTheme);
		m_winDialog.setContentView(view);
		m_winDialog.show();
	}

	/**
	 * 搜索任务
	 */
	private void SearchTask() {
		// The wait dialog stays up until the 4486 reply dismisses it.
		m_dialogWait.show();
		// 更新时间
		year = m_wheelUtil.getYear();
		// getMonth() is treated as 1-based, like the stored month. Example: picking March gives 3,
		// and Calendar.set receives 2.
		month = m_wheelUtil.getMonth();
		day = m_wheelUtil.getDay();

		Calendar calendarDev = Calendar.getInstance();
		// set() keeps the current time of day, but the formats below use only the date part.
		calendarDev.set(year, month - 1, day);

		/* 取所选日期的起止时间 */
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd 23:59:59");
		String sDateE = df.format(calendarDev.getTime());
		SimpleDateFormat df1 = new SimpleDateFormat("yyyy-MM-dd 00:00:00");
		String sDateS = df1.format(calendarDev.getTime());

		m_stEavsAlarmSearchInfoEx = new StructEavsAlarmSearchInfoEx();
		m_stEavsAlarmSearchInfoEx.setCamId(m_strDeviceID);
		m_stEavsAlarmSearchInfoEx.setAlarmDateTimeS(sDateS);
		m_stEavsAlarmSearchInfoEx.setAlarmDateTimeE(sDateE);

		// 发送请求
		NetManage.getSingleton().getUnReadAlarnCount(m_handler, m_stEavsAlarmSearchInfoEx);
	}
}
