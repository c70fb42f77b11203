/*
 * Tests the picture grid and the pager it opens on snapshot files written straight into
 * MaApplication's picture path. The first test opens the first picture and pages to the second. It
 * deletes that one, then returns the shortened path list as the activity result and feeds it back
 * to the grid, whose adapter and folder both drop to two. The second test selects two cells
 * through the control popup and deletes them, leaving one. Both count files on disk as well as
 * adapter items, so a deletion must reach the folder.
 */
package com.elsator.smarthome;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.support.v4.view.ViewPager;
import android.widget.GridView;
import android.widget.TextView;

import com.seldeto.api.DvrStandIn;
import com.view.VideoSurfaceEx;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

/** The pictures row: the snapshots in a grid, one opened, paged and deleted. */
public class MaImageGridViewActivityTest extends VideoTestBase
{
	/** Three snapshots of channels 1 to 3, as the live view writes them. */
	private void shootThree() throws Exception
	{
		// Writes 10001_CH1.jpg to 10001_CH3.jpg, one solid-colour frame per channel, so the grid
		// starts with exactly three items.
		for (int i = 0; i < 3; i++)
		{
			Bitmap bmp = Bitmap.createBitmap(DvrStandIn.FRAME_WIDTH, DvrStandIn.FRAME_HEIGHT, Bitmap.Config.ARGB_8888);
			bmp.eraseColor(DvrStandIn.CHANNEL_COLOR[i]);
			FileOutputStream out = new FileOutputStream(new File(MaApplication.getPicPath(), "10001_CH" + (i + 1) + ".jpg"));
			bmp.compress(Bitmap.CompressFormat.JPEG, 90, out);
			out.close();
		}
	}

	@Test
	public void opensAPicturePagesToTheNextAndDeletesIt() throws Exception
	{
		shootThree();
		// The controller is kept so the grid can be paused, stopped and destroyed at the end of
		// the test.
		ActivityController<MaImageGridViewActivity> gridController = Robolectric.buildActivity(MaImageGridViewActivity.class).setup();
		MaImageGridViewActivity grid = gridController.get();
		GridView gridView = (GridView) grid.findViewById(R.id.gv_picture);
		assertEquals(3, gridView.getAdapter().getCount());

		gridView.performItemClick(gridView.getChildAt(0), 0, 0);
		// The page view is started for a result, so its returned intent must later be handed back
		// to the grid through receiveResult.
		ShadowActivity.IntentForResult started = shadowOf(grid).getNextStartedActivityForResult();
		assertEquals(MaImagePageViewActivity.class.getName(), started.intent.getComponent().getClassName());

		MaImagePageViewActivity page = Robolectric.buildActivity(MaImagePageViewActivity.class, started.intent).setup().get();
		TextView tvPage = (TextView) page.findViewById(R.id.tv_page);
		// The counter is 1-based: item 0 of 3 shows "1 / 3", and setCurrentItem(1) below gives "2
		// / 3".
		assertEquals("1 / 3", tvPage.getText().toString());
		ViewPager pager = (ViewPager) page.findViewById(R.id.vp_image);
		pager.setCurrentItem(1);
		assertEquals("2 / 3", tvPage.getText().toString());
		// The paths are read from the intent the grid sent; index 1 is the picture the pager now
		// shows.
		ArrayList<String> listBefore = started.intent.getStringArrayListExtra("IMAGE_PATH");
		String strShown = listBefore.get(1);

		page.findViewById(R.id.btn_delete).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Runs the main looper's queued work so the deletion and the counter update finish before
		// the checks.
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertFalse(new File(strShown).exists());
		// Deleting the second of three leaves two, and the pager stays on position 1, so the
		// counter reads "2 / 2".
		assertEquals("2 / 2", tvPage.getText().toString());

		page.findViewById(R.id.btn_back).performClick();
		assertTrue(page.isFinishing());
		ShadowActivity shadowPage = shadowOf(page);
		assertEquals(Activity.RESULT_OK, shadowPage.getResultCode());
		Intent result = shadowPage.getResultIntent();
		assertEquals(2, result.getStringArrayListExtra("IMAGE_PATH").size());
		assertFalse(result.getStringArrayListExtra("IMAGE_PATH").contains(strShown));

		// Only this delivery updates the grid; before it, the grid's adapter still lists three
		// paths.
		shadowOf(grid).receiveResult(started.intent, Activity.RESULT_OK, result);
		assertEquals(2, gridView.getAdapter().getCount());
		assertEquals(2, files(MaApplication.getPicPath()).length);
		gridController.pause().stop().destroy();
	}

	@Test
	public void deletesTheSelectedPicturesFromTheGrid() throws Exception
	{
		shootThree();
		MaImageGridViewActivity grid = Robolectric.buildActivity(MaImageGridViewActivity.class).setup().get();
		GridView gridView = (GridView) grid.findViewById(R.id.gv_picture);
		// Opens the control popup; its select item puts the grid into selection mode so that the
		// item clicks below mark cells instead of opening them.
		grid.findViewById(R.id.btn_ctrl).performClick();
		android.widget.PopupWindow popup = shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		popup.getContentView().findViewById(R.id.layout_select_item).performClick();
		gridView.performItemClick(gridView.getChildAt(0), 0, 0);
		// Positions 0 and 2 are selected, so deleting them from three leaves one cell and one
		// file.
		gridView.performItemClick(gridView.getChildAt(2), 2, 2);
		grid.findViewById(R.id.btn_ctrl).performClick();
		popup.getContentView().findViewById(R.id.layout_delete).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertEquals(1, gridView.getAdapter().getCount());
		assertEquals(1, files(MaApplication.getPicPath()).length);
	}
}
