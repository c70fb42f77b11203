package com.elsator.smarthome;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PermissionInfo;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.adapter.AdapterAlarmInfo;
import com.control.MaAlarmControlActivity;
import com.seldeto.api.CmsStandIn;
import com.seldeto.manage.NetManage;
import com.server.PushService;
import com.server.ScreenAndLockService;
import com.tech.struct.StructAlarmInfo;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowPowerManager;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

/** Alarms the panel raises: the queue of the alarm screen, the notifications and the pushed message. */
public class AlarmPushTest extends StandInTest
{
	private final Application m_app = RuntimeEnvironment.getApplication();

	@Test
	public void zoneAlarmWhileArmedIsQueuedAndBringsUpTheAlarmScreen() throws Exception
	{
		cmsLogin("1234");
		MaApplication.setIsNewAlarm(false);
		arm();
		String strAlarmId = CmsStandIn.raiseAlarm("10001", 3, 1);
		StructAlarmInfo stAlarm = waitForQueued();
		assertEquals("1130", stAlarm.getCid());
		assertEquals(3, stAlarm.getZone());
		assertEquals(1, stAlarm.getCh());
		assertEquals("10001", stAlarm.getUserId());
		assertEquals("Home panel", stAlarm.getAlarmName());
		assertEquals("Zone 3", stAlarm.getZoneName());
		// the id that confirming the alarm (sendReceivingAlarm) names to the server
		assertEquals(strAlarmId, stAlarm.getAlarmId());

		// the alarm's text as the alarm screen lists its waiting alarms
		View row = new AdapterAlarmInfo(m_app, MaApplication.getAlarmInfoList()).getView(0, null, new FrameLayout(m_app));
		assertEquals("1", text(row, R.id.tv_num));
		assertEquals("Home panel(10001)", text(row, R.id.tv_title));
		assertEquals("Zone (3)", text(row, R.id.tv_zone));
		assertEquals("Burglary alarm", text(row, R.id.tv_content));

		// ScreenAndLockService wakes the screen and shows the alarm screen
		Intent intentService = startedService(ScreenAndLockService.class);
		Robolectric.buildService(ScreenAndLockService.class, intentService).create().startCommand(0, 1);
		assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());
		assertTrue(MaApplication.getIsNewAlarm());
		Intent intentAlarm = shadowOf(m_app).getNextStartedActivity();
		assertEquals("com.elsator.smarthome.MaAlarmActivity", intentAlarm.getComponent().getClassName());
	}

	@Test
	public void aDirectLoginQueuesThePanelsOwnAlarmWithItsZone() throws Exception
	{
		com.network.MaAccount account = new com.network.MaAccount();
		account.setType(0);
		com.network.MaSingleton.getSingleton().setAccount(account);
		NetManage.getSingleton().setNetInfo(netInfo(0, "admin", "123456"));
		NetManage.getSingleton().login(m_handler);
		waitForMsg(0x9009);
		arm();
		CmsStandIn.raiseAlarm("10001", 3, -1);
		// the panel's 0x9010 carries code, channel and zone (from 0), and no id or name
		StructAlarmInfo stAlarm = waitForQueued();
		assertEquals("1130", stAlarm.getCid());
		assertEquals(3, stAlarm.getZone());
		assertEquals(-1, stAlarm.getCh());
		assertEquals("", stAlarm.getAlarmId());
	}

	@Test
	public void armingAndAZoneAlarmWithAlarmsSwitchedOffQueueNothing() throws Exception
	{
		cmsLogin("1234");
		// arming is no alarm: it is told in a notification that opens the alarm log
		Intent intent = arm();
		assertEquals("", intent.getStringExtra("DeviceID"));
		assertTrue(MaApplication.getAlarmInfoList().isEmpty());

		// with alarms switched off the zone alarm is logged but not queued; its message still comes
		MaApplication.saveAlarmSwitch(m_app, false);
		CmsStandIn.raiseAlarm("10001", 2, 0);
		waitForNotification(MaPushActivity.class, "Burglary");
		assertTrue(MaApplication.getAlarmInfoList().isEmpty());
		assertNull(startedService(ScreenAndLockService.class));
	}

	@Test
	public void pushedMessageOpensMaPushActivityWithItsText() throws Exception
	{
		cmsLogin("1234");
		arm();
		CmsStandIn.raiseAlarm("10001", 4, -1);
		Intent intent = waitForNotification(MaPushActivity.class, "Burglary");

		Activity activity = Robolectric.buildActivity(MaPushActivity.class, intent).setup().get();
		assertEquals("Message", text(activity.getWindow().getDecorView(), R.id.tv_title));
		assertEquals("Burglary", text(activity.getWindow().getDecorView(), R.id.tv_push_title));
		assertEquals("Home panel: Burglary (1130), zone 4, channel -1",
				text(activity.getWindow().getDecorView(), R.id.tv_push_text));
		assertTrue(text(activity.getWindow().getDecorView(), R.id.tv_push_time)
				.startsWith(new SimpleDateFormat("yyyy-MM-dd").format(new Date())));
	}

	@Test
	public void inTheBackgroundPushServiceQueuesTheAlarmAndNotifiesOnlineChanges() throws Exception
	{
		cmsLogin("1234");
		MaApplication.setLoginNetInfo(netInfo(1, "demo", "1234"));
		arm();
		MaApplication.setIsAppForegroundFlag(true);
		// the user leaves the app: the last screen to stop hands over to PushService
		ActivityController<MaAlarmControlActivity> controller =
				Robolectric.buildActivity(MaAlarmControlActivity.class, new Intent()).setup();
		ActivityManager.RunningAppProcessInfo info = new ActivityManager.RunningAppProcessInfo(
				m_app.getPackageName(), android.os.Process.myPid(), null);
		info.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
		shadowOf((ActivityManager) m_app.getSystemService(Context.ACTIVITY_SERVICE))
				.setProcesses(Collections.singletonList(info));
		controller.pause().stop();
		assertTrue(!NetManage.getSingleton().isRunning());
		Intent intentPush = startedService(PushService.class);
		Robolectric.buildService(PushService.class, intentPush).create().startCommand(0, 1);

		CmsStandIn.raiseAlarm("10001", 6, 2);
		StructAlarmInfo stAlarm = waitForQueued();
		assertEquals("1130", stAlarm.getCid());
		assertEquals(6, stAlarm.getZone());
		assertNotNull(startedService(ScreenAndLockService.class));

		// the panel dropping off line becomes a notification that opens its alarm log
		CmsStandIn.setOnline("10001", false);
		Intent intent = waitForNotification(MaAlarmListActivity.class, "Offline");
		assertEquals("10001", intent.getStringExtra("DeviceID"));
		Activity activity = Robolectric.buildActivity(MaAlarmListActivity.class, intent).setup().get();
		assertEquals("Alarm log(10001)", text(activity.getWindow().getDecorView(), R.id.tv_title));
	}

	/** Another app may not raise alarms or online changes: they are taken only from senders signed as this app. */
	@Test
	public void pushedAlarmsAndOnlineChangesAreTakenOnlyFromTheAppItself() throws Exception
	{
		PermissionInfo info = m_app.getPackageManager().getPermissionInfo(MaApplication.PERMISSION_BROADCAST, 0);
		assertEquals(PermissionInfo.PROTECTION_SIGNATURE, info.getProtection());
		int s32Receivers = 0;
		for(ShadowApplication.Wrapper wrapper : shadowOf(m_app).getRegisteredReceivers())
		{
			if(wrapper.intentFilter.hasAction(MaApplication.PUSH_ACTION_NAME)
					&& wrapper.intentFilter.hasAction(MaApplication.PUSH_ACTION_ONLINE))
			{
				assertEquals(MaApplication.PERMISSION_BROADCAST, wrapper.broadcastPermission);
				s32Receivers++;
			}
		}
		assertEquals(1, s32Receivers);
	}

	/**
	 * Arms the panel, and waits for the notification that tells it (it opens the alarm log): a later
	 * notification replaces it. Returns the intent that it opens.
	 */
	private Intent arm() throws Exception
	{
		NetManage.getSingleton().setAlarmStatus(m_handler, 0);
		assertEquals(0, waitForMsg(0xA800).arg1);
		return waitForNotification(MaAlarmListActivity.class, "Armed");
	}

	/** The next service started of this class (the binding of AlarmService counts as one), or null. */
	private Intent startedService(Class<?> cls)
	{
		Intent intent;
		while((intent = shadowOf(m_app).getNextStartedService()) != null
				&& !cls.getName().equals(intent.getComponent().getClassName()))
		{
		}
		return intent;
	}

	private StructAlarmInfo waitForQueued() throws Exception
	{
		waitFor("a queued alarm", new Condition()
		{
			public boolean holds()
			{
				return !MaApplication.getAlarmInfoList().isEmpty();
			}
		});
		assertEquals(1, MaApplication.getAlarmInfoList().size());
		return MaApplication.getAlarmInfoList().get(0);
	}

	private Notification notification()
	{
		NotificationManager nm = (NotificationManager) m_app.getSystemService(Context.NOTIFICATION_SERVICE);
		return shadowOf(nm).getNotification(MaApplication.NOTIFICATION_ALARM_ID);
	}

	/** Waits for the alarm notification with this title to open this screen; returns the intent it opens. */
	private Intent waitForNotification(final Class<?> cls, final String strTitle) throws Exception
	{
		final List<Intent> list = new ArrayList<Intent>();
		waitFor("a notification opening " + cls.getSimpleName(), new Condition()
		{
			public boolean holds()
			{
				Notification notification = notification();
				if(notification == null || !strTitle.equals(shadowOf(notification).getContentTitle().toString()))
				{
					return false;
				}
				Intent intent = shadowOf(notification.contentIntent).getSavedIntent();
				list.add(0, intent);
				return cls.getName().equals(intent.getComponent().getClassName());
			}
		});
		return list.get(0);
	}

	private static String text(View view, int s32Id)
	{
		return ((TextView) view.findViewById(s32Id)).getText().toString();
	}
}
