/*
 * Drives the alarm panel's device screens through Robolectric the way a user would, then checks
 * both what the lists show and what PanelXml holds for the panel. Most tests open a screen from a
 * cell of the settings grid, click rows, and type into editor screens. A screen started for a
 * result is changed, saved, and then handed back with returnResult. Only after that does the
 * parent list show the change. Helpers at the end bring up each started activity from its intent.
 * They wait until a list reaches a row count or a toast appears, and they read row texts from
 * views built by the list's adapter.
 */
package com.miledor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.android.SlipButton;
import com.elsator.smarthome.MaApplication;
import com.elsator.smarthome.R;
import com.elsator.smarthome.StandInTest;
import com.seldeto.api.PanelXml;
import com.seldeto.manage.NetManage;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The alarm panel's zones, cards, event reporting, wireless devices, bypass, switches and event log, worked
 * as a user does against the panel that the stand-in plays (device 10001, stubs/panel-data.xml).
 */
public class PanelDevicesTest extends StandInTest
{
	/**
	 * The device id for every PanelXml read and transmit; it is the device that the CMS login
	 * makes current.
	 */
	private static final String DEV = "10001";

	/**
	 * Each test starts logged in with the CMS account, so the screens have a panel to talk to.
	 */
	@Before
	public void login() throws Exception
	{
		cmsLogin("1234");
	}

	@Test
	public void zoneTypeSirenAndNameAreEditedAndShownInTheList() throws Exception
	{
		// Grid cell 5 opens the zone menu; row 2 of that menu opens the list of eight zones.
		Activity zones = fromGrid(5);
		click(rows(zones, R.id.lv_setting_system, 2), 0);
		Activity area = next(zones);
		ListView lv = rows(area, R.id.lv_list, 8);
		assertEquals("Hall", content(lv, 2));
		click(lv, 2);
		// The zone screen is started for a result, so the request is kept to hand the saved zone
		// back to the area list at the end.
		ShadowActivity.IntentForResult request = shadowOf(area).getNextStartedActivityForResult();
		Activity zone = start(request.intent);
		// Type, Voice, Name; the panel's short names shown as the app's own
		ListView lvZone = rows(zone, R.id.lv_setting_system, 3);
		assertEquals("Follower", content(lvZone, 0));
		assertEquals("Pulsed siren", content(lvZone, 1));

		// the picker opens on the zone's type
		click(lvZone, 0);
		ShadowActivity.IntentForResult pick = shadowOf(zone).getNextStartedActivityForResult();
		Activity picker = start(pick.intent);
		ListView lvPick = rows(picker, R.id.lv_setting_system, 8);
		// The picker marks the zone's current type by showing the tick on row 3 only; the other
		// rows are INVISIBLE, not GONE.
		assertEquals(View.VISIBLE, row(lvPick, 3).findViewById(R.id.iv_selected).getVisibility());
		assertEquals(View.INVISIBLE, row(lvPick, 0).findViewById(R.id.iv_selected).getVisibility());
		click(lvPick, 5);
		returnResult(zone, pick, picker);
		assertEquals("Fire", content(lvZone, 0));
		click(lvZone, 2);
		edit(zone, "Hall PIR");
		zone.findViewById(R.id.btn_save).performClick();
		waitToast(R.string.all_ctrl_success);
		returnResult(area, request, zone);

		assertEquals("Hall PIR", content(lv, 2));
		assertEquals("STR,16|Hall PIR", PanelXml.listValue(DEV, "Zone", 2, "Name"));
		// Stored values carry a descriptor before "|", so only the part after it is compared;
		// picking picker row 5 stores "5".
		assertEquals("5", PanelXml.listValue(DEV, "Zone", 2, "Type").split("\\|")[1]);
		// Voice was not edited; its stored form is checked after the save, matching the "Pulsed
		// siren" the row showed.
		assertEquals("TYP,VOICE|1", PanelXml.listValue(DEV, "Zone", 2, "Voice"));
	}

