package com.elsator.smarthome;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.webkit.WebView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** The "Info" web page (the Info tab of the my-device variant) and the about screen. */
public class InfoScreensTest extends StandInTest
{
	@Test
	public void webPageShowsTheAddressOfTheSetting() throws Exception
	{
		RuntimeEnvironment.getApplication().getSharedPreferences("com.smart", Context.MODE_PRIVATE).edit()
				.putString("MA_WEB_URL", "http://localhost:8080/info.html").commit();
		MaWebActivity activity = tab(myDeviceHome(), "Info", MaWebActivity.class).get();

		WebView webView = (WebView) activity.findViewById(R.id.wv_web);
		assertEquals("http://localhost:8080/info.html", shadowOf(webView).getLastLoadedUrl());
	}

	@Test
	public void aboutShowsNameAndVersionOfThePackage() throws Exception
	{
		MaAboutActivity activity = Robolectric.buildActivity(MaAboutActivity.class).setup().get();

		assertEquals("Smart Home", ((TextView) activity.findViewById(R.id.tv_app_name)).getText().toString());
		assertEquals("Version 1.0", ((TextView) activity.findViewById(R.id.tv_version)).getText().toString());
	}
}
