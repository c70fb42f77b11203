package com.elsator.smarthome;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;

import com.seldeto.api.CmsStandIn;
import com.seldeto.manage.NetManage;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The alarm screen for one alarm given in its extras: confirming it answers the server. */
public class MaAlarmOrgActivityTest extends StandInTest
{
	@Test
	public void confirmingTheAlarmAnswersTheServerAndCloses() throws Exception
	{
		cmsLogin("1234");
		NetManage.getSingleton().setAlarmStatus(m_handler, 0);
		waitForMsg(0xA800);
		String strAlarmId = CmsStandIn.raiseAlarm("10001", 3, 1);

		Intent intent = new Intent();
		intent.putExtra("ALARM_STATUS", "1130");
		intent.putExtra("ALARM_CH", 1);
		intent.putExtra("ALARM_ZONE", 3);
		intent.putExtra("ALARM_USER_ID", "10001");
		intent.putExtra("ALARM_NAME", "Home panel");
		intent.putExtra("ALARM_ZONE_NAME", "Zone 3");
		intent.putExtra("ALARM_ID", strAlarmId);
		final Activity activity = Robolectric.buildActivity(MaAlarmOrgActivity.class, intent).setup().get();

		activity.findViewById(R.id.btn_alarm).performClick();
		// The confirm button opens a plain Dialog, so its OK view is found by id rather than
		// through an AlertDialog button.
		Dialog dialog = ShadowDialog.getLatestDialog();
		dialog.findViewById(R.id.btn_ok).performClick();
		waitFor("the confirmation", new Condition()
		{
			public boolean holds()
			{
				return activity.isFinishing();
			}
		});
		// The toast is checked after the wait, since it is expected once the activity is
		// finishing.
		assertEquals(activity.getString(R.string.all_ctrl_success), ShadowToast.getTextOfLatestToast());
		assertTrue(CmsStandIn.isRead(strAlarmId));
	}
}
