package com.pribedex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.database.MaDataBase;
import com.elsator.smarthome.MaApplication;
import com.elsator.smarthome.R;
import com.elsator.smarthome.StandInTest;
import com.mediatek.elian.ElianNative;
import com.seldeto.api.CmsStandIn;
import com.seldeto.api.PlugSearchStandIn;
import com.seldeto.api.PlugXml;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * The Wi-Fi plug screens against the plug stand-ins, each from the plug list's own launcher entry: the search on the
 * network (really sent and answered on this machine), the list of kept devices, a plug and a gas detector reached
 * by their own direct login.
 */
public class WifiPlugTest extends StandInTest
{
	private static final String PLUG_MAC = "A0:2C:36:00:10:01";
	private static final String GAS_MAC = "A0:2C:36:00:20:01";
	/** The plug data that a test gave with searchWithData, or null. */
	private File m_fileData;

	@Before
	public void searchThisMachine() throws Exception
	{
		// the phone's last scan, empty until a test gives one
		shadowOf((WifiManager) m_app.getSystemService(Context.WIFI_SERVICE)).setScanResults(new ArrayList<ScanResult>());
		PlugSearchStandIn.start();
		m_app.getSharedPreferences(MaApplication.getPreferencesName(), Context.MODE_PRIVATE).edit()
				.putString("MA_WIFI_SEARCH_IP", "127.0.0.1").commit();
	}

	@Test
	public void searchFindsThePlugAndTheDetectorAndAddAllKeepsThem() throws Exception
	{
		ActivityController<MaSmartWifiDeviceList> list = start();
		MaSmartWifiAddDeviceActivity add = openAdd(list.get());
		add.findViewById(R.id.btn_direct_search).performClick();
		final ListView found = (ListView) add.findViewById(R.id.lv_device);
		waitFor("the devices found", () -> found.getAdapter().getCount() == 2);
		assertEquals(View.VISIBLE, add.findViewById(R.id.layout_device).getVisibility());
		assertEquals(View.GONE, add.findViewById(R.id.layout_config).getVisibility());
		View row = found.getAdapter().getView(0, null, found);
		assertEquals("Desk plug", text(row, R.id.tv_defname));
		assertEquals("127.0.0.2", text(row, R.id.tv_ip));
		assertEquals(PLUG_MAC, text(row, R.id.tv_mac));

		add.findViewById(R.id.btn_addall).performClick();
		assertTrue(add.isFinishing());
		list.pause().resume();
		assertRow(list.get(), 0, "Desk plug", "127.0.0.2", R.drawable.device_switch_on);
		assertRow(list.get(), 1, "Kitchen gas", "127.0.0.3", R.drawable.device_gas_on);

		// they stay after a new start
		list.pause().stop().destroy();
		MaSmartWifiDeviceList again = start().get();
		assertEquals(2, rows(again).getAdapter().getCount());
		assertRow(again, 1, "Kitchen gas", "127.0.0.3", R.drawable.device_gas_on);
	}

	@Test
	public void aDeviceAddedByItsRowReachesTheListOnce() throws Exception
	{
		ActivityController<MaSmartWifiDeviceList> list = start();
		MaSmartWifiAddDeviceActivity add = openAdd(list.get());
		Intent request = shadowOf(list.get()).peekNextStartedActivity();
		add.findViewById(R.id.btn_direct_search).performClick();
		final ListView found = (ListView) add.findViewById(R.id.lv_device);
		waitForSearchEnd();
		// six searches in all, each device listed once by its MAC
		assertEquals(2, found.getAdapter().getCount());

		found.getAdapter().getView(1, null, found).findViewById(R.id.btn_add).performClick();
		assertEquals(Activity.RESULT_OK, shadowOf(add).getResultCode());
		Intent result = shadowOf(add).getResultIntent();
		assertEquals(GAS_MAC, result.getStringExtra("MAC"));
		assertEquals(2, result.getIntExtra("DEV_TYPE", 0));
		shadowOf(list.get()).receiveResult(request, Activity.RESULT_OK, result);
		list.pause().resume();
		assertEquals(1, rows(list.get()).getAdapter().getCount());
		assertRow(list.get(), 0, "Kitchen gas", "127.0.0.3", R.drawable.device_gas_on);

		// the same device at the same address is refused; at a new address its address is updated
		shadowOf(list.get()).receiveResult(request, Activity.RESULT_OK, result);
		assertEquals(m_app.getString(R.string.device_config_dialog_worng), ShadowToast.getTextOfLatestToast());
		result.putExtra("IP", "127.0.0.4");
		shadowOf(list.get()).receiveResult(request, Activity.RESULT_OK, result);
		list.pause().resume();
		assertEquals(1, rows(list.get()).getAdapter().getCount());
		assertRow(list.get(), 0, "Kitchen gas", "127.0.0.4", R.drawable.device_gas_on);
	}

