package com.elsator.smarthome;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;

import com.seldeto.api.DvrStandIn;
import com.view.VideoSurfaceEx;

import org.junit.After;
import org.junit.Before;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/**
 * Base of the video tests: a logged-in CMS account whose current device (10001) has four channels on
 * line, fresh video stand-in state, and empty picture and recording folders. Pictures are drawn for real.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public abstract class VideoTestBase extends StandInTest
{
	@Before
	public void loginForVideo() throws Exception
	{
		DvrStandIn.reset();
		clear(MaApplication.getPicPath());
		clear(MaApplication.getLocalVideoPath());
		login();
	}

	/** The login of these tests: the CMS account, as the login screen logs in. */
	protected void login() throws Exception
	{
		cmsLogin("1234");
	}

	@After
	public void endStreams()
	{
		DvrStandIn.reset();
	}

	static void clear(String strDir)
	{
		File[] files = new File(strDir).listFiles();
		if (files != null)
		{
			for (File file : files)
			{
				file.delete();
			}
		}
	}

	static File[] files(String strDir)
	{
		File[] files = new File(strDir).listFiles();
		return files == null ? new File[0] : files;
	}

	/** The first picture of a JPEG or Motion JPEG file. */
	static Bitmap decode(File file) throws IOException
	{
		byte[] data = Files.readAllBytes(file.toPath());
		return BitmapFactory.decodeByteArray(data, 0, data.length);
	}

	/** Every view of a class under root, in drawing order. */
	@SuppressWarnings("unchecked")
	static <T extends View> List<T> find(View root, Class<T> cls)
	{
		List<T> list = new ArrayList<T>();
		if (cls.isInstance(root))
		{
			list.add((T) root);
		}
		if (root instanceof ViewGroup)
		{
			ViewGroup group = (ViewGroup) root;
			for (int i = 0; i < group.getChildCount(); i++)
			{
				list.addAll(find(group.getChildAt(i), cls));
			}
		}
		return list;
	}

	/** The colour a view draws at a point given in parts of its size (0 to 1). */
	static int colorAt(View view, float f32X, float f32Y)
	{
		int s32Width = Math.max(view.getWidth(), 1);
		int s32Height = Math.max(view.getHeight(), 1);
		Bitmap bmp = Bitmap.createBitmap(s32Width, s32Height, Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(bmp));
		return bmp.getPixel((int) (f32X * (s32Width - 1)), (int) (f32Y * (s32Height - 1)));
	}

	/** Whether the surface shows a picture of this channel: its colour, away from the labels and landmark. */
	static boolean showsChannel(VideoSurfaceEx surface, int s32Ch)
	{
		if (surface.getWidth() == 0 || surface.getHeight() == 0)
		{
			return false;
		}
		int s32Color = colorAt(surface, 0.9f, 0.7f);
		return near(s32Color, DvrStandIn.CHANNEL_COLOR[s32Ch]);
	}

	static boolean near(int s32A, int s32B)
	{
		return Math.abs((s32A >> 16 & 0xFF) - (s32B >> 16 & 0xFF)) < 12 && Math.abs((s32A >> 8 & 0xFF) - (s32B >> 8 & 0xFF)) < 12
				&& Math.abs((s32A & 0xFF) - (s32B & 0xFF)) < 12;
	}
}