	@Test
	public void zoneGroupIsEditedAndAZoneOutOfRangeRefused() throws Exception
	{
		Activity zones = fromGrid(5);
		click(rows(zones, R.id.lv_setting_system, 2), 1);
		Activity groups = next(zones);
		ListView lv = rows(groups, R.id.lv_list, 4);
		click(lv, 0);
		ShadowActivity.IntentForResult request = shadowOf(groups).getNextStartedActivityForResult();
		Activity group = start(request.intent);
		// Zone1, Zone2, Time
		ListView lvGroup = rows(group, R.id.lv_setting_system, 3);
		// Row 1 is Zone2, which reads 4 before the edit.
		assertEquals("4", content(lvGroup, 1));
		click(lvGroup, 1);
		// typeInto is used here instead of edit because the editor refuses 9 and stays open, so
		// there is no result to hand back.
		Activity editor = typeInto(group, "9");
		assertFalse(editor.isFinishing());
		// The refusal toast appends the allowed range. That range, 1~8, matches the "S32,1,8"
		// descriptor later stored with Zone2.
		assertEquals(editor.getString(R.string.all_set_format_err) + " 1~8", ShadowToast.getTextOfLatestToast());
		click(lvGroup, 1);
		edit(group, "5");
		group.findViewById(R.id.btn_save).performClick();
		waitToast(R.string.all_ctrl_success);
		// The group screen finishes by itself once the save succeeds; its result is not handed
		// back, because the group list is not checked again.
		assertTrue(group.isFinishing());
		assertEquals("S32,1,8|5", PanelXml.listValue(DEV, "OverlapZone", 0, "Zone2"));
		// Time was not edited, and its stored value is checked alongside the changed Zone2.
		assertEquals("S32,0,255|30", PanelXml.listValue(DEV, "OverlapZone", 0, "Time"));
	}

	@Test
	public void cardIsAddedInAFreeSlotAndAnotherGetsANewFunction() throws Exception
	{
		Activity cards = fromGrid(6);
		ListView lv = rows(cards, R.id.lv_list, 4);
		assertEquals("0004512346", content(lv, 1));
		// An empty code marks a free card slot, so clicking row 2 adds a card instead of editing
		// one.
		assertEquals("", content(lv, 2));

		// a free slot: code and name
		click(lv, 2);
		ShadowActivity.IntentForResult request = shadowOf(cards).getNextStartedActivityForResult();
		Activity card = start(request.intent);
		ListView lvCard = rows(card, R.id.lv_setting_system, 3);
		click(lvCard, 0);
		edit(card, "0004519999");
		click(lvCard, 2);
		edit(card, "Guest");
		card.findViewById(R.id.btn_save).performClick();
		waitToast(R.string.all_ctrl_success);
		// Only after the result is handed back does row 2 of the card list show the new code.
		returnResult(cards, request, card);
		assertEquals("0004519999", content(lv, 2));
		assertEquals("NUM,0,10|0004519999", PanelXml.listValue(DEV, "Rfid", 2, "Code"));
		// The name typed into the card's row 2 is stored as the Rfid entry's Msg field.
		assertEquals("STR,16|Guest", PanelXml.listValue(DEV, "Rfid", 2, "Msg"));

		// the cleaner's card disarms: the picker opens there, and it now arms too
		click(lv, 1);
		card = start(shadowOf(cards).getNextStartedActivityForResult().intent);
		lvCard = rows(card, R.id.lv_setting_system, 3);
		assertEquals("Disarm", content(lvCard, 1));
		click(lvCard, 1);
		ShadowActivity.IntentForResult pick = shadowOf(card).getNextStartedActivityForResult();
		// The picker is told the current function through the SEL_ITEM_POS extra. For this card,
		// Disarm is position 2, and picker row 3 is then chosen.
		assertEquals(2, pick.intent.getIntExtra("SEL_ITEM_POS", -1));
		Activity picker = start(pick.intent);
		click(rows(picker, R.id.lv_setting_system, 4), 3);
		returnResult(card, pick, picker);
		card.findViewById(R.id.btn_save).performClick();
		waitToast(R.string.all_ctrl_success);
		// Picker row 3 is stored as Type value 3, compared after the "|" as before.
		assertEquals("3", PanelXml.listValue(DEV, "Rfid", 1, "Type").split("\\|")[1]);
	}