	@Test
	public void aSearchWithNoDeviceOnTheNetworkLeavesTheFormShown() throws Exception
	{
		MaSmartWifiAddDeviceActivity add = searchWithData("<WifiDevices/>");
		assertEquals(0, ((ListView) add.findViewById(R.id.lv_device)).getAdapter().getCount());
		assertEquals(View.GONE, add.findViewById(R.id.layout_device).getVisibility());
		assertEquals(View.VISIBLE, add.findViewById(R.id.layout_config).getVisibility());
	}

	@Test
	public void searchFindsADeviceWhoseNameIsNotAscii() throws Exception
	{
		MaSmartWifiAddDeviceActivity add = searchWithData("<?xml version=\"1.0\" encoding=\"utf-8\"?><WifiDevices><Device"
				+ " mac=\"A0:2C:36:00:10:01\" ip=\"127.0.0.2\" port=\"8000\" user=\"\" password=\"\" type=\"1\""
				+ " name=\"K\u00fcche\" clock=\"2026.01.01.08.00.00\" on=\"0\"/></WifiDevices>");
		ListView found = (ListView) add.findViewById(R.id.lv_device);
		assertEquals(1, found.getAdapter().getCount());
		assertEquals("K\u00fcche", text(found.getAdapter().getView(0, null, found), R.id.tv_defname));
	}

	/**
	 * Searches from the add screen with the stand-in's devices read from this data in place of
	 * stubs/plug-data.xml; forgetPlugData puts the usual file back after the test.
	 */
	private MaSmartWifiAddDeviceActivity searchWithData(String strXml) throws Exception
	{
		m_fileData = File.createTempFile("plug-data", ".xml");
		Files.write(m_fileData.toPath(), strXml.getBytes("UTF-8"));
		System.setProperty("plug.data", m_fileData.getPath());
		CmsStandIn.reset();
		MaSmartWifiAddDeviceActivity add = openAdd(start().get());
		add.findViewById(R.id.btn_direct_search).performClick();
		waitForSearchEnd();
		return add;
	}

	@After
	public void forgetPlugData()
	{
		System.clearProperty("plug.data");
		if(m_fileData != null)
		{
			m_fileData.delete();
		}
	}

	@Test
	public void smartConfigSendsTheNetworkAndPasswordWithTheAuthModeOfTheScan() throws Exception
	{
		ScanResult scan = new ScanResult();
		scan.SSID = "Home";
		scan.capabilities = "[WPA-PSK-CCMP][WPA2-PSK-CCMP][ESS]";
		shadowOf((WifiManager) m_app.getSystemService(Context.WIFI_SERVICE)).setScanResults(Arrays.asList(scan));
		MaSmartWifiAddDeviceActivity add = openAdd(start().get());

		// the network is picked from the phone's scan
		add.findViewById(R.id.iv_wifiicon).performClick();
		assertEquals(View.VISIBLE, add.findViewById(R.id.layout_listssid).getVisibility());
		((ListView) add.findViewById(R.id.lv_list)).performItemClick(null, 0, 0);
		assertEquals("Home", ((EditText) add.findViewById(R.id.et_ssid)).getText().toString());

		((EditText) add.findViewById(R.id.et_psw)).setText("secret");
		add.findViewById(R.id.btn_sure).performClick();
		// WPA and WPA2 both: the mixed mode
		String[] sent = ElianNative.lastStart().split(",");
		assertEquals("Home", sent[0]);
		assertEquals("secret", sent[1]);
		assertEquals(String.valueOf(ElianNative.AuthModeWPA1PSKWPA2PSK), sent[3]);
		assertTrue(ElianNative.isRunning());
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		add.findViewById(R.id.btn_back).performClick();
		assertFalse(ElianNative.isRunning());
	}

