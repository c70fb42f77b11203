package com.elsator.smarthome;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.android.SlipButton;
import com.database.MaDataBase;
import com.database.UserDataBase;
import com.network.MaAccount;
import com.network.MaSingleton;
import com.seldeto.manage.NetManage;
import com.server.NetworkService;
import com.tech.custom.TreeListView.TreeListNode;
import com.view.RealViewEx;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The jobs of the start, each from the launcher: the app starts as a tap on its icon starts it, with an account
 * saved (the stand-in's CMS account demo/1234, or its panel admin/123456, at this machine's address), and the user
 * works the screens from the login screen on. The tab pages of the home screens are opened with the intents the
 * tabs hold, since Robolectric's TabHost starts none.
 */
public class StartTest extends StandInTest
{
	/** The next start of NetworkService that the screens asked for. */
	private Intent networkService()
	{
		Intent intent;
		while((intent = shadowOf(m_app).getNextStartedService()) != null
				&& !intent.getComponent().getClassName().equals(NetworkService.class.getName()))
		{
		}
		return intent;
	}

	/** Waits until the app has closed its connection (as after a logout or a refused login). */
	private void waitForClosed() throws Exception
	{
		waitFor("the connection closed", new Condition()
		{
			public boolean holds()
			{
				return NetManage.getSingleton().checkHandle();
			}
		});
	}

	private static String text(Activity activity, int s32Id)
	{
		return ((TextView) activity.findViewById(s32Id)).getText().toString();
	}

	private void waitForText(final Activity activity, final int s32Id, final String strText) throws Exception
	{
		waitFor("\"" + strText + "\"", new Condition()
		{
			public boolean holds()
			{
				return text(activity, s32Id).equals(strText);
			}
		});
	}

	private String status(int s32Id)
	{
		return m_app.getString(R.string.index_status) + m_app.getString(s32Id);
	}

	/** Logs in with the CMS account from the launcher; the Device tab of the main screen. */
	private ActivityController<MaMainActivity> cmsHome() throws Exception
	{
		return login(launch(MaAccount.TYPE_CMS, "demo", "1234"), null, MaMainActivity.class);
	}

	// -- saved accounts

	@Test
	public void accountsAreAddedEditedDeletedAndChosen() throws Exception
	{
		MaLoginActivity login = launch(MaAccount.TYPE_CMS, "demo", "1234");
		login.findViewById(R.id.btn_account).performClick();
		MaAccountActivity accounts = follow(login, MaAccountActivity.class).get();
		ListView lv = (ListView) accounts.findViewById(R.id.lv_account);

		// add the panel, a local device: the type menu, then the form
		accounts.findViewById(R.id.btn_add).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		AlertDialog form = ShadowAlertDialog.getLatestAlertDialog();
		set(form, R.id.edt_name, "Panel");
		set(form, R.id.edt_ip, "127.0.0.1");
		set(form, R.id.edt_id, "admin");
		set(form, R.id.edt_psw, "1");
		form.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		assertEquals(2, lv.getAdapter().getCount());

		// edit it: the form shows what was saved, OK writes it back
		longClick(lv, 1, 0);
		form = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("admin", ((EditText) form.findViewById(R.id.edt_id)).getText().toString());
		assertEquals("8000", ((EditText) form.findViewById(R.id.edt_port)).getText().toString());
		set(form, R.id.edt_psw, "123456");
		form.getButton(AlertDialog.BUTTON_POSITIVE).performClick();

		// delete the CMS account after the confirmation
		longClick(lv, 0, 1);
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals(1, lv.getAdapter().getCount());

		// choose the panel: back on the login screen it is the account shown, and it logs in to the panel
		shadowOf(lv).performItemClick(0);
		assertTrue(accounts.isFinishing());
		m_login.pause().resume();
		assertEquals("Panel", text(login, R.id.tv_userId));
		assertEquals("123456", text(login, R.id.edv_psw));
		login(login, null, MaIndexActivity.class);
		assertEquals(0, MaSingleton.getSingleton().getLoginType());
	}

