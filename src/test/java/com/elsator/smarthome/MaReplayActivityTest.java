/*
 * Opens MaReplayActivity before each test and searches recordings through the search dialog.
 * search() fills the dialog and waits until the LoadingDialog closes and the list has a new
 * adapter. row() reads a row's name, and playRow() clicks a row and waits until the first
 * VideoSurfaceEx plays that channel. tapVideo() toggles pause by touch, and drawn() renders the
 * surface so frames can be compared.
 */
package com.elsator.smarthome;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.DatePicker;
import android.widget.ListView;
import android.widget.TextView;

import com.android.LoadingDialog;
import com.view.RealViewEx;
import com.view.VideoSurfaceEx;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** Recordings from the home screen's second row: searches of device 10001's disk and of the cloud. */
public class MaReplayActivityTest extends VideoTestBase
{
	private ActivityController<MaReplayActivity> m_controller;
	private MaReplayActivity m_activity;
	private ListView m_list;

	@Before
	public void openReplay()
	{
		m_controller = Robolectric.buildActivity(MaReplayActivity.class).setup();
		m_activity = m_controller.get();
		m_list = (ListView) m_activity.findViewById(R.id.lv_onlineFile);
	}

	@After
	public void closeReplay()
	{
		m_controller.pause().stop().destroy();
	}

	/** Fills the search dialog as a user does: cloud or not, channel steps from CH 1, the day. */
	private void search(boolean bCloud, int s32ChSteps, int s32Year, int s32Month, int s32Day) throws Exception
	{
		m_activity.findViewById(R.id.btn_search).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		if (bCloud)
		{
			dialog.findViewById(R.id.sb_cloud).performClick();
		}
		View picker = dialog.findViewById(R.id.hnp_channel);
		// The channel picker starts at CH 1 and each right click moves one step, so 1 step selects
		// CH 2 (index 1).
		for (int i = 0; i < s32ChSteps; i++)
		{
			picker.findViewById(R.id.btn_right).performClick();
		}
		((DatePicker) dialog.findViewById(R.id.dp_date)).updateDate(s32Year, s32Month - 1, s32Day);
		// The answer replaces the adapter, so an identity check notices it even when the row count
		// stays the same, as on an empty day.
		final android.widget.ListAdapter adapterBefore = m_list.getAdapter();
		dialog.findViewById(R.id.btn_ok).performClick();
		// the wait box shows until the answer fills the list
		final Dialog dialogWait = ShadowDialog.getLatestDialog();
		// The dialog after OK must be the wait box, and its closing marks the end of the search.
		assertTrue(dialogWait instanceof LoadingDialog);
		waitFor("the search answered", new Condition()
		{
			public boolean holds()
			{
				return !dialogWait.isShowing() && m_list.getAdapter() != adapterBefore;
			}
		});
	}

	private String row(int s32Position)
	{
		// Builds a new row view from the adapter, so any position can be read whether or not it is
		// laid out on screen.
		View view = m_list.getAdapter().getView(s32Position, null, m_list);
		return ((TextView) view.findViewById(R.id.tv_name)).getText().toString();
	}

	private VideoSurfaceEx playRow(int s32Position, final int s32Ch) throws Exception
	{
		// Passes the position as both the position and the row id.
		m_list.performItemClick(m_list.getAdapter().getView(s32Position, null, m_list), s32Position, s32Position);
		final VideoSurfaceEx surface = find(m_activity.getWindow().getDecorView(), VideoSurfaceEx.class).get(0);
		waitFor("the recording shown", new Condition()
		{
			public boolean holds()
			{
				return surface.isPlay() && showsChannel(surface, s32Ch);
			}
		});
		return surface;
	}

	private void tapVideo()
	{
		RealViewEx real = find(m_activity.getWindow().getDecorView(), RealViewEx.class).get(0);
		long s64Now = SystemClock.uptimeMillis();
		// A down and an up 50 ms apart at (20,20) on the video tile. Each pair toggles pause.
		real.dispatchTouchEvent(MotionEvent.obtain(s64Now, s64Now, MotionEvent.ACTION_DOWN, 20, 20, 0));
		real.dispatchTouchEvent(MotionEvent.obtain(s64Now, s64Now + 50, MotionEvent.ACTION_UP, 20, 20, 0));
	}

	private static Bitmap drawn(View view)
	{
		// createBitmap needs a width and height above zero, so the surface must already be laid
		// out.
		Bitmap bmp = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(bmp));
		return bmp;
	}

	@Test
	public void searchesADayOfAChannelAndPlaysARecordingWithPauseAndResume() throws Exception
	{
		search(false, 1, 2026, 12, 15);
		assertEquals(2, m_list.getAdapter().getCount());
		// Each disk row shows the day followed by the start and end times of the recording.
		assertEquals("2026-12-15 09:30:00-09:33:20", row(0));
		assertEquals("2026-12-15 21:40:00-21:42:00", row(1));

		// One step in search() chose CH 2, so the recording must play on channel index 1.
		final VideoSurfaceEx surface = playRow(0, 1);
		final TextView tvEnd = (TextView) m_activity.findViewById(R.id.tv_timeEnd);
		waitFor("download progress", new Condition()
		{
			public boolean holds()
			{
				// The end-time field shows a percentage while the file downloads, which shows that
				// playback has started.
				return tvEnd.getText().toString().endsWith("%");
			}
		});

		tapVideo();
		assertTrue(surface.isPause());
		// a picture on its way when the pause came may still land
		Thread.sleep(200);
		Bitmap bmpPaused = drawn(surface);
		// Over the next 1.2 s the drawn frame must stay exactly the same.
		Thread.sleep(1200);
		assertTrue("no new picture while paused", bmpPaused.sameAs(drawn(surface)));

		tapVideo();
		assertFalse(surface.isPause());
		final Bitmap bmpBefore = drawn(surface);
		// After resuming, the test waits for any frame that differs from the last one drawn.
		waitFor("pictures again", new Condition()
		{
			public boolean holds()
			{
				return !bmpBefore.sameAs(drawn(surface));
			}
		});
	}

	@Test
	public void searchesTheCloudAndPlaysItsRecording() throws Exception
	{
		search(true, 0, 2026, 12, 15);
		assertEquals(1, m_list.getAdapter().getCount());
		// Cloud rows name the channel and give the full start and end, a different format from
		// disk rows.
		assertEquals("CH1 2026-12-15 21:40:00 - 2026-12-15 21:41:00", row(0));
		playRow(0, 0);
	}

	@Test
	public void aDayWithoutRecordingsLeavesTheListEmpty() throws Exception
	{
		search(false, 0, 2026, 12, 1);
		// The adapter was still replaced, which ended the wait, but it holds no rows.
		assertEquals(0, m_list.getAdapter().getCount());
	}
}
