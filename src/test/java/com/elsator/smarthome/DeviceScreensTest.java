/*
 * Drives each device screen of the smart-home build through its controls and checks the outcome
 * twice: on screen or by toast, and in the gateway's stored state read back with gatewayStatus. A
 * test opens the device's row in the slide menu with open, usually waits with waitUntilReady for
 * the screen's first answer, then clicks or touches a control and waits for the success or failure
 * toast. Toasts are reset after each match, so a test that expects the same toast twice needs a
 * new one each time. Stored state is read only after the command's toast has arrived.
 */
package com.elsator.smarthome;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.control.MaDevColorTempLedActivity;
import com.control.MaDevCurtainActivity;
import com.control.MaDevDoorActivity;
import com.control.MaDevGasActivity;
import com.control.MaDevIRListActivity;
import com.control.MaDevRemoteSecletTypeActivity;
import com.control.MaDevLedActivity;
import com.control.MaDevRemoteTvActivity;
import com.control.MaDevRmAirConditioningAcitvity;
import com.control.MaDevTempActivity;
import com.control.MaDevWirelessAlarmActivity;
import com.control.MaMainSlideMenuActivity;
import com.seldeto.manage.NetManage;
import com.seldeto.manage.SmartDeviceManage;
import com.tech.struct.StructDevice;
import com.tech.struct.StructDeviceAction;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.List;

/**
 * The screen of each kind of device, opened from its row in the slide menu of the smart-home variant, and a
 * command that changes the device, against the devices of the stand-in's gateway.
 */
public class DeviceScreensTest extends SmartHomeTestBase
{
	/**
	 * The 50 ms of emulated time run work the screen posted during creation, so the test sees the
	 * screen after its first requests have been sent.
	 */
	private <T extends Activity> T open(String strName, Class<T> cls) throws Exception
	{
		T activity = openDevice(slideMenu(), R.id.area_frame_listView, strName, cls);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
		return activity;
	}

	/** Waits until the screen's wait dialog is gone: its first answer has come. */
	private void waitUntilReady() throws Exception
	{
		// No dialog at all also counts as ready, so a screen that never shows a wait dialog does
		// not stall the test.
		waitFor("the device's answer", new Condition()
		{
			public boolean holds()
			{
				return ShadowDialog.getLatestDialog() == null || !ShadowDialog.getLatestDialog().isShowing();
			}
		});
	}

	private void waitForToast(final int s32Id) throws Exception
	{
		waitFor("the toast " + string(s32Id), new Condition()
		{
			public boolean holds()
			{
				return string(s32Id).equals(toast());
			}
		});
		// Clears the latest toast so the next wait cannot match this one again; the curtain loop
		// and the TV key test wait for the same message several times in a row.
		ShadowToast.reset();
	}

	/**
	 * Builds one motion event in the view's own coordinates and dispatches it straight to the
	 * view; the event is recycled afterwards because MotionEvent.obtain takes it from a shared
	 * pool.
	 */
	private static void touch(View view, int s32Action, float x, float y)
	{
		long s64Now = SystemClock.uptimeMillis();
		MotionEvent event = MotionEvent.obtain(s64Now, s64Now, s32Action, x, y, 0);
		view.dispatchTouchEvent(event);
		event.recycle();
	}

	private static int drawable(ImageView view)
	{
		// Gives the resource id the drawable was created from, for comparing with an R.drawable
		// value.
		return shadowOf(view.getDrawable()).getCreatedFromResId();
	}

