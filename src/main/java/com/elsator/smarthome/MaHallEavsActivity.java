/*
 * Drives one device's hall screen through a single Handler that receives every network reply.
 * onCreate wires the mode grid, centre grid, switch checkbox and log list to NetManage requests,
 * each passing m_Handler, and then asks for the arm state and the whole event log. Replies are
 * matched on msg.what. State replies go through showStatus, which sets the status text and the
 * highlighted mode cell. Set replies either confirm the requested mode or read the real state
 * again after a failure. m_nSetStatus carries the last requested mode from the tap to its reply.
 */
package com.elsator.smarthome;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.adapter.AdapterCenter;
import com.adapter.AdapterLog;
import com.adapter.AdapterSafety;
import com.network.EavsAlarmStatus;
import com.network.EavsGetLogResponse;
import com.network.EventLog;
import com.network.MaAccount;
import com.network.MaSingleton;
import com.seldeto.manage.NetManage;
import com.tech.struct.StructDeviceHostStatus;
import com.tech.struct.StructFindUserLog;
import com.tech.struct.StructMappComplex;
import com.tech.util.ViewUtil;
import com.util.UiUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * The hall of a device without smart home: its arm state and the four arm modes (arm, stay-arm, disarm,
 * clear the alarm), its centre (light, remote, switch, video), its switch and its event log. Tapping an alarm
 * of the log asks the device what that alarm code means.
 */
public class MaHallEavsActivity extends MaBaseActivity
{
	private final String TAG = "smart_" + getClass().getSimpleName();

	/** Arm states as the CMS keeps them (CmsDevOnlineInfo.getDevStatus). */
	private static final int STATUS_DISARM = 0;
	private static final int STATUS_STAY_ARM = 1;
	private static final int STATUS_ARM = 2;

	/** Centre cells of AdapterCenter. */
	private static final int CENTER_SWITCH = 2;
	private static final int CENTER_VIDEO = 3;

	/** The hall has one switch. */
	private static final int SWITCH_NUM = 0;