	@Test
	public void renameAndDeleteAKeptDevice() throws Exception
	{
		keep(PLUG_MAC, "127.0.0.2", "Desk plug", 1);
		keep(GAS_MAC, "127.0.0.3", "Kitchen gas", 2);
		MaSmartWifiDeviceList list = start().get();
		ListView lv = rows(list);
		ListView menu = (ListView) list.findViewById(R.id.lv_list);

		lv.getOnItemLongClickListener().onItemLongClick(lv, null, 0, 0);
		assertEquals(View.VISIBLE, list.findViewById(R.id.view_mask).getVisibility());
		menu.performItemClick(null, 0, 0);
		assertEquals(View.GONE, list.findViewById(R.id.view_mask).getVisibility());
		Dialog dialog = ShadowDialog.getLatestDialog();
		EditText name = (EditText) dialog.findViewById(R.id.edt_areaName);
		assertEquals("Desk plug", name.getText().toString());
		name.setText(" Lamp ");
		dialog.findViewById(R.id.btn_ok).performClick();
		assertRow(list, 0, "Lamp", "127.0.0.2", R.drawable.device_switch_on);

		lv = rows(list);
		lv.getOnItemLongClickListener().onItemLongClick(lv, null, 1, 0);
		menu.performItemClick(null, 1, 0);
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok).performClick();
		assertEquals(1, rows(list).getAdapter().getCount());