	@Test
	public void eachEventIsReportedTheWaysChosen() throws Exception
	{
		Activity events = fromGrid(7);
		ListView lv = rows(events, R.id.lv_list, 6);
		// Event titles come from string resources, so the check compares them with the screen's
		// own getString.
		assertEquals(events.getString(R.string.alarm_1130), title(lv, 0));
		assertEquals(events.getString(R.string.alarm_3401), title(lv, 4));
		click(lv, 4);
		Activity event = start(shadowOf(events).getNextStartedActivityForResult().intent);
		// centre, call, SMS, e-mail
		ListView lvWays = rows(event, R.id.lv_setting_system, 4);
		// The four switches of an event read centre, call, SMS and e-mail in row order; for event
		// 4, centre is on and e-mail off.
		assertTrue(slip(lvWays, 0).isSelect());
		assertFalse(slip(lvWays, 3).isSelect());
		slip(lvWays, 3).performClick();
		event.findViewById(R.id.btn_save).performClick();
		waitToast(R.string.all_ctrl_success);
		assertEquals("BOL|T", PanelXml.listValue(DEV, "Sendby", 4, "Email"));
		// Only event 4 changes: event 0's e-mail stays "F" after the save.
		assertEquals("BOL|F", PanelXml.listValue(DEV, "Sendby", 0, "Email"));

		click(lv, 4);
		event = start(shadowOf(events).getNextStartedActivityForResult().intent);
		// Reopening event 4 brings up a new screen whose e-mail switch is on, so the saved value
		// is read back.
		assertTrue(slip(rows(event, R.id.lv_setting_system, 4), 3).isSelect());
	}

	@Test
	public void switchIsLearnedConfirmedAndARemoteDeleted() throws Exception
	{
		Activity menu = fromGrid(4);
		click(rows(menu, R.id.lv_setting_system, 4), 3);
		// final because the lambdas passed to waitFor read the activity and its list.
		final Activity learn = next(menu);
		// a remote and two sensors learned; the switches' slots are free
		final ListView lv = rows(learn, R.id.lv_list, 3);
		// Learning waits until the add button is visible before the panel is made to hear
		// anything.
		waitFor("learning ready", () -> learn.findViewById(R.id.btn_add).getVisibility() == View.VISIBLE);
		PanelXml.transmit(DEV, 2, "713705123");
		learn.findViewById(R.id.btn_add).performClick();
		waitFor("the device heard", () -> message().contains("713705123"));
		assertTrue(message().contains("Switch"));
		dialogButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Confirming the dialog adds a fourth row for the learned switch.
		rows(learn, R.id.lv_list, 4);
		assertEquals("713705123", text(lv, 3, R.id.tv_code));
		// A null field name reads an entry with no sub-fields; the first Switch slot now holds the
		// code.
		assertEquals("NUM,9,9|713705123", PanelXml.listValue(DEV, "Switch", 0, null));

		// the same switch again: the panel has it already
		PanelXml.transmit(DEV, 2, "713705123");
		learn.findViewById(R.id.btn_add).performClick();
		// The same code again brings a dialog mentioning the ID. Confirming it shows the rename
		// toast, and the second Switch slot stays zeros, so the code is not stored twice.
		waitFor("the device heard again", () -> latestDialog().isShowing() && message().contains("ID"));
		dialogButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitToast(R.string.wireless_code_rename);
		assertEquals("NUM,9,9|000000000", PanelXml.listValue(DEV, "Switch", 1, null));

		// Row 0 is the remote; the long press asks to delete it, and the positive button confirms.
		longPress(lv, 0);
		dialogButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitToast(R.string.all_ctrl_success);
		assertEquals(3, lv.getAdapter().getCount());
		// Deleting empties the Remote slot's value after "|" and leaves the list with three rows.
		assertEquals("NUM,9,9|", PanelXml.listValue(DEV, "Remote", 0, null));
	}

	@Test
	public void learningAddsNothingWhenThePanelHearsNothingUnknownOrKnown() throws Exception
	{
		Activity menu = fromGrid(4);
		click(rows(menu, R.id.lv_setting_system, 4), 3);
		final Activity learn = next(menu);
		rows(learn, R.id.lv_list, 3);
		waitFor("learning ready", () -> learn.findViewById(R.id.btn_add).getVisibility() == View.VISIBLE);
		// With nothing transmitted, the add only waits until its dialog closes by itself.
		learn.findViewById(R.id.btn_add).performClick();
		waitFor("the wait over", () -> !latestDialog().isShowing());
		// A code sent with kind 7 gives the unknown-device toast and leaves no dialog showing.
		PanelXml.transmit(DEV, 7, "713705124");
		learn.findViewById(R.id.btn_add).performClick();
		waitToast(R.string.wireless_unknown_dev);
		assertFalse(latestDialog().isShowing());

		// the Wi-Fi panel kind: nothing heard in time, then a sensor it has already
		final Activity fsk = fromWirelessMenu(1);
		rows(fsk, R.id.lv_list, 2);
		fsk.findViewById(R.id.btn_add).performClick();
		// With nothing heard, the add ends in the network timeout toast.
		waitToast(R.string.all_network_timeout);
		// A code already in WlsList is refused with the fail toast. Both the panel's WlsList and
		// the list keep two entries.
		PanelXml.transmit(DEV, 2, "A1B2C3D4");
		fsk.findViewById(R.id.btn_add).performClick();
		waitToast(R.string.all_ctrl_fail);
		assertEquals(2, PanelXml.listSize(DEV, "WlsList"));
		assertEquals(2, rows(fsk, R.id.lv_list, 2).getAdapter().getCount());
	}

