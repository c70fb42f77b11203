/*
 * Lists a camera's alarm entries for one day, defaulting to today, and lets the user pick another
 * day. The camera ID comes from the "DeviceID" intent extra, or else from the online CMS info.
 * onCreate, onResume (after a new push) and SearchTask each build a fresh search object with a
 * 00:00:00 to 23:59:59 range and call getUnReadAlarnCount with m_handler. m_handler reacts to 4485
 * by requesting the info and to 4486 by binding the list to a new AdapterAlarm. The year, month
 * and day fields remember the last chosen day and seed the date wheel.
 */
package com.elsator.smarthome;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.adapter.AdapterAlarm;
import com.android.LoadingDialog;
import com.seldeto.manage.NetManage;
import com.network.MaSingleton;
import com.tech.struct.StructEavsAlarmInfo;
import com.tech.struct.StructEavsAlarmInfoList;
import com.tech.struct.StructEavsAlarmSearchInfoEx;
import com.android.ButtonUtil;
import com.tech.util.ViewUtil;
import com.util.WheelUtil;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;

public class MaAlarmListActivity extends MaBaseActivity {
	private final String TAG = "smart_" + this.getClass().getSimpleName();

	ListView m_lvList;
	String m_strDeviceID;
	AdapterAlarm m_adapterAlarm;
	ExpandableListView m_elvImage;
	List<StructEavsAlarmInfo> m_listEavsAlarmInfo;
	StructEavsAlarmSearchInfoEx m_stEavsAlarmSearchInfoEx;
	int m_nUnReadCount = 0;

	private boolean isFromPush = false;
	/**
	 * Set true at the end of onCreate and cleared by the following onResume, so that onResume can
	 * tell a fresh start from a return to an existing instance.
	 */
	private boolean isNewCreated = false;
	private boolean isRequestAgain = false;

