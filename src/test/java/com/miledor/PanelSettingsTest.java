package com.miledor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TextView;
import android.widget.TimePicker;

import com.database.MaDataBase;
import com.elsator.smarthome.MaApplication;
import com.elsator.smarthome.R;
import com.elsator.smarthome.StandInTest;
import com.seldeto.api.PanelXml;
import com.seldeto.manage.NetManage;
import com.tech.custom.GestureLockViewGroup;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowScanResult;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.concurrent.TimeUnit;

/**
 * The alarm panel's settings screens, worked as a user does against the panel that the stand-in plays
 * (device 10001, its settings from stubs/panel-data.xml).
 */
public class PanelSettingsTest extends StandInTest
{
	/**
	 * Device id for every PanelXml read in these tests.
	 */
	private static final String DEV = "10001";

	/**
	 * Logs in with the CMS account before each test, so the grid has a panel to reach.
	 */
	@Before
	public void login() throws Exception
	{
		cmsLogin("1234");
	}

	@Test
	public void gestureLockIsDrawnTwiceToSetThenUnlocks() throws Exception
	{
		Activity screen = open(SettingGesturePasswordActivity.class);
		GestureLockViewGroup lock = (GestureLockViewGroup) screen.findViewById(R.id.id_gestureLockViewGroup);
		TextView tvTips = (TextView) screen.findViewById(R.id.tv_tips);
		assertEquals(screen.getString(R.string.setting_title_gesture_first), tvTips.getText().toString());
		// The first drawing, cells 0-1-2-5, is asked for a second time; a different pattern then
		// shows the set-password error.
		draw(lock, 0, 1, 2, 5);
		assertEquals(screen.getString(R.string.setting_title_gesture_second), tvTips.getText().toString());
		draw(lock, 0, 4, 8);
		assertEquals(screen.getString(R.string.setting_title_gesture_setpwd_err), tvTips.getText().toString());
		draw(lock, 0, 1, 2, 5);
		// Drawing the first pattern twice starts a new round: first entry, then the matching
		// confirmation.
		draw(lock, 0, 1, 2, 5);
		assertEquals(screen.getString(R.string.setting_title_gesture_setpwd_success), tvTips.getText().toString());
		// The pattern is stored as the cell indices joined, "0125", under PWD_NUM in the PWD
		// preferences.
		assertEquals("0125", screen.getSharedPreferences("PWD", Context.MODE_PRIVATE).getString("PWD_NUM", ""));
		// The grid opens only after a delay on the main looper, so one second is idled before
		// checking.
		shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
		assertEquals(MainGridViewSettingActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());

		screen = open(SettingGesturePasswordActivity.class);
		lock = (GestureLockViewGroup) screen.findViewById(R.id.id_gestureLockViewGroup);
		tvTips = (TextView) screen.findViewById(R.id.tv_tips);
		// With a pattern stored, a new screen asks for it to be drawn instead of set.
		assertEquals(screen.getString(R.string.setting_title_gesture_draw), tvTips.getText().toString());
		draw(lock, 0, 1, 2);
		assertEquals(screen.getString(R.string.setting_title_gesture_err), tvTips.getText().toString());
		// A wrong pattern shows the error and starts nothing.
		assertNull(shadowOf(screen).getNextStartedActivity());
		draw(lock, 0, 1, 2, 5);
		assertEquals(MainGridViewSettingActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void gridOpensTheScreenOfEachCell() throws Exception
	{
		// The screens that cells 0 to 11 open, in order.
		Class<?>[] expected = {SettingCenterActivity.class, SettingNetWorkActivity.class, SettingSystemActivity.class,
				SettingPhoneActivity.class, SettingWirelessActivity.class, SettingZoneActivity.class,
				SettingRfidActivity.class, SettingAlarmInfoActivity.class, SettingAlarmGprsActivity.class,
				SettingTimeDefenseActivity.class, SettingEmailActivity.class, SettingTimeServerActivity.class};
		Activity grid = open(MainGridViewSettingActivity.class);
		GridView gv = (GridView) grid.findViewById(R.id.gv_setting);
		assertEquals(12, gv.getAdapter().getCount());
		for(int i = 0; i < expected.length; i++)
		{
			gv.performItemClick(null, i, i);
			// Each check takes its intent off the started list, so the next click's intent is the
			// next one read.
			assertEquals(expected[i].getName(), shadowOf(grid).getNextStartedActivity().getComponent().getClassName());
		}
		grid.findViewById(R.id.btn_ctrl).performClick();
		assertEquals(SettingAboutVersionActivity.class.getName(), shadowOf(grid).getNextStartedActivity().getComponent().getClassName());

		// the panel kind with Wi-Fi: network settings go through a menu, the corner button to "others"
		MaApplication.setMileDorDevType(1);
		grid = open(MainGridViewSettingActivity.class);
		((GridView) grid.findViewById(R.id.gv_setting)).performItemClick(null, 1, 1);
		assertEquals(SettingNetConfigActivity.class.getName(), shadowOf(grid).getNextStartedActivity().getComponent().getClassName());
		grid.findViewById(R.id.btn_ctrl).performClick();
		assertEquals(SettingOthersActivity.class.getName(), shadowOf(grid).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void systemSettingsAreReadChangedAndReadBack() throws Exception
	{
		Activity screen = fromGrid(2);
		// Grid cell 2 gives five system rows; row 1 reads 60.
		ListView lv = rows(screen, 5);
		assertEquals("60", content(lv, 1));
		click(lv, 1);
		edit(screen, "90");
		assertEquals("90", content(lv, 1));
		// the siren switch: on in the panel, turned off
		row(lv, 3).findViewById(R.id.sbtn_zone_bypass).performClick();
		save(screen);
		assertEquals("S32,0,255|90", PanelXml.value(DEV, "Sys", "OutDelay"));
		assertEquals("BOL|F", PanelXml.value(DEV, "Sys", "Siren"));

		// A newly opened screen reads the saved values back: delay 90 and the switch off.
		lv = rows(fromGrid(2), 5);
		assertEquals("90", content(lv, 1));
		assertFalse(((com.android.SlipButton) row(lv, 3).findViewById(R.id.sbtn_zone_bypass)).isSelect());
	}

	@Test
	public void gprsSwitchIsKeptOnReopening() throws Exception
	{
		Activity screen = fromGrid(8);
		ListView lv = rows(screen, 6);
		// GPRS row 0's switch is turned on and saved.
		row(lv, 0).findViewById(R.id.sbtn_zone_bypass).performClick();
		save(screen);

		lv = rows(fromGrid(8), 6);
		assertTrue(((com.android.SlipButton) row(lv, 0).findViewById(R.id.sbtn_zone_bypass)).isSelect());
	}

	@Test
	public void centrePhoneSettingsAndNumbersAreSavedOneAfterAnother() throws Exception
	{
		// Centre menu row 0 opens the phone screen.
		Activity screen = centre(0);
		// En, Code, Cnt, then the two numbers of the list
		ListView lv = rows(screen, 5);
		assertEquals("5550191", content(lv, 4));
		click(lv, 1);
		edit(screen, "4321");
		click(lv, 4);
		edit(screen, "5550777");
		// One save sends the settings and then the numbers, so the test waits for the second
		// number before checking the rest.
		screen.findViewById(R.id.btn_save).performClick();
		waitFor("the second number stored", new Condition()
		{
			public boolean holds()
			{
				return "NUM,0,20|5550777".equals(PanelXml.listValue(DEV, "Tel", 1, null));
			}
		});
		assertEquals("STR,8|4321", PanelXml.value(DEV, "Tel", "Code"));
		// The first number was not edited and keeps its stored value.
		assertEquals("NUM,0,20|5550190", PanelXml.listValue(DEV, "Tel", 0, null));

		lv = rows(centre(0), 5);
		assertEquals("4321", content(lv, 1));
		assertEquals("5550777", content(lv, 4));
	}

	@Test
	public void phoneNumberIsWrittenAsSoonAsItIsEdited() throws Exception
	{
		Activity screen = fromGrid(3);
		// four numbers (the last two empty), then the redial count
		ListView lv = rows(screen, 5);
		assertEquals("", content(lv, 2));
		// Each number is written as soon as the editor returns, shown by the success toast without
		// any save.
		click(lv, 2);
		edit(screen, "5550103");
		waitToast(R.string.all_ctrl_success);
		assertEquals("NUM,0,20|5550103", PanelXml.listValue(DEV, "Phone", 2, null));

		assertEquals("5550103", content(rows(fromGrid(3), 5), 2));
	}

	@Test
	public void relayServerIsStoredAsALoginAccount() throws Exception
	{
		Activity screen = centre(2);
		// En, Ip, Port, Id, Pwd and the button that saves them as an account
		ListView lv = rows(screen, 6);
		// Row 5's button asks to save the relay login as an account; the positive button confirms.
		row(lv, 5).findViewById(R.id.layout_button).performClick();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitToast(R.string.all_ctrl_success);

		MaDataBase dataBase = new MaDataBase(MaApplication.getContext());
		dataBase.selectAccountTable(MaDataBase.TABLE_ACCOUNT);
		Cursor c = dataBase.fetchAllAccountData();
		// The new account is the last row of the account table.
		assertTrue(c.moveToLast());
		assertEquals("demo", c.getString(c.getColumnIndex(MaDataBase.KEY_USER_ID)));
		// The stored account name is the login_account string with the id in brackets.
		assertEquals(screen.getString(R.string.login_account) + "(demo)", c.getString(c.getColumnIndex(MaDataBase.KEY_USER_ACCOUNT)));
		assertEquals("1234", c.getString(c.getColumnIndex(MaDataBase.KEY_USER_PASSWORD)));
		// The cursor is closed so the database is not left with an open cursor.
		c.close();
	}

	@Test
	public void wifiNetworkIsPickedFromTheScanSavedAndThePanelRestarted() throws Exception
	{
		WifiManager wifi = (WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE);
		// One WEP network is put into the Wi-Fi scan results for the network picker.
		shadowOf(wifi).setScanResults(Arrays.asList(
				ShadowScanResult.newInstance("Office", "00:11:22:33:44:55", "[WEP][ESS]", -50, 2412)));
		MaApplication.setMileDorDevType(1);
		Activity menu = fromGrid(1);
		// With host type 1, grid cell 1 is a two-row network menu, and its row 1 opens the Wi-Fi
		// screen.
		click(rows(menu, 2), 1);
		Activity screen = next(menu);
		ListView lv = rows(screen, 3);
		assertEquals("HomeNet", content(lv, 0));

		click(lv, 0);
		ShadowActivity.IntentForResult pick = shadowOf(screen).getNextStartedActivityForResult();
		// The pick list is built as SettingSimpleListActivity from the request's intent; choosing
		// its row 0 is handed back like an editor result.
		Activity list = Robolectric.buildActivity(SettingSimpleListActivity.class, pick.intent).setup().get();
		click((ListView) list.findViewById(R.id.lv_setting_system), 0);
		shadowOf(screen).receiveResult(pick.intent, shadowOf(list).getResultCode(), shadowOf(list).getResultIntent());
		assertEquals("Office", content(lv, 0));
		// The security row shows WEP, taken from the network's "[WEP][ESS]" capabilities.
		assertEquals("WEP", content(lv, 1));
		click(lv, 2);
		edit(screen, "office-key");

		save(screen);
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitToast(R.string.setting_reboot_success);
		assertEquals(1, PanelXml.restarts(DEV));
		assertEquals("STR,6|Office", PanelXml.value(DEV, "WifiAp", "Ssid"));
		assertEquals("TYP,WEP|1", PanelXml.value(DEV, "WifiAp", "Secure"));
		assertEquals("PWD,64|office-key", PanelXml.value(DEV, "WifiAp", "Pwd"));
	}

	@Test
	public void wifiNameIsTypedWithoutAScanAndAClearedPasswordIsSent() throws Exception
	{
		WifiManager wifi = (WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE);
		// With an empty scan, clicking the name row opens the plain editor, so the name is typed.
		shadowOf(wifi).setScanResults(new java.util.ArrayList<android.net.wifi.ScanResult>());
		MaApplication.setMileDorDevType(1);
		Activity menu = fromGrid(1);
		click(rows(menu, 2), 1);
		Activity screen = next(menu);
		ListView lv = rows(screen, 3);
		click(lv, 0);
		edit(screen, "Cafe");
		assertEquals("Cafe", content(lv, 0));
		click(lv, 2);
		// Clearing the password hands back an empty entry.
		edit(screen, "");

		screen.findViewById(R.id.btn_save).performClick();
		// no password: the save is confirmed first
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitToast(R.string.all_ctrl_success);
		assertEquals("STR,32|Cafe", PanelXml.value(DEV, "WifiAp", "Ssid"));
		assertEquals("PWD,64|", PanelXml.value(DEV, "WifiAp", "Pwd"));
	}

	@Test
	public void timedArmingListsEveryPageAndSetsAPeriodWithTheWheels() throws Exception
	{
		// Grid cell 9 gives the timed-arming list; four periods are fetched two a page.
		Activity screen = fromGrid(9);
		// four periods, answered two a page
		ListView lv = rows(screen, 4);
		assertEquals("08:30", ((TextView) row(lv, 1).findViewById(R.id.tv_content)).getText().toString());
		click(lv, 1);
		// Clicking a period opens the wheels twice: the arm time, then the disarm time. After the
		// second, the period is written with the success toast.
		wheels(7, 15);
		wheels(23, 45);
		waitToast(R.string.all_ctrl_success);
		assertEquals("HMA,5|07:15", PanelXml.listValue(DEV, "Defense", 1, "Def"));
		assertEquals("HMA,5|23:45", PanelXml.listValue(DEV, "Defense", 1, "Undef"));

		lv = rows(fromGrid(9), 4);
		// The disarm time is shown in tv_content2 of the same row.
		assertEquals("23:45", ((TextView) row(lv, 1).findViewById(R.id.tv_content2)).getText().toString());
	}

	@Test
	public void panelClockIsSetWithTheDateAndTimePickers() throws Exception
	{
		// Cast to FragmentActivity for its support fragment manager, which holds the pickers.
		FragmentActivity screen = (FragmentActivity) fromGrid(11);
		// Time, En, and while En is on the time server and its zone
		ListView lv = rows(screen, 4);
		assertEquals("GMT", content(lv, 3));
		click(lv, 0);
		// Idling lets the date DialogFragment be added before it is looked up by its tag.
		idle();
		DialogFragment date = (DialogFragment) screen.getSupportFragmentManager().findFragmentByTag("datepicker");
		((DatePicker) date.getView().findViewById(R.id.dp_date)).updateDate(2027, 2, 4);
		date.getView().findViewById(R.id.btn_ok).performClick();
		idle();
		DialogFragment time = (DialogFragment) screen.getSupportFragmentManager().findFragmentByTag("timepicker");
		TimePicker timePicker = (TimePicker) time.getView().findViewById(R.id.tp_time);
		timePicker.setHour(5);
		timePicker.setMinute(6);
		time.getView().findViewById(R.id.btn_ok).performClick();
		assertEquals("2027-03-04 05:06:00", content(lv, 0));
		save(screen);
		// Only a prefix is compared, because the panel's clock runs on and later minutes may
		// already have ticked.
		assertTrue(PanelXml.value(DEV, "Time", "Time").startsWith("DTA,19|2027.03.04.05.0"));

		// the panel's clock runs on from the time set
		assertTrue(content(rows(fromGrid(11), 4), 0).startsWith("2027-03-04 05:0"));
	}

	@Test
	public void othersShowsTheVersionAndRestartsThePanel() throws Exception
	{
		MaApplication.setMileDorDevType(1);
		Activity grid = open(MainGridViewSettingActivity.class);
		grid.findViewById(R.id.btn_ctrl).performClick();
		// With host type 1, the corner button opens the others screen.
		Activity others = next(grid);
		ListView lv = rows(others, 2);
		click(lv, 0);
		// Its row 0 opens a five-row version screen.
		ListView lvVersion = rows(next(others), 5);
		assertEquals("Demo alarm panel", content(lvVersion, 0));
		assertEquals("3.2.7", content(lvVersion, 2));

		click(lv, 1);
		// the dialog's right-hand answer ("OK") restarts
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		// The restart is shown by the reboot toast and one counted restart.
		waitToast(R.string.setting_reboot_success);
		assertEquals(1, PanelXml.restarts(DEV));
	}

	@Test
	public void editorRefusesEmptyTooLongAndOutOfRangeEntries() throws Exception
	{
		// An empty address is refused with the format toast, and the editor stays open.
		Activity editor = editor("IPA,15|192.168.1.100", "");
		assertFalse(editor.isFinishing());
		assertEquals(editor.getString(R.string.all_set_format_err), ShadowToast.getTextOfLatestToast());

		// Nine characters in a field whose descriptor allows 8 are refused with the reach-max
		// toast.
		editor = editor("STR,8|1234", "123456789");
		assertFalse(editor.isFinishing());
		assertEquals(editor.getString(R.string.all_set_input_reach_max), ShadowToast.getTextOfLatestToast());

		// The descriptor's bounds are checked: 16 against 1 to 15 is refused, and the range is
		// named in the toast.
		editor = editor("S32,1,15|3", "16");
		assertFalse(editor.isFinishing());
		assertEquals(editor.getString(R.string.all_set_format_err) + " 1~15", ShadowToast.getTextOfLatestToast());

		editor = editor("S32,1,15|3", "15");
		assertTrue(editor.isFinishing());
		// 15 is accepted; the PARA result keeps the descriptor and replaces only the value after
		// "|".
		assertEquals("S32,1,15|15", shadowOf(editor).getResultIntent().getStringExtra("PARA"));
	}

	@Test
	public void simpleEditorChecksAddressesAndLengths() throws Exception
	{
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), SimpleEditActivity.class);
		intent.putExtra("INPUT_REG_TYPE", 1);
		intent.putExtra("TXTCONTENT", "");
		Activity editor = Robolectric.buildActivity(SimpleEditActivity.class, intent).setup().get();
		((EditText) editor.findViewById(R.id.edt_content)).setText("10.0.0");
		editor.findViewById(R.id.btn_save).performClick();
		assertFalse(editor.isFinishing());
		((EditText) editor.findViewById(R.id.edt_content)).setText("10.0.0.9");
		editor.findViewById(R.id.btn_save).performClick();
		assertEquals("10.0.0.9", shadowOf(editor).getResultIntent().getStringExtra("CONTENT"));

		// The same intent is reused with INPUT_REG_TYPE 3 and INPUT_MAX_LEN 4; "123" is refused.
		intent.putExtra("INPUT_REG_TYPE", 3);
		intent.putExtra("INPUT_MAX_LEN", 4);
		editor = Robolectric.buildActivity(SimpleEditActivity.class, intent).setup().get();
		((EditText) editor.findViewById(R.id.edt_content)).setText("123");
		editor.findViewById(R.id.btn_save).performClick();
		assertFalse(editor.isFinishing());
	}

	@Test
	public void aDeviceThatIsNoPanelLeavesTheScreenEmptyWithTheTimeout() throws Exception
	{
		// With device 10002 current, the system screen gets only the timeout toast and no rows.
		NetManage.getSingleton().setDeviceInfo("10002");
		Activity screen = fromGrid(2);
		waitToast(R.string.all_network_timeout);
		assertEquals(0, ((ListView) screen.findViewById(R.id.lv_setting_system)).getAdapter().getCount());
	}

	// ---- working the screens

	private <T extends Activity> T open(Class<T> cls)
	{
		// Builds and runs the screen through setup with a plain explicit intent.
		return Robolectric.buildActivity(cls, new Intent(RuntimeEnvironment.getApplication(), cls)).setup().get();
	}

	/** The screen that this one started, brought up. */
	private Activity next(Activity from) throws Exception
	{
		// Takes the oldest started intent not yet read and brings up its class with it.
		Intent intent = shadowOf(from).getNextStartedActivity();
		Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
		return Robolectric.buildActivity(cls, intent).setup().get();
	}

	private Activity fromGrid(int s32Cell) throws Exception
	{
		Activity grid = open(MainGridViewSettingActivity.class);
		((GridView) grid.findViewById(R.id.gv_setting)).performItemClick(null, s32Cell, s32Cell);
		return next(grid);
	}

	/** A screen of the alarm centre menu: 0 phone, 1 network, 2 relay. */
	private Activity centre(int s32Row) throws Exception
	{
		Activity menu = fromGrid(0);
		// The centre menu must show its three rows before a row can be clicked.
		click(rows(menu, 3), s32Row);
		return next(menu);
	}

	private ListView rows(Activity screen, final int s32Count) throws Exception
	{
		// Always uses lv_setting_system. It counts every adapter item and does not idle the looper
		// itself.
		final ListView lv = (ListView) screen.findViewById(R.id.lv_setting_system);
		waitFor(s32Count + " rows", new Condition()
		{
			public boolean holds()
			{
				return lv.getAdapter().getCount() == s32Count;
			}
		});
		return lv;
	}

	private static View row(ListView lv, int s32Pos)
	{
		// A fresh row view from the adapter, with nothing to recycle, so it reflects current data.
		return lv.getAdapter().getView(s32Pos, null, lv);
	}

	private static String content(ListView lv, int s32Pos)
	{
		return ((TextView) row(lv, s32Pos).findViewById(R.id.tv_content)).getText().toString();
	}

	private static void click(ListView lv, int s32Pos)
	{
		// The position is passed as the item id too.
		lv.performItemClick(row(lv, s32Pos), s32Pos, s32Pos);
	}

	/** Types into the editor that the screen opened, saves, and hands the result back. */
	private void edit(Activity screen, String strText)
	{
		ShadowActivity.IntentForResult request = shadowOf(screen).getNextStartedActivityForResult();
		// Always brings up MaEditParaActivity from the request's intent, whatever class the intent
		// names.
		Activity editor = Robolectric.buildActivity(MaEditParaActivity.class, request.intent).setup().get();
		((EditText) editor.findViewById(R.id.edt_content)).setText(strText);
		editor.findViewById(R.id.btn_save).performClick();
		// A refused entry leaves the editor open and fails here.
		assertTrue(editor.isFinishing());
		shadowOf(screen).receiveResult(request.intent, shadowOf(editor).getResultCode(), shadowOf(editor).getResultIntent());
	}

	private Activity editor(String strPara, String strText)
	{
		// The toast is reset so the toast read afterwards is this editor's.
		ShadowToast.reset();
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), MaEditParaActivity.class);
		intent.putExtra("PARA", strPara);
		Activity editor = Robolectric.buildActivity(MaEditParaActivity.class, intent).setup().get();
		((EditText) editor.findViewById(R.id.edt_content)).setText(strText);
		// Returns without checking, so the caller can test a refusal or an acceptance.
		editor.findViewById(R.id.btn_save).performClick();
		return editor;
	}