	@Test
	public void sensorCodeIsChangedAndAnEmptyCodeIsNotSent() throws Exception
	{
		Activity menu = fromGrid(4);
		click(rows(menu, R.id.lv_setting_system, 4), 1);
		Activity sensors = next(menu);
		ListView lv = rows(sensors, R.id.lv_list, 4);
		// Row 1 shows the second sensor's nine-digit code.
		assertEquals("552018302", content(lv, 1));
		click(lv, 1);
		// An empty code is refused with the format toast; both the row and the panel keep the old
		// code.
		edit(sensors, "");
		assertEquals(sensors.getString(R.string.all_set_format_err), ShadowToast.getTextOfLatestToast());
		assertEquals("552018302", content(lv, 1));
		assertEquals("NUM,9,9|552018302", PanelXml.listValue(DEV, "Sensor", 1, null));

		click(lv, 1);
		// A valid code is written as soon as the editor returns, with the success toast and no
		// save button.
		edit(sensors, "552018399");
		waitToast(R.string.all_ctrl_success);
		assertEquals("552018399", content(lv, 1));
		assertEquals("NUM,9,9|552018399", PanelXml.listValue(DEV, "Sensor", 1, null));
	}

	@Test
	public void fskSensorIsLearnedItsStatusReadAndDeleted() throws Exception
	{
		Activity learn = fromWirelessMenu(1);
		ListView lv = rows(learn, R.id.lv_list, 2);
		// A code sent with kind 4 and then added gives a third row named Smoke detector.
		PanelXml.transmit(DEV, 4, "A1B2C3E0");
		learn.findViewById(R.id.btn_add).performClick();
		waitToast(R.string.all_ctrl_success);
		lv = rows(learn, R.id.lv_list, 3);
		assertEquals("Smoke detector", text(lv, 2, R.id.tv_name));

		// Clicking row 1 starts its status screen for a result.
		lv.performItemClick(row(lv, 1), 1, 1);
		Activity status = start(shadowOf(learn).getNextStartedActivityForResult().intent);
		// number, battery, tamper, status
		ListView lvStatus = rows(status, R.id.lv_setting_system, 4);
		// The status rows read number, battery, tamper and status; battery shows 2.6, tamper uses
		// the tamper-on string, and status is Triggered.
		assertEquals("2.6", content(lvStatus, 1));
		assertEquals(status.getString(R.string.setting_tamper_on), content(lvStatus, 2));
		assertEquals("Triggered", content(lvStatus, 3));

		// Long-pressing row 0 and confirming deletes that sensor from the list and from WlsList.
		longPress(lv, 0);
		dialogButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitToast(R.string.all_ctrl_success);
		assertEquals(2, lv.getAdapter().getCount());
		assertEquals(2, PanelXml.listSize(DEV, "WlsList"));
		// After the delete, A1B2C3D5 is the first WlsList entry.
		assertEquals("STR,8|A1B2C3D5", PanelXml.listValue(DEV, "WlsList", 0, "Code"));
	}

	@Test
	public void switchScanListsTheSwitchesWithinReach() throws Exception
	{
		Activity scan = fromWirelessMenu(0);
		ListView lv = rows(scan, R.id.lv_setting_system, 1);
		// btn_save starts the scan; the list grows from one row to three, and the third row shows
		// a switch's address.
		scan.findViewById(R.id.btn_save).performClick();
		rows(scan, R.id.lv_setting_system, 3);
		assertEquals("00:1A:22:00:00:03", content(lv, 2));
	}