		MaSmartWifiDeviceList again = start().get();
		assertEquals(1, rows(again).getAdapter().getCount());
		assertRow(again, 0, "Lamp", "127.0.0.2", R.drawable.device_switch_on);
	}

	@Test
	public void aPlugOpensShowingItsStateAndSwitchesOffAndOn() throws Exception
	{
		keep(PLUG_MAC, "127.0.0.2", "Desk plug", 1);
		PlugXml.setSwitch(PLUG_MAC, true);
		MaSmartPlugIndexOctActivity plug = open(start().get(), MaSmartPlugIndexOctActivity.class).get();

		// on at the plug: the screen shows it once logged in, and the first tap switches it off
		final ImageView status = (ImageView) plug.findViewById(R.id.iv_status);
		waitFor("the plug's state", () -> shows(status, R.drawable.device_colorlight_on));
		plug.findViewById(R.id.btn_switch).performClick();
		waitFor("the plug off", () -> !PlugXml.isOn(PLUG_MAC) && shows(status, R.drawable.device_colorlight_off));
		plug.findViewById(R.id.btn_switch).performClick();
		waitFor("the plug on", () -> PlugXml.isOn(PLUG_MAC) && shows(status, R.drawable.device_colorlight_on));
	}

	@Test
	public void aPlugSetsItsClockAndReadsItsStateBackOnResume() throws Exception
	{
		keep(PLUG_MAC, "127.0.0.2", "Desk plug", 1);
		ActivityController<MaSmartPlugIndexOctActivity> plug = open(start().get(), MaSmartPlugIndexOctActivity.class);

		// logged in to the plug, whose clock is far from the phone's: the screen offers to set it
		waitFor("the clock prompt", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
		AlertDialog prompt = (AlertDialog) ShadowDialog.getLatestDialog();
		Button set = prompt.getButton(DialogInterface.BUTTON_NEGATIVE);
		assertEquals(m_app.getString(R.string.all_decided), set.getText().toString());
		set.performClick();
		waitFor("the plug's clock set", () -> Math.abs(new SimpleDateFormat("yyyy.MM.dd.HH.mm.ss")
				.parse(PlugXml.getClock(PLUG_MAC)).getTime() - System.currentTimeMillis()) < 60000);

		// switched on at the plug itself: the screen reads the state back when it comes to the front again
		final ImageView status = (ImageView) plug.get().findViewById(R.id.iv_status);
		PlugXml.setSwitch(PLUG_MAC, true);
		plug.pause().resume();
		waitFor("the state read back", () -> shows(status, R.drawable.device_colorlight_on));
		// the clock read back with it is the phone's time now: no new prompt
		assertTrue(prompt == ShadowDialog.getLatestDialog() && !prompt.isShowing());
	}

	@Test
	public void aGasDetectorIsCheckedAndAnswersItsPushedAlarm() throws Exception
	{
		keep(GAS_MAC, "127.0.0.3", "Kitchen gas", 2);
		MaSmartGasActivity gas = open(start().get(), MaSmartGasActivity.class).get();
		final TextView state = (TextView) gas.findViewById(R.id.tv_current_status);
		waitFor("the first check", () -> "Normal".equals(state.getText().toString()));
		assertEquals("Gas: Normal Temperature: 24", text(gas.getWindow().getDecorView(), R.id.tv_gas_status));

		PlugXml.setGasStatus(GAS_MAC, 3);
		waitFor("the alarm shown and answered", () -> "Gas alarm".equals(state.getText().toString())
				&& PlugXml.isPushAnswered(GAS_MAC));

		gas.findViewById(R.id.btn_init).performClick();
		waitFor("the reset", () -> m_app.getString(R.string.all_ctrl_success).equals(ShadowToast.getTextOfLatestToast()));
		gas.findViewById(R.id.view_circle).performClick();
		waitFor("the check after the reset", () -> "Normal".equals(state.getText().toString()));
	}

	@Test
	public void aDeviceRefusesALoginThatIsNotItsOwn() throws Exception
	{
		// a row that takes the plug's address for a gas detector: the gas screen logs in as admin, the plug wants its own user
		keep(PLUG_MAC, "127.0.0.2", "Desk plug", 2);
		MaSmartGasActivity gas = open(start().get(), MaSmartGasActivity.class).get();
		long s64End = System.currentTimeMillis() + 1000;
		while(System.currentTimeMillis() < s64End)
		{
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
		// still busy: no login came
		assertEquals(View.VISIBLE, gas.findViewById(R.id.loading_icon).getVisibility());
		gas.findViewById(R.id.view_circle).performClick();
		assertEquals(m_app.getString(R.string.all_not_login_success), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void aPlugRequestOverAnotherConnectionTimesOut() throws Exception
	{
		// a connection is open already: the screen does not log in, and the CMS has no plug to answer
		keep(PLUG_MAC, "127.0.0.2", "Desk plug", 1);
		cmsLogin("1234");
		open(start().get(), MaSmartPlugIndexOctActivity.class);
		waitFor("the timeout", () -> m_app.getString(R.string.all_network_timeout).equals(ShadowToast.getTextOfLatestToast()));
	}

	/** The plug list started as Android's launcher starts it: by its own MAIN / LAUNCHER entry. */
	private ActivityController<MaSmartWifiDeviceList> start()
	{
		Intent intent = launcherIntent(m_app, MaSmartWifiDeviceList.class.getName());
		ActivityController<MaSmartWifiDeviceList> list = Robolectric.buildActivity(MaSmartWifiDeviceList.class, intent).setup();
		idle();
		return list;
	}

	/** A device kept in the table, as an earlier add left it. */
	private void keep(String strMac, String strIp, String strName, int s32Type)
	{
		MaDataBase db = new MaDataBase(m_app);
		db.selectSmartWifiDeviceTable(MaDataBase.TABLE_SMART_WIFI_DEVICE);
		if(!db.tabIsExist(MaDataBase.TABLE_SMART_WIFI_DEVICE))
		{
			db.createTable();
		}
		db.insertSmartWifiDeviceData(strMac, strIp, strName, s32Type);
	}

	private MaSmartWifiAddDeviceActivity openAdd(MaSmartWifiDeviceList list)
	{
		list.findViewById(R.id.btn_add).performClick();
		Intent intent = shadowOf(list).peekNextStartedActivityForResult().intent;
		assertEquals(MaSmartWifiAddDeviceActivity.class.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(MaSmartWifiAddDeviceActivity.class, intent).setup().get();
	}

	/** Taps the first row of the list and starts the screen that it asks for. */
	private <T extends Activity> ActivityController<T> open(MaSmartWifiDeviceList list, Class<T> screen)
	{
		rows(list).performItemClick(null, 0, 0);
		Intent intent = shadowOf(list).getNextStartedActivity();
		assertEquals(screen.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(screen, intent).setup();
	}

	/** The search runs about six seconds; its wait box closes at the end. */
	private void waitForSearchEnd() throws Exception
	{
		Dialog wait = ShadowDialog.getLatestDialog();
		assertTrue(wait.isShowing());
		long s64End = System.currentTimeMillis() + 10000;
		while(wait.isShowing())
		{
			assertTrue("timed out waiting for the search to end", System.currentTimeMillis() < s64End);
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
	}

	private static ListView rows(Activity list)
	{
		return (ListView) list.findViewById(R.id.lv_setting_system);
	}

	private static void assertRow(Activity list, int s32Pos, String strName, String strIp, int s32Icon)
	{
		ListView lv = rows(list);
		View row = lv.getAdapter().getView(s32Pos, null, lv);
		assertEquals(strName, text(row, R.id.tv_name));
		assertEquals(strIp, text(row, R.id.tv_ip));
		assertTrue(shows((ImageView) row.findViewById(R.id.iv_icon), s32Icon));
	}

	private static String text(View parent, int s32Id)
	{
		return ((TextView) parent.findViewById(s32Id)).getText().toString();
	}

	private static boolean shows(ImageView view, int s32Drawable)
	{
		return shadowOf(view.getDrawable()).getCreatedFromResId() == s32Drawable;
	}
}
