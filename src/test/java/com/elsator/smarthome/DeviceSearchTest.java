package com.elsator.smarthome;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.control.MaAddOtherDevActivity;
import com.control.MaMainSlideMenuActivity;
import com.control.MaSearchRfDevActivity;
import com.control.MaSearchWifiDevActivity;
import com.control.MaSearchZigbeeDevActivity;
import com.seldeto.manage.NetManage;
import com.seldeto.manage.SmartDeviceManage;
import com.tech.struct.StructDevice;

import org.junit.Test;

import java.util.Arrays;

/**
 * Finding devices with the ZigBee, Wi-Fi and RF searches of the slide menu's add-device menu (smart-home
 * variant) and adding one to the first area, and adding an RF device by hand, against the stand-in's gateway
 * (which holds devices in range not added yet).
 */
public class DeviceSearchTest extends SmartHomeTestBase
{
	private MaMainSlideMenuActivity m_main;
	private ListView m_lvFound;

	/** Opens a search from the add-device menu (ZigBee, Wi-Fi or RF) and waits for the devices it finds. */
	private Activity search(Class<? extends Activity> cls, final int s32Count) throws Exception
	{
		m_main = m_main != null ? m_main : slideMenu();
		shown(m_main, R.id.area_frame_menu_edit_btn).performClick();
		clickItem((ListView) findInWindows(R.id.popup_edit_area_listview), 1);
		clickItem((GridView) findInWindows(R.id.gv_addDeviceTable), Arrays.asList(MaSearchZigbeeDevActivity.class,
				MaSearchWifiDevActivity.class, MaSearchRfDevActivity.class).indexOf(cls));
		Activity activity = follow(m_main, cls).get();
		m_lvFound = (ListView) activity.findViewById(R.id.lv_setting_system);
		if(cls == MaSearchZigbeeDevActivity.class)
		{
			activity.findViewById(R.id.layout_config).performClick();
		}
		waitFor(s32Count + " devices found", new Condition()
		{
			public boolean holds()
			{
				return m_lvFound.getAdapter().getCount() == s32Count;
			}
		});
		return activity;
	}

	private String found(int s32Row, int s32Id)
	{
		return ((TextView) row(m_lvFound, s32Row).findViewById(s32Id)).getText().toString();
	}

	/** Taps Add on a found device, names it in the dialog and confirms; waits for the row to show it added. */
	private void add(final int s32Row, String strName) throws Exception
	{
		row(m_lvFound, s32Row).findViewById(R.id.btn_add).performClick();
		((EditText) latestDialog().findViewById(R.id.edt_deviceName)).setText(strName);
		dialogButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor("the device added", new Condition()
		{
			public boolean holds()
			{
				return row(m_lvFound, s32Row).findViewById(R.id.tv_added).getVisibility() == View.VISIBLE;
			}
		});
	}

	/** The device the app now knows by this name. */
	private static StructDevice known(String strName)
	{
		for(StructDevice stDevice : SmartDeviceManage.getSingleton().getDeviceList())
		{
			if(strName.equals(stDevice.getName()))
			{
				return stDevice;
			}
		}
		return null;
	}

	/** The gateway's device list as the app reads it again (DevList, the form this build uses). */
	private void reloadDevices() throws Exception
	{
		m_listMsg.clear();
		NetManage.getSingleton().reqListbyName(m_handler, 0, "Home", "DevList", R.array.AllSmartDevListLabel);
		waitForMsg(41222);
	}

	@Test
	public void zigbeeSearchAddsADevice() throws Exception
	{
		search(MaSearchZigbeeDevActivity.class, 2);
		assertEquals(string(R.string.tips_start_zigbee_config), toast());
		assertEquals("00124B0001A2B3C4", found(0, R.id.tv_mac));
		row(m_lvFound, 0).findViewById(R.id.btn_add).performClick();
		assertEquals(string(R.string.dev_type_0), ((EditText) latestDialog().findViewById(R.id.edt_deviceName)).getText().toString());
		add(0, "Hall light");
		assertEquals(View.VISIBLE, row(m_lvFound, 1).findViewById(R.id.btn_add).getVisibility());

		reloadDevices();
		StructDevice stDevice = known("Hall light");
		assertEquals(1, stDevice.getAreaNo());
		assertEquals(0, stDevice.getType());
		assertEquals("00124B0001A2B3C4", stDevice.getWlId());
	}

	@Test
	public void wifiSearchAddsADevice() throws Exception
	{
		search(MaSearchWifiDevActivity.class, 1);
		assertEquals("AC:CF:23:11:22:33", found(0, R.id.tv_mac));
		add(0, "Kettle");

		reloadDevices();
		assertEquals(5, known("Kettle").getType());
		assertEquals("AC:CF:23:11:22:33", known("Kettle").getWlId());
	}

	@Test
	public void rfSearchAddsADevice() throws Exception
	{
		search(MaSearchRfDevActivity.class, 2);
		assertEquals("200000002", found(1, R.id.tv_mac));
		add(1, "Back door");

		reloadDevices();
		assertEquals(10, known("Back door").getType());
		assertEquals(1, known("Back door").getAreaNo());
	}

	/** Adding by hand: the RF search's menu opens the form for another device. */
	private Activity byHand() throws Exception
	{
		Activity rf = search(MaSearchRfDevActivity.class, 2);
		rf.findViewById(R.id.btn_save).performClick();
		clickItem((ListView) findInWindows(R.id.popup_edit_area_listview), 1);
		assertTrue(rf.isFinishing());
		return follow(rf, MaAddOtherDevActivity.class).get();
	}

	@Test
	public void addsAnRfDeviceByHandFromTheSearchMenu() throws Exception
	{
		final Activity other = byHand();
		((Spinner) other.findViewById(R.id.sp_dev_type)).setSelection(6);
		((EditText) other.findViewById(R.id.edt_deviceName)).setText("Garden siren");
		((EditText) other.findViewById(R.id.edt_deviceAddr)).setText("300000009");
		other.findViewById(R.id.btn_save).performClick();
		waitFor("the device added", new Condition()
		{
			public boolean holds()
			{
				return other.isFinishing();
			}
		});
		assertEquals(Activity.RESULT_OK, shadowOf(other).getResultCode());
		assertEquals(string(R.string.all_ctrl_success), toast());

		reloadDevices();
		assertEquals(6, known("Garden siren").getType());
		assertEquals("300000009", known("Garden siren").getWlId());
		assertEquals(1, known("Garden siren").getAreaNo());
	}

	/** The manual add sends nothing without a name and an id. */
	@Test
	public void aManualAddNeedsANameAndAnId() throws Exception
	{
		Activity other = byHand();
		((EditText) other.findViewById(R.id.edt_deviceName)).setText("Garden siren");
		other.findViewById(R.id.btn_save).performClick();
		assertEquals(string(R.string.other_dev_input_tips), toast());
		assertFalse(other.isFinishing());
		reloadDevices();
		assertNull(known("Garden siren"));
	}
}
