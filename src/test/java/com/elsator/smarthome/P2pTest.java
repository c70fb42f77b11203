package com.elsator.smarthome;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.widget.ListView;
import android.widget.TextView;

import com.database.MaDataBase;
import com.network.MaAccount;
import com.seldeto.api.CmsStandIn;
import com.tech.custom.TreeListView.TreeListNode;
import com.view.RealViewEx;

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
		CmsStandIn.setOnline("10002", true);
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
	public void theHomeScreenShowsP2pModeWhileTheDeviceIsLinked() throws Exception
	{
		MaMainActivity main = login(launch(MaAccount.TYPE_CMS, "demo", "1234"), null, MaMainActivity.class).get();
		ActivityController<MaDeviceActivity> device = tab(main, "Device", MaDeviceActivity.class);

		// the DVR chosen in the Manage tab is linked
		device.pause();
		ListView lv = (ListView) tab(main, "Manage", MaSelectAccountActivity.class).get().findViewById(R.id.lv_device);
		for(int i = 0; i < lv.getAdapter().getCount(); i++)
		{
			Cursor c = (Cursor) lv.getAdapter().getItem(i);
			if(c.getString(c.getColumnIndex(MaDataBase.KEY_DEV_USER_ID)).equals("10002"))
			{
				shadowOf(lv).performItemClick(i);
			}
		}
		device.resume();
		waitForMode(device.get(), R.string.index_p2p_mode);

		// the DVR drops: the link with it
		CmsStandIn.setOnline("10002", false);
		waitForMode(device.get(), R.string.index_server_mode);
	}

	@Test
	public void theDevicePagePlaysOverTheP2pLink() throws Exception
	{
		m_app.getSharedPreferences(MaApplication.getPreferencesName(), Context.MODE_PRIVATE).edit()
				.putString("MA_NET_TIME_URL", "http://127.0.0.1:1/").commit();
		MaApplication.setVersionType(MaApplication.VER_MYDEVICE);
		MaMainDeviceActivity main = login(launch(MaAccount.TYPE_CMS, "demo", "1234"), null, MaMainDeviceActivity.class).get();
		final MaMyDeviceActivity my = tab(main, "Device", MaMyDeviceActivity.class).get();
		final ListView tree = (ListView) my.findViewById(R.id.lv_tree);
		final int[] row = {-1};
		waitFor("the DVR in the device tree", new Condition()
		{
			public boolean holds()
			{
				for(int i = 0; tree.getAdapter() != null && i < tree.getAdapter().getCount(); i++)
				{
					if(((TreeListNode) tree.getAdapter().getItem(i)).getName().equals("Shop DVR(10002)"))
					{
						row[0] = i;
					}
				}
				return row[0] >= 0;
			}
		});
		tree.performItemClick(tree.getAdapter().getView(row[0], null, tree), row[0], row[0]);
		waitForMode(my, R.string.index_p2p_mode);

		// a tap on a tile plays its channel over the link: the stand-in plays play type 2 only to a linked device
		RealViewEx tile = VideoTestBase.find(my.getWindow().getDecorView(), RealViewEx.class).get(0);
		tile.findViewById(R.id.btn_play).performClick();
		waitFor("the first channel playing", tile::isPlay);
		assertEquals(m_app.getString(R.string.index_p2p_mode), ((TextView) my.findViewById(R.id.tv_mode)).getText().toString());
	}
}
