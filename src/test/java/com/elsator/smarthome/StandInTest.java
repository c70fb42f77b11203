package com.elsator.smarthome;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.view.View;
import android.os.Message;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TabHost;

import com.database.MaDataBase;
import com.database.UserDataBase;
import com.network.MaAccount;
import com.network.MaSingleton;
import com.seldeto.api.CmsStandIn;
import com.seldeto.manage.NetManage;
import com.server.AlarmService;
import com.tech.custom.TreeListView.TreeListNode;
import com.tech.struct.StructNetInfo;
import com.view.RealViewEx;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * Base of the tests that run the app against the stand-in of the network library: a fresh stand-in state
 * and fresh singletons for each test, and a wait that idles the main looper while the stand-in answers from
 * its own thread.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class StandInTest
{
	/** What reached a handler, in order. */
	protected final List<Message> m_listMsg = new ArrayList<Message>();

	protected final Handler m_handler = new Handler(Looper.getMainLooper())
	{
		@Override
		public void handleMessage(Message msg)
		{
			m_listMsg.add(Message.obtain(msg));
		}
	};

	protected Application m_app;
	protected ActivityController<? extends Activity> m_login;

	@Before
	public void freshApp()
	{
		m_app = RuntimeEnvironment.getApplication();
		MaApplication.activityList.clear();
		MaApplication.activityKeepList.clear();
	}

	protected static void idle()
	{
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Saves the account as the account screen does and starts the launcher by the manifest's intent. */
	protected MaLoginActivity launch(int s32Type, String strId, String strPsw) throws Exception
	{
		saveAccount(m_app, s32Type, strId, strPsw);
		return launch();
	}

	/** Saves the account at this machine's address as the account screen does, as the one the login screen shows. */
	public static void saveAccount(Context context, int s32Type, String strId, String strPsw)
	{
		MaAccount account = new MaAccount();
		account.setAccount(strId);
		account.setId(strId);
		account.setPsw(strPsw);
		account.setType(s32Type);
		account.setIp("127.0.0.1");
		account.setPort(8000);
		account.setUid("");
		MaDataBase db = new MaDataBase(context);
		db.selectAccountTable(UserDataBase.TABLE_ACCOUNT);
		if(!db.tabIsExist(UserDataBase.TABLE_ACCOUNT))
		{
			db.createTable();
		}
		context.getSharedPreferences(MaApplication.getPreferencesName(), Context.MODE_PRIVATE).edit()
				.putInt("MA_LOGIN_ID", (int) db.insertAccountData(account)).commit();
	}

	@SuppressWarnings("unchecked")
	protected MaLoginActivity launch() throws Exception
	{
		Intent intent = m_app.getPackageManager().getLaunchIntentForPackage(m_app.getPackageName());
		ResolveInfo info = m_app.getPackageManager().resolveActivity(intent, 0);
		m_login = Robolectric.buildActivity((Class<? extends Activity>) Class.forName(info.activityInfo.name), intent).setup();
		idle();
		return (MaLoginActivity) m_login.get();
	}

	/**
	 * The intent that Android's launcher sends for one of the package's MAIN / LAUNCHER entries: the launcher
	 * activities resolved, this one picked.
	 */
	public static Intent launcherIntent(Context context, String strClass)
	{
		Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(context.getPackageName());
		for(ResolveInfo info : context.getPackageManager().queryIntentActivities(main, 0))
		{
			if(info.activityInfo.name.equals(strClass))
			{
				return Intent.makeMainActivity(new ComponentName(info.activityInfo.packageName, strClass))
						.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
			}
		}
		throw new AssertionError("no launcher entry " + strClass);
	}

	/** Taps Login (with this password typed, when not null) and waits for the screen that it starts. */
	protected <T extends Activity> ActivityController<T> login(MaLoginActivity login, String strPsw, Class<T> cls) throws Exception
	{
		if(strPsw != null)
		{
			((EditText) login.findViewById(R.id.edv_psw)).setText(strPsw);
		}
		login.findViewById(R.id.btn_login).performClick();
		waitForStart(login);
		assertTrue(login.isFinishing());
		return follow(login, cls);
	}

	protected void waitForStart(final Activity from) throws Exception
	{
		waitFor("a screen started by " + from.getClass().getSimpleName(), new Condition()
		{
			public boolean holds()
			{
				return shadowOf(from).peekNextStartedActivity() != null;
			}
		});
	}

	/** Starts the screen that this one asked for, as Android does. */
	protected <T extends Activity> ActivityController<T> follow(Activity from, Class<T> cls)
	{
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(cls.getName(), intent.getComponent().getClassName());
		ActivityController<T> controller = Robolectric.buildActivity(cls, intent).setup();
		idle();
		return controller;
	}

	/** Opens a tab page of a home screen with the intent that its tab holds. */
	protected <T extends Activity> ActivityController<T> tab(Activity home, String strTag, Class<T> cls)
	{
		TabHost tabs = (TabHost) home.findViewById(R.id.tabhost);
		Intent intent = shadowOf(shadowOf(tabs).getSpecByTag(strTag)).getContentAsIntent();
		assertEquals(cls.getName(), intent.getComponent().getClassName());
		ActivityController<T> controller = Robolectric.buildActivity(cls, intent).setup();
		idle();
		return controller;
	}

	/** Chooses the device of that id in the Manage tab of the CMS home and comes back to the Device tab. */
	protected void choose(Activity main, ActivityController<MaDeviceActivity> device, String strDevId)
	{
		device.pause();
		ListView lv = (ListView) tab(main, "Manage", MaSelectAccountActivity.class).get().findViewById(R.id.lv_device);
		for(int i = 0; i < lv.getAdapter().getCount(); i++)
		{
			Cursor c = (Cursor) lv.getAdapter().getItem(i);
			if(c.getString(c.getColumnIndex(MaDataBase.KEY_DEV_USER_ID)).equals(strDevId))
			{
				shadowOf(lv).performItemClick(i);
			}
		}
		device.resume();
	}

	/** The my-device variant: logs in with the CMS account from the launcher. */
	protected MaMainDeviceActivity myDeviceHome() throws Exception
	{
		MaApplication.setVersionType(MaApplication.VER_MYDEVICE);
		return login(launch(MaAccount.TYPE_CMS, "demo", "1234"), null, MaMainDeviceActivity.class).get();
	}

	/** The Device tab of the my-device variant, once its tree is shown. */
	protected ActivityController<MaMyDeviceActivity> myDeviceTree() throws Exception
	{
		final ActivityController<MaMyDeviceActivity> my = tab(myDeviceHome(), "Device", MaMyDeviceActivity.class);
		waitFor("the device tree", new Condition()
		{
			public boolean holds()
			{
				return ((ListView) my.get().findViewById(R.id.lv_tree)).getAdapter() != null;
			}
		});
		return my;
	}

	/** Taps the row of a device in the tree and waits for the video tiles of its page. */
	protected void openDevice(final MaMyDeviceActivity my, String strName) throws Exception
	{
		ListView tree = (ListView) my.findViewById(R.id.lv_tree);
		int s32Row = 0;
		while(!((TreeListNode) tree.getAdapter().getItem(s32Row)).getName().equals(strName))
		{
			s32Row++;
		}
		tree.performItemClick(tree.getAdapter().getView(s32Row, null, tree), s32Row, s32Row);
		waitFor("the page of " + strName, new Condition()
		{
			public boolean holds()
			{
				return !VideoTestBase.find(my.getWindow().getDecorView(), RealViewEx.class).isEmpty();
			}
		});
	}

	@Before
	public void resetStandIn() throws Exception
	{
		CmsStandIn.reset();
		// A fresh database, as on a new install: the helper keeps the first context it was given.
		Field field = MaDataBase.DatabaseHelper.class.getDeclaredField("m_instance");
		field.setAccessible(true);
		field.set(null, null);
		connectAlarmService();
		// Robolectric decodes no sound: every sound the app plays (the alarm siren) is taken as a second long.
		ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(1000, 0));
	}

	/**
	 * Hands MaApplication the binder of a running AlarmService, as Android does once the service that it
	 * binds in onCreate is up: Robolectric connects the binding without starting the service.
	 */
	private static void connectAlarmService() throws Exception
	{
		shadowOf(Looper.getMainLooper()).idle();
		Application app = RuntimeEnvironment.getApplication();
		Intent intent = new Intent(app, AlarmService.class);
		IBinder binder = Robolectric.buildService(AlarmService.class, intent).create().get().onBind(intent);
		Field field = MaApplication.class.getDeclaredField("m_ServiceConnection");
		field.setAccessible(true);
		((ServiceConnection) field.get(app)).onServiceConnected(intent.getComponent(), binder);
	}

	@After
	public void resetSingletons() throws Exception
	{
		NetManage.getSingleton().finalClose();
		for(String strClass : new String[] {"com.seldeto.manage.NetManage", "com.network.MaSingleton",
				"com.seldeto.manage.NetManageAll", "com.seldeto.manage.SmartDeviceManage"})
		{
			for(Field field : Class.forName(strClass).getDeclaredFields())
			{
				if(field.getType().getName().equals(strClass) && java.lang.reflect.Modifier.isStatic(field.getModifiers()))
				{
					field.setAccessible(true);
					field.set(null, null);
				}
			}
		}
		CmsStandIn.reset();
		MaApplication.setVersionType(MaApplication.VER_NORMAL);
	}

	/** Idles the main looper until the condition holds, for five seconds at most. */
	protected void waitFor(String strWhat, Condition condition) throws Exception
	{
		long s64End = System.currentTimeMillis() + 5000;
		while(true)
		{
			shadowOf(Looper.getMainLooper()).idle();
			if(condition.holds())
			{
				return;
			}
			assertTrue("timed out waiting for " + strWhat, System.currentTimeMillis() < s64End);
			Thread.sleep(10);
		}
	}

	/** Waits for a message with this what and returns the first one. */
	protected Message waitForMsg(final int s32What) throws Exception
	{
		waitFor("message 0x" + Integer.toHexString(s32What), new Condition()
		{
			public boolean holds()
			{
				return find(s32What) != null;
			}
		});
		return find(s32What);
	}

	protected Message find(int s32What)
	{
		for(Message msg : m_listMsg)
		{
			if(msg.what == s32What)
			{
				return msg;
			}
		}
		return null;
	}

	/** Logs in to the CMS as the login screen does, up to the permissions that end it. */
	protected void cmsLogin(String strPsw) throws Exception
	{
		MaAccount account = new MaAccount();
		account.setType(MaAccount.TYPE_CMS);
		account.setId("demo");
		account.setIp("127.0.0.1");
		MaSingleton.getSingleton().setAccount(account);
		NetManage.getSingleton().setNetInfo(netInfo(MaAccount.TYPE_CMS, "demo", strPsw));
		NetManage.getSingleton().login(m_handler);
		assertEquals(0, waitForMsg(0x1000).arg1);
		NetManage.getSingleton().getOnlineDev();
		waitForMsg(0x1003);
		waitForMsg(0x1021);
	}

	/** The latest dialog shown: a platform AlertDialog, or the app's MaCustomDialog. */
	protected static Dialog latestDialog()
	{
		return ShadowDialog.getLatestDialog();
	}

	/** A button of the latest dialog: an AlertDialog's own, or MaCustomDialog's (btn_ok positive, btn_no negative). */
	protected static View dialogButton(int s32Which)
	{
		Dialog dialog = latestDialog();
		if(dialog instanceof AlertDialog)
		{
			return ((AlertDialog) dialog).getButton(s32Which);
		}
		return dialog.findViewById(s32Which == DialogInterface.BUTTON_POSITIVE ? R.id.btn_ok : R.id.btn_no);
	}

	/** Net info as the login screen fills it, pointed at this machine. */
	protected static StructNetInfo netInfo(int s32Type, String strId, String strPsw)
	{
		StructNetInfo stNetInfo = new StructNetInfo();
		stNetInfo.setDomain("127.0.0.1");
		stNetInfo.setPort(8000);
		stNetInfo.setType(s32Type);
		stNetInfo.setId(strId);
		stNetInfo.setPsw(strPsw);
		stNetInfo.setDid("");
		return stNetInfo;
	}

	protected interface Condition
	{
		boolean holds() throws Exception;
	}
}