	private TextView m_tvStatus;
	private AdapterSafety m_adapterSafety;
	private AdapterCenter m_adapterCenter;
	private LinearLayout m_layoutSwitch;
	private CheckBox m_cbSwitch;
	private AdapterLog m_adapterLog;
	private List<EventLog> m_listEventLog = new ArrayList<EventLog>();
	/**
	 * Read once at creation from the current online info. Host status replies for any other id are
	 * ignored.
	 */
	private String m_strDevId;
	/**
	 * Holds the last mode tapped until the 0xA800 reply arrives, so that reply knows which state
	 * to show.
	 */
	private int m_nSetStatus = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ma_hall_eavs);

		TextView tvHeadTitle = (TextView) findViewById(R.id.tv_title);
		tvHeadTitle.setText(getString(R.string.eavs_hall_title));
		m_tvStatus = (TextView) findViewById(R.id.tv_status);
		m_strDevId = MaSingleton.getSingleton().getCmsDevOnlineInfo().getUserId();

		GridView gvSafety = (GridView) findViewById(R.id.gv_safety);
		m_adapterSafety = new AdapterSafety(this);
		// no mode is highlighted until the state is known
		m_adapterSafety.setSelect(-1);
		gvSafety.setAdapter(m_adapterSafety);
		gvSafety.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id)
			{
				// the positions are the set codes: 0 arm, 1 stay-arm, 2 disarm, 3 clear the alarm
				m_nSetStatus = position;
				if (MaSingleton.getSingleton().isOnline())
				{
					// Clearing the alarm does not change the arm state, so the status line keeps
					// its text.
					if (m_nSetStatus != 3)
					{
						m_tvStatus.setText(getString(R.string.eavs_status) + getString(R.string.eavs_status_change));
					}
					NetManage.getSingleton().setAlarmStatus(m_Handler, m_nSetStatus);
				}
				else
				{
					// When offline nothing is sent, and the highlight and status text stay as they
					// were.
					UiUtil.showToastTips(R.string.all_offline);
				}
			}
		});

		GridView gvCenter = (GridView) findViewById(R.id.gv_center);
		m_adapterCenter = new AdapterCenter(this);
		m_adapterCenter.setSelect(-1);
		gvCenter.setAdapter(m_adapterCenter);
		gvCenter.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id)
			{
				m_adapterCenter.setSelect(position);
				m_adapterCenter.notifyDataSetChanged();
				// The switch panel appears only for the switch cell, and the switch's current
				// state is requested at once. Any other cell hides the panel.
				if (position == CENTER_SWITCH)
				{
					m_layoutSwitch.setVisibility(View.VISIBLE);
					NetManage.getSingleton().getSwitchStatus(m_Handler, SWITCH_NUM);
				}
				else
				{
					m_layoutSwitch.setVisibility(View.GONE);
				}
				// The live view opens on top of this screen, and the video cell stays highlighted
				// behind it.
				if (position == CENTER_VIDEO)
				{
					// the live view screen
					Intent intent = new Intent();
					intent.setClass(MaHallEavsActivity.this, MaRealActivity.class);
					startActivity(intent);
				}
			}
		});

		m_layoutSwitch = (LinearLayout) findViewById(R.id.layout_switch);
		m_cbSwitch = (CheckBox) findViewById(R.id.cb_switch);
		m_cbSwitch.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// The checkbox has already toggled when onClick runs, so its new state is sent:
				// checked sends 1, unchecked 0.
				NetManage.getSingleton().setSwitchStatus(m_Handler, SWITCH_NUM, m_cbSwitch.isChecked() ? 1 : 0);
			}
		});

		ListView lvLog = (ListView) findViewById(R.id.lv_log);
		m_adapterLog = new AdapterLog(this, m_listEventLog);
		lvLog.setAdapter(m_adapterLog);
		lvLog.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id)
			{
				EventLog eventLog = m_listEventLog.get(position);
				// only alarms carry an alarm code
				if (eventLog.getEventType() == 65)
				{
					StructMappComplex stMappComplex = new StructMappComplex();
					stMappComplex.setUserId(m_strDevId);
					stMappComplex.setAlarmCode(Integer.parseInt(eventLog.getUserAlarmEvent().getAlarmStatus()));
					NetManage.getSingleton().getAlarmCode(m_Handler, stMappComplex);
				}
			}
		});

		ViewUtil.setViewListener(this, R.id.btn_back, new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				mIsActivityFinished = true;
				finish();
				overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
			}
		});

		// Both requests go out at creation, and each reply updates only its own part of the
		// screen.
		getStatus();
		getEventLog();
	}

	/** A CMS login reads the state that the CMS keeps; other logins ask the device. */
	private void getStatus()
	{
		if (MaSingleton.getSingleton().getLoginType() == MaAccount.TYPE_CMS)
		{
			// A CMS login shows the cached state at once, with no network request.
			showStatus(MaSingleton.getSingleton().getCmsDevOnlineInfo().getDevStatus());
		}
		else
		{
			NetManage.getSingleton().getAlarmStatus(m_Handler);
		}
	}

	private void getEventLog()
	{
		// no times: the whole log
		StructFindUserLog stFindUserLog = new StructFindUserLog();
		stFindUserLog.setUserId(m_strDevId);
		NetManage.getSingleton().getEventLog(m_Handler, stFindUserLog);
	}

	/**
	 * Shows the state (STATUS_*, -1 unknown) and highlights its mode: arm is the first cell, stay-arm the
	 * second, disarm the third.
	 */
	private void showStatus(int s32Status)
	{
		// For example, s32Status 1 shows the stay-arm text and highlights cell 1.
		if (s32Status == STATUS_ARM)
		{
			m_tvStatus.setText(getString(R.string.eavs_status) + getString(R.string.all_system_arm));
			m_adapterSafety.setSelect(0);
		}
		else if (s32Status == STATUS_STAY_ARM)
		{
			m_tvStatus.setText(getString(R.string.eavs_status) + getString(R.string.all_system_stay));
			m_adapterSafety.setSelect(1);
		}
		else if (s32Status == STATUS_DISARM)
		{
			m_tvStatus.setText(getString(R.string.eavs_status) + getString(R.string.all_system_disarm));
			m_adapterSafety.setSelect(2);
		}
		else
		{
			// Any other value, such as -1 after a failed read, shows unknown and clears the
			// highlight.
			m_tvStatus.setText(getString(R.string.eavs_status) + getString(R.string.eavs_status_unknown));
			m_adapterSafety.setSelect(-1);
		}
		// The grid redraws only after this notify, so the new highlight becomes visible.
		m_adapterSafety.notifyDataSetChanged();
	}

	private Handler m_Handler = new Handler(new Handler.Callback()
	{
		@Override
		public boolean handleMessage(Message msg)
		{
			Log.d(TAG, "m_Handler 0x" + Integer.toHexString(msg.what));
			switch (msg.what)
			{
			case 0x000B:		// host status of an account
			{
				StructDeviceHostStatus stDeviceHostStatus = (StructDeviceHostStatus) msg.obj;
				// Only a status for this hall's device changes the screen.
				if (m_strDevId.equals(stDeviceHostStatus.getUserId()))
				{
					showStatus(stDeviceHostStatus.getUserStatus());
				}
			}
				break;
			case 0x9010:		// alarm status report
			{
				EavsAlarmStatus eavsAlarmStatus = (EavsAlarmStatus) msg.obj;
				// Only these three codes change the display, and any other alarm status leaves it
				// as it is.
				if (eavsAlarmStatus.getAlarmStatus().equals("1401"))
				{
					showStatus(STATUS_DISARM);
				}
				else if (eavsAlarmStatus.getAlarmStatus().equals("3441"))
				{
					showStatus(STATUS_STAY_ARM);
				}
				else if (eavsAlarmStatus.getAlarmStatus().equals("3401"))
				{
					showStatus(STATUS_ARM);
				}
			}
				break;
			case 0x9810:		// get alarm status reply: 1 disarmed, 2 stay-armed, 3 armed in the low two bits
			{
				if (msg.arg1 < 0)
				{
					showStatus(-1);
				}
				else if ((msg.arg1 & 3) == 3)
				{
					showStatus(STATUS_ARM);
				}
				else if ((msg.arg1 & 3) == 2)
				{
					showStatus(STATUS_STAY_ARM);
				}
				else if ((msg.arg1 & 3) == 1)
				{
					showStatus(STATUS_DISARM);
				}
			}
				break;
			case 0xA800:		// set alarm status reply
			{
				if (msg.arg1 < 0)
				{
					UiUtil.showToastTips(R.string.all_ctrl_fail);
					// After a failure the state is read again, so the screen shows the device's
					// real state instead of the changing text.
					getStatus();
				}
				else
				{
					// Set code 3, clearing the alarm, matches no branch here, so the shown state
					// is kept and only the log is reloaded.
					if (m_nSetStatus == 0)
					{
						showStatus(STATUS_ARM);
					}
					else if (m_nSetStatus == 1)
					{
						showStatus(STATUS_STAY_ARM);
					}
					else if (m_nSetStatus == 2)
					{
						showStatus(STATUS_DISARM);
					}
					// the device logs the change
					getEventLog();
				}
			}
				break;
			case 0x9700:		// event log
			{
				EavsGetLogResponse eavsGetLogResponse = (EavsGetLogResponse) msg.obj;
				// The list is replaced, not appended to, so reading the log again does not
				// duplicate entries.
				m_listEventLog.clear();
				m_listEventLog.addAll(eavsGetLogResponse.getListEventLog());
				m_adapterLog.notifyDataSetChanged();
			}
				break;
			case 0x9B01:		// switch status
				// arg1 1 checks the box, and any other value unchecks it.
				m_cbSwitch.setChecked(msg.arg1 == 1);
				break;
			case 0xA900:		// set switch reply
				if (msg.arg1 < 0)
				{
					UiUtil.showToastTips(R.string.all_ctrl_fail);
					// A failed set flips the checkbox back, undoing the toggle the tap already
					// made.
					m_cbSwitch.setChecked(!m_cbSwitch.isChecked());
				}
				else
				{
					// read the switch back
					NetManage.getSingleton().getSwitchStatus(m_Handler, SWITCH_NUM);
				}
				break;
			case 0x8082:		// the text of an alarm code
			{
				StructMappComplex stMappComplex = (StructMappComplex) msg.obj;
				// A negative arg1 and an empty text both count as no meaning found.
				if (msg.arg1 < 0 || stMappComplex.getAlarmText().equals(""))
				{
					UiUtil.showToastTips(R.string.alarm_wrong);
				}
				else
				{
					Toast.makeText(MaHallEavsActivity.this, stMappComplex.getAlarmText(), Toast.LENGTH_SHORT).show();
				}
			}
				break;
			case 0x2FFF:		// timeout
				UiUtil.showToastTips(R.string.all_ctrl_fail);
				break;
			default:
				Log.e(TAG, "CMD = " + msg.what);
				break;
			}
			// Returning false lets the Handler also run its own handleMessage, which is empty for
			// a plain Handler.
			return false;
		}
	});
}