	/** A tap on a three-way switch's row opens its channels below it; a tap on a channel switches it. */
	@Test
	public void switchesAChannelOfAThreeWaySwitch() throws Exception
	{
		MaMainSlideMenuActivity main = slideMenu();
		View icon = deviceRow(main, R.id.area_frame_listView, "Wall switch").findViewById(R.id.layout_icon);
		// Tapping the icon expands the row; the channels are looked up afterwards from the row
		// again.
		icon.performClick();
		// The icon's tag holds the row's position, used to fetch that row's view after the expand.
		ViewGroup channels = (ViewGroup) row((ListView) shown(main, R.id.area_frame_listView), (Integer) icon.getTag())
				.findViewById(R.id.layout_dev_ctrl);
		assertEquals(View.VISIBLE, channels.getVisibility());
		// Index 1 is the middle channel of the three.
		clickItem((GridView) channels.getChildAt(0), 1);
		waitForToast(R.string.all_ctrl_success);
		List<StructDeviceAction.DeviceAction> list = gatewayStatus(2);
		// Only the tapped middle channel changes to 1; the first and third keep 2.
		assertEquals(2, list.get(0).getIntStatus());
		assertEquals(1, list.get(1).getIntStatus());
		assertEquals(2, list.get(2).getIntStatus());
	}

	@Test
	public void opensStopsAndClosesACurtain() throws Exception
	{
		final MaDevCurtainActivity activity = open("Curtain", MaDevCurtainActivity.class);
		assertEquals(View.GONE, activity.findViewById(R.id.layout_outter).getVisibility());
		assertEquals(1, ((LinearLayout) activity.findViewById(R.id.ll_inner_view)).getChildCount());
		// The screen exposes no readiness other than its private field mCanOperateNow, so it is
		// read by reflection; renaming that field makes this wait throw NoSuchFieldException.
		waitFor("the curtain's commands", new Condition()
		{
			public boolean holds() throws Exception
			{
				java.lang.reflect.Field field = MaDevCurtainActivity.class.getDeclaredField("mCanOperateNow");
				field.setAccessible(true);
				return field.getBoolean(activity);
			}
		});

		// Each pair is a button and the action name the gateway should store for it.
		String[][] steps = {{"open", "zb_open"}, {"stop", "zb_stop"}, {"close", "zb_close"}};
		for(String[] step : steps)
		{
			int s32Id = step[0].equals("open") ? R.id.btn_open : step[0].equals("stop") ? R.id.btn_stop : R.id.btn_close;
			activity.findViewById(s32Id).performClick();
			waitForToast(R.string.all_ctrl_success);
			// Each press is checked after its own toast, so the stored action is always that of
			// the latest press.
			assertEquals(step[1], gatewayStatus(4).get(0).getActionName());
		}
	}

	@Test
	public void setsTheColourOfAnRgbLamp() throws Exception
	{
		MaDevLedActivity activity = open("Colour lamp", MaDevLedActivity.class);
		waitUntilReady();
		// The lamp is switched on first; the final assertion expects its on/off state to read 1.
		activity.findViewById(R.id.btn_open).performClick();
		View wheel = ((LinearLayout) activity.findViewById(R.id.ll_layout)).getChildAt(0);
		// A zero width would put the touch below at the view's origin instead of on the wheel's
		// rim.
		assertTrue("the wheel is laid out", wheel.getWidth() > 0);

		// straight below the centre, at the rim: hue 90 degrees, full saturation
		touch(wheel, MotionEvent.ACTION_DOWN, wheel.getWidth() / 2f,
				wheel.getHeight() / 2f + Math.min(wheel.getWidth(), wheel.getHeight()) / 2f);
		waitFor("the colour stored", new Condition()
		{
			public boolean holds() throws Exception
			{
				// Hue is stored on a 0 to 255 scale: 255 * 90 = 22950, and 22950 / 360 truncates
				// to 63.
				return gatewayStatus(9, "Hue") == 255 * 90 / 360;
			}
		});
		assertEquals(255, gatewayStatus(9, "Saturation"));
		assertEquals(1, gatewayStatus(9).get(0).getIntStatus());
	}

