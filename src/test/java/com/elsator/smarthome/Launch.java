package com.elsator.smarthome;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.network.MaAccount;
import com.pribedex.MaSmartWifiDeviceList;
import com.seldeto.api.PlugSearchStandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The start (README: mvn -B test -Dtest=Launch [-Dvariant=normal|mydevice|smarthome] [-Dlauncher=plugs]): the
 * build variant is set, then Android, here Robolectric, starts the application, then the activity of a MAIN /
 * LAUNCHER entry of the manifest, as a tap on that icon does: the login's (the package's first, the default), or
 * with -Dlauncher=plugs the Wi-Fi plug list's. The saved account is
 * the stand-in's CMS account (demo; home for smarthome) at this machine's address; the Wi-Fi device search, the Info page and the network
 * time also go to this machine.
 * The screen is drawn into target/launch.png and the texts it shows are printed.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launch
{
	@Test
	public void start() throws Exception
	{
		// The build variant: normal (the default), mydevice or smarthome.
		String strVariant = System.getProperty("variant", "normal");
		MaApplication.setVersionType(strVariant.equals("mydevice") ? MaApplication.VER_MYDEVICE
				: strVariant.equals("smarthome") ? MaApplication.VER_SMART_HOME : MaApplication.VER_NORMAL);
		Application app = RuntimeEnvironment.getApplication();
		// The smart-home variant's account is home, whose device holds the smart home.
		String strId = strVariant.equals("smarthome") ? "home" : "demo";
		StandInTest.saveAccount(app, MaAccount.TYPE_CMS, strId, "1234");
		SharedPreferences.Editor editor = app.getSharedPreferences(MaApplication.getPreferencesName(), Application.MODE_PRIVATE).edit();
		editor.putString("MA_WIFI_SEARCH_IP", "127.0.0.1");
		// the Info tab's page and the device page's network time (my-device variant)
		editor.putString("MA_WEB_URL", "http://127.0.0.1/");
		editor.putString("MA_NET_TIME_URL", "http://127.0.0.1/");
		editor.commit();
		PlugSearchStandIn.start();

		Intent intent = "plugs".equals(System.getProperty("launcher"))
				? StandInTest.launcherIntent(app, MaSmartWifiDeviceList.class.getName())
				: app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		ResolveInfo info = app.getPackageManager().resolveActivity(intent, 0);
		@SuppressWarnings("unchecked")
		Class<? extends Activity> launcher = (Class<? extends Activity>) Class.forName(info.activityInfo.name);
		Activity activity = Robolectric.buildActivity(launcher, intent).setup().visible().get();
		shadowOf(Looper.getMainLooper()).idle();

		View root = activity.getWindow().getDecorView();
		root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, 480, 800);
		Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		File file = new File("target/launch.png");
		FileOutputStream out = new FileOutputStream(file);
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();

		System.out.println("Started " + launcher.getName() + ", drawn into " + file.getPath() + ". It shows:");
		printTexts(root);
	}

	private static void printTexts(View view)
	{
		if(view.getVisibility() != View.VISIBLE)
		{
			return;
		}
		if(view instanceof TextView && ((TextView) view).getText().length() > 0)
		{
			System.out.println("  " + ((TextView) view).getText());
		}
		if(view instanceof ViewGroup)
		{
			for(int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
			{
				printTexts(((ViewGroup) view).getChildAt(i));
			}
		}
	}
}
