/*
 * Runs the smart-home build through its slide-menu screen after the CMS login. The tests cover the
 * area grid and device list, adding, renaming and deleting an area, picking up a rename made
 * directly at the gateway, arming and disarming, the info page and exit. The last test logs in
 * directly to the gateway instead and goes through MaSmartHomeActivity. Area changes are read back
 * from SmartDeviceManage's singleton, which holds the areas the app has loaded.
 */
package com.elsator.smarthome;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.control.MaAlarmControlActivity;
import com.control.MaDevDoorActivity;
import com.control.MaMainSlideMenuActivity;
import com.control.MaSmartHomeActivity;
import com.seldeto.manage.NetManage;
import com.seldeto.manage.SmartDeviceManage;
import com.server.NetworkService;
import com.tech.struct.StructArea;

import org.junit.Test;

import java.util.HashMap;

/**
 * The smart-home variant from the launcher: the CMS login opens the slide menu (MaMainSlideMenuActivity with
 * its area page and menu), against the stand-in's gateway on device 10003; and the direct login to 10003,
 * whose home screen's smart-home row opens MaSmartHomeActivity.
 */
public class SlideMenuScreensTest extends SmartHomeTestBase
{
	private static String text(View row)
	{
		return ((TextView) row.findViewById(R.id.tv_name)).getText().toString();
	}

	private static int areaCount(Activity home)
	{
		// Counts the cells of the area grid.
		return ((GridView) shown(home, R.id.gv_area)).getAdapter().getCount();
	}

	@Test
	public void theLoginOpensTheSlideMenuWithTheDevicesByType() throws Exception
	{
		MaMainSlideMenuActivity main = slideMenu();
		// eight devices of eight types in the first area: a heading over each
		ListView lv = (ListView) shown(main, R.id.area_frame_listView);
		// Row 0 is the heading of the first device type; the devices follow under it.
		assertEquals(string(R.string.dev_type_0), text(row(lv, 0)));
		assertEquals("Ceiling light", text(row(lv, 1)));
		assertEquals(3, areaCount(main));

		View content = shown(main, R.id.layout_center_content);
		menu(main, 1);
		// After menu entry 1, the content's parent must sit with no horizontal shift.
		assertEquals(0f, ((View) content.getParent()).getTranslationX(), 0f);
	}

	@Test
	public void addsRenamesAndDeletesAnArea() throws Exception
	{
		final MaMainSlideMenuActivity main = slideMenu();

		shown(main, R.id.area_frame_menu_edit_btn).performClick();
		clickItem((ListView) findInWindows(R.id.popup_edit_area_listview), 0);
		// Cell 4 of the add-area grid is the Study type, and the dialog's positive button confirms
		// it.
		clickItem((GridView) findInWindows(R.id.gv_addAreaTable), 4);
		dialogButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor("the area added", new Condition()
		{
			public boolean holds()
			{
				return areaCount(main) == 4;
			}
		});
		assertEquals("Study", SmartDeviceManage.getSingleton().getAreaList().get(3).getName());

		GridView gv = (GridView) shown(main, R.id.gv_area);
		// The long press goes through the grid's listener for position 3, the area just added.
		gv.getOnItemLongClickListener().onItemLongClick(gv, row(gv, 3), 3, 3);
		clickItem((ListView) shown(main, R.id.lv_list), 0);
		((EditText) latestDialog().findViewById(R.id.edt_areaName)).setText("Den");
		dialogButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor("the area renamed", new Condition()
		{
			public boolean holds()
			{
				return "Den".equals(SmartDeviceManage.getSingleton().getAreaList().get(3).getName());
			}
		});

		// Entry 1 of the same panel deletes the area.
		gv.getOnItemLongClickListener().onItemLongClick(gv, row(gv, 3), 3, 3);
		clickItem((ListView) shown(main, R.id.lv_list), 1);
		// the dialog's "OK" is its negative button
		dialogButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		waitFor("the area deleted", new Condition()
		{
			public boolean holds()
			{
				return areaCount(main) == 3;
			}
		});
	}

