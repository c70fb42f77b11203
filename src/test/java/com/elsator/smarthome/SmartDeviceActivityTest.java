/*
 * Tests MaSmartDeviceActivity, reached from the normal build's Device tab after row 2 of the
 * Manage tab picks device 10003. The tests cover listing areas and devices, adding, renaming and
 * deleting both, and controlling devices. open() fills m_activity, m_gvArea and m_lvDevice and
 * waits for both adapters, so every test calls it first. Changes made on the screen are awaited by
 * polling the grid, the list or SmartDeviceManage's singleton. menu(0) makes the screen load its
 * lists again, which the status waits and the short-address test rely on.
 */
package com.elsator.smarthome;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.network.MaAccount;
import com.seldeto.manage.SmartDeviceManage;
import com.tech.struct.StructArea;
import com.tech.struct.StructDevice;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * The smart-home screen of the normal build: the CMS login's Device tab, with device 10003 chosen in the
 * Manage tab, opens it from its "Smart home" row; its areas and their devices, adding, renaming and deleting
 * them, and switching devices, against the stand-in's gateway.
 */
public class SmartDeviceActivityTest extends SmartHomeTestBase
{
	private MaSmartDeviceActivity m_activity;
	private GridView m_gvArea;
	private ListView m_lvDevice;

	private void open() throws Exception
	{
		MaMainActivity main = login(launch(MaAccount.TYPE_CMS, "demo", "1234"), null, MaMainActivity.class).get();
		clickItem((ListView) tab(main, "Manage", MaSelectAccountActivity.class).get().findViewById(R.id.lv_device), 2);
		MaDeviceActivity device = tab(main, "Device", MaDeviceActivity.class).get();
		ListView lvModule = (ListView) device.findViewById(R.id.lv_module);
		assertEquals("Smart home", ((TextView) row(lvModule, 2).findViewById(R.id.tv_name)).getText().toString());
		clickItem(lvModule, 2);
		m_activity = follow(device, MaSmartDeviceActivity.class).get();
		m_gvArea = (GridView) m_activity.findViewById(R.id.gv_area);
		m_lvDevice = (ListView) m_activity.findViewById(R.id.lv_device);
		// Both adapters stay null until the gateway's lists arrive.
		waitFor("the areas and devices", new Condition()
		{
			public boolean holds()
			{
				return m_gvArea.getAdapter() != null && m_lvDevice.getAdapter() != null;
			}
		});
	}

	private List<String> names(GridView gv, int s32NameId)
	{
		List<String> list = new ArrayList<String>();
		for(int i = 0; i < gv.getAdapter().getCount(); i++)
		{
			list.add(((TextView) row(gv, i).findViewById(s32NameId)).getText().toString());
		}
		return list;
	}

	private List<String> deviceNames()
	{
		List<String> list = new ArrayList<String>();
		// The null check lets deviceNames run before the list has loaded; in that case it returns
		// an empty list.
		for(int i = 0; m_lvDevice.getAdapter() != null && i < m_lvDevice.getAdapter().getCount(); i++)
		{
			list.add(((TextView) row(m_lvDevice, i).findViewById(R.id.tv_name)).getText().toString());
		}
		return list;
	}

	private void menu(int s32Row) throws Exception
	{
		m_activity.findViewById(R.id.btn_menu).performClick();
		clickItem((ListView) findInWindows(R.id.lv_menu), s32Row);
	}

	/** Waits for a change that a request sent from the screen brings back. */
	private void waitForList(String strWhat, final int s32AreaCount, final String strDevice, final boolean bShown) throws Exception
	{
		waitFor(strWhat, new Condition()
		{
			public boolean holds()
			{
				// With strDevice null, only the area count is checked. Otherwise the device must
				// be listed when bShown is true and absent when it is false.
				return m_gvArea.getAdapter().getCount() == s32AreaCount
						&& (strDevice == null || deviceNames().contains(strDevice) == bShown);
			}
		});
	}