	@Test
	public void switchScanThatTimesOutClosesTheWaitDialog() throws Exception
	{
		Activity scan = fromWirelessMenu(0);
		rows(scan, R.id.lv_setting_system, 1);
		// the panel no longer answers: the current device is a DVR
		NetManage.getSingleton().setDeviceInfo("10002");
		// With the current device switched to 10002, the scan ends in the timeout toast.
		scan.findViewById(R.id.btn_save).performClick();
		waitToast(R.string.all_network_timeout);
		// The timeout must also close the wait dialog.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void zoneIsBypassedAndRestoredAndTheLogSaysSo() throws Exception
	{
		Activity screen = open(SettingBypassActivity.class);
		final ListView lv = rows(screen, R.id.lv_list, 8);
		// Zone 3, row 2, starts bypassed. Row titles are the zone_id string plus the 1-based zone
		// number.
		assertTrue(slip(lv, 2).isSelect());
		assertEquals(screen.getString(R.string.zone_id) + "1", text(lv, 0, R.id.tv_item_title));
		slip(lv, 0).performClick();
		// The bypass is sent to the panel, so the test waits for the switch to show on rather than
		// checking right after the click.
		waitFor("zone 1 bypassed", () -> slip(lv, 0).isSelect());
		// Bypassing zone 1 stores 4 in ByWay entry 0, and restoring zone 3 stores 0 in entry 2.
		assertEquals("S32,0,255|4", PanelXml.listValue(DEV, "ByWay", 0, null));
		// Each change puts a new entry at Log index 0, so index 0 always holds the latest Event
		// code.
		assertEquals("STR,4|1570", PanelXml.listValue(DEV, "Log", 0, "Event"));

		slip(lv, 2).performClick();
		waitFor("zone 3 restored", () -> !slip(lv, 2).isSelect());
		assertEquals("S32,0,255|0", PanelXml.listValue(DEV, "ByWay", 2, null));
		assertEquals("STR,4|3570", PanelXml.listValue(DEV, "Log", 0, "Event"));
		// For zone 3 the latest log entry records Area 3.
		assertEquals("S32,0,255|3", PanelXml.listValue(DEV, "Log", 0, "Area"));
	}

	@Test
	public void smartSwitchIsTurnedOnAndOffAndGetsATimer() throws Exception
	{
		Activity screen = open(SettingSmartSwtichActivity.class);
		final ListView lv = rows(screen, R.id.lv_list, 3);
		assertEquals("Heater", text(lv, 1, R.id.tv_name));
		// the porch, which has no Status, has no row, but its place counts in a name
		assertEquals(screen.getString(R.string.smart_switch) + "4", text(lv, 2, R.id.tv_name));
		assertEquals(screen.getString(R.string.all_unregister), text(lv, 2, R.id.tv_status));
		assertFalse(((SlipButton) row(lv, 1).findViewById(R.id.sbtn_switch)).isSelect());
		// Row 1, the heater, is off and is turned on.
		row(lv, 1).findViewById(R.id.sbtn_switch).performClick();
		// a second switch while the first is under way waits
		row(lv, 0).findViewById(R.id.sbtn_switch).performClick();
		// While the heater's change is under way, the click on row 0 only gets the retry-later
		// toast.
		assertEquals(screen.getString(R.string.all_ctrl_retry_later), ShadowToast.getTextOfLatestToast());
		waitFor("the heater on", () -> ((SlipButton) row(lv, 1).findViewById(R.id.sbtn_switch)).isSelect());
		// Row 1 maps to SwitchInfo entry 2, because entry 1 has no row. Entry 0 still reads 1, so
		// the refused click on row 0 sent nothing.
		assertEquals("S32,0,3|1", PanelXml.listValue(DEV, "SwitchInfo", 0, "Status"));
		assertEquals("S32,0,3|1", PanelXml.listValue(DEV, "SwitchInfo", 2, "Status"));

		// the hall lamp: off from its own screen, then on at 19:30
		click(lv, 0);
		ShadowActivity.IntentForResult request = shadowOf(screen).getNextStartedActivityForResult();
		// The hall lamp's screen is started for a result, kept in request for the hand-back at the
		// end.
		Activity lamp = start(request.intent);
		// Name, on at, off at, a gap, the switch
		ListView lvLamp = rows(lamp, R.id.lv_setting_system, 5);
		assertEquals("18:00", content(lvLamp, 1));
		// Row 4 holds the lamp's switch; turning it off is sent at once, without the save button.
		row(lvLamp, 4).findViewById(R.id.sbtn_switch).performClick();
		waitFor("the lamp off", () -> "S32,0,3|0".equals(PanelXml.listValue(DEV, "SwitchInfo", 0, "Status")));
		click(lvLamp, 1);
		// Clicking the on-at row opens a dialog with hour and minute wheels; OK writes 19:30 into
		// the row before anything is saved.
		Dialog wheels = ShadowDialog.getLatestDialog();
		((NumberPicker) wheels.findViewById(R.id.hour)).setValue(19);
		((NumberPicker) wheels.findViewById(R.id.min)).setValue(30);
		wheels.findViewById(R.id.btn_ok).performClick();
		assertEquals("19:30", content(lvLamp, 1));
		lamp.findViewById(R.id.btn_save).performClick();
		waitToast(R.string.all_ctrl_success);
		returnResult(screen, request, lamp);
		// The saved on-at time is stored in the Open field as HH:MM.
		assertEquals("HMA,5|19:30", PanelXml.listValue(DEV, "SwitchInfo", 0, "Open"));
		// After the hand-back, the list's row 0 shows the lamp off, as turned off on its own
		// screen.
		assertFalse(((SlipButton) row(lv, 0).findViewById(R.id.sbtn_switch)).isSelect());
	}

	@Test
	public void eventLogIsPagedNewestFirstWithTheArming() throws Exception
	{
		// armed as the arm button does: the panel's log has it
		NetManage.getSingleton().setAlarmStatus(m_handler, 0);
		Activity screen = open(SettingLogActivity.class);
		// two entries a page, six pages at a time: twelve of the fifteen
		ListView lv = rows(screen, R.id.lv_list, 12);
		assertEquals(screen.getString(R.string.alarm_3401), text(lv, 0, R.id.tv_log_event));
		assertEquals("2026-12-15 21:40:12", text(lv, 1, R.id.tv_log_time));
		assertEquals(screen.getString(R.string.alarm_1130), text(lv, 1, R.id.tv_log_event));
		// The zone column of the second entry shows 3.
		assertEquals("3", text(lv, 1, R.id.tv_log_zone));
		assertEquals(screen.getString(R.string.load_more_tips), footer(lv));

		// Clicking the footer loads the remaining three, and the footer then reads load_more_none.
		footerView(lv).performClick();
		rows(screen, R.id.lv_list, 15);
		assertEquals("2026-12-10 09:12:00", text(lv, 14, R.id.tv_log_time));
		assertEquals(screen.getString(R.string.load_more_none), footer(lv));
	}

	// ---- working the screens

	private <T extends Activity> T open(Class<T> cls)
	{
		// Builds the activity with a plain explicit intent and runs it through setup, so it is
		// created, started and resumed.
		return Robolectric.buildActivity(cls, new Intent(RuntimeEnvironment.getApplication(), cls)).setup().get();
	}

	private Activity start(Intent intent) throws Exception
	{
		// The class is taken from the intent's component name, so any screen the app started can
		// be brought up with the intent it was given; an intent without a component cannot be used
		// here.
		Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
		return Robolectric.buildActivity(cls, intent).setup().get();
	}

	/** The screen that this one started, brought up. */
	private Activity next(Activity from) throws Exception
	{
		// getNextStartedActivity takes the oldest started intent not yet read, so each call moves
		// on to the next one.
		return start(shadowOf(from).getNextStartedActivity());
	}

	private Activity fromGrid(int s32Cell) throws Exception
	{
		// The grid click passes no view, only the cell as both position and id.
		Activity grid = open(MainGridViewSettingActivity.class);
		((GridView) grid.findViewById(R.id.gv_setting)).performItemClick(null, s32Cell, s32Cell);
		return next(grid);
	}

	/** The list once it holds that many rows (a paged list's end line not counted). */
	/** On a host of type 1, the screen that a row of the grid's wireless menu opens (0 switch scan, 1 FSK learning). */
	private Activity fromWirelessMenu(int s32Row) throws Exception
	{
		// Host type 1 is global application state, so it also holds for screens opened later in
		// the same test.
		MaApplication.setMileDorDevType(1);
		Activity menu = fromGrid(4);
		click(rows(menu, R.id.lv_setting_system, 2), s32Row);
		return next(menu);
	}

	private ListView rows(Activity screen, int s32Id, final int s32Count) throws Exception
	{
		// Waits until the adapter's count, less footer views, equals s32Count, so a paged list's
		// load-more line is not counted.
		final ListView lv = (ListView) screen.findViewById(s32Id);
		waitFor(s32Count + " rows", new Condition()
		{
			public boolean holds()
			{
				// the list's first layout, and its pages, come with the frames
				shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(10));
				// A list with no adapter yet does not count as ready, and the condition does not
				// fail.
				return lv.getAdapter() != null && lv.getAdapter().getCount() - lv.getFooterViewsCount() == s32Count;
			}
		});
		return lv;
	}