	@Test
	public void anAccountWithoutUserIdIsRefusedAndNothingIsSent() throws Exception
	{
		MaLoginActivity login = launch(MaAccount.TYPE_CMS, "demo", "1234");
		login.findViewById(R.id.btn_account).performClick();
		MaAccountActivity accounts = follow(login, MaAccountActivity.class).get();
		accounts.findViewById(R.id.btn_add).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(MaAccount.TYPE_CMS);
		AlertDialog form = ShadowAlertDialog.getLatestAlertDialog();
		set(form, R.id.edt_ip, "127.0.0.1");
		set(form, R.id.edt_id, "  ");
		set(form, R.id.edt_psw, "1234");
		form.getButton(AlertDialog.BUTTON_POSITIVE).performClick();

		assertEquals(m_app.getString(R.string.account_id_empty), ShadowToast.getTextOfLatestToast());
		assertTrue(form.isShowing());
		assertEquals(1, ((ListView) accounts.findViewById(R.id.lv_account)).getAdapter().getCount());
		m_login.pause().resume();
		assertEquals("demo", text(login, R.id.tv_userId));
		// no connection was opened
		assertTrue(NetManage.getSingleton().checkHandle());
	}

	private static void set(AlertDialog dialog, int s32Id, String strText)
	{
		((EditText) dialog.findViewById(s32Id)).setText(strText);
	}

	/** A long press on a saved account, then an item of its menu (0 edit, 1 delete). */
	private static void longClick(ListView lv, int s32Position, int s32Item)
	{
		lv.getOnItemLongClickListener().onItemLongClick(lv, null, s32Position, lv.getAdapter().getItemId(s32Position));
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(s32Item);
	}

	// -- login

	@Test
	public void aCmsLoginOpensTheMainScreen() throws Exception
	{
		MaMainActivity main = cmsHome().get();
		assertEquals("Device", ((TabHost) main.findViewById(R.id.tabhost)).getCurrentTabTag());
		assertTrue(MaApplication.getIsLoginSuccess());
		assertEquals("10001", MaSingleton.getSingleton().getCmsDevOnlineInfo().getUserId());
	}

	@Test
	public void aWrongPasswordIsRefusedOnTheLoginScreen() throws Exception
	{
		final MaLoginActivity login = launch(MaAccount.TYPE_CMS, "demo", "1234");
		((EditText) login.findViewById(R.id.edv_psw)).setText("9999");
		login.findViewById(R.id.btn_login).performClick();
		waitFor("the refusal", new Condition()
		{
			public boolean holds()
			{
				return login.getString(R.string.login_fail_password).equals(ShadowToast.getTextOfLatestToast());
			}
		});
		assertNull(shadowOf(login).getNextStartedActivity());
		assertFalse(login.isFinishing());
		assertFalse(MaApplication.getIsLoginSuccess());
		waitForClosed();
	}

	// -- the alarm, from the home screens

	/** Each of the four buttons, then the status shown. */
	private void armStayDisarmClear(Activity home, String[] shown) throws Exception
	{
		int[] buttons = {R.id.btn_leaveDefense, R.id.btn_stayDefense, R.id.btn_cancelDefense, R.id.btn_clearAlarm};
		for(int i = 0; i < buttons.length; i++)
		{
			home.findViewById(buttons[i]).performClick();
			waitForText(home, R.id.tv_status, shown[i]);
		}
	}

	@Test
	public void aPanelLoginOpensItsHomeWhichArmsStayArmsDisarmsAndClears() throws Exception
	{
		MaIndexActivity index = login(launch(0, "admin", "123456"), null, MaIndexActivity.class).get();
		assertEquals(0x60, MaSingleton.getSingleton().getDevType() >> 24 & 0xFF);
		waitForText(index, R.id.tv_status, status(R.string.all_system_disarm));
		armStayDisarmClear(index, new String[] {status(R.string.all_system_arm), status(R.string.all_system_stay),
				status(R.string.all_system_disarm), status(R.string.all_system_disarm)});
	}

	@Test
	public void theDeviceTabArmsStayArmsDisarmsAndClears() throws Exception
	{
		MaDeviceActivity device = tab(cmsHome().get(), "Device", MaDeviceActivity.class).get();
		waitForText(device, R.id.tv_status, status(R.string.all_system_disarm));
		armStayDisarmClear(device, new String[] {status(R.string.all_system_arm), status(R.string.all_system_stay),
				status(R.string.all_system_disarm), status(R.string.all_system_disarm)});
	}

	// -- device choice

