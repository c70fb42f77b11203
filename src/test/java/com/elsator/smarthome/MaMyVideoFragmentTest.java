/*
 * Drives the my-device page under Robolectric, with a network time that the test picks for each
 * case. open() starts a loopback HTTP server whose answerTime loop replies to every request with a
 * Date header made from m_strNow, and it points the MA_NET_TIME_URL preference at that server. It
 * then logs in through the device tree and waits until four RealViewEx tiles exist. Each test taps
 * tiles, clicks or presses buttons by id, and checks views, dialogs, saved files and the
 * per-channel state that DvrStandIn reports. m_controller, m_fragment and m_timeServer are set
 * only in open(), so every test calls it first, and closePage tears the page down and closes the
 * socket.
 */
package com.elsator.smarthome;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.seldeto.api.DvrStandIn;
import com.seldeto.manage.NetManage;
import com.view.RealViewEx;
import com.view.VideoSurfaceEx;

import org.junit.After;
import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.TimeZone;

/**
 * The device page of the my-device variant, opened from the device tree after a CMS login from the launcher
 * (10001: an alarm panel with four channels, its service ending 2036-12-31 23:59:59). The network time that
 * the page checks the service against comes from a time server on this machine.
 */
public class MaMyVideoFragmentTest extends VideoTestBase
{
	/**
	 * Bound to the loopback address on a port the system picks. Closing it in closePage makes
	 * accept() throw, which ends the answering loop.
	 */
	private ServerSocket m_timeServer;
	/**
	 * Volatile because the test thread writes it and the answering thread reads it on each
	 * request.
	 */
	private volatile String m_strNow;
	private ActivityController<MaMyDeviceActivity> m_controller;
	private MaMyVideoFragment m_fragment;
	/**
	 * Wall-clock time of the latest tap(), used to wait out the 800 ms double-tap window.
	 */
	private long m_s64Tapped;

	/** The login is the my-device variant's, from the launcher, in open(). */
	@Override
	protected void login()
	{
	}

	/** Logs in and opens the page of 10001 from the device tree, with the network time set to a moment of the server's clock (UTC). */
	private void open(String strNow) throws Exception
	{
		// the record button's sound: any sound plays for a fifth of a second
		ShadowMediaPlayer.setMediaInfoProvider(new ShadowMediaPlayer.MediaInfoProvider()
		{
			public ShadowMediaPlayer.MediaInfo get(DataSource dataSource)
			{
				// Sets a 200 ms duration with a preparation delay of zero, so the shadowed player
				// is ready at once.
				return new ShadowMediaPlayer.MediaInfo(200, 0);
			}
		});
		// Set before the server thread starts, so even the first request finds a time to answer
		// with.
		m_strNow = strNow;
		// Port 0 lets the system choose a free port, and the backlog is 5 pending connections.
		m_timeServer = new ServerSocket(0, 5, InetAddress.getByName("127.0.0.1"));
		new Thread()
		{
			public void run()
			{
				answerTime();
			}
		}.start();
		// commit() writes synchronously, so the URL is stored before the device tree and the page
		// are opened.
		m_app.getSharedPreferences(MaApplication.getPreferencesName(), Context.MODE_PRIVATE).edit()
				.putString("MA_NET_TIME_URL", "http://127.0.0.1:" + m_timeServer.getLocalPort() + "/").commit();
		m_controller = myDeviceTree();
		openDevice(m_controller.get(), "Home panel(10001)");
		// Kept so the test can call changeOrientation on the fragment directly.
		m_fragment = (MaMyVideoFragment) m_controller.get().getSupportFragmentManager().findFragmentById(R.id.layout_fragment);
		waitFor("four tiles", new Condition()
		{
			public boolean holds()
			{
				return find(root(), RealViewEx.class).size() == 4;
			}
		});
	}

