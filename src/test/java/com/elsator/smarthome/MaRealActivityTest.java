/*
 * Opens MaRealActivity before each test and waits for the first channel to play, then checks
 * paging, the four-tile grid and a channel the device does not have. waitForChannel returns the
 * first surface that plays, is shown and displays the wanted channel. playing() counts the playing
 * surfaces, and VideoCore.openCount() gives the number of open streams, so the two can be compared
 * after each step.
 */
package com.elsator.smarthome;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.seldeto.api.VideoCore;
import com.view.RealViewEx;
import com.view.VideoSurfaceEx;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.List;

/** Live view from the home screen's first row: channel 10001 of the CMS login, four channels. */
public class MaRealActivityTest extends VideoTestBase
{
	private ActivityController<MaRealActivity> m_controller;
	private MaRealActivity m_activity;

	@Before
	public void openLiveView() throws Exception
	{
		m_controller = Robolectric.buildActivity(MaRealActivity.class).setup();
		m_activity = m_controller.get();
		waitForChannel(0);
	}

	@After
	public void closeLiveView()
	{
		m_controller.pause().stop().destroy();
	}

	private View root()
	{
		return m_activity.getWindow().getDecorView();
	}

	/** The tile that plays this channel and shows its pictures. */
	private VideoSurfaceEx waitForChannel(final int s32Ch) throws Exception
	{
		// A one-element array lets the anonymous Condition hand the surface it found back to the
		// method.
		final VideoSurfaceEx[] found = new VideoSurfaceEx[1];
		waitFor("channel " + (s32Ch + 1) + " shown", new Condition()
		{
			public boolean holds()
			{
				for (VideoSurfaceEx surface : find(root(), VideoSurfaceEx.class))
				{
					if (surface.isPlay() && surface.isShown() && showsChannel(surface, s32Ch))
					{
						found[0] = surface;
						return true;
					}
				}
				return false;
			}
		});
		return found[0];
	}

	private void click(int s32Id)
	{
		m_activity.findViewById(s32Id).performClick();
		idle();
	}

	private int playing()
	{
		int s32Count = 0;
		for (VideoSurfaceEx surface : find(root(), VideoSurfaceEx.class))
		{
			s32Count += surface.isPlay() ? 1 : 0;
		}
		return s32Count;
	}

	@Test
	public void watchesTheFirstChannelAndPagesToTheNext() throws Exception
	{
		ViewPager pager = find(root(), ViewPager.class).get(0);
		// Moves the pager one page forward, to the second channel.
		pager.setCurrentItem(pager.getCurrentItem() + 1);
		waitForChannel(1);
		// the channel paged away from stops: one stream stays open
		assertEquals(1, playing());
		assertEquals(1, VideoCore.openCount());
		// The control button stops the remaining stream, which leaves no surface playing.
		click(R.id.btn_ctrl);
		assertEquals(0, playing());
	}

	@Test
	public void switchesToFourChannelsAndPlaysEachTile() throws Exception
	{
		click(R.id.btn_mode);
		waitFor("four tiles", new Condition()
		{
			public boolean holds()
			{
				return find(root(), RealViewEx.class).size() == 4 && find(root(), GridView.class).size() == 1;
			}
		});
		List<RealViewEx> tiles = find(root(), RealViewEx.class);
		// Starts at 1 because tile 0 is already playing from openLiveView.
		for (int i = 1; i < 4; i++)
		{
			tiles.get(i).findViewById(R.id.btn_play).performClick();
			idle();
			waitForChannel(i);
		}
		assertEquals(4, playing());
		// Four playing tiles with four open streams means one stream for each tile.
		assertEquals(4, VideoCore.openCount());
	}

	@Test
	public void aChannelTheDeviceLacksShowsNotAvailable() throws Exception
	{
		com.tech.struct.StructNetInfo stNetInfo = new com.tech.struct.StructNetInfo();
		stNetInfo.setDomain("127.0.0.1");
		stNetInfo.setId("10001");
		stNetInfo.setDid("10001");
		// Channel 7 lies beyond the device's four channels. The RealView is built directly with
		// this net info and is not attached to the window.
		stNetInfo.setCh(7);
		com.view.RealView real = new com.view.RealView(m_activity, 0);
		real.setNetInfo(stNetInfo);
		real.startRealPlay();
		final TextView tvShow = (TextView) real.findViewById(R.id.tv_show);
		waitFor("the failure shown", new Condition()
		{
			public boolean holds()
			{
				// Playback has failed once the tile shows the real_finish string, and the play
				// button must then be visible again.
				return tvShow.getText().toString().equals(m_activity.getString(R.string.real_finish));
			}
		});
		assertFalse(real.isPlay());
		assertEquals(View.VISIBLE, real.findViewById(R.id.btn_play).getVisibility());
	}
}