	private void save(Activity screen) throws Exception
	{
		screen.findViewById(R.id.btn_save).performClick();
		// Each save must end in the success toast before the panel's values are read.
		waitToast(R.string.all_ctrl_success);
	}

	private void waitToast(final int s32ResId) throws Exception
	{
		waitFor("toast " + RuntimeEnvironment.getApplication().getString(s32ResId), new Condition()
		{
			public boolean holds()
			{
				return ShadowToast.showedToast(RuntimeEnvironment.getApplication().getString(s32ResId));
			}
		});
		// Reset after it is seen, so a later wait needs a new toast.
		ShadowToast.reset();
	}

	/** Sets the wheels of the hour-and-minute dialog that is up and confirms it. */
	private static void wheels(int s32Hour, int s32Minute)
	{
		// Uses the latest dialog, so it must be called right after the click that opens the
		// wheels.
		Dialog dialog = ShadowDialog.getLatestDialog();
		((NumberPicker) dialog.findViewById(R.id.hour)).setValue(s32Hour);
		((NumberPicker) dialog.findViewById(R.id.min)).setValue(s32Minute);
		dialog.findViewById(R.id.btn_ok).performClick();
	}

	/** Draws a pattern over the lock's cells with one finger. */
	private static void draw(GestureLockViewGroup lock, int... cells)
	{
		// Idles first so the lock is laid out and its cells have positions.
		idle();
		long s64Time = SystemClock.uptimeMillis();
		for(int i = 0; i < cells.length; i++)
		{
			View cell = lock.getChildAt(cells[i]);
			// Each touch lands on the cell's centre.
			float x = (cell.getLeft() + cell.getRight()) / 2f;
			float y = (cell.getTop() + cell.getBottom()) / 2f;
			// The first cell gets DOWN and the rest get MOVE, all with one timestamp.
			int s32Action = i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE;
			lock.dispatchTouchEvent(MotionEvent.obtain(s64Time, s64Time, s32Action, x, y, 0));
			if(i == cells.length - 1)
			{
				// UP at the last cell ends the pattern.
				lock.dispatchTouchEvent(MotionEvent.obtain(s64Time, s64Time, MotionEvent.ACTION_UP, x, y, 0));
			}
		}
	}
}