	/** The edit/delete panel of an area (long press) or of a device (long press on its row). */
	private void panelRow(int s32Row) throws Exception
	{
		// The panel opens over a visible mask, and picking a row must hide the mask again.
		assertEquals(View.VISIBLE, m_activity.findViewById(R.id.view_mask).getVisibility());
		clickItem((ListView) m_activity.findViewById(R.id.lv_list), s32Row);
		assertEquals(View.GONE, m_activity.findViewById(R.id.view_mask).getVisibility());
	}

	private void longPressArea(int s32Pos)
	{
		m_gvArea.getOnItemLongClickListener().onItemLongClick(m_gvArea, row(m_gvArea, s32Pos), s32Pos, s32Pos);
	}

	private static void typeAndConfirm(int s32EditId, String strText)
	{
		((EditText) latestDialog().findViewById(s32EditId)).setText(strText);
		dialogButton(DialogInterface.BUTTON_POSITIVE).performClick();
	}

	@Test
	public void listsTheAreasAndTheDevicesOfTheChosenArea() throws Exception
	{
		open();

		assertEquals(java.util.Arrays.asList("Living room", "Bedroom", "Kitchen"), names(m_gvArea, R.id.item_name));
		assertEquals(java.util.Arrays.asList("Ceiling light", "Wall switch", "Window shutter", "Curtain", "Front door",
				"IR repeater", "TV", "Air conditioner"), deviceNames());

		clickItem(m_gvArea, 1);
		assertEquals(java.util.Arrays.asList("Colour lamp", "Reading lamp", "Thermometer"), deviceNames());
	}

	@Test
	public void addsRenamesAndDeletesAnArea() throws Exception
	{
		open();

		menu(1);
		// Cell 3 of the add-area grid fills in Bathroom as the name, and the area it adds has type
		// 4.
		clickItem((GridView) findInWindows(R.id.gv_addAreaTable), 3);
		assertEquals("Bathroom", ((EditText) latestDialog().findViewById(R.id.edt_areaName)).getText().toString());
		typeAndConfirm(R.id.edt_areaName, "Guest bathroom");
		waitForList("the added area", 4, null, true);
		assertEquals("Guest bathroom", names(m_gvArea, R.id.item_name).get(3));
		assertEquals(4, SmartDeviceManage.getSingleton().getAreaList().get(3).getType());

		longPressArea(3);
		panelRow(0);
		typeAndConfirm(R.id.edt_areaName, "Bath");
		waitFor("the renamed area", new Condition()
		{
			public boolean holds()
			{
				return names(m_gvArea, R.id.item_name).contains("Bath");
			}
		});

		longPressArea(3);
		panelRow(1);
		// the dialog's "OK" is its negative button
		dialogButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		waitForList("the area deleted", 3, null, true);
		assertFalse(names(m_gvArea, R.id.item_name).contains("Bath"));
	}

	@Test
	public void addsEditsAndDeletesADevice() throws Exception
	{
		open();

		menu(2);
		// Cell 0 of the add-device grid is type 1, whose default name is dev_type_1. The address
		// has the nine characters a device needs.
		clickItem((GridView) findInWindows(R.id.gv_addDeviceTable), 0);
		Dialog dialog = latestDialog();
		assertEquals(string(R.string.dev_type_1), ((EditText) dialog.findViewById(R.id.edt_deviceName)).getText().toString());
		((EditText) dialog.findViewById(R.id.edt_deviceAddr)).setText("200000001");
		typeAndConfirm(R.id.edt_deviceName, "Hall smoke");
		waitForList("the added device", 3, "Hall smoke", true);
		// The new device follows the eight devices already listed, at index 8.
		StructDevice stDevice = SmartDeviceManage.getSingleton().getDeviceList(1).get(8);
		assertEquals(1, stDevice.getType());
		assertEquals("200000001", stDevice.getWlId());

		row(m_lvDevice, 8).findViewById(R.id.layout_smart_device).performLongClick();
		panelRow(0);
		// The device rename dialog uses the same edt_areaName field as the area rename dialog.
		typeAndConfirm(R.id.edt_areaName, "Smoke alarm");
		waitForList("the renamed device", 3, "Smoke alarm", true);

		row(m_lvDevice, 8).findViewById(R.id.layout_smart_device).performLongClick();
		panelRow(1);
		dialogButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		waitForList("the device deleted", 3, "Smoke alarm", false);
		assertEquals(8, m_lvDevice.getAdapter().getCount());
	}