	private static View row(ListView lv, int s32Pos)
	{
		// Builds a fresh row view from the adapter with no view to recycle, so texts and clicks
		// use current data rather than the child shown on screen.
		return lv.getAdapter().getView(s32Pos, null, lv);
	}

	private static String content(ListView lv, int s32Pos)
	{
		return text(lv, s32Pos, R.id.tv_content);
	}

	private static String title(ListView lv, int s32Pos)
	{
		return text(lv, s32Pos, R.id.tv_title);
	}

	private static String text(ListView lv, int s32Pos, int s32Id)
	{
		return ((TextView) row(lv, s32Pos).findViewById(s32Id)).getText().toString();
	}

	private static String message()
	{
		// The latest dialog must be an AlertDialog. String.valueOf turns a null message into
		// "null", so contains() on it cannot throw.
		return String.valueOf(shadowOf((android.app.AlertDialog) latestDialog()).getMessage());
	}

	private static SlipButton slip(ListView lv, int s32Pos)
	{
		// sbtn_zone_bypass is the switch id in both the event-reporting rows and the bypass rows.
		return (SlipButton) row(lv, s32Pos).findViewById(R.id.sbtn_zone_bypass);
	}

	private static View footerView(ListView lv)
	{
		// With a footer added, the adapter's last item is the footer, so that position gives the
		// footer view.
		return row(lv, lv.getAdapter().getCount() - 1);
	}

