package com.elsator.smarthome;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.AbsListView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.network.CmsDevOnlineInfo;
import com.network.MaSingleton;
import com.seldeto.api.CmsStandIn;
import com.seldeto.manage.NetManage;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/**
 * The EAVS screens against the stand-in: the hall (arm modes, switch, centre, event log), the settings rows and
 * the device parameters (network, alarm panel, Wi-Fi), each started after a CMS login with the demo account's
 * EAVS device (10002) made current.
 */
public class EavsScreensTest extends StandInTest
{
	/** Makes 10002 (0x5C000004, armed) the current device as the device choice does, and brings it online. */
	private void chooseEavsDevice() throws Exception
	{
		cmsLogin("1234");
		// Fills in the online info the app keeps for the current device, the same record a device
		// choice would set.
		CmsDevOnlineInfo info = new CmsDevOnlineInfo();
		info.setUserId("10002");
		info.setDevType(0x5C000004);
		info.setIsOnline(1);
		info.setDevStatus(2);
		MaSingleton.getSingleton().setCmsDevOnlineInfo(info);
		// Makes NetManage address 10002 for the requests the screens send.
		NetManage.getSingleton().setDeviceInfo("10002");
		// CmsStandIn must also see 10002 online for requests to be answered; the offline tests set
		// it false to get refusals and timeouts.
		CmsStandIn.setOnline("10002", true);
	}

	private static <T extends Activity> T start(Class<T> cls)
	{
		// setup runs create, start and resume; the explicit intent carries no extras.
		return Robolectric.buildActivity(cls, new Intent(RuntimeEnvironment.getApplication(), cls)).setup().get();
	}

	private static String text(Activity a, int s32Id)
	{
		return ((TextView) a.findViewById(s32Id)).getText().toString();
	}

	private static void click(AbsListView lv, int s32Pos)
	{
		// The item view is null and the id equals the position, so the screens' listeners must
		// work from the position alone.
		lv.performItemClick(null, s32Pos, s32Pos);
	}

	private void waitForText(final Activity a, final int s32Id, final String strText) throws Exception
	{
		waitFor(strText, new Condition()
		{
			public boolean holds()
			{
				return text(a, s32Id).equals(strText);
			}
		});
	}

	private void waitForToast(final String strText) throws Exception
	{
		waitFor("toast " + strText, new Condition()
		{
			public boolean holds()
			{
				return strText.equals(ShadowToast.getTextOfLatestToast());
			}
		});
	}

	/** The text of each part of a row of a list. */
	private static String row(ListView lv, int s32Pos, int s32Id)
	{
		// A fresh row view is built from the adapter instead of taking a visible child, so rows
		// that are off screen can be read too; a hidden field reads as "(hidden)" so tests can
		// check that it is absent.
		TextView tv = (TextView) lv.getAdapter().getView(s32Pos, null, lv).findViewById(s32Id);
		return tv.getVisibility() == View.VISIBLE ? tv.getText().toString() : "(hidden)";
	}

	// ---- hall

	@Test
	public void hallArmsStayArmsAndDisarms() throws Exception
	{
		chooseEavsDevice();
		MaHallEavsActivity a = start(MaHallEavsActivity.class);
		AbsListView gvSafety = (AbsListView) a.findViewById(R.id.gv_safety);
		assertEquals("Status: Armed", text(a, R.id.tv_status));

		// Position 2 disarms, 1 stay-arms, 0 arms; each click waits for the new status before the
		// next one is sent.
		click(gvSafety, 2);
		waitForText(a, R.id.tv_status, "Status: Disarmed");
		click(gvSafety, 1);
		waitForText(a, R.id.tv_status, "Status: Stay armed");
		click(gvSafety, 0);
		waitForText(a, R.id.tv_status, "Status: Armed");

		// the device holds the last mode: its own status 3 is armed
		NetManage.getSingleton().getAlarmStatus(m_handler);
		assertEquals(3, waitForMsg(0x9810).arg1);
	}

	@Test
	public void hallSwitchesTheSwitchAndReadsItBack() throws Exception
	{
		chooseEavsDevice();
		MaHallEavsActivity a = start(MaHallEavsActivity.class);
		final CheckBox cbSwitch = (CheckBox) a.findViewById(R.id.cb_switch);
		// The switch row stays hidden until the centre grid's cell 2 is tapped.
		assertEquals(View.GONE, a.findViewById(R.id.layout_switch).getVisibility());

		click((AbsListView) a.findViewById(R.id.gv_center), 2);
		assertEquals(View.VISIBLE, a.findViewById(R.id.layout_switch).getVisibility());
		// Runs pending main-looper work from opening the switch cell before the box is clicked.
		shadowOf(Looper.getMainLooper()).idle();
		cbSwitch.performClick();
		assertTrue(cbSwitch.isChecked());

		// a fresh hall reads the switch from the device
		MaHallEavsActivity b = start(MaHallEavsActivity.class);
		final CheckBox cbSwitchB = (CheckBox) b.findViewById(R.id.cb_switch);
		// Opening the cell on the second hall sends the read; the box turns checked only when the
		// device reports the switch on.
		click((AbsListView) b.findViewById(R.id.gv_center), 2);
		waitFor("switch read back on", new Condition()
		{
			public boolean holds()
			{
				return cbSwitchB.isChecked();
			}
		});
	}