	@Test
	public void setsTheColourTemperatureOfALamp() throws Exception
	{
		MaDevColorTempLedActivity activity = open("Reading lamp", MaDevColorTempLedActivity.class);
		waitUntilReady();
		View bar = ((LinearLayout) activity.findViewById(R.id.ll_layout)).getChildAt(0);
		assertTrue("the bar is laid out", bar.getWidth() > 0);

		// three quarters along the bar: 204 - (75 - 50) * (204 - 153) / 50
		touch(bar, MotionEvent.ACTION_DOWN, bar.getWidth() * 0.75f, bar.getHeight() / 2f);
		waitFor("the colour temperature stored", new Condition()
		{
			public boolean holds() throws Exception
			{
				// With integer division 25 * 51 / 50 = 1275 / 50 = 25, so 204 - 25 = 179.
				return gatewayStatus(10, "ColorTemp") == 179;
			}
		});
	}

	/** Of a quick drag of the brightness bar, the value where it stops reaches the lamp. */
	@Test
	public void sendsTheBrightnessWhereTheBarStops() throws Exception
	{
		MaDevColorTempLedActivity activity = open("Reading lamp", MaDevColorTempLedActivity.class);
		waitUntilReady();
		SeekBar bar = (SeekBar) activity.findViewById(R.id.sb_light);
		bar.setProgress(40);
		bar.setProgress(100);
		// past the screen's 50 ms between sends
		Thread.sleep(200);
		// Read once with no wait, so the 200 ms sleep must cover the send; progress 100 arrives as
		// level 255.
		assertEquals(255, gatewayStatus(10, "moveToLevel"));
	}

	@Test
	public void readsATemperatureSensor() throws Exception
	{
		final MaDevTempActivity activity = open("Thermometer", MaDevTempActivity.class);
		waitFor("the temperature", new Condition()
		{
			public boolean holds()
			{
				// The reading is shown with two decimals, hence 23.50.
				return ((TextView) activity.findViewById(R.id.tv_status)).getText().toString().contains("23.50");
			}
		});
	}

	private static void password(String strPwd)
	{
		((EditText) latestDialog().findViewById(R.id.edt_areaName)).setText(strPwd);
		// The password goes into the latest dialog's field edt_areaName before its positive button
		// confirms.
		dialogButton(DialogInterface.BUTTON_POSITIVE).performClick();
	}

	@Test
	public void opensADoorLockWithItsPassword() throws Exception
	{
		MaDevDoorActivity activity = open("Front door", MaDevDoorActivity.class);
		waitUntilReady();

		activity.findViewById(R.id.btn_open).performClick();
		password("1234");
		waitForToast(R.string.all_ctrl_success);
		assertEquals(R.drawable.dev_door_open,
				shadowOf(activity.findViewById(R.id.btn_door).getBackground()).getCreatedFromResId());
		// After the open the stored lock_status is 1; the refused case below keeps 2.
		assertEquals(1, gatewayStatus(5, "lock_status"));
	}

	/** The lock refuses a wrong password: the screen says so and the lock stays as it was. */
	@Test
	public void aWrongPasswordIsRefused() throws Exception
	{
		MaDevDoorActivity activity = open("Front door", MaDevDoorActivity.class);
		waitUntilReady();

		// Here the door image itself is tapped instead of btn_open, and it also asks for the
		// password.
		activity.findViewById(R.id.btn_door).performClick();
		password("9999");
		waitForToast(R.string.all_ctrl_fail);
		assertEquals(2, gatewayStatus(5, "lock_status"));
	}

	@Test
	public void silencesASiren() throws Exception
	{
		MaDevWirelessAlarmActivity activity = open("Siren", MaDevWirelessAlarmActivity.class);
		waitUntilReady();

		activity.findViewById(R.id.btn_silence).performClick();
		waitForToast(R.string.all_ctrl_success);
		// Silencing sets the stored warmStatus to 0.
		assertEquals(0, gatewayStatus(13, "warmStatus"));
	}