	private LoadingDialog m_dialogWait;
	private TextView mTextViewTitle;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_ma_alarm_list);
		mTextViewTitle = (TextView) findViewById(R.id.tv_title);

		NotificationManager nMgr = (NotificationManager) this
				.getSystemService(Context.NOTIFICATION_SERVICE);
		nMgr.cancel(MaApplication.NOTIFICATION_ALARM_ID);

		// An empty or missing extra falls back to the CMS user ID and marks the screen as not
		// opened from a push.
		m_strDeviceID = getIntent().getStringExtra("DeviceID");

		if (m_strDeviceID == null || m_strDeviceID.equals("")) {
			isFromPush = false;
			m_strDeviceID = MaSingleton.getSingleton().getCmsDevOnlineInfo()
					.getUserId();
		} else {
			isFromPush = true;
		}
		// The title shows the camera ID in brackets after the list title.
		mTextViewTitle.setText(getString(R.string.alarm_list_title) + "("
				+ m_strDeviceID + ")");

		m_lvList = (ListView) findViewById(R.id.lv_list);

		m_dialogWait = new LoadingDialog(this);
		m_dialogWait.setText(getString(R.string.all_please_wait));
		m_dialogWait.show();

		Calendar cal = Calendar.getInstance();
		year = cal.get(Calendar.YEAR);
		// Calendar.MONTH is zero-based, so it is stored one-based here. For March, Calendar.MONTH
		// gives 2 and month becomes 3; showSelectDateDialog subtracts 1 again for the wheel.
		month = cal.get(Calendar.MONTH);
		month++;
		day = cal.get(Calendar.DAY_OF_MONTH);
		// Only the date part is formatted from the calendar; the time part is literal text, so the
		// range covers the whole day.
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd 23:59:59");
		String strTimeE = df.format(cal.getTime());

		df = new SimpleDateFormat("yyyy-MM-dd 00:00:00");
		String strTimeS = df.format(cal.getTime());

		m_stEavsAlarmSearchInfoEx = new StructEavsAlarmSearchInfoEx();
		m_stEavsAlarmSearchInfoEx.setCamId(m_strDeviceID);
		m_stEavsAlarmSearchInfoEx.setAlarmDateTimeS(strTimeS);
		m_stEavsAlarmSearchInfoEx.setAlarmDateTimeE(strTimeE);
		NetManage.getSingleton().getUnReadAlarnCount(m_handler,
				m_stEavsAlarmSearchInfoEx);

		ViewUtil.setViewListenerEx(this, R.id.btn_back, m_clickListener);
		ButtonUtil.setButtonListener(this, R.id.btn_search, m_clickListener);

		// Must be set after the first request so that the onResume following this onCreate does
		// not send a second one.
		isNewCreated = true;
		isRequestAgain = false;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getRepeatCount() == 0) {
			backToActivity();
		}
		
		// Returning false leaves the Back key unconsumed after backToActivity has finished the
		// screen.
		return false;
	}
	
	/**
	 * Confirming subtracts the shown entry count from m_nUnReadCount, empties the list, and then
	 * calls setAllReadAlarmInfo with the current search object, even if no list has been loaded.
	 */
	protected void deleteDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(getString(R.string.delete_all_alarm_info));
		builder.setTitle(getString(R.string.all_prompt));
		builder.setNegativeButton(getString(R.string.all_decided),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();

						if (m_listEavsAlarmInfo != null && m_adapterAlarm != null) {
							int nReadCount = m_listEavsAlarmInfo.size();

							m_nUnReadCount -= nReadCount;

							m_listEavsAlarmInfo.clear();
							m_adapterAlarm.notifyDataSetChanged();
						}

						NetManage
								.getSingleton()
								.setAllReadAlarmInfo(m_handler,
										m_stEavsAlarmSearchInfoEx);
					}

				});

		builder.setPositiveButton(getString(R.string.all_cancel),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		builder.create().show();
	}

	public final View.OnClickListener m_clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			Intent i = new Intent();
			switch (view.getId()) {
			case R.id.btn_back:
				backToActivity();
				break;
			case R.id.btn_search:
				showSelectDateDialog();
				break;
			default:
				break;
			}
		}
	};

	Handler m_handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			switch (msg.what) {
			// The search object used here is the last one built, so after a date search the info
			// request follows the chosen day.
			case 4485:
				NetManage
						.getSingleton()
						.getUnReadAlarnInfo(m_stEavsAlarmSearchInfoEx, msg.arg1);
				break;

			case 4486:
				if (m_dialogWait != null) {
					m_dialogWait.dismiss();
				}

				// Each result replaces both the list and the adapter, so a later search fully
				// redraws the list.
				StructEavsAlarmInfoList stEavsAlarmInfoList = (StructEavsAlarmInfoList) msg.obj;
				m_listEavsAlarmInfo = stEavsAlarmInfoList.getListEavsAlarmInfo();
				m_adapterAlarm = new AdapterAlarm(MaAlarmListActivity.this,
						m_listEavsAlarmInfo);

				m_lvList.setAdapter(m_adapterAlarm);

				break;

			default:
				Log.e(TAG, " cmd:" + msg.what);
				break;
			}
		}

	};

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
	}

	@Override
	protected void onResume() {
		super.onResume();
		NotificationManager nMgr = (NotificationManager) this
				.getSystemService(Context.NOTIFICATION_SERVICE);

		// The push flag is cleared whenever it is seen, including right after onCreate, where the
		// request has already been made.
		if (MaApplication.getIsNewPush()) {
			MaApplication.setIsNewPush(false);
			// For a running instance brought forward by a new push, the camera ID is switched to
			// the pushed device and today's alarms are requested again. The flag is still true at
			// this point after a fresh onCreate, so that case is skipped.
			if (!isNewCreated) {
				m_strDeviceID = MaApplication.getAlarmDevId();
				mTextViewTitle.setText(getString(R.string.alarm_list_title) + "("
						+ m_strDeviceID + ")");
				
				Calendar cal = Calendar.getInstance();
				SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd 23:59:59");
				String strTimeE = df.format(cal.getTime());

				df = new SimpleDateFormat("yyyy-MM-dd 00:00:00");
				String strTimeS = df.format(cal.getTime());

				m_stEavsAlarmSearchInfoEx = new StructEavsAlarmSearchInfoEx();
				m_stEavsAlarmSearchInfoEx.setCamId(m_strDeviceID);
				m_stEavsAlarmSearchInfoEx.setAlarmDateTimeS(strTimeS);
				m_stEavsAlarmSearchInfoEx.setAlarmDateTimeE(strTimeE);
				NetManage.getSingleton().getUnReadAlarnCount(m_handler,
						m_stEavsAlarmSearchInfoEx);
				isRequestAgain = true;
				
			}
		}

		// Clearing the flag here makes every later resume with a new push take the re-query branch
		// above.
		if (isNewCreated) {
			isNewCreated = false;
		}
		
	}

	@Override
	protected void onStop() {
		// Both dialogs are closed when the screen stops, so neither stays showing over another
		// screen.
		if (m_dialogWait != null) {
			m_dialogWait.dismiss();
		}

		if (m_winDialog != null) {
			m_winDialog.dismiss();
		}

		super.onStop();
	}

	private void backToActivity() {
		finish();
		overridePendingTransition(R.anim.slide_left_in,
				R.anim.slide_right_out);
	}

	/**
	 * Last selected day, month one-based; it seeds the date wheel and is overwritten by each
	 * search.
	 */
	private int year;
	private int month;
	private int day;
	private Dialog m_winDialog;
	private WheelUtil m_wheelUtil;

	/**
	 * A new wheel and dialog are created on every call, and m_winDialog always points to the
	 * latest one, so onStop dismisses it.
	 */
	void showSelectDateDialog() {
		View view = getLayoutInflater().inflate(R.layout.dialog_time, null);
		m_wheelUtil = new WheelUtil(view);
		m_wheelUtil.initDateTimePicker(year, month - 1, day);

		Button btnOk = (Button) view.findViewById(R.id.btn_ok);
		btnOk.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The dialog closes before the search starts, so the wait dialog from SearchTask
				// is not hidden behind it.
				m_winDialog.dismiss();// 关闭提示框
				SearchTask();
			}
		});
		Button btnNo = (Button) view.findViewById(R.id.btn_no);
		btnNo.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				m_winDialog.dismiss();// 关闭提示框
			}
		});

		m_winDialog = new Dialog(this, R.style.myDialogTheme);
		m_winDialog.setContentView(view);
		m_winDialog.show();

	}

	/**
	 * Reads the day chosen on the wheel, stores it for the next dialog, and requests that day's
	 * alarms for the same camera ID.
	 */
	private void SearchTask() {
		// The wait dialog stays up until message 4486 closes it.
		m_dialogWait.show();

		year = m_wheelUtil.getYear();
		month = m_wheelUtil.getMonth();
		day = m_wheelUtil.getDay();

		Calendar cal = Calendar.getInstance();
		// The wheel month is treated as one-based, so 1 is subtracted for Calendar. Only the date
		// fields are set; the time of day is ignored because both patterns fix it.
		cal.set(year, month - 1, day);
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd 23:59:59");
		String strTimeE = df.format(cal.getTime());

		df = new SimpleDateFormat("yyyy-MM-dd 00:00:00");
		String strTimeS = df.format(cal.getTime());

		m_stEavsAlarmSearchInfoEx = new StructEavsAlarmSearchInfoEx();
		m_stEavsAlarmSearchInfoEx.setCamId(m_strDeviceID);
		m_stEavsAlarmSearchInfoEx.setAlarmDateTimeS(strTimeS);
		m_stEavsAlarmSearchInfoEx.setAlarmDateTimeE(strTimeE);
		NetManage.getSingleton().getUnReadAlarnCount(m_handler,
				m_stEavsAlarmSearchInfoEx);
	}
}
