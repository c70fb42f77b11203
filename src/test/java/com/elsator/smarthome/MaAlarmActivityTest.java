package com.elsator.smarthome;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.ListView;

import com.seldeto.api.CmsStandIn;
import com.seldeto.manage.NetManage;
import com.server.ScreenAndLockService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

/** The full-screen alarm: a zone alarm of an armed panel brings it up, and confirming it answers the server. */
public class MaAlarmActivityTest extends StandInTest
{
	@Test
	public void raisedAlarmIsShownAndConfirmed() throws Exception
	{
		cmsLogin("1234");
		NetManage.getSingleton().setAlarmStatus(m_handler, 0);
		waitForMsg(0xA800);
		final String strAlarmId = CmsStandIn.raiseAlarm("10001", 3, 1);
		waitFor("the alarm queued", new Condition()
		{
			public boolean holds()
			{
				return !MaApplication.getAlarmInfoList().isEmpty();
			}
		});

		// ScreenAndLockService brings the alarm screen up
		Intent intentService = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		while(!ScreenAndLockService.class.getName().equals(intentService.getComponent().getClassName()))
		{
			intentService = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		}
		ScreenAndLockService service = Robolectric.buildService(ScreenAndLockService.class, intentService).create().get();
		service.onStartCommand(intentService, 0, 1);
		Intent intentAlarm = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(MaAlarmActivity.class.getName(), intentAlarm.getComponent().getClassName());

		final Activity activity = Robolectric.buildActivity(MaAlarmActivity.class, intentAlarm).setup().get();
		ListView lvInfo = (ListView) activity.findViewById(R.id.lv_info);
		StringBuilder sb = new StringBuilder();
		for(int i = 0; i < lvInfo.getAdapter().getCount(); i++)
		{
			sb.append(lvInfo.getAdapter().getItem(i)).append('\n');
		}
		assertTrue(sb.toString(), sb.toString().contains("Home panel"));

		activity.findViewById(R.id.btn_alarm2).performClick();
		dialogButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor("the confirmation", new Condition()
		{
			public boolean holds()
			{
				return activity.isFinishing();
			}
		});
		assertTrue(CmsStandIn.isRead(strAlarmId));
	}
}