	@Test
	public void resetsTheGasDetectorsAlarm() throws Exception
	{
		final MaDevGasActivity activity = open("Gas detector", MaDevGasActivity.class);
		final TextView tvState = (TextView) activity.findViewById(R.id.tv_current_status);
		// The detector starts in alarm, so the screen's first read must show it before the reset.
		waitFor("the alarm shown", new Condition()
		{
			public boolean holds()
			{
				return tvState.getText().toString().equals("Gas alarm");
			}
		});
		assertEquals("Gas: Alarm", ((TextView) activity.findViewById(R.id.tv_gas_status)).getText().toString());

		activity.findViewById(R.id.btn_init).performClick();
		waitForToast(R.string.all_ctrl_success);
		// The reset is confirmed only by the toast; tapping the circle reads the state again, and
		// the test waits for that read.
		activity.findViewById(R.id.view_circle).performClick();
		waitFor("the state read again", new Condition()
		{
			public boolean holds()
			{
				return tvState.getText().toString().equals("Normal");
			}
		});
		assertEquals("Gas: Normal", ((TextView) activity.findViewById(R.id.tv_gas_status)).getText().toString());
	}

	/** A key not learned yet is learned (listen, test, save) and then sent. */
	@Test
	public void learnsAndSendsATvKey() throws Exception
	{
		MaDevRemoteTvActivity activity = open("TV", MaDevRemoteTvActivity.class);

		// This key is already learned, so one tap sends it and gives the success toast.
		activity.findViewById(R.id.ch_add).performClick();
		waitForToast(R.string.all_ctrl_success);

		activity.findViewById(R.id.mute).performClick();
		// The three questions appear one after another, and each must be showing before its
		// positive button is pressed; confirming the last one saves the learned key.
		for(final int s32Message : new int[] {R.string.rm_key_not_study, R.string.rm_key_test, R.string.rm_key_save})
		{
			waitFor("the question " + string(s32Message), new Condition()
			{
				public boolean holds()
				{
					AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
					return dialog != null && dialog.isShowing()
							&& string(s32Message).equals(shadowOf(dialog).getMessage().toString());
				}
			});
			ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		}
		waitForToast(R.string.all_ctrl_success);

		// Now learned, the key sends on a single tap with no questions.
		activity.findViewById(R.id.mute).performClick();
		waitForToast(R.string.all_ctrl_success);
	}

	@Test
	public void sendsAnAirConditionersPowerKey() throws Exception
	{
		MaDevRmAirConditioningAcitvity activity = open("Air conditioner", MaDevRmAirConditioningAcitvity.class);

		// The power key sends at once, with no learning questions.
		activity.findViewById(R.id.power).performClick();
		waitForToast(R.string.all_ctrl_success);
	}

	/** The remotes menu lists the IR repeater; a TV remote is added under it in its area. */
	@Test
	public void addsATvRemoteUnderAnIrRepeater() throws Exception
	{
		MaMainSlideMenuActivity main = slideMenu();
		shown(main, R.id.area_frame_menu_edit_btn).performClick();
		// Item 2 of the edit menu opens the list of IR repeaters.
		clickItem((ListView) findInWindows(R.id.popup_edit_area_listview), 2);
		MaDevIRListActivity list = follow(main, MaDevIRListActivity.class).get();
		ListView lvRepeater = (ListView) list.findViewById(R.id.listview);
		assertEquals(1, lvRepeater.getAdapter().getCount());
		assertEquals("IR repeater", ((TextView) row(lvRepeater, 0).findViewById(R.id.tv_name)).getText().toString());

		row(lvRepeater, 0).findViewById(R.id.layout_icon).performClick();
		MaDevRemoteSecletTypeActivity select = follow(list, MaDevRemoteSecletTypeActivity.class).get();
		// Item 0 of the type grid adds a TV remote, stored below as type 24.
		clickItem((GridView) select.findViewById(R.id.gv_dev), 0);
		waitForToast(R.string.all_ctrl_success);
		assertTrue(select.isFinishing());

		// Clearing the collected messages makes waitForMsg match the answer to this device-list
		// request, not an earlier 41222.
		m_listMsg.clear();
		NetManage.getSingleton().reqDevList(m_handler);
		waitForMsg(41222);
		StructDevice stRemote = SmartDeviceManage.getSingleton().getDeviceByNo(14);
		assertEquals("TV", stRemote.getName());
		assertEquals(24, stRemote.getType());
		assertEquals(1, stRemote.getAreaNo());
	}
}
