package com.elsator.smarthome;

import android.app.Activity;
import android.widget.TextView;

import com.network.MaAccount;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.android.controller.ActivityController;

/**
 * The P2P jobs from the launcher: the demo account offers P2P, the switch of the help screen is on (through
 * the app's own preference) and the shop's DVR 10002 is on line, which the P2P transport links (the panel
 * 10001 it never links).
 */
public class P2pTest extends StandInTest
{
	@Before
	public void p2pOn()
	{
		MaApplication.saveP2pSwitch(m_app, true);
	}

	private void waitForMode(final Activity activity, int s32Mode) throws Exception
	{
		final String strMode = m_app.getString(s32Mode);
		waitFor("\"" + strMode + "\"", new Condition()
		{
			public boolean holds()
			{
				return ((TextView) activity.findViewById(R.id.tv_mode)).getText().toString().equals(strMode);
			}
		});
	}

	@Test
	public void theHomeScreenShowsP2pModeWhenTheDeviceLinks() throws Exception
	{
		MaMainActivity main = login(launch(MaAccount.TYPE_CMS, "demo", "1234"), null, MaMainActivity.class).get();
		ActivityController<MaDeviceActivity> device = tab(main, "Device", MaDeviceActivity.class);

		// the DVR chosen in the Manage tab is linked
		choose(main, device, "10002");
		waitForMode(device.get(), R.string.index_p2p_mode);
	}
}