	@Test
	public void hallVideoCellOpensTheLiveView() throws Exception
	{
		chooseEavsDevice();
		MaHallEavsActivity a = start(MaHallEavsActivity.class);
		click((AbsListView) a.findViewById(R.id.gv_center), 3);
		assertEquals("com.elsator.smarthome.MaRealActivity",
				shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		// The video cell starts the live view and leaves the switch row hidden.
		assertEquals(View.GONE, a.findViewById(R.id.layout_switch).getVisibility());
	}

	@Test
	public void hallShowsTheEventLogAndAnArmJoinsIt() throws Exception
	{
		chooseEavsDevice();
		MaHallEavsActivity a = start(MaHallEavsActivity.class);
		final ListView lvLog = (ListView) a.findViewById(R.id.lv_log);
		waitFor("the event log", new Condition()
		{
			public boolean holds()
			{
				// The device's stored log holds four entries before any arm change.
				return lvLog.getAdapter().getCount() == 4;
			}
		});

		// an operation: its operator and name, from the device itself
		assertEquals("1", row(lvLog, 0, R.id.tv_num));
		// Time and source share one text separated by a fixed gap of spaces; operations show the
		// operator before their name and no zone.
		assertEquals("2026-12-14 18:02:11        Local", row(lvLog, 0, R.id.tv_time));
		assertEquals("manager  Armed", row(lvLog, 0, R.id.tv_content));
		assertEquals("(hidden)", row(lvLog, 0, R.id.tv_zone));
		// a system event
		assertEquals("AC power lost", row(lvLog, 1, R.id.tv_content));
		// an operation code the app does not know, made through the CMS
		assertEquals("cms  Unknown operation", row(lvLog, 2, R.id.tv_content));
		assertTrue(row(lvLog, 2, R.id.tv_time).endsWith("CMS"));
		// an alarm shows its zone
		assertEquals("Burglary alarm", row(lvLog, 3, R.id.tv_content));
		assertEquals("Zone 2", row(lvLog, 3, R.id.tv_zone));

		click((AbsListView) a.findViewById(R.id.gv_safety), 2);
		waitFor("the disarm in the log", new Condition()
		{
			public boolean holds()
			{
				return lvLog.getAdapter().getCount() == 5;
			}
		});
		// The disarm is appended as the fifth entry, marked as made remotely.
		assertEquals("Disarmed", row(lvLog, 4, R.id.tv_content));
		assertTrue(row(lvLog, 4, R.id.tv_time).endsWith("Remote"));
	}

	@Test
	public void hallAlarmOfTheLogShowsTheDevicesTextForItsCode() throws Exception
	{
		chooseEavsDevice();
		MaHallEavsActivity a = start(MaHallEavsActivity.class);
		final ListView lvLog = (ListView) a.findViewById(R.id.lv_log);
		waitFor("the event log", new Condition()
		{
			public boolean holds()
			{
				return lvLog.getAdapter().getCount() == 4;
			}
		});

		// an operation has no alarm code: nothing is asked
		ShadowToast.reset();
		click(lvLog, 0);
		shadowOf(Looper.getMainLooper()).idle();
		// Because the toast was reset and the main looper run, a null here shows the click on the
		// operation row produced no toast at all.
		assertNull(ShadowToast.getTextOfLatestToast());

		click(lvLog, 3);
		// Clicking the alarm row shows the device's text for the alarm's code as a toast.
		waitForToast("Burglary, back door");
	}

	@Test
	public void hallRefusesToArmAnOfflineDeviceAndItsSwitchStays() throws Exception
	{
		chooseEavsDevice();
		MaHallEavsActivity a = start(MaHallEavsActivity.class);
		CmsStandIn.setOnline("10002", false);
		waitFor("the device offline", new Condition()
		{
			public boolean holds()
			{
				// Waits until the app itself has learned the device went offline; only then is the
				// arm refused locally.
				return !MaSingleton.getSingleton().isOnline();
			}
		});

		click((AbsListView) a.findViewById(R.id.gv_safety), 2);
		// Checked without waiting: the refusal and the unchanged status come at once, before any
		// request is sent.
		assertEquals("Offline", ShadowToast.getTextOfLatestToast());
		assertEquals("Status: Armed", text(a, R.id.tv_status));

		// the switch cannot be read, and a change is refused and undone
		click((AbsListView) a.findViewById(R.id.gv_center), 2);
		waitForToast("Failed");
		// The reset makes the next wait need a new failure toast, not the one from the failed
		// read.
		ShadowToast.reset();
		CheckBox cbSwitch = (CheckBox) a.findViewById(R.id.cb_switch);
		cbSwitch.performClick();
		waitForToast("Failed");
		// The box is put back unchecked after the failed change.
		assertFalse(cbSwitch.isChecked());

		// nothing changed on the device
		CmsStandIn.setOnline("10002", true);
		NetManage.getSingleton().getAlarmStatus(m_handler);
		assertEquals(3, waitForMsg(0x9810).arg1);
	}

	// ---- settings

	@Test
	public void settingsRowsOpenTheirScreensAndBackReturnsHome() throws Exception
	{
		cmsLogin("1234");
		MaSettingEavsActivity a = start(MaSettingEavsActivity.class);
		ListView lvSetting = (ListView) a.findViewById(R.id.lv_setting);
		// Only two rows are listed in this build.
		assertEquals(2, lvSetting.getAdapter().getCount());
		assertEquals("Alarm settings", row(lvSetting, 0, R.id.tv_content));
		assertEquals("CMS settings", row(lvSetting, 1, R.id.tv_content));

		click(lvSetting, 0);
		assertEquals(MaSettingParamActivity.class.getName(),
				shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		click(lvSetting, 1);
		// The second row starts a screen of another package.
		assertEquals("com.miledor.SettingCenterActivity",
				shadowOf(a).getNextStartedActivity().getComponent().getClassName());

		a.findViewById(R.id.btn_back).performClick();
		// Back starts MaIndexActivity as well as finishing this screen.
		assertEquals("com.elsator.smarthome.MaIndexActivity",
				shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		assertTrue(a.isFinishing());
	}

	// ---- device parameters

	private MaSettingParamActivity openParams() throws Exception
	{
		final MaSettingParamActivity a = start(MaSettingParamActivity.class);
		waitFor("the parameters", new Condition()
		{
			public boolean holds()
			{
				// The save buttons stay disabled until each part's parameters have been read, so
				// all three enabled means every read has answered.
				return a.findViewById(R.id.btn_net_save).isEnabled() && a.findViewById(R.id.btn_panel_save).isEnabled()
						&& a.findViewById(R.id.btn_wifi_save).isEnabled();
			}
		});
		return a;
	}

	private static void set(Activity a, int s32Id, String strText)
	{
		((EditText) a.findViewById(s32Id)).setText(strText);
	}

	private static String lastSettingParam()
	{
		List<Intent> list = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
		// Scanned newest first, so the result is the SETTING_WHAT of the latest
		// ACTION_SETTING_PARAM broadcast; an older save cannot mask it, and null means none was
		// sent.
		for(int i = list.size() - 1; i >= 0; i--)
		{
			if(MaApplication.ACTION_SETTING_PARAM.equals(list.get(i).getAction()))
			{
				return list.get(i).getStringExtra("SETTING_WHAT");
			}
		}
		return null;
	}

	@Test
	public void paramsReadAndSaveTheNetwork() throws Exception
	{
		chooseEavsDevice();
		MaSettingParamActivity a = openParams();
		assertEquals("192.168.1.120", text(a, R.id.et_net_ip));
		// The MAC is shown in a read-only text and comes back unchanged after the save.
		assertEquals("00:1A:2B:3C:4D:5E", text(a, R.id.tv_net_mac));
		assertEquals("8000", text(a, R.id.et_net_port));
		assertFalse(((CheckBox) a.findViewById(R.id.cb_net_dhcp)).isChecked());

		set(a, R.id.et_net_ip, "192.168.1.77");
		set(a, R.id.et_net_port, "8080");
		a.findViewById(R.id.btn_net_save).performClick();
		waitForToast("Done");
		assertEquals("NetworkPara", lastSettingParam());

		MaSettingParamActivity b = openParams();
		assertEquals("192.168.1.77", text(b, R.id.et_net_ip));
		assertEquals("8080", text(b, R.id.et_net_port));
		assertEquals("00:1A:2B:3C:4D:5E", text(b, R.id.tv_net_mac));
	}

	@Test
	public void paramsReadAndSaveThePanel() throws Exception
	{
		chooseEavsDevice();
		MaSettingParamActivity a = openParams();
		assertEquals("Shop DVR", text(a, R.id.et_panel_name));
		assertEquals("30", text(a, R.id.et_panel_entry_delay));
		assertEquals("22:00", text(a, R.id.et_panel_arm_time));
		assertTrue(((CheckBox) a.findViewById(R.id.cb_panel_key_tone)).isChecked());

		set(a, R.id.et_panel_name, "Shop front");
		set(a, R.id.et_panel_entry_delay, "45");
		set(a, R.id.et_panel_arm_time, "");
		((CheckBox) a.findViewById(R.id.cb_panel_key_tone)).setChecked(false);
		a.findViewById(R.id.btn_panel_save).performClick();
		waitForToast("Done");
		assertEquals("MainPanelPara", lastSettingParam());

		MaSettingParamActivity b = openParams();
		assertEquals("Shop front", text(b, R.id.et_panel_name));
		assertEquals("45", text(b, R.id.et_panel_entry_delay));
		assertEquals("", text(b, R.id.et_panel_arm_time));
		// The disarm time was not edited and reads back unchanged after the save.
		assertEquals("07:30", text(b, R.id.et_panel_disarm_time));
		assertFalse(((CheckBox) b.findViewById(R.id.cb_panel_key_tone)).isChecked());
	}

	@Test
	public void paramsReadAndSaveTheWifi() throws Exception
	{
		chooseEavsDevice();
		MaSettingParamActivity a = openParams();
		assertEquals("ShopNet", text(a, R.id.et_wifi_ssid));
		assertEquals(3, ((Spinner) a.findViewById(R.id.sp_wifi_encrypt)).getSelectedItemPosition());
		assertTrue(((CheckBox) a.findViewById(R.id.cb_wifi_dhcp)).isChecked());

		set(a, R.id.et_wifi_ssid, "Guest");
		set(a, R.id.et_wifi_password, "");
		((Spinner) a.findViewById(R.id.sp_wifi_encrypt)).setSelection(0);
		((CheckBox) a.findViewById(R.id.cb_wifi_dhcp)).setChecked(false);
		set(a, R.id.et_wifi_ip, "10.0.0.5");
		set(a, R.id.et_wifi_mask, "255.0.0.0");
		set(a, R.id.et_wifi_gateway, "10.0.0.1");
		a.findViewById(R.id.btn_wifi_save).performClick();
		waitForToast("Done");
		assertEquals("WifiNetworkPara", lastSettingParam());

		MaSettingParamActivity b = openParams();
		assertEquals("Guest", text(b, R.id.et_wifi_ssid));
		assertEquals(0, ((Spinner) b.findViewById(R.id.sp_wifi_encrypt)).getSelectedItemPosition());
		assertFalse(((CheckBox) b.findViewById(R.id.cb_wifi_dhcp)).isChecked());
		assertEquals("10.0.0.5", text(b, R.id.et_wifi_ip));
	}

	@Test
	public void paramsAnEmptyNumberIsRefused() throws Exception
	{
		chooseEavsDevice();
		MaSettingParamActivity a = openParams();
		set(a, R.id.et_panel_exit_delay, "");
		a.findViewById(R.id.btn_panel_save).performClick();
		// Checked without waiting: the empty exit delay is refused before anything is sent.
		assertEquals("Invalid entry", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void paramsOfAnotherDeviceTypeShowTheNetworkOnly() throws Exception
	{
		// the CMS login leaves 10001 current, an alarm panel (type 0x60) with nothing stored for it here
		cmsLogin("1234");
		final MaSettingParamActivity a = start(MaSettingParamActivity.class);
		waitFor("the network", new Condition()
		{
			public boolean holds()
			{
				return a.findViewById(R.id.btn_net_save).isEnabled();
			}
		});
		// With nothing stored for this device the port reads 0, and only the network part is
		// shown.
		assertEquals("0", text(a, R.id.et_net_port));
		assertEquals(View.GONE, a.findViewById(R.id.layout_panel).getVisibility());
		assertEquals(View.GONE, a.findViewById(R.id.layout_wifi).getVisibility());
	}

	@Test
	public void paramsOfAnOfflineDeviceTimeOutAndStayUnsaveable() throws Exception
	{
		chooseEavsDevice();
		CmsStandIn.setOnline("10002", false);
		MaSettingParamActivity a = start(MaSettingParamActivity.class);
		// With the device offline the reads fail, so a failure toast appears and the save buttons
		// stay disabled.
		waitForToast("Failed");
		assertFalse(a.findViewById(R.id.btn_net_save).isEnabled());
		assertFalse(a.findViewById(R.id.btn_panel_save).isEnabled());
	}
}
