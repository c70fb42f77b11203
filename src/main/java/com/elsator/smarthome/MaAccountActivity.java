/*
 * Lists saved login accounts and lets the user pick, add, edit or delete them. onCreate opens the
 * database, creating the account table if needed, and fills the list through UpdataAdapter. Every
 * later change calls UpdataAdapter again to swap in a fresh cursor. Picking a row, or saving a new
 * account, stores that row id in shared preferences through SaveLoginId. Editing goes through
 * showEditMenu and then showEditDialog, and deleting through showDeleteDialog. Each database use
 * first calls selectAccountTable on the one MaDataBase the screen holds.
 */
package com.elsator.smarthome;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.adapter.AdapterAccount;
import com.adapter.AdapterAccountMenu;
import com.database.MaDataBase;
import com.database.UserDataBase;
import com.network.MaAccount;

/**
 * The saved accounts of table_account. A tap chooses one for the login screen, which reads it back
 * from MA_LOGIN_ID; Add asks for the account type and then its fields, and a long press edits or
 * deletes an account. Reached from the login screen before any login, so it is a plain Activity
 * like MaLoginActivity.
 */
public class MaAccountActivity extends Activity {
	private final String TAG = "smart_" + getClass().getSimpleName();
	
	private ListView							m_lvAccount;
	private AdapterAccount						m_adapter = null;
	/**
	 * Held for the screen's whole life, and each method below selects the account table on it
	 * before querying.
	 */
	private MaDataBase							m_DataBase;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ma_account);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		
		TextView tvTitle = (TextView)findViewById(R.id.tv_title);
		tvTitle.setText(getString(R.string.account_title));
		
		findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finishPage();
			}
		});
		findViewById(R.id.btn_add).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showTypeMenu();
			}
		});
		
		m_lvAccount = (ListView)findViewById(R.id.lv_account);
		m_lvAccount.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The chosen row id is what the login screen loads on resume.
				SaveLoginId(getRowId(parent, position));
				finishPage();
			}
		});
		m_lvAccount.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				// Returning true consumes the long press, so the plain tap listener does not also
				// fire and pick the account.
				showEditMenu(getRowId(parent, position));
				return true;
			}
		});
		
		// The table has to exist before UpdataAdapter queries it, so InitDB runs first.
		InitDB();
		UpdataAdapter();
	}
	
	public void InitDB()
	{
		m_DataBase = new MaDataBase(this);
		m_DataBase.selectAccountTable(UserDataBase.TABLE_ACCOUNT);
		if(!m_DataBase.tabIsExist(UserDataBase.TABLE_ACCOUNT))
		{
			// Runs only on first use, so an existing table and its rows are kept.
			m_DataBase.createTable();
		}
	}
	
	public void UpdataAdapter()
	{
		m_DataBase.selectAccountTable(UserDataBase.TABLE_ACCOUNT);
		Cursor values = m_DataBase.fetchAllAccountData();
		// The first call builds the adapter on the type and account columns. Later calls only
		// changeCursor, which for a CursorAdapter also closes the cursor it replaces.
		if(m_adapter == null)
		{
			String[] strColoums = {MaDataBase.KEY_USER_TYPE , MaDataBase.KEY_USER_ACCOUNT};
			m_adapter = new AdapterAccount(this , R.layout.item_common_h , values ,
					strColoums , new int[] {R.id.iv_icon, R.id.tv_name});
			m_lvAccount.setAdapter(m_adapter);
		}
		else
		{
			m_adapter.changeCursor(values);
		}
	}
	
	private int getRowId(AdapterView<?> parent, int position)
	{
		Cursor c = (Cursor)parent.getItemAtPosition(position);
		// For a cursor adapter, getItemAtPosition returns the cursor moved to that row, so this
		// reads the tapped row's id.
		return c.getInt(c.getColumnIndex(MaDataBase.KEY_ID));
	}
	
	/**
	 * Add: the types of AdapterAccountMenu (local, platform), then the fields of a new account.
	 */
	private void showTypeMenu()
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(getString(R.string.account_add_title));
		builder.setAdapter(new AdapterAccountMenu(this), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				// Id 0 marks a new account, and the tapped menu position becomes its type value,
				// so the menu's order decides the type saved.
				showEditDialog(0, which);
			}
		});
		builder.create().show();
	}
	
	private void showEditMenu(final int s32Id)
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setItems(R.array.AccountEditMenu, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				// Position 0 of AccountEditMenu edits, and any other position deletes.
				if(which == 0)
				{
					m_DataBase.selectAccountTable(UserDataBase.TABLE_ACCOUNT);
					Cursor c = m_DataBase.fetchAccountData(s32Id);
					// The type is read back from the row so the edit dialog hides or shows the uid
					// field correctly. A missing row falls back to type 0.
					int s32Type = c.getCount() > 0 ? c.getInt(c.getColumnIndex(MaDataBase.KEY_USER_TYPE)) : 0;
					c.close();
					showEditDialog(s32Id, s32Type);
				}
				else
				{
					showDeleteDialog(s32Id);
				}
			}
		});
		builder.create().show();
	}
	
	private void showDeleteDialog(final int s32Id)
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(getString(R.string.all_prompt));
		builder.setMessage(getString(R.string.account_delete_confirm));
		builder.setPositiveButton(getString(R.string.all_decided), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				m_DataBase.selectAccountTable(UserDataBase.TABLE_ACCOUNT);
				m_DataBase.deleteAccountData(s32Id);
				Log.d(TAG, "delete account " + s32Id);
				UpdataAdapter();
			}
		});
		// A null listener means Cancel only closes the dialog.
		builder.setNegativeButton(getString(R.string.all_cancel), null);
		builder.create().show();
	}
	
	/**
	 * The fields of account s32Id, or of a new account of type s32Type when s32Id is 0. An empty
	 * user id is refused and the dialog stays open.
	 */
	private void showEditDialog(final int s32Id, final int s32Type)
	{
		View view = getLayoutInflater().inflate(R.layout.dialog_account_edit, null);
		final EditText edtName = (EditText)view.findViewById(R.id.edt_name);
		final EditText edtIp = (EditText)view.findViewById(R.id.edt_ip);
		final EditText edtPort = (EditText)view.findViewById(R.id.edt_port);
		final EditText edtId = (EditText)view.findViewById(R.id.edt_id);
		final EditText edtPsw = (EditText)view.findViewById(R.id.edt_psw);
		final EditText edtUid = (EditText)view.findViewById(R.id.edt_uid);
		// Only a P2P account reaches its device by id.
		if(s32Type != MaAccount.TYPE_P2P)
		{
			view.findViewById(R.id.layout_uid).setVisibility(View.GONE);
		}
		
		// A nonzero id loads the saved values. A new account starts empty except for port 8000.
		if(s32Id != 0)
		{
			m_DataBase.selectAccountTable(UserDataBase.TABLE_ACCOUNT);
			Cursor c = m_DataBase.fetchAccountData(s32Id);
			if(c.getCount() > 0)
			{
				edtName.setText(c.getString(c.getColumnIndex(MaDataBase.KEY_USER_ACCOUNT)));
				edtIp.setText(c.getString(c.getColumnIndex(MaDataBase.KEY_USER_IP)));
				// The port is stored as an int and shown here as text.
				edtPort.setText(String.valueOf(c.getInt(c.getColumnIndex(MaDataBase.KEY_USER_PORT))));
				edtId.setText(c.getString(c.getColumnIndex(MaDataBase.KEY_USER_ID)));
				edtPsw.setText(c.getString(c.getColumnIndex(MaDataBase.KEY_USER_PASSWORD)));
				edtUid.setText(c.getString(c.getColumnIndex(MaDataBase.KEY_USER_UID)));
			}
			c.close();
		}
		else
		{
			edtPort.setText("8000");
		}
		
		String[] strTypes = getResources().getStringArray(R.array.AccountMenu);
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		// The title is the type's name, taken from AccountMenu at the index of the type value.
		builder.setTitle(strTypes[s32Type]);
		builder.setView(view);
		// The listener is left null here and set on the button after show, because a builder
		// button always closes the dialog. Replacing it lets an empty id return while the dialog
		// stays open.
		builder.setPositiveButton(getString(R.string.all_decided), null);
		builder.setNegativeButton(getString(R.string.all_cancel), null);
		final AlertDialog dialog = builder.create();
		dialog.show();
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String strId = edtId.getText().toString().trim();
				if(strId.equals(""))
				{
					Toast.makeText(MaAccountActivity.this, getString(R.string.account_id_empty), Toast.LENGTH_SHORT).show();
					return;
				}
				MaAccount account = new MaAccount();
				String strName = edtName.getText().toString().trim();
				// An empty name falls back to the user id. For example, name "" with id "admin"
				// saves "admin" as the account name.
				account.setAccount(strName.equals("") ? strId : strName);
				account.setId(strId);
				// Unlike the other fields the password is not trimmed, so leading or trailing
				// spaces are kept.
				account.setPsw(edtPsw.getText().toString());
				account.setRemember(1);
				account.setType(s32Type);
				account.setIp(edtIp.getText().toString().trim());
				// A port that is empty or not a number, such as "80a", is saved as 8000.
				int s32Port = 8000;
				try {
					s32Port = Integer.parseInt(edtPort.getText().toString().trim());
				}
				catch (NumberFormatException e) {
					Log.d(TAG, "port kept at " + s32Port);
				}
				account.setPort(s32Port);
				account.setUid(edtUid.getText().toString().trim());
				
				m_DataBase.selectAccountTable(UserDataBase.TABLE_ACCOUNT);
				if(s32Id == 0)
				{
					// A new account becomes the login screen's choice.
					long s64Row = m_DataBase.insertAccountData(account);
					// Only a positive row id is stored, so a failed insert leaves the login choice
					// as it was.
					if(s64Row > 0)
					{
						SaveLoginId((int)s64Row);
					}
				}
				else
				{
					// An edit keeps the row id, so a login choice pointing at this row stays
					// valid.
					m_DataBase.updateAccountData(s32Id, account);
				}
				dialog.dismiss();
				UpdataAdapter();
			}
		});
	}
	
	/**
	 * The preference file and key that MaLoginActivity reads in onResume.
	 */
	public void SaveLoginId(int s32Id)
	{
		SharedPreferences perf = this.getSharedPreferences(MaApplication.getPreferencesName() , Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = perf.edit();
		editor.putInt("MA_LOGIN_ID", s32Id);
		// commit writes synchronously, so the id is saved before the screen finishes and the login
		// screen resumes.
		editor.commit();
	}
	
	private void finishPage()
	{
		finish();
		overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// Only the first Back event is handled, and repeats from holding the key fall through.
		// Returning true stops the default finish, so the slide-out animation is used instead.
		if(keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0)
		{
			finishPage();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	protected void onDestroy()
	{
		// The adapter holds the last cursor it was given, and closing it here releases that cursor
		// when the screen is destroyed.
		if(m_adapter != null && m_adapter.getCursor() != null)
		{
			m_adapter.getCursor().close();
		}
		super.onDestroy();
	}
}
