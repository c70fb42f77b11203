/*
 * Robolectric tests of the alarm screens: each logs in with cmsLogin, builds an activity, clicks
 * its buttons as a user would, and checks titles, list rows, status text, drawables and the panel
 * state. Results arrive later than the click, so the tests wait on a changed list adapter or
 * status text rather than reading at once. waitForList tells lists apart by adapter identity, so a
 * test keeps the adapter it saw before each action and passes it to the next wait. The panel state
 * is read by asking NetManage for the alarm status and masking the reply's arg1.
 */
package com.elsator.smarthome;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.control.MaAlarmControlActivity;
import com.seldeto.api.CmsStandIn;
import com.seldeto.manage.NetManage;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/** The alarm log of a day, the alarm list with its arm buttons, today's alarms and the alarm control. */
public class AlarmListTest extends StandInTest
{
	@Test
	public void alarmLogOfAChosenDay() throws Exception
	{
		cmsLogin("1234");
		Activity activity = Robolectric.buildActivity(MaAlarmListActivity.class, new Intent()).setup().get();
		assertEquals("Alarm log(10001)", text(activity, R.id.tv_title));
		// Passing null waits for the first list; keeping it lets the next wait tell the searched
		// day's list from today's.
		ListAdapter today = waitForList(activity, null);

		chooseDay(activity, 2026, 12, 15);
		ListAdapter day = waitForList(activity, today);
		// Rows are compared as the screen draws them, number|text|time, in list order.
		assertEquals(lines("1|Disarmed (1401), zone 0, channel 0|2026-12-15 08:15:00",
				"2|Burglary (1130), zone 3, channel 1|2026-12-15 21:40:12"), rows(activity, day));

		chooseDay(activity, 2026, 12, 14);
		// The wait returns only on a new adapter, so an empty day must still replace the list
		// before its count of 0 is checked.
		assertEquals(0, waitForList(activity, day).getCount());
	}

	@Test
	public void alarmListArmButtonArmsThePanelAndLogsIt() throws Exception
	{
		cmsLogin("1234");
		// This is the activity in the com.control package, not the one of this package used above;
		// its title differs accordingly.
		final Activity activity = Robolectric.buildActivity(com.control.MaAlarmListActivity.class, new Intent())
				.setup().get();
		assertEquals("Alarm control", text(activity, R.id.tv_title));
		ListAdapter before = waitForList(activity, null);
		// an alarm panel (type 0x60) is not polled here: its state shows once it changes
		assertEquals("", text(activity, R.id.tv_status));

		activity.findViewById(R.id.btn_leaveDefense).performClick();
		waitForText(activity, R.id.tv_status, "Status: Armed");
		assertEquals(R.drawable.index_safety_defense_big, backgroundRes(activity, R.id.btn_leaveDefense));
		assertEquals(R.drawable.index_safety_cancel, backgroundRes(activity, R.id.btn_cancelDefense));
		// 3 is the armed code listed on panelStatus.
		assertEquals(3, panelStatus());

		// the log of today, chosen again with the wheel, now holds the arming
		String[] today = new SimpleDateFormat("yyyy-M-d").format(new Date()).split("-");
		chooseDay(activity, Integer.parseInt(today[0]), Integer.parseInt(today[1]), Integer.parseInt(today[2]));
		List<String> listRow = rows(activity, waitForList(activity, before));
		// Only the last row is checked, as the arming was the most recent entry logged today.
		assertTrue(listRow.toString(), listRow.get(listRow.size() - 1).contains("Armed (3401)"));
	}

	/** The date wheel opens on today, and after a search on the day searched. */
	@Test
	public void alarmListDateWheelOpensOnTheDaySearched() throws Exception
	{
		cmsLogin("1234");
		Activity activity = Robolectric.buildActivity(com.control.MaAlarmListActivity.class, new Intent())
				.setup().get();
		ListAdapter before = waitForList(activity, null);
		activity.findViewById(R.id.btn_search).performClick();
		String strToday = new SimpleDateFormat("yyyy-M-d").format(new Date());
		// Month comparison works because shownDay adds 1 to the DatePicker's month, which starts
		// at 0.
		assertEquals(strToday, shownDay());
		((Button) ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok)).performClick();
		// Confirming without turning the wheel searches today.
		waitForList(activity, before);

