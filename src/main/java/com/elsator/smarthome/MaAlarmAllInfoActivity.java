/*
 * Shows the alarm entries for the current day and can clear them all. onCreate cancels the alarm
 * notification, builds a search for the camera ID taken from the online CMS info, limited to
 * 00:00:00 through 23:59:59 of today, and calls getUnReadAlarnCount with m_handler. m_handler
 * reacts to message 4485 by requesting the alarm info with the same search object and msg.arg1. It
 * reacts to 4486 by closing the wait dialog and binding the returned list to a new AdapterAlarm.
 * The control button opens a confirmation that empties the list and calls setAllReadAlarmInfo.
 */
package com.elsator.smarthome;

import android.app.AlertDialog;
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
import android.widget.ExpandableListView;
import android.widget.ListView;

import com.adapter.AdapterAlarm;
import com.android.LoadingDialog;
import com.seldeto.manage.NetManage;
import com.network.MaSingleton;
import com.tech.struct.StructEavsAlarmInfo;
import com.tech.struct.StructEavsAlarmInfoList;
import com.tech.struct.StructEavsAlarmSearchInfoEx;
import com.tech.util.ViewUtil;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;

public class MaAlarmAllInfoActivity extends MaBaseActivity {
	private final String TAG = "smart_" + this.getClass().getSimpleName();

	ListView m_lvList;
	String m_strDeviceID;
	AdapterAlarm m_adapterAlarm;
	ExpandableListView m_elvImage;
	List<StructEavsAlarmInfo> m_listEavsAlarmInfo;
	StructEavsAlarmSearchInfoEx m_stEavsAlarmSearchInfoEx;
	/**
	 * Reduced by the number of entries cleared in deleteDialog; nothing else in this class changes
	 * it.
	 */
	int m_nUnReadCount = 0;

	private LoadingDialog m_dialogWait;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_ma_alarm_list);

		NotificationManager nMgr = (NotificationManager) this
				.getSystemService(Context.NOTIFICATION_SERVICE);
		// Removes the alarm notification, so opening this screen counts as having seen it.
		nMgr.cancel(MaApplication.NOTIFICATION_ALARM_ID);

		m_strDeviceID = "";
		m_lvList = (ListView) findViewById(R.id.lv_list);

		findViewById(R.id.btn_back).setVisibility(View.INVISIBLE);
		findViewById(R.id.btn_back).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						finish();
						overridePendingTransition(R.anim.slide_left_in,
								R.anim.slide_right_out);
					}
				});

		m_dialogWait = new LoadingDialog(this);
		m_dialogWait.setText(getString(R.string.all_please_wait));
		m_dialogWait.show();

		Calendar cal = Calendar.getInstance();

		// The digits and colons are not pattern letters, so they are emitted literally: only the
		// date part comes from the calendar, which fixes the end of the range to the last second
		// of today.
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd 23:59:59");
		String strTimeE = df.format(cal.getTime());

		df = new SimpleDateFormat("yyyy-MM-dd 00:00:00");
		String strTimeS = df.format(cal.getTime());

		// m_strDeviceID is set to an empty string above, so this branch always runs and the camera
		// ID is the user ID of the online CMS info.
		if (m_strDeviceID == null || m_strDeviceID.equals("")) {
			m_strDeviceID = MaSingleton.getSingleton().getCmsDevOnlineInfo()
					.getUserId();
		}

		m_stEavsAlarmSearchInfoEx = new StructEavsAlarmSearchInfoEx();
		m_stEavsAlarmSearchInfoEx.setCamId(m_strDeviceID);
		m_stEavsAlarmSearchInfoEx.setAlarmDateTimeS(strTimeS);
		m_stEavsAlarmSearchInfoEx.setAlarmDateTimeE(strTimeE);
		// Starts the load; the wait dialog shown above stays up until message 4486 reaches
		// m_handler.
		NetManage.getSingleton().getUnReadAlarnCount(m_handler,
				m_stEavsAlarmSearchInfoEx);

		ViewUtil.setViewListenerEx(this, R.id.btn_back, m_clickListener);
		ViewUtil.setViewListenerEx(this, R.id.btn_ctrl, m_clickListener);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// A repeat count of 0 reacts only to the first key-down event, so holding Back does not
		// call finish repeatedly.
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getRepeatCount() == 0) {
			if (m_dialogWait != null) {
				m_dialogWait.dismiss();
			}

			finish();
			overridePendingTransition(R.anim.slide_left_in,
					R.anim.slide_right_out);
		}
		
		// Returning false reports the key as not consumed, even after finishing.
		return false;
	}

	protected void deleteDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(getString(R.string.delete_all_alarm_info));
		builder.setTitle(getString(R.string.all_prompt));
		// The confirming action is the negative button; the positive button only cancels.
		builder.setNegativeButton(getString(R.string.all_decided),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();

						if (m_listEavsAlarmInfo != null && m_adapterAlarm != null) {
							int nReadCount = m_listEavsAlarmInfo.size();

							// The list size is subtracted before clear() empties it; the other
							// order would subtract zero.
							m_nUnReadCount -= nReadCount;

							m_listEavsAlarmInfo.clear();
							m_adapterAlarm.notifyDataSetChanged();
						}

						// Called even when no list has arrived yet, using the search last built in
						// onCreate.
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
				if (m_dialogWait != null) {
					m_dialogWait.dismiss();
				}
				finish();
				overridePendingTransition(R.anim.slide_left_in,
						R.anim.slide_right_out);
				break;
			case R.id.btn_ctrl:
				deleteDialog();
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
			// msg.arg1 is passed through unchanged as the second argument of the info request.
			case 4485:
				NetManage
						.getSingleton()
						.getUnReadAlarnInfo(m_stEavsAlarmSearchInfoEx, msg.arg1);
				break;

			case 4486:
				if (m_dialogWait != null) {
					m_dialogWait.dismiss();
				}

				// The list is replaced and a new adapter is created on every 4486 message, so
				// deleteDialog always acts on the latest result.
				StructEavsAlarmInfoList stEavsAlarmInfoList = (StructEavsAlarmInfoList) msg.obj;
				m_listEavsAlarmInfo = stEavsAlarmInfoList.getListEavsAlarmInfo();
				m_adapterAlarm = new AdapterAlarm(MaAlarmAllInfoActivity.this,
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
	protected void onStop() {
		// Closes the wait dialog when the screen is no longer visible, so it is not left showing
		// if no result arrived.
		if (m_dialogWait != null) {
			m_dialogWait.dismiss();
		}

		super.onStop();
	}

}