	private static String footer(ListView lv)
	{
		return ((TextView) footerView(lv)).getText().toString();
	}

	private static void longPress(ListView lv, int s32Pos)
	{
		// Calls the long-click listener directly, with the position as the id too; a list with no
		// listener throws here.
		lv.getOnItemLongClickListener().onItemLongClick(lv, row(lv, s32Pos), s32Pos, s32Pos);
	}

	private static void click(ListView lv, int s32Pos)
	{
		// The position also serves as the item id, as in the grid clicks.
		lv.performItemClick(row(lv, s32Pos), s32Pos, s32Pos);
	}

	/** Hands the result of a screen started for one back to the screen that started it. */
	private static void returnResult(Activity parent, ShadowActivity.IntentForResult request, Activity screen)
	{
		// The result code and data are read from the child's shadow and delivered to the parent
		// against the original request intent, which runs its onActivityResult.
		ShadowActivity child = shadowOf(screen);
		shadowOf(parent).receiveResult(request.intent, child.getResultCode(), child.getResultIntent());
	}

	/** Types into the editor that the screen opened and saves; the editor, which may refuse it. */
	private Activity typeInto(Activity screen, String strText) throws Exception
	{
		// The toast is reset first, so a refusal toast read afterwards is the editor's own.
		ShadowToast.reset();
		Activity editor = start(shadowOf(screen).getNextStartedActivityForResult().intent);
		((EditText) editor.findViewById(R.id.edt_content)).setText(strText);
		editor.findViewById(R.id.btn_save).performClick();
		return editor;
	}

	/** Types into the editor, saves, and hands the result back. */
	private void edit(Activity screen, String strText) throws Exception
	{
		ShadowToast.reset();
		ShadowActivity.IntentForResult request = shadowOf(screen).getNextStartedActivityForResult();
		Activity editor = start(request.intent);
		((EditText) editor.findViewById(R.id.edt_content)).setText(strText);
		editor.findViewById(R.id.btn_save).performClick();
		// A refused entry leaves the editor open and fails here, which is why refusals go through
		// typeInto.
		assertTrue(editor.isFinishing());
		returnResult(screen, request, editor);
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
		// The toast is reset after it is seen, so a later wait for the same string needs a new
		// toast.
		ShadowToast.reset();
	}
}
