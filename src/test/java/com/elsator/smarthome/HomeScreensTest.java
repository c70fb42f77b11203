/*
 * Drives the launcher's home screens under Robolectric, with a CMS login for the Device tab and a
 * direct panel login for the index screen. The Device-tab test reads each module row's label and
 * clicks the row. It then checks that the started activity's class equals the one the SCREEN table
 * gives for that label, first for the default device and again after choosing 10002. The arm-state
 * test presses each arm button, logs out, waits for NetManage's handle check and logs in again,
 * expecting the same status text. The hall test opens row 2 of device 10002 and reads its grid
 * cells. m_main is set by deviceTab and later passed to choose.
 */
package com.elsator.smarthome;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.miledor.SettingAlarmDevConfigActivity;
import com.miledor.SettingBypassActivity;
import com.miledor.SettingGesturePasswordActivity;
import com.miledor.SettingLogActivity;
import com.miledor.SettingSmartSwtichActivity;
import com.network.MaAccount;
import com.seldeto.manage.NetManage;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;

import java.util.HashMap;
import java.util.Map;

/**
 * The home screens from the launcher: the Device tab's rows for the panel and the DVR of the CMS account, the arm
 * state that the panel's home shows after a direct login, and the arm-mode cells of the EAVS hall.
 */
public class HomeScreensTest extends StandInTest
{
	/** The screen that a row's label names (the DVR 10002 has no smart home: its "Smart home" is the hall). */
	private static final Map<String, Class<?>> SCREEN = new HashMap<String, Class<?>>();
	/**
	 * A label absent from this table makes SCREEN.get return null, so tapRows throws a
	 * NullPointerException instead of a failed assertion. "Alarm log" appears in both devices'
	 * lists, and its one entry serves both.
	 */
	static
	{
		SCREEN.put("Bypass", SettingBypassActivity.class);
		SCREEN.put("Smart switches", SettingSmartSwtichActivity.class);
		SCREEN.put("Event log", SettingLogActivity.class);
		SCREEN.put("Alarm log", MaAlarmListActivity.class);
		SCREEN.put("Panel settings", SettingGesturePasswordActivity.class);
		SCREEN.put("Live video", MaRealActivity.class);
		SCREEN.put("Recordings", MaReplayActivity.class);
		SCREEN.put("Smart home", MaHallEavsActivity.class);
		SCREEN.put("Wireless devices", SettingAlarmDevConfigActivity.class);
		SCREEN.put("Settings", MaSettingParamActivity.class);
	}

	/**
	 * Set only by deviceTab, so the tests that call choose must call deviceTab first.
	 */
	private MaMainActivity m_main;

	/** Logs in with the CMS account from the launcher and opens the Device tab. */
	private ActivityController<MaDeviceActivity> deviceTab() throws Exception
	{
		m_main = login(launch(MaAccount.TYPE_CMS, "demo", "1234"), null, MaMainActivity.class).get();
		return tab(m_main, "Device", MaDeviceActivity.class);
	}

	/** Taps each row of the Device tab, checking that it opens the screen its label names; the labels. */
	private static String tapRows(MaDeviceActivity device)
	{
		// Rows are built with getView and a null convertView, so each label comes from a fresh row
		// made by the adapter, not from child views that may not be laid out.
		ListView lv = (ListView) device.findViewById(R.id.lv_module);
		StringBuilder labels = new StringBuilder();
		for(int i = 0; i < lv.getAdapter().getCount(); i++)
		{
			View row = lv.getAdapter().getView(i, null, lv);
			String strLabel = ((TextView) row.findViewById(R.id.tv_name)).getText().toString();
			labels.append(strLabel).append(';');
			// The position and the id are both i, so a listener keyed on either sees the same row.
			lv.performItemClick(row, i, i);
			// getNextStartedActivity consumes the intent, so each row checks only what its own
			// click started. A row that starts nothing yields null, and the assertion fails with
			// the row's label as its message.
			Intent intent = shadowOf(device).getNextStartedActivity();
			assertEquals(strLabel, SCREEN.get(strLabel).getName(), intent == null ? null : intent.getComponent().getClassName());
		}
		return labels.toString();
	}

	@Test
	public void eachDeviceTabRowOpensTheScreenItsLabelNames() throws Exception
	{
		ActivityController<MaDeviceActivity> device = deviceTab();
		assertEquals("Bypass;Smart switches;Event log;Alarm log;Panel settings;", tapRows(device.get()));
		// choose switches the same Device activity to 10002, and tapRows then reads the rebuilt
		// list from the start.
		choose(m_main, device, "10002");
		assertEquals("Live video;Recordings;Smart home;Wireless devices;Alarm log;Settings;", tapRows(device.get()));
	}

	@Test
	public void aPanelShowsTheArmStateItHadBeforeTheDirectLogin() throws Exception
	{
		// Account type 0 rather than TYPE_CMS; this login lands on MaIndexActivity instead of the
		// main tabs.
		MaLoginActivity login = launch(0, "admin", "123456");
		MaIndexActivity index = login(login, null, MaIndexActivity.class).get();
		// buttons and shown are parallel arrays: pressing buttons[i] must make the status read
		// shown[i]; adding a mode means adding to both.
		int[] buttons = {R.id.btn_leaveDefense, R.id.btn_stayDefense};
		String[] shown = {"Status: Armed", "Status: Stay armed"};
		for(int i = 0; i < buttons.length; i++)
		{
			index.findViewById(buttons[i]).performClick();
			waitForText(index, shown[i]);
			// Logs out through the menu item; the same pass then logs back in from the login
			// screen that this starts.
			index.onOptionsItemSelected(new RoboMenuItem(R.id.action_unlogin));
			// The next login must not begin until checkHandle reports true, so the reconnect does
			// not overlap the closing connection.
			waitFor("the connection closed", new Condition()
			{
				public boolean holds()
				{
					return NetManage.getSingleton().checkHandle();
				}
			});
			login = follow(index, MaLoginActivity.class).get();
			index = login(login, null, MaIndexActivity.class).get();
			// The same text as before the logout, so the state must come back with the new login,
			// not remain from the old screen.
			waitForText(index, shown[i]);
		}
	}

	@Test
	public void theHallsArmModeCellsReadAsWords() throws Exception
	{
		ActivityController<MaDeviceActivity> device = deviceTab();
		// In the 10002 list, position 0 is Live video, 1 is Recordings and 2 is Smart home, so the
		// click on row 2 below opens the hall.
		choose(m_main, device, "10002");
		((ListView) device.get().findViewById(R.id.lv_module)).performItemClick(null, 2, 2);
		AbsListView gv = (AbsListView) follow(device.get(), MaHallEavsActivity.class).get().findViewById(R.id.gv_safety);
		StringBuilder cells = new StringBuilder();
		for(int i = 0; i < gv.getAdapter().getCount(); i++)
		{
			View cell = gv.getAdapter().getView(i, null, gv);
			cells.append(((TextView) cell.findViewById(R.id.item_name)).getText()).append(';');
		}
		assertEquals("Arm;Stay;Disarm;Clear alarm;", cells.toString());
	}

	/**
	 * The comparison is exact equality, so "Status: Armed" never matches while "Status: Stay
	 * armed" is shown, and the reverse.
	 */
	private void waitForText(final MaIndexActivity index, final String strText) throws Exception
	{
		waitFor("\"" + strText + "\"", new Condition()
		{
			public boolean holds()
			{
				return ((TextView) index.findViewById(R.id.tv_status)).getText().toString().equals(strText);
			}
		});
	}
}
