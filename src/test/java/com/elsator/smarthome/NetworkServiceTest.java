/*
 * Runs NetworkService through its START and STOP actions under Robolectric. The first test checks
 * that starting holds a wake lock, that a second start takes no new lock, and that STOP stops the
 * service and leaves the lock released after destroy. The second test sends STOP with the EXIT
 * extra while a device screen is open, and checks that the service stops and the screen finishes.
 */
package com.elsator.smarthome;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.PowerManager;

import com.server.NetworkService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowPowerManager;

/** The background run: NetworkService started and stopped by the actions its callers send. */
public class NetworkServiceTest extends StandInTest
{
	@Test
	public void startHoldsTheConnectionAndStopReleasesIt() throws Exception
	{
		ServiceController<NetworkService> controller = Robolectric.buildService(NetworkService.class,
				new Intent("com.server.NetworkService.START")).create().startCommand(0, 1);
		PowerManager.WakeLock wakeLock = ShadowPowerManager.getLatestWakeLock();
		assertTrue(wakeLock.isHeld());
		// a second start (another home screen) takes no second lock
		controller.startCommand(0, 2);
		// The latest wake lock is still the same object, so the second start created no new lock.
		assertEquals(wakeLock, ShadowPowerManager.getLatestWakeLock());

		// withIntent swaps in the STOP action for the next delivery to the same service.
		controller.withIntent(new Intent("com.server.NetworkService.STOP")).startCommand(0, 3);
		assertTrue(shadowOf(controller.get()).isStoppedBySelf());
		controller.destroy();
		// The lock is checked only after destroy, so the test shows it released by then.
		assertFalse(wakeLock.isHeld());
	}

	@Test
	public void exitClosesTheScreensLeft() throws Exception
	{
		cmsLogin("1234");
		MaSelectDeviceActivity activity = Robolectric.buildActivity(MaSelectDeviceActivity.class).setup().get();
		Intent intent = new Intent("com.server.NetworkService.STOP");
		intent.putExtra("EXIT", true);
		NetworkService service = Robolectric.buildService(NetworkService.class, intent).create().startCommand(0, 1).get();

		assertTrue(shadowOf(service).isStoppedBySelf());
		// The EXIT extra makes the stop also finish the device screen that is still open.
		assertTrue(activity.isFinishing());
	}
}