	@Test
	public void anotherDeviceChosenInTheManageTabIsShownByTheDeviceTab() throws Exception
	{
		MaMainActivity main = cmsHome().get();
		ActivityController<MaDeviceActivity> device = tab(main, "Device", MaDeviceActivity.class);
		assertEquals(m_app.getString(R.string.device_current_dev) + "Home panel(10001)", text(device.get(), R.id.tv_device));

		device.pause();
		MaSelectAccountActivity manage = tab(main, "Manage", MaSelectAccountActivity.class).get();
		ListView lv = (ListView) manage.findViewById(R.id.lv_device);
		assertEquals(3, lv.getAdapter().getCount());
		shadowOf(lv).performItemClick(1);
		// the tab stays, the chosen row is marked
		assertFalse(manage.isFinishing());
		Cursor c = (Cursor) lv.getAdapter().getItem(1);
		assertEquals("10002", c.getString(c.getColumnIndex(MaDataBase.KEY_DEV_USER_ID)));
		assertEquals(1, c.getInt(c.getColumnIndex(MaDataBase.KEY_DEV_SELECT)));

		device.resume();
		assertEquals(m_app.getString(R.string.device_current_dev) + "Shop DVR(10002)", text(device.get(), R.id.tv_device));
		waitForText(device.get(), R.id.tv_status, status(R.string.all_system_arm));
	}

	// -- the help screen

	@Test
	public void theHelpScreensSwitchesAreKeptAfterARestart() throws Exception
	{
		// the demo account offers P2P (attribute bit 0): its help screen shows the P2P switch
		MaMainActivity main = cmsHome().get();
		MaHelpsActivity help = tab(main, "Help", MaHelpsActivity.class).get();
		assertEquals(View.VISIBLE, help.findViewById(R.id.layout_p2p).getVisibility());
		int[] switches = {R.id.sbtn_backRun, R.id.sbtn_alarmSwitch, R.id.sbtn_p2pSwitch};
		boolean[] was = new boolean[3];
		for(int i = 0; i < switches.length; i++)
		{
			SlipButton sbtn = (SlipButton) help.findViewById(switches[i]);
			was[i] = sbtn.isSelect();
			sbtn.performClick();
		}
		assertEquals("com.server.NetworkService.START", networkService().getAction());

		// a restart: the application reads its settings again, a new help screen shows them
		((MaApplication) m_app).onCreate();
		assertEquals(!was[0], MaApplication.isBackRun());
		assertEquals(!was[1], MaApplication.isAlarm());
		assertEquals(!was[2], MaApplication.isHadP2pMode());
		help = tab(main, "Help", MaHelpsActivity.class).get();
		for(int i = 0; i < switches.length; i++)
		{
			assertEquals(!was[i], ((SlipButton) help.findViewById(switches[i])).isSelect());
		}
	}

	@Test
	public void theCmsPasswordIsChangedAndTheNewOneLogsIn() throws Exception
	{
		MaHelpsActivity help = tab(cmsHome().get(), "Help", MaHelpsActivity.class).get();
		help.findViewById(R.id.layout_password).performClick();
		MaModifyCmsAccountActivity modify = follow(help, MaModifyCmsAccountActivity.class).get();
		((EditText) modify.findViewById(R.id.old_pwd)).setText("1234");
		((EditText) modify.findViewById(R.id.new_pwd)).setText("4321");
		((EditText) modify.findViewById(R.id.new_pwd_again)).setText("4321");
		modify.findViewById(R.id.btn_save).performClick();
		waitFor("the question to log in again", new Condition()
		{
			public boolean holds()
			{
				// the wait dialog shows first; the question is the dialog with an OK button
				return latestDialog() != null && latestDialog().isShowing() && dialogButton(DialogInterface.BUTTON_POSITIVE) != null;
			}
		});
		dialogButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitForClosed();
		MaLoginActivity login = follow(modify, MaLoginActivity.class).get();

		// the old password is refused now, the new one logs in and is saved
		((EditText) login.findViewById(R.id.edv_psw)).setText("1234");
		login.findViewById(R.id.btn_login).performClick();
		waitFor("the refusal", new Condition()
		{
			public boolean holds()
			{
				return m_app.getString(R.string.login_fail_password).equals(ShadowToast.getTextOfLatestToast());
			}
		});
		waitForClosed();
		login(login, "4321", MaMainActivity.class);
		MaDataBase db = new MaDataBase(m_app);
		db.selectAccountTable(UserDataBase.TABLE_ACCOUNT);
		Cursor c = db.fetchAllAccountData();
		c.moveToFirst();
		assertEquals("4321", c.getString(c.getColumnIndex(MaDataBase.KEY_USER_PASSWORD)));
		assertEquals("demo", c.getString(c.getColumnIndex(MaDataBase.KEY_USER_ID)));
		c.close();
	}

