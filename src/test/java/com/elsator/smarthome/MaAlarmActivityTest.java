package com.elsator.smarthome;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.DialogInterface;

import com.seldeto.api.CmsStandIn;
import com.seldeto.manage.NetManage;

import org.junit.Test;
import org.robolectric.Robolectric;

/** The full-screen alarm: confirming a queued alarm answers the server. */
public class MaAlarmActivityTest extends StandInTest
{
	@Test
	public void aQueuedAlarmIsConfirmed() throws Exception
	{
		cmsLogin("1234");
		NetManage.getSingleton().setAlarmStatus(m_handler, 0);
		waitForMsg(0xA800);
		final String strAlarmId = CmsStandIn.raiseAlarm("10001", 3, 1);
		// The activity is built only after this, so it starts with the alarm already in the
		// application's list.
		waitFor("the alarm queued", new Condition()
		{
			public boolean holds()
			{
				return !MaApplication.getAlarmInfoList().isEmpty();
			}
		});

		// the alarm screen that ScreenAndLockService brings up (AlarmPushTest follows that path)
		final Activity activity = Robolectric.buildActivity(MaAlarmActivity.class).setup().get();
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
