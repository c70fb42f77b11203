package com.elsator.smarthome;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.seldeto.api.DvrStandIn;
import com.seldeto.api.VideoCore;
import com.view.RealViewEx;
import com.view.VideoSurfaceEx;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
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
		pager.setCurrentItem(pager.getCurrentItem() + 1);
		waitForChannel(1);
		// the channel paged away from stops: one stream stays open
		assertEquals(1, playing());
		assertEquals(1, VideoCore.openCount());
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
		for (int i = 1; i < 4; i++)
		{
			tiles.get(i).findViewById(R.id.btn_play).performClick();
			idle();
			waitForChannel(i);
		}
		assertEquals(4, playing());
		assertEquals(4, VideoCore.openCount());
	}

	@Test
	public void snapshotWritesThePictureShownAndTheGridFindsIt() throws Exception
	{
		click(R.id.btn_shotscreen);
		File[] files = files(MaApplication.getPicPath());
		assertEquals(1, files.length);
		assertTrue(files[0].getName().startsWith("10001_CH1_"));
		Bitmap bmp = decode(files[0]);
		assertEquals(DvrStandIn.FRAME_WIDTH, bmp.getWidth());
		assertTrue(near(bmp.getPixel(300, 200), DvrStandIn.CHANNEL_COLOR[0]));
		assertEquals(m_activity.getString(R.string.real_shot_ok), ShadowToast.getTextOfLatestToast());

		MaImageGridViewActivity grid = Robolectric.buildActivity(MaImageGridViewActivity.class).setup().get();
		GridView gridView = (GridView) grid.findViewById(R.id.gv_picture);
		assertEquals(1, gridView.getAdapter().getCount());
	}

	@Test
	public void recordsAClipUntilStoppedAndTheFileHoldsTheChannel() throws Exception
	{
		final View tvRecord = m_activity.findViewById(R.id.tv_record);
		click(R.id.btn_record);
		assertEquals(View.VISIBLE, tvRecord.getVisibility());
		final File file = files(MaApplication.getLocalVideoPath())[0];
		waitFor("frames recorded", new Condition()
		{
			public boolean holds()
			{
				return file.length() > 20000;
			}
		});
		click(R.id.btn_record);
		assertEquals(View.GONE, tvRecord.getVisibility());
		long s64Length = file.length();
		Thread.sleep(300);
		assertEquals("nothing written after the stop", s64Length, file.length());
		assertTrue(file.getName().matches("10001_CH1_.*\\.mjpeg"));
		Bitmap bmp = decode(file);
		assertTrue(near(bmp.getPixel(300, 200), DvrStandIn.CHANNEL_COLOR[0]));

		// the recordings screen lists the clip and plays it back
		ActivityController<MaReplayActivity> replay = Robolectric.buildActivity(MaReplayActivity.class).setup();
		ListView list = (ListView) replay.get().findViewById(R.id.lv_onlineFile);
		assertEquals(1, list.getAdapter().getCount());
		list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
		final VideoSurfaceEx surface = find(replay.get().getWindow().getDecorView(), VideoSurfaceEx.class).get(0);
		waitFor("the clip played", new Condition()
		{
			public boolean holds()
			{
				return surface.isPlay() && showsChannel(surface, 0);
			}
		});
		replay.pause().stop().destroy();
	}

	@Test
	public void talksBackToTheChannelUntilStopped() throws Exception
	{
		click(R.id.btn_talkback);
		waitFor("audio at the device", new Condition()
		{
			public boolean holds()
			{
				return DvrStandIn.get().talkBytes("10001", 0) > 0;
			}
		});
		assertTrue(DvrStandIn.get().isTalking("10001", 0));
		click(R.id.btn_talkback);
		assertFalse(DvrStandIn.get().isTalking("10001", 0));
	}

	@Test
	public void talkBackWaitsWhileTheChannelSoundIsOn() throws Exception
	{
		click(R.id.btn_audio);
		assertTrue(waitForChannel(0).isAudio());
		click(R.id.btn_talkback);
		assertEquals(m_activity.getString(R.string.real_close_ch), ShadowToast.getTextOfLatestToast());
		assertFalse(DvrStandIn.get().isTalking("10001", 0));
	}

	private void press(int s32Id)
	{
		View button = m_activity.findViewById(s32Id);
		long s64Now = SystemClock.uptimeMillis();
		button.dispatchTouchEvent(MotionEvent.obtain(s64Now, s64Now, MotionEvent.ACTION_DOWN, 5, 5, 0));
		button.dispatchTouchEvent(MotionEvent.obtain(s64Now, s64Now + 50, MotionEvent.ACTION_UP, 5, 5, 0));
		idle();
	}

	@Test
	public void movesAndZoomsTheCamera() throws Exception
	{
		press(R.id.btn_ptz_left);
		press(R.id.btn_ptz_up);
		press(R.id.btn_zoom_in);
		int[] pos = DvrStandIn.get().camera("10001", 0);
		assertTrue("turned left", pos[0] < 0);
		assertTrue("turned up", pos[1] > 0);
		assertTrue("zoomed in", pos[2] > 1);
		// the other channels' cameras stay
		assertEquals(0, DvrStandIn.get().camera("10001", 1)[0]);
	}

	@Test
	public void aChannelTheDeviceLacksShowsNotAvailable() throws Exception
	{
		com.tech.struct.StructNetInfo stNetInfo = new com.tech.struct.StructNetInfo();
		stNetInfo.setDomain("127.0.0.1");
		stNetInfo.setId("10001");
		stNetInfo.setDid("10001");
		stNetInfo.setCh(7);
		com.view.RealView real = new com.view.RealView(m_activity, 0);
		real.setNetInfo(stNetInfo);
		real.startRealPlay();
		final TextView tvShow = (TextView) real.findViewById(R.id.tv_show);
		waitFor("the failure shown", new Condition()
		{
			public boolean holds()
			{
				return tvShow.getText().toString().equals(m_activity.getString(R.string.real_finish));
			}
		});
		assertFalse(real.isPlay());
		assertEquals(View.VISIBLE, real.findViewById(R.id.btn_play).getVisibility());
	}
}