	/** After the database file is deleted, an account saved goes to a new file, not to the deleted one. */
	@Test
	public void anAccountSavedAfterTheDatabaseIsDeletedIsOnFile() throws Exception
	{
		saveAccount(m_app, MaAccount.TYPE_CMS, "demo", "1234");
		assertTrue(new MaDataBase(m_app).deleteDatabase(m_app));
		saveAccount(m_app, MaAccount.TYPE_CMS, "home", "1234");
		assertTrue(m_app.getDatabasePath("sql.db").exists());
	}

	@Test
	public void aboutShowsTheAppAndItsVersion() throws Exception
	{
		MaHelpsActivity help = tab(cmsHome().get(), "Help", MaHelpsActivity.class).get();
		help.findViewById(R.id.layout_version).performClick();
		MaAboutActivity about = follow(help, MaAboutActivity.class).get();
		assertEquals("Smart Home", text(about, R.id.tv_app_name));
		assertEquals("Version 1.0", text(about, R.id.tv_version));
	}

	// -- leaving

	@Test
	public void logoutReturnsToTheLoginScreen() throws Exception
	{
		MaDeviceActivity device = tab(cmsHome().get(), "Device", MaDeviceActivity.class).get();
		device.onOptionsItemSelected(new RoboMenuItem(R.id.action_unlogin));
		assertTrue(device.isFinishing());
		assertEquals("com.server.NetworkService.STOP", networkService().getAction());
		MaLoginActivity login = follow(device, MaLoginActivity.class).get();
		assertEquals("demo", text(login, R.id.tv_userId));
		waitForClosed();
	}

	@Test
	public void exitClosesEveryScreenAndTheService() throws Exception
	{
		MaMainActivity main = cmsHome().get();
		MaHelpsActivity help = tab(main, "Help", MaHelpsActivity.class).get();
		help.findViewById(R.id.layout_quit).performClick();
		dialogButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		Intent intent = networkService();
		assertTrue(intent.getBooleanExtra("EXIT", false));
		assertTrue(help.isFinishing());
		assertTrue(main.isFinishing());
		assertNull(shadowOf(help).getNextStartedActivity());
		waitForClosed();
	}

	// -- the my-device variant

	@Test
	public void theInfoTabShowsTheAddressOfTheSetting() throws Exception
	{
		m_app.getSharedPreferences(MaApplication.getPreferencesName(), Context.MODE_PRIVATE).edit()
				.putString("MA_WEB_URL", "http://localhost:8080/info.html").commit();
		MaWebActivity web = tab(myDeviceHome(), "Info", MaWebActivity.class).get();

		assertEquals("http://localhost:8080/info.html", shadowOf((WebView) web.findViewById(R.id.wv_web)).getLastLoadedUrl());
	}

	@Test
	public void theMyDeviceTreeOpensADevicesPageWithItsVideo() throws Exception
	{
		m_app.getSharedPreferences(MaApplication.getPreferencesName(), Context.MODE_PRIVATE).edit()
				.putString("MA_NET_TIME_URL", "http://127.0.0.1:1/").commit();
		final MaMyDeviceActivity my = myDeviceTree().get();
		ListView tree = (ListView) my.findViewById(R.id.lv_tree);
		StringBuilder rows = new StringBuilder();
		for(int i = 0; i < tree.getAdapter().getCount(); i++)
		{
			rows.append(((TreeListNode) tree.getAdapter().getItem(i)).getName()).append(';');
		}
		assertEquals("Home;Home panel(10001);Home gateway(10003);Shop;Shop DVR(10002);", rows.toString());
		openDevice(my, "Shop DVR(10002)");
		assertEquals(4, VideoTestBase.find(my.getWindow().getDecorView(), RealViewEx.class).size());
		assertEquals("Shop DVR(ID:10002)", text(my, R.id.tv_title));
		// the demo account offers P2P: a tap on a tile plays that channel over the device's link
		waitForText(my, R.id.tv_mode, m_app.getString(R.string.index_p2p_mode));
		VideoTestBase.find(my.getWindow().getDecorView(), RealViewEx.class).get(0).findViewById(R.id.btn_play).performClick();
		waitFor("the first channel playing", new Condition()
		{
			public boolean holds()
			{
				return VideoTestBase.find(my.getWindow().getDecorView(), RealViewEx.class).get(0).isPlay();
			}
		});
		assertEquals("10002", NetManage.getSingleton().getStructSingleDevList().get(0).getUserId());
	}
}
