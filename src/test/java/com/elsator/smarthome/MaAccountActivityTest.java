package com.elsator.smarthome;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.database.Cursor;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;

import com.database.MaDataBase;
import com.database.UserDataBase;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;


/** The saved accounts of table_account, as the login screen's account button opens them. */
public class MaAccountActivityTest extends StandInTest
{
	private MaAccountActivity m_activity;
	private ListView m_lvAccount;

	@Before
	public void openAccounts() throws Exception
	{
		m_activity = Robolectric.buildActivity(MaAccountActivity.class).setup().get();
		m_lvAccount = (ListView) m_activity.findViewById(R.id.lv_account);
	}

	@Test
	public void addEditDeleteAndChooseAccounts() throws Exception
	{
		int s32Cms = add(1, "Office", "127.0.0.1", "demo", "1234");
		assertEquals(s32Cms, loginId());
		int s32Local = add(0, "", "127.0.0.1", "admin", "123456");
		assertEquals(s32Local, loginId());
		assertEquals(2, m_lvAccount.getAdapter().getCount());

		// edit: the form shows the saved fields, OK writes them back
		longClick(0);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		AlertDialog form = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("demo", text(form, R.id.edt_id));
		assertEquals("8000", text(form, R.id.edt_port));
		set(form, R.id.edt_psw, "4321");
		form.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Cursor c = account(s32Cms);
		assertEquals("Office", c.getString(c.getColumnIndex(MaDataBase.KEY_USER_ACCOUNT)));
		assertEquals("4321", c.getString(c.getColumnIndex(MaDataBase.KEY_USER_PASSWORD)));
		assertEquals(1, c.getInt(c.getColumnIndex(MaDataBase.KEY_USER_TYPE)));
		c.close();

		// delete the local one after the confirmation
		longClick(1);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(0, account(s32Local).getCount());
		assertEquals(1, m_lvAccount.getAdapter().getCount());

		// choose: the login screen reads the row back from MA_LOGIN_ID
		shadowOf(m_lvAccount).performItemClick(0);
		assertEquals(s32Cms, loginId());
		assertTrue(m_activity.isFinishing());
	}

	@Test
	public void emptyUserIdIsRefusedAndNothingSaved() throws Exception
	{
		m_activity.findViewById(R.id.btn_add).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		AlertDialog form = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		set(form, R.id.edt_ip, "127.0.0.1");
		set(form, R.id.edt_id, "  ");
		form.getButton(AlertDialog.BUTTON_POSITIVE).performClick();

		assertEquals(m_activity.getString(R.string.account_id_empty), ShadowToast.getTextOfLatestToast());
		assertTrue(form.isShowing());
		assertEquals(0, m_lvAccount.getAdapter().getCount());
		assertEquals(0, loginId());
	}

	/** Adds an account of this type through the type menu and the form; returns its row id. */
	private int add(int s32Type, String strName, String strIp, String strId, String strPsw)
	{
		m_activity.findViewById(R.id.btn_add).performClick();
		AlertDialog menu = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(2, menu.getListView().getAdapter().getCount());
		shadowOf(menu).clickOnItem(s32Type);
		AlertDialog form = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		set(form, R.id.edt_name, strName);
		set(form, R.id.edt_ip, strIp);
		set(form, R.id.edt_id, strId);
		set(form, R.id.edt_psw, strPsw);
		form.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		assertTrue(!form.isShowing());

		MaDataBase db = new MaDataBase(m_activity);
		db.selectAccountTable(UserDataBase.TABLE_ACCOUNT);
		Cursor c = db.fetchAllAccountData();
		c.moveToLast();
		assertEquals(strId, c.getString(c.getColumnIndex(MaDataBase.KEY_USER_ID)));
		assertEquals(strName.equals("") ? strId : strName, c.getString(c.getColumnIndex(MaDataBase.KEY_USER_ACCOUNT)));
		assertEquals(strPsw, c.getString(c.getColumnIndex(MaDataBase.KEY_USER_PASSWORD)));
		assertEquals(s32Type, c.getInt(c.getColumnIndex(MaDataBase.KEY_USER_TYPE)));
		assertEquals(strIp, c.getString(c.getColumnIndex(MaDataBase.KEY_USER_IP)));
		assertEquals(8000, c.getInt(c.getColumnIndex(MaDataBase.KEY_USER_PORT)));
		int s32Id = c.getInt(c.getColumnIndex(MaDataBase.KEY_ID));
		c.close();
		return s32Id;
	}

	private void longClick(int s32Position)
	{
		m_lvAccount.getOnItemLongClickListener().onItemLongClick(m_lvAccount, null, s32Position,
				m_lvAccount.getAdapter().getItemId(s32Position));
	}

	private Cursor account(int s32Id)
	{
		MaDataBase db = new MaDataBase(m_activity);
		db.selectAccountTable(UserDataBase.TABLE_ACCOUNT);
		return db.fetchAccountData(s32Id);
	}

	private int loginId()
	{
		return m_activity.getSharedPreferences("com.smart", Context.MODE_PRIVATE).getInt("MA_LOGIN_ID", 0);
	}

	private static String text(AlertDialog dialog, int s32Id)
	{
		return ((EditText) dialog.findViewById(s32Id)).getText().toString();
	}

	private static void set(AlertDialog dialog, int s32Id, String strText)
	{
		((EditText) dialog.findViewById(s32Id)).setText(strText);
	}
}
