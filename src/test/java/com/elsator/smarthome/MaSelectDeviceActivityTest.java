/*
 * Logs in to CMS, opens MaSelectDeviceActivity and picks the row of 10002 from the three listed
 * devices. The test then checks that the database, MaSingleton and NetManage all agree on the new
 * current device, and that the activity closes. position() finds a row by user id in the adapter's
 * cursors. selected() reads that device's select flag straight from the database.
 */
package com.elsator.smarthome;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.database.Cursor;
import android.widget.ListView;

import com.database.MaDataBase;
import com.network.MaSingleton;
import com.seldeto.manage.NetManage;
import com.tech.struct.StructSingleDev;

import org.junit.Test;
import org.robolectric.Robolectric;

/** Choosing the current device among the CMS account's devices (TABLE_ONLINE). */
public class MaSelectDeviceActivityTest extends StandInTest
{
	@Test
	public void choosingADeviceMakesItCurrent() throws Exception
	{
		cmsLogin("1234");
		MaSelectDeviceActivity activity = Robolectric.buildActivity(MaSelectDeviceActivity.class).setup().get();
		ListView lv = (ListView) activity.findViewById(R.id.lv_device);
		assertEquals(3, lv.getAdapter().getCount());

		// Clicks by the found position, so the test does not depend on the order of the rows.
		shadowOf(lv).performItemClick(position(lv, "10002"));

		assertEquals(0, selected("10001"));
		assertEquals(1, selected("10002"));
		assertEquals("10002", MaSingleton.getSingleton().getCmsDevOnlineInfo().getUserId());
		assertEquals("Shop DVR", MaSingleton.getSingleton().getCmsDevOnlineInfo().getUserName());
		// Only the top byte of the device type is compared.
		assertEquals(0x5C, MaSingleton.getSingleton().getDevType() >> 24 & 0xFF);
		// All four single-device entries must now belong to 10002.
		assertEquals(4, NetManage.getSingleton().getStructSingleDevList().size());
		for(StructSingleDev stSingleDev : NetManage.getSingleton().getStructSingleDevList())
		{
			assertEquals("10002", stSingleDev.getUserId());
		}
		// the stand-in now answers for the DVR, armed (panel code 3)
		NetManage.getSingleton().getAlarmStatus(m_handler);
		// The alarm status now comes from the chosen device, which reports 3.
		assertEquals(3, waitForMsg(0x9810).arg1);
		assertTrue(activity.isFinishing());
	}

	private static int position(ListView lv, String strUserId)
	{
		for(int i = 0; i < lv.getAdapter().getCount(); i++)
		{
			Cursor c = (Cursor) lv.getAdapter().getItem(i);
			// Matches the user-id column of each row's cursor. If no row matches, the
			// AssertionError below names the id.
			if(strUserId.equals(c.getString(c.getColumnIndex(MaDataBase.KEY_DEV_USER_ID))))
			{
				return i;
			}
		}
		throw new AssertionError("no row of " + strUserId);
	}

	private static int selected(String strUserId)
	{
		MaDataBase db = new MaDataBase(MaApplication.getContext());
		Cursor c = db.fetchOnlineAllData();
		int s32Select = -1;
		while(c.moveToNext())
		{
			// Keeps the select flag of the last matching row. It returns -1 when the table has no
			// row for the id.
			if(strUserId.equals(c.getString(c.getColumnIndex(MaDataBase.KEY_DEV_USER_ID))))
			{
				s32Select = c.getInt(c.getColumnIndex(MaDataBase.KEY_DEV_SELECT));
			}
		}
		c.close();
		return s32Select;
	}
}