	@Test
	public void switchesALightOnAndOff() throws Exception
	{
		open();

		// Device 1 is the Ceiling light in row 0. Its status must read 1 after open and 0 after
		// close, each read after menu(0) reloads.
		row(m_lvDevice, 0).findViewById(R.id.btn_open).performClick();
		waitFor("the answer", new Condition()
		{
			public boolean holds()
			{
				return string(R.string.all_ctrl_success).equals(toast());
			}
		});
		menu(0);
		waitForStatus(1, 1);

		row(m_lvDevice, 0).findViewById(R.id.btn_close).performClick();
		menu(0);
		waitForStatus(1, 0);
	}

	/** A roller shutter's three buttons send OPEN, CLOSE and STOP (its row's close button stops it). */
	@Test
	public void aRollerShutterOpensClosesAndStops() throws Exception
	{
		open();
		View row = row(m_lvDevice, 2);
		// The shutter row hides btn_open: btn_ctrl1 opens (status 1), btn_close closes (status 2)
		// and btn_ctrl2 stops (status 0).
		assertEquals(View.GONE, row.findViewById(R.id.btn_open).getVisibility());

		row.findViewById(R.id.btn_ctrl1).performClick();
		menu(0);
		waitForStatus(3, 1);
		row.findViewById(R.id.btn_close).performClick();
		menu(0);
		waitForStatus(3, 2);
		row.findViewById(R.id.btn_ctrl2).performClick();
		menu(0);
		waitForStatus(3, 0);
	}

	private void waitForStatus(final int s32DevNo, final int s32Status) throws Exception
	{
		waitFor("device " + s32DevNo + " status " + s32Status, new Condition()
		{
			public boolean holds()
			{
				StructDevice stDevice = SmartDeviceManage.getSingleton().getDeviceByNo(s32DevNo);
				return stDevice != null && stDevice.getStatus() == s32Status;
			}
		});
	}

	/** A device address must have 9 characters: anything else sends nothing. */
	@Test
	public void aDeviceWithAShortAddressIsNotAdded() throws Exception
	{
		open();

		menu(2);
		clickItem((GridView) findInWindows(R.id.gv_addDeviceTable), 0);
		((EditText) latestDialog().findViewById(R.id.edt_deviceAddr)).setText("2001");
		dialogButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// A short address sends nothing, so only the reload from menu(0) replaces the list object.
		// The wait compares references, and the count must then still be 13.
		final List<StructDevice> listBefore = SmartDeviceManage.getSingleton().getDeviceList();
		menu(0);
		waitFor("the device list again", new Condition()
		{
			public boolean holds()
			{
				return SmartDeviceManage.getSingleton().getDeviceList() != listBefore;
			}
		});
		assertEquals(13, SmartDeviceManage.getSingleton().getDeviceList().size());
	}

	/** Without areas a device cannot be added: the screen says so. */
	@Test
	public void noDeviceIsAddedWithoutAnArea() throws Exception
	{
		open();
		// Area 0 is deleted three times, and each pass waits for the grid to shrink, to 2, then 1,
		// then 0.
		for(int i = 0; i < 3; i++)
		{
			longPressArea(0);
			panelRow(1);
			dialogButton(DialogInterface.BUTTON_NEGATIVE).performClick();
			waitForList("an area deleted", 2 - i, null, true);
		}
		List<StructArea> listArea = SmartDeviceManage.getSingleton().getAreaList();
		assertTrue(listArea.isEmpty());

		menu(2);
		// With no area left, the add-device entry shows only the area_add_please toast.
		assertEquals(string(R.string.area_add_please), toast());
	}
}