	private void answerTime()
	{
		try
		{
			// Serves one connection at a time until accept() throws, and the catch below swallows
			// that.
			while (true)
			{
				Socket socket = m_timeServer.accept();
				InputStream in = socket.getInputStream();
				byte[] buffer = new byte[4096];
				String strRequest = "";
				// Reads until the blank line that ends the headers and ignores any body. If the
				// peer closes first, read returns -1 and the answer is still sent.
				while (!strRequest.contains("\r\n\r\n"))
				{
					int s32Read = in.read(buffer);
					if (s32Read < 0)
					{
						break;
					}
					// ISO-8859-1 maps each byte to exactly one char, so a request split across
					// several reads still joins up correctly.
					strRequest += new String(buffer, 0, s32Read, "ISO-8859-1");
				}
				// m_strNow is read as UTC and written out in the HTTP date form in GMT. The US
				// locale keeps the day and month names in English.
				SimpleDateFormat in8601 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
				in8601.setTimeZone(TimeZone.getTimeZone("UTC"));
				SimpleDateFormat http = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss 'GMT'", Locale.US);
				http.setTimeZone(TimeZone.getTimeZone("UTC"));
				OutputStream out = socket.getOutputStream();
				// An empty HTTP/1.0 body with Connection: close leaves the Date header as the only
				// payload, and the socket is closed after each answer.
				out.write(("HTTP/1.0 200 OK\r\nDate: " + http.format(in8601.parse(m_strNow))
						+ "\r\nContent-Length: 0\r\nConnection: close\r\n\r\n").getBytes("ISO-8859-1"));
				out.flush();
				socket.close();
			}
		}
		catch (Exception e)
		{
			// closed at the end of the test
		}
	}

	@After
	public void closePage() throws Exception
	{
		// The null checks cover a test that failed inside open() before these fields were set.
		if (m_controller != null)
		{
			m_controller.pause().stop().destroy();
		}
		if (m_timeServer != null)
		{
			m_timeServer.close();
		}
	}

	/**
	 * The decor view lets lookups by id reach the whole window, including the fragment's views.
	 */
	private View root()
	{
		return m_controller.get().getWindow().getDecorView();
	}

	private void click(int s32Id)
	{
		root().findViewById(s32Id).performClick();
		// idle() runs the posted main-thread work, so the view state is settled before the next
		// assertion.
		idle();
	}

	private String text(int s32Id)
	{
		return ((TextView) root().findViewById(s32Id)).getText().toString();
	}

	/** Taps the play button of a tile, as a user taps the tile to watch it. */
	private void tap(int s32Ch)
	{
		// The zero-based index follows the order in which find() lists the tiles. The time is
		// recorded after the click, for the double-tap wait.
		find(root(), RealViewEx.class).get(s32Ch).findViewById(R.id.btn_play).performClick();
		m_s64Tapped = System.currentTimeMillis();
		idle();
	}

	private void waitForChannel(final int s32Ch) throws Exception
	{
		waitFor("channel " + (s32Ch + 1) + " shown", new Condition()
		{
			public boolean holds()
			{
				for (VideoSurfaceEx surface : find(root(), VideoSurfaceEx.class))
				{
					// Any surface counts if it is playing, shown and on the channel, so this
					// passes for a tile or for the single full view.
					if (surface.isPlay() && surface.isShown() && showsChannel(surface, s32Ch))
					{
						return true;
					}
				}
				return false;
			}
		});
	}

	private TextView dialogText(int s32Id)
	{
		// This is the latest dialog Robolectric created, whether or not it is still showing.
		return (TextView) ShadowDialog.getLatestDialog().findViewById(s32Id);
	}

	private void press(int s32Id)
	{
		View button = root().findViewById(s32Id);
		long s64Now = SystemClock.uptimeMillis();
		// A down and an up 50 ms apart at (5,5) inside the button reach a touch listener, which
		// performClick would skip. Each pair moves the camera one step (see
		// aPressTurnsTheCameraOneStep).
		button.dispatchTouchEvent(MotionEvent.obtain(s64Now, s64Now, MotionEvent.ACTION_DOWN, 5, 5, 0));
		button.dispatchTouchEvent(MotionEvent.obtain(s64Now, s64Now + 50, MotionEvent.ACTION_UP, 5, 5, 0));
		idle();
	}