	@Test
	public void editsRefreshShowsAnAreaRenamedAtTheGateway() throws Exception
	{
		final MaMainSlideMenuActivity main = slideMenu();
		// another phone renames the first area at the gateway
		StructArea area = SmartDeviceManage.getSingleton().getAreaList().get(0);
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("AreaNo", "S32,0,0|" + area.getAreaNo());
		map.put("Type", "S32,0,0|" + area.getType());
		map.put("Name", "STR,3|Den");
		map.put("VideoCh", "S32,0,0|" + area.getVideoCh());
		NetManage.getSingleton().ReqSimpleSet(m_handler, "Home", "EditArea", map,
				main.getResources().getStringArray(R.array.SmartDeviceEditAreaLabel));
		waitFor("the gateway's answer", new Condition()
		{
			public boolean holds()
			{
				// Waits until the gateway's reply to the EditArea request has been recorded.
				return answer("EditArea") != null;
			}
		});

		shown(main, R.id.area_frame_menu_edit_btn).performClick();
		// Entry 3 of the edit popup reloads the areas, after which the first cell must read Den.
		clickItem((ListView) findInWindows(R.id.popup_edit_area_listview), 3);
		waitFor("the renamed area shown", new Condition()
		{
			public boolean holds()
			{
				GridView gv = (GridView) shown(main, R.id.gv_area);
				return "Den".equals(((TextView) row(gv, 0).findViewById(R.id.item_name)).getText().toString());
			}
		});
	}

	@Test
	public void armAndDisarmArmsAndDisarms() throws Exception
	{
		MaMainSlideMenuActivity main = slideMenu();
		menu(main, 2);
		final MaAlarmControlActivity alarm = follow(main, MaAlarmControlActivity.class).get();
		// Each step presses a button and waits for the status line to read index_status followed
		// by the arm or disarm text.
		for(final int[] step : new int[][] {{R.id.btn_leaveDefense, R.string.all_system_arm},
				{R.id.btn_cancelDefense, R.string.all_system_disarm}})
		{
			alarm.findViewById(step[0]).performClick();
			waitFor("the status " + string(step[1]), new Condition()
			{
				public boolean holds()
				{
					return ((TextView) alarm.findViewById(R.id.tv_status)).getText().toString()
							.equals(string(R.string.index_status) + string(step[1]));
				}
			});
		}
	}

	@Test
	public void infoOpensTheWebPage() throws Exception
	{
		MaMainSlideMenuActivity main = slideMenu();
		menu(main, 6);
		follow(main, MaWebActivity.class);
	}

	@Test
	public void exitClosesTheAppAndItsConnection() throws Exception
	{
		MaMainSlideMenuActivity main = slideMenu();
		menu(main, 7);
		dialogButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertTrue(main.isFinishing());
		Intent intent;
		// Skips any other services the activity started until it reaches NetworkService's intent,
		// which must carry the STOP action with EXIT set.
		while(!NetworkService.class.getName().equals((intent = shadowOf(main).getNextStartedService()).getComponent().getClassName()))
		{
		}
		assertEquals("com.server.NetworkService.STOP", intent.getAction());
		assertTrue(intent.getBooleanExtra("EXIT", false));
		waitFor("the connection closed", new Condition()
		{
			public boolean holds()
			{
				// The test treats checkHandle() turning true as the connection being closed.
				return NetManage.getSingleton().checkHandle();
			}
		});
	}

	/** The direct login to the device: its home screen's smart-home row opens the same areas and devices. */
	@Test
	public void theDirectLoginsSmartHomeRowOpensTheSmartHomeScreen() throws Exception
	{
		// The version type is set before login so that the index screen lists the smart-home row
		// at position 3.
		MaApplication.setVersionType(MaApplication.VER_SMART_HOME);
		MaIndexActivity index = login(launch(0, "gateway", "123456"), null, MaIndexActivity.class).get();
		clickItem((ListView) index.findViewById(R.id.lv_module), 3);
		MaSmartHomeActivity home = follow(index, MaSmartHomeActivity.class).get();
		waitForDevices(home, R.id.lv_device);
		assertEquals(3, areaCount(home));

		MaDevDoorActivity door = openDevice(home, R.id.lv_device, "Front door", MaDevDoorActivity.class);
		// The Front door must open as device 5 at the gateway.
		assertEquals(5, door.getIntent().getIntExtra("DEVICE_NUMBER", -1));
		assertFalse(door.isFinishing());
	}
}