		activity.findViewById(R.id.btn_search).performClick();
		// The searched day was today, so the wheel must still open on it after the search.
		assertEquals(strToday, shownDay());
	}

	private static String shownDay()
	{
		DatePicker dp = (DatePicker) ShadowDialog.getLatestDialog().findViewById(R.id.dp_date);
		return dp.getYear() + "-" + (dp.getMonth() + 1) + "-" + dp.getDayOfMonth();
	}

	@Test
	public void alarmListRefusesToArmAnOfflinePanel() throws Exception
	{
		cmsLogin("1234");
		Activity activity = Robolectric.buildActivity(com.control.MaAlarmListActivity.class, new Intent())
				.setup().get();
		// The panel goes offline only after the screen is open; the wait makes sure the change has
		// reached MaSingleton before the click.
		CmsStandIn.setOnline("10001", false);
		waitFor("offline", new Condition()
		{
			public boolean holds()
			{
				return !com.network.MaSingleton.getSingleton().isOnline();
			}
		});

		activity.findViewById(R.id.btn_leaveDefense).performClick();
		assertEquals("Offline", ShadowToast.getTextOfLatestToast());
		// Status 1 and empty text show the refusal left the panel disarmed and sent nothing.
		assertEquals(1, panelStatus());
		assertEquals("", text(activity, R.id.tv_status));
	}

	@Test
	public void todaysAlarmsListsTheZoneAlarmAndClearsThem() throws Exception
	{
		cmsLogin("1234");
		NetManage.getSingleton().setAlarmStatus(m_handler, 0);
		// The reply is awaited before raising the alarm so the status change is logged first and
		// the rows come in the asserted order.
		waitForMsg(0xA800);
		CmsStandIn.raiseAlarm("10001", 5, -1);

		Activity activity = Robolectric.buildActivity(MaAlarmAllInfoActivity.class, new Intent()).setup().get();
		List<String> listRow = rows(activity, waitForList(activity, null));
		assertEquals(listRow.toString(), 2, listRow.size());
		assertTrue(listRow.get(0), listRow.get(0).startsWith("1|Armed (3401)"));
		// startsWith because the time column holds when the alarm was raised.
		assertTrue(listRow.get(1), listRow.get(1).startsWith("2|Burglary (1130), zone 5, channel -1|"));

		activity.findViewById(R.id.btn_ctrl).performClick();
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals("Clear all alarms of this day from the list?", shadowOf(dialog).getMessage().toString());
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		// Idling the main looper runs the dismissal and the list update queued by the click before
		// the asserts.
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertTrue(!dialog.isShowing());
		assertEquals(0, ((ListView) activity.findViewById(R.id.lv_list)).getAdapter().getCount());
	}

	@Test
	public void alarmControlArmsStayArmsAndDisarms() throws Exception
	{
		cmsLogin("1234");
		Activity activity = Robolectric.buildActivity(MaAlarmControlActivity.class, new Intent()).setup().get();
		assertEquals("Status: Disarmed", text(activity, R.id.tv_status));
		assertEquals(R.drawable.control_disarm_big, imageRes(activity));

		// Each step holds the button to click, the image it must show and the panel code it must
		// leave.
		int[][] steps = {{R.id.btn_leaveDefense, R.drawable.control_arm_big, 3},
				{R.id.btn_stayDefense, R.drawable.control_stay_big, 2},
				{R.id.btn_cancelDefense, R.drawable.control_disarm_big, 1}};
		// Matches steps by index.
		String[] strStatus = {"Status: Armed", "Status: Stay armed", "Status: Disarmed"};
		for(int i = 0; i < steps.length; i++)
		{
			activity.findViewById(steps[i][0]).performClick();
			waitForText(activity, R.id.tv_status, strStatus[i]);
			assertEquals(steps[i][1], imageRes(activity));
			assertEquals(steps[i][2], panelStatus());
		}
	}

	/** The panel's own status code as the stand-in now holds it: 1 disarmed, 2 stay-armed, 3 armed. */
	private int panelStatus() throws Exception
	{
		// Cleared so a reply left from an earlier request is not returned by waitForMsg in place
		// of this one.
		m_listMsg.clear();
		NetManage.getSingleton().getAlarmStatus(m_handler);
		// Masking with 3 keeps the two low bits of arg1; an arg1 of 7 gives 3, armed.
		return waitForMsg(0x9810).arg1 & 3;
	}

	/** Opens the date wheel, turns it to the day (month from 1) and confirms, as a user does. */
	private static void chooseDay(Activity activity, int s32Year, int s32Month, int s32Day)
	{
		activity.findViewById(R.id.btn_search).performClick();
		// The latest dialog is the date dialog this click just opened.
		Dialog dialog = ShadowDialog.getLatestDialog();
		((DatePicker) dialog.findViewById(R.id.dp_date)).updateDate(s32Year, s32Month - 1, s32Day);
		((Button) dialog.findViewById(R.id.btn_ok)).performClick();
	}

	/** Waits until the list holds an adapter other than the one it had. */
	private ListAdapter waitForList(Activity activity, final ListAdapter old) throws Exception
	{
		final ListView lv = (ListView) activity.findViewById(R.id.lv_list);
		waitFor("the alarm list", new Condition()
		{
			public boolean holds()
			{
				// Compared by identity, so an adapter refilled in place would not end the wait;
				// only a new one does.
				return lv.getAdapter() != null && lv.getAdapter() != old;
			}
		});
		return lv.getAdapter();
	}

	private void waitForText(final Activity activity, final int s32Id, final String strText) throws Exception
	{
		waitFor(strText, new Condition()
		{
			public boolean holds()
			{
				return strText.equals(text(activity, s32Id));
			}
		});
	}

	/** Each row as the screen draws it: number|text|time. */
	private static List<String> rows(Activity activity, ListAdapter adapter)
	{
		ListView lv = (ListView) activity.findViewById(R.id.lv_list);
		List<String> list = new ArrayList<String>();
		for(int i = 0; i < adapter.getCount(); i++)
		{
			// A null convertView makes the adapter build a fresh row for each position.
			View row = adapter.getView(i, null, lv);
			list.add(text(row, R.id.tv_num) + "|" + text(row, R.id.tv_content) + "|" + text(row, R.id.tv_time));
		}
		return list;
	}

	private static List<String> lines(String... array)
	{
		List<String> list = new ArrayList<String>();
		for(String str : array)
		{
			list.add(str);
		}
		return list;
	}

	private static String text(Activity activity, int s32Id)
	{
		return ((TextView) activity.findViewById(s32Id)).getText().toString();
	}

	private static String text(View view, int s32Id)
	{
		return ((TextView) view.findViewById(s32Id)).getText().toString();
	}

	private static int backgroundRes(Activity activity, int s32Id)
	{
		// The drawable's source resource id, so tests compare it with R.drawable ids.
		return shadowOf(activity.findViewById(s32Id).getBackground()).getCreatedFromResId();
	}

	private static int imageRes(Activity activity)
	{
		return shadowOf(((ImageView) activity.findViewById(R.id.iv_status)).getDrawable()).getCreatedFromResId();
	}
}