	@Test
	public void watchesAChannelTurnsItsCameraAndDoubleTapShowsItAlone() throws Exception
	{
		open("2030-06-01 12:00:00");
		assertEquals("Home panel(ID:10001)", text(R.id.tv_title));
		tap(1);
		waitForChannel(1);

		// PTZ mode swaps the main control block for the arrow block. The presses then move only
		// the second channel's camera: pan below zero, zoom above one, and the first channel's pan
		// stays at 0.
		click(R.id.btn_mode_ptz);
		assertEquals(View.VISIBLE, root().findViewById(R.id.layout_arrow2).getVisibility());
		assertEquals(View.GONE, root().findViewById(R.id.layout_main_ctrl).getVisibility());
		press(R.id.btn_circleLeft2);
		press(R.id.btn_zoomBig2);
		int[] pos = DvrStandIn.get().camera("10001", 1);
		assertTrue("turned left", pos[0] < 0);
		assertTrue("zoomed in", pos[2] > 1);
		assertEquals(0, DvrStandIn.get().camera("10001", 0)[0]);
		click(R.id.btn_mode_ptz);
		assertEquals(View.VISIBLE, root().findViewById(R.id.layout_main_ctrl).getVisibility());

		// a second tap on the same tile within 800 ms shows that channel alone: the first tap's 800 ms are over
		waitFor("the first tap 800 ms old", new Condition()
		{
			public boolean holds()
			{
				// Waits until more than 800 ms have passed since the earlier tap, so the two taps
				// below pair with each other and not with that one.
				return System.currentTimeMillis() > m_s64Tapped + 800;
			}
		});
		tap(1);
		tap(1);
		// No GridView is left, which shows that the channel is now displayed alone.
		assertTrue(find(root(), android.widget.GridView.class).isEmpty());
		waitForChannel(1);
	}

	/** A press of an arrow turns the camera one step (10 degrees at the stand-in), in four tiles and alone. */
	@Test
	public void aPressTurnsTheCameraOneStep() throws Exception
	{
		open("2030-06-01 12:00:00");
		tap(1);
		waitForChannel(1);
		click(R.id.btn_mode_ptz);
		press(R.id.btn_circleLeft2);
		assertEquals(-10, DvrStandIn.get().camera("10001", 1)[0]);
		click(R.id.btn_mode_ptz);

		tap(1);
		assertTrue(find(root(), android.widget.GridView.class).isEmpty());
		waitForChannel(1);
		click(R.id.btn_mode_ptz);
		press(R.id.btn_circleLeft2);
		// The steps add up per channel across layouts: -10 from the four-tile press plus another
		// -10 from the press in the single view.
		assertEquals(-20, DvrStandIn.get().camera("10001", 1)[0]);
	}

