package com.elsator.smarthome;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.control.MaDevCurtainActivity;
import com.control.MaDevDoorActivity;
import com.control.MaMainSlideMenuActivity;
import com.control.MaSmartHomeActivity;
import com.seldeto.manage.SmartDeviceManage;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.time.Duration;

/**
 * The smart-home variant's main screen (MaMainSlideMenuActivity with its area fragment and slide
 * menu), started after a login, against the stand-in's gateway.
 */
public class SlideMenuScreensTest extends SmartHomeTestBase
{
	private MaMainSlideMenuActivity m_activity;
	private ListView m_lvDevice;

	/** The view with this id in the shown fragment (the screen holds two of the same kind). */
	private View shown(int s32Id)
	{
		return shown(m_activity.getWindow().getDecorView(), s32Id);
	}

	private static View shown(View view, int s32Id)
	{
		if(view.getId() == s32Id && view.isShown())
		{
			return view;
		}
		if(view instanceof ViewGroup)
		{
			for(int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
			{
				View found = shown(((ViewGroup) view).getChildAt(i), s32Id);
				if(found != null)
				{
					return found;
				}
			}
		}
		return null;
	}

	private void open() throws Exception
	{
		cmsLogin("1234");
		m_activity = Robolectric.buildActivity(MaMainSlideMenuActivity.class, new Intent()).setup().get();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
		waitFor("the devices of the first area", new Condition()
		{
			public boolean holds()
			{
				m_lvDevice = (ListView) shown(R.id.area_frame_listView);
				return m_lvDevice != null && m_lvDevice.getAdapter() != null && m_lvDevice.getAdapter().getCount() > 0;
			}
		});
	}

	/** The position in the grouped list of the device with this name. */
	private int rowOf(String strName)
	{
		for(int i = 0; i < m_lvDevice.getAdapter().getCount(); i++)
		{
			View row = row(m_lvDevice, i);
			if(row.findViewById(R.id.layout_icon) != null
					&& strName.equals(((TextView) row.findViewById(R.id.tv_name)).getText().toString()))
			{
				return i;
			}
		}
		throw new AssertionError("no row " + strName);
	}

	@Test
	public void listsTheDevicesByTypeAndSlidesTheMenu() throws Exception
	{
		open();
		// eight devices of eight types in the first area: a heading over each
		assertEquals(16, m_lvDevice.getAdapter().getCount());
		assertEquals(string(R.string.dev_type_0), ((TextView) row(m_lvDevice, 0).findViewById(R.id.tv_name)).getText().toString());
		assertEquals("Ceiling light", ((TextView) row(m_lvDevice, 1).findViewById(R.id.tv_name)).getText().toString());
		assertEquals(3, ((GridView) shown(R.id.gv_area)).getAdapter().getCount());

		View content = shown(R.id.layout_center_content);
		shown(R.id.area_frame_menu_btn).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue("the menu is open", ((View) content.getParent()).getTranslationX() > 0);
		clickItem((ListView) shown(R.id.lv_slide_menu), 1);
		assertEquals(0f, ((View) content.getParent()).getTranslationX(), 0f);
	}

	@Test
	public void opensTheScreenOfADevice() throws Exception
	{
		open();

		row(m_lvDevice, rowOf("Curtain")).findViewById(R.id.layout_icon).performClick();
		Intent intent = shadowOf(m_activity).getNextStartedActivity();
		assertEquals(MaDevCurtainActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals(4, intent.getIntExtra("DEVICE_NUMBER", -1));
	}

	@Test
	public void addsAnArea() throws Exception
	{
		open();

		shown(R.id.area_frame_menu_edit_btn).performClick();
		clickItem((ListView) findInWindows(R.id.popup_edit_area_listview), 0);
		clickItem((GridView) findInWindows(R.id.gv_addAreaTable), 4);
		dialogButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor("the area added", new Condition()
		{
			public boolean holds()
			{
				return ((GridView) shown(R.id.gv_area)).getAdapter().getCount() == 4;
			}
		});
		assertEquals("Study", SmartDeviceManage.getSingleton().getAreaList().get(3).getName());
		assertEquals(5, SmartDeviceManage.getSingleton().getAreaList().get(3).getType());
	}

	/** The same area control as a screen of its own (MaSmartHomeActivity). */
	@Test
	public void theSmartHomeScreenListsAreasAndOpensADevice() throws Exception
	{
		cmsLogin("1234");
		final MaSmartHomeActivity activity = Robolectric.buildActivity(MaSmartHomeActivity.class, new Intent()).setup().get();
		m_lvDevice = (ListView) activity.findViewById(R.id.lv_device);
		waitFor("the devices of the first area", new Condition()
		{
			public boolean holds()
			{
				return m_lvDevice.getAdapter() != null && m_lvDevice.getAdapter().getCount() == 16;
			}
		});
		assertEquals(3, ((GridView) activity.findViewById(R.id.gv_area)).getAdapter().getCount());

		row(m_lvDevice, rowOf("Front door")).findViewById(R.id.layout_icon).performClick();
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(MaDevDoorActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals(5, intent.getIntExtra("DEVICE_NUMBER", -1));
	}
}