	@Test
	public void snapshotAndRecordingKeepThePictureOfTheChosenChannel() throws Exception
	{
		open("2030-06-01 12:00:00");
		tap(2);
		waitForChannel(2);
		click(R.id.btn_take_pic);
		File[] pictures = files(MaApplication.getPicPath());
		assertEquals(1, pictures.length);
		// tap(2) chose the third channel, and file names number channels from one, hence CH3. The
		// pixel is checked against that channel's colour.
		assertTrue(pictures[0].getName().startsWith("10001_CH3_"));
		assertTrue(near(decode(pictures[0]).getPixel(300, 200), DvrStandIn.CHANNEL_COLOR[2]));

		// the record button shows in full screen, which the host passes on when the phone turns
		click(R.id.btn_fullscreen);
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE, m_controller.get().getRequestedOrientation());
		// Requesting landscape leaves the configuration unchanged in this test, so the test makes
		// the call the host would make.
		m_fragment.changeOrientation(Configuration.ORIENTATION_LANDSCAPE);
		assertEquals(View.VISIBLE, root().findViewById(R.id.btn_mode_record).getVisibility());
		assertEquals(View.GONE, root().findViewById(R.id.layout_ctrl_block).getVisibility());
		click(R.id.btn_mode_record);
		assertEquals(View.VISIBLE, root().findViewById(R.id.tv_video_status).getVisibility());
		// Takes the first file of the video folder as the clip, so the folder is expected to hold
		// only this recording.
		final File clip = files(MaApplication.getLocalVideoPath())[0];
		waitFor("frames recorded", new Condition()
		{
			public boolean holds()
			{
				// Over 20000 bytes means frames have been written, so a frame can be decoded after
				// recording stops.
				return clip.length() > 20000;
			}
		});
		click(R.id.btn_mode_record);
		assertEquals(View.GONE, root().findViewById(R.id.tv_video_status).getVisibility());
		assertTrue(clip.getName().matches("10001_CH3_.*\\.mjpeg"));
		assertTrue(near(decode(clip).getPixel(300, 200), DvrStandIn.CHANNEL_COLOR[2]));
	}

	@Test
	public void talksBackToTheChosenChannelUntilStopped() throws Exception
	{
		open("2030-06-01 12:00:00");
		tap(3);
		waitForChannel(3);
		// The fourth channel (index 3) was tapped, so its audio counter at DvrStandIn must grow,
		// and its talk state must end after the second click.
		click(R.id.btn_talkback);
		waitFor("audio at the device", new Condition()
		{
			public boolean holds()
			{
				return DvrStandIn.get().talkBytes("10001", 3) > 0;
			}
		});
		assertEquals(R.drawable.index_talkback_on, shadowOf(root().findViewById(R.id.btn_talkback).getBackground()).getCreatedFromResId());
		click(R.id.btn_talkback);
		assertFalse(DvrStandIn.get().isTalking("10001", 3));
	}

	@Test
	public void theArmPanelArmsStayArmsAndDisarmsTheDevice() throws Exception
	{
		open("2030-06-01 12:00:00");
		waitForText(R.id.tv_status, "Status: Disarmed");
		// Each row pairs a button with the status the panel should report in the low two bits of
		// arg1: 3 after leave, 2 after stay, 1 after cancel.
		int[][] steps = {{R.id.btn_leaveDefense, 3}, {R.id.btn_stayDefense, 2}, {R.id.btn_cancelDefense, 1}};
		String[] shown = {"Status: Armed", "Status: Stay armed", "Status: Disarmed"};
		int[] big = {R.drawable.index_safety_defense_big, R.drawable.index_safety_stay_big, R.drawable.index_safety_cancel_big};
		for (int i = 0; i < steps.length; i++)
		{
			click(steps[i][0]);
			waitForText(R.id.tv_status, shown[i]);
			assertEquals(big[i], shadowOf(root().findViewById(steps[i][0]).getBackground()).getCreatedFromResId());
			// Clearing earlier messages makes waitForMsg return the answer to this query, not to
			// an older one.
			m_listMsg.clear();
			NetManage.getSingleton().getAlarmStatus(m_handler);
			assertEquals(steps[i][1], waitForMsg(0x9810).arg1 & 3);
		}
	}

	private void waitForText(final int s32Id, final String strText) throws Exception
	{
		waitFor("\"" + strText + "\"", new Condition()
		{
			public boolean holds()
			{
				return text(s32Id).equals(strText);
			}
		});
	}

	@Test
	public void deviceInformationShowsNameAreaAndEndOfService() throws Exception
	{
		open("2030-06-01 12:00:00");
		waitFor("the device's info", new Condition()
		{
			public boolean holds()
			{
				// The device dialog is filled from this user info, so the click waits until the
				// info for 10001 has arrived.
				return com.network.MaSingleton.getSingleton().getComUserInfo() != null
						&& "10001".equals(com.network.MaSingleton.getSingleton().getComUserInfo().getUserID());
			}
		});
		click(R.id.btn_device);
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		assertEquals("Device information", dialogText(R.id.tv_title).getText().toString());
		assertEquals("Device: Home panel", dialogText(R.id.tv_dev_name).getText().toString());
		assertEquals("Area: Home", dialogText(R.id.tv_area_name).getText().toString());
		assertEquals("Service ends: 2036-12-31 23:59:59", dialogText(R.id.tv_endtime).getText().toString());
		// The days-left line stays hidden while the end of service is still far off.
		assertEquals(View.GONE, dialogText(R.id.tv_effectdays).getVisibility());
	}

	@Test
	public void theSupportButtonCallsTheSupportLineWhenConfirmed() throws Exception
	{
		open("2030-06-01 12:00:00");
		click(R.id.btn_support);
		android.app.AlertDialog dialog = (android.app.AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals("Call the support line 400-000-0000?", shadowOf(dialog).getMessage().toString());
		// Confirming starts a call activity, whose intent carries ACTION_CALL and the same number
		// as a tel: URI.
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		Intent intent = shadowOf(m_controller.get()).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, intent.getAction());
		assertEquals("tel:400-000-0000", intent.getDataString());
	}

	@Test
	public void anEndedServiceSaysSoAndBlocksTheJobs() throws Exception
	{
		open("2037-01-02 00:00:00");
		waitFor("the end of service shown", new Condition()
		{
			public boolean holds()
			{
				// The dialog opens on its own once the network time passes the end of service, and
				// its days-left line becomes visible.
				Dialog dialog = ShadowDialog.getLatestDialog();
				return dialog != null && dialog.isShowing() && dialog.findViewById(R.id.tv_effectdays) != null
						&& dialog.findViewById(R.id.tv_effectdays).getVisibility() == View.VISIBLE;
			}
		});
		assertEquals("Service period", dialogText(R.id.tv_title).getText().toString());
		assertEquals("0 days of service left. Please renew it.", dialogText(R.id.tv_effectdays).getText().toString());
		ShadowDialog.getLatestDialog().dismiss();

		// After the notice, tapping a tile, taking a picture and arming must all be refused: no
		// picture file, a dialog showing again, status still 1 (disarmed) and no surface playing.
		tap(0);
		click(R.id.btn_take_pic);
		click(R.id.btn_leaveDefense);
		assertEquals(0, files(MaApplication.getPicPath()).length);
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		m_listMsg.clear();
		NetManage.getSingleton().getAlarmStatus(m_handler);
		assertEquals("still disarmed", 1, waitForMsg(0x9810).arg1 & 3);
		for (VideoSurfaceEx surface : find(root(), VideoSurfaceEx.class))
		{
			assertFalse(surface.isPlay());
		}
	}

	@Test
	public void aServiceEndingWithinAWeekTellsTheDaysLeft() throws Exception
	{
		open("2036-12-28 12:00:00");
		waitFor("the days left shown", new Condition()
		{
			public boolean holds()
			{
				Dialog dialog = ShadowDialog.getLatestDialog();
				return dialog != null && dialog.isShowing() && dialog.findViewById(R.id.tv_effectdays) != null;
			}
		});
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		SimpleDateFormat utc = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		utc.setTimeZone(TimeZone.getTimeZone("UTC"));
		// The end is parsed in the default zone and the now in UTC, then integer division floors
		// the difference. With a UTC default, a gap of 3 days 11:59:59 gives 3.
		long s64Days = (format.parse("2036-12-31 23:59:59").getTime() - utc.parse("2036-12-28 12:00:00").getTime()) / 86400000L;
		assertEquals(s64Days + " days of service left. Please renew it.", dialogText(R.id.tv_effectdays).getText().toString());
		ShadowDialog.getLatestDialog().dismiss();
		// the jobs still work
		tap(0);
		waitForChannel(0);
	}
}
