/*
 * Login screen that loads a saved account from the local account table, lets the user pick another
 * one from a drop-down, and logs in through the NetManage singleton on a background task.
 * LoginTask resolves the host to an IP when needed and packs host, port, id, password, type and
 * uid into a StructNetInfo. It hands that to NetManage and then calls login() with m_handler.
 * Replies come back as messages on m_handler, which either shows a failure toast or calls
 * LoginSucess. A 15-second Timer posts a retry message if no success has arrived. LoginSucess
 * stores the account, cancels the timer and opens the next screen, guarded by m_bIsLoginSuccess so
 * this happens once.
 */
package com.elsator.smarthome;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.adapter.AdapterAccount;
import com.android.LoadingDialog;
import com.control.MaMainSlideMenuActivity;
import com.database.MaDataBase;
import com.database.UserDataBase;
import com.seldeto.api.NetCore;
import com.seldeto.manage.NetManage;
import com.seldeto.manage.NetManageAll;
import com.network.MaAccount;
import com.network.MaSingleton;
import com.network.NetSingleton;
import com.tech.struct.StructNetInfo;
import com.tech.util.StringUtil;

import java.io.UnsupportedEncodingException;
import java.util.Timer;
import java.util.TimerTask;

public class MaLoginActivity extends Activity {
	private final String TAG = "smart_" + getClass().getSimpleName();
	private Button								m_btnLogin;
	private Button								m_btnAccount;
	private PopupWindow							m_popupAccount = null;
	private LinearLayout						m_layoutUserId;
	private ListView							m_listAccout;
	private LoadingDialog						m_dialogWait = null;
	private TextView							m_tvUserId;
	private EditText							m_edtPsw;
	/**
	 * Set only by LoginSucess. Once true, it stops the next screen from being opened again, makes
	 * the wait dialog's dismiss listener skip the logout, and turns the timer message 13107 into a
	 * no-op.
	 */
	private boolean								m_bIsLoginSuccess = false;
	private boolean								m_bIsNeedRetry = false;
	
	/**
	 * Account used for login. It is filled from a database row in onResume or the drop-down, takes
	 * its password from the field in LoginTask, and is handed to MaSingleton and NetSingleton.
	 */
	private MaAccount							m_Account;
	private MaDataBase							m_DataBase;
	/**
	 * Row id of the account currently shown. A value of 0 means no row, and rememberAccount then
	 * writes nothing back.
	 */
	private int									mAccounDbId = 0;
	/**
	 * Set by getIsNeedSetPwd when the typed password differs from the loaded one; only then does
	 * rememberAccount update the row.
	 */
	private boolean								mIsNeedRemeberPwd = false;
	/**
	 * Connection info built by the latest LoginTask. It is read by the handler's platform user
	 * info request and by rememberAccount, and is stored in MaApplication on success.
	 */
	private StructNetInfo						mstNetInfo;
	
	/**
	 * One-shot timer and task armed on each login attempt; stopTimeTask cancels both.
	 */
	private Timer								m_timer;
	private Task								m_task;
	/**
	 * Runs on the thread that created the activity, so NetManage replies and the timer's message
	 * reach UI code here. Each case is chosen by msg.what, and the result code is read from arg1
	 * in every case except 39424.
	 */
	Handler																			m_handler = new Handler(){
		public void handleMessage(Message msg)
		{
			super.handleMessage(msg);
			Log.d(TAG, "msg = " + Integer.toHexString(msg.what));
			switch(msg.what)
			{
				case 4096:
				{
					// A zero result does not finish the login here. It points the P2P manager at
					// the account's unresolved host when P2P is present, then asks for online
					// devices and for platform user info with this handler. The wait dialog stays
					// up until another case closes it.
					if(msg.arg1 == 0)
					{
						StructNetInfo stNetInfo = new StructNetInfo();
						stNetInfo.setDomain(m_Account.getIp());
						if (NetManage.getSingleton().isHadP2p()) {
							NetManageAll.getSingleton().setNetInfo(stNetInfo);
						}
						NetManage.getSingleton().getOnlineDev();
						NetManage.getSingleton().getPlatformUserInfo(m_handler, mstNetInfo.getId());

					}
					else if(msg.arg1 == 117)
					{
						dismissDialog();
						Toast.makeText(MaLoginActivity.this , getString(R.string.login_fail_user) , Toast.LENGTH_SHORT).show();
					}
					else if(msg.arg1 == 112)
					{
						dismissDialog();
						Toast.makeText(MaLoginActivity.this , getString(R.string.login_fail_password) , Toast.LENGTH_SHORT).show();
					}
					else if(msg.arg1 == -10)
					{
						dismissDialog();
						Toast.makeText(MaLoginActivity.this , getString(R.string.login_fail_net) , Toast.LENGTH_SHORT).show();
					}
					else if(msg.arg1 == -3)
					{
						dismissDialog();
						Toast.makeText(MaLoginActivity.this , getString(R.string.login_fail_date) , Toast.LENGTH_SHORT).show();						
					}
					else
					{
						dismissDialog();
						Toast.makeText(MaLoginActivity.this , getString(R.string.login_fail) , Toast.LENGTH_SHORT).show();
					}
					break;
				}
				case 4129:
				{
					// Unlike 4096, this case closes the dialog before looking at the result. Zero
					// completes the login; any other code picks the matching toast.
					dismissDialog();
					if(msg.arg1 == 0)
					{
						LoginSucess();
					}
					else if(msg.arg1 == 117)
					{
						Toast.makeText(MaLoginActivity.this , getString(R.string.login_fail_user) , Toast.LENGTH_SHORT).show();
					}
					else if(msg.arg1 == 112)
					{
						Toast.makeText(MaLoginActivity.this , getString(R.string.login_fail_password) , Toast.LENGTH_SHORT).show();
					}
					else if(msg.arg1 == -10)
					{
						Toast.makeText(MaLoginActivity.this , getString(R.string.login_fail_net) , Toast.LENGTH_SHORT).show();
					}
					else if(msg.arg1 == -3)
					{
						Toast.makeText(MaLoginActivity.this , getString(R.string.login_fail_date) , Toast.LENGTH_SHORT).show();						
					}
					else
					{
						Toast.makeText(MaLoginActivity.this , getString(R.string.login_fail) , Toast.LENGTH_SHORT).show();
					}
					break;
				}
				case 39424:
				{
					// result code comes in arg2 for this reply
					dismissDialog();
					if(msg.arg2 == 0)
					{
						LoginSucess();
					}
					else if(msg.arg2 == 117)
					{
						Toast.makeText(MaLoginActivity.this , getString(R.string.login_fail_user) , Toast.LENGTH_SHORT).show();
					}
					else if(msg.arg2 == 112)
					{
						Toast.makeText(MaLoginActivity.this , getString(R.string.login_fail_password) , Toast.LENGTH_SHORT).show();
					}
					else if(msg.arg2 == -10)
					{
						Toast.makeText(MaLoginActivity.this , getString(R.string.login_fail_net) , Toast.LENGTH_SHORT).show();
					}
					else if(msg.arg2 == -3)
					{
						Toast.makeText(MaLoginActivity.this , getString(R.string.login_fail_date) , Toast.LENGTH_SHORT).show();						
					}
					else
					{
						Toast.makeText(MaLoginActivity.this , getString(R.string.login_fail) , Toast.LENGTH_SHORT).show();
					}
					break;
				}
				// Completes the login without checking any result code.
				case 4660:
				{
					Log.d(TAG, "CMD_XML");
					dismissDialog();
					LoginSucess();
					break;
				}
				case 36873:
				{
					// Closes the dialog directly instead of through dismissDialog, then completes
					// the login.
					if(m_dialogWait != null)
						m_dialogWait.dismiss();
					LoginSucess();
					break;
				}
				case 13107:
				{
					// login timer expired: retry if not logged in yet
					if(!m_bIsLoginSuccess)
					{
						// Cancels the expired timer before LoginTask arms a new one. Each retry
						// therefore waits another 15 seconds, and retries repeat until a success
						// or until the dialog's dismiss listener cancels the timer.
						stopTimeTask();
						m_bIsNeedRetry = true;
						LoginTask();
					}
					break;
				}
			}
			
		}
	};
	
	/**
	 * Copies the tapped account row from the cursor into m_Account and the input fields. It also
	 * saves the row id, so onResume restores this account next time.
	 */
	AdapterView.OnItemClickListener m_itemListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id)
		{
			m_popupAccount.dismiss();
			ListView lv = (ListView)parent;
			Cursor c = (Cursor)lv.getItemAtPosition(position);
			int s32KeyId = c.getInt(c.getColumnIndex(MaDataBase.KEY_ID));
			SaveLoginId(s32KeyId);
			m_Account.setAccount(c.getString(c.getColumnIndex(MaDataBase.KEY_USER_ACCOUNT)));
			m_Account.setId(c.getString(c.getColumnIndex(MaDataBase.KEY_USER_ID)));
			m_Account.setPsw(c.getString(c.getColumnIndex(MaDataBase.KEY_USER_PASSWORD)));
			m_Account.setRemember(c.getInt(c.getColumnIndex(MaDataBase.KEY_USER_REMEMBER)));
			m_Account.setType(c.getInt(c.getColumnIndex(MaDataBase.KEY_USER_TYPE)));
			m_Account.setIp(c.getString(c.getColumnIndex(MaDataBase.KEY_USER_IP)));
			m_Account.setPort(c.getInt(c.getColumnIndex(MaDataBase.KEY_USER_PORT)));
			m_Account.setUid(c.getString(c.getColumnIndex(MaDataBase.KEY_USER_UID)));
			m_tvUserId.setText(m_Account.getAccount());
			m_edtPsw.setText(m_Account.getPsw());
			mAccounDbId	= s32KeyId;
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ma_login);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		m_Account = new MaAccount();
		m_layoutUserId = (LinearLayout)findViewById(R.id.layout_userId);
		m_btnLogin = (Button)findViewById(R.id.btn_login);
		m_btnAccount = (Button)findViewById(R.id.btn_account);
		
		m_tvUserId = (TextView)findViewById(R.id.tv_userId);
		m_edtPsw  = (EditText)findViewById(R.id.edv_psw);
		m_dialogWait = new LoadingDialog(this);
		// When the wait dialog closes while not logged in, for example on any failure toast or in
		// onStop, this logs out and closes NetManage on a worker thread. The timer is cancelled in
		// every case.
		m_dialogWait.setOnDismissListener(new DialogInterface.OnDismissListener() {
			
			@Override
			public void onDismiss(DialogInterface dialog) {
				if(!m_bIsLoginSuccess)
				{
					Log.d(TAG, "Stop");
					new AsyncTask<Object, Object, Object>() {
						@Override
						protected Object doInBackground(Object... params)
						{
							NetManage.getSingleton().unLogin();
							NetManage.getSingleton().finalClose();
							return null;
						}
					}.execute();
				}
				stopTimeTask();
			}
		});
		m_btnLogin.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Login starts only when checkHandle returns true; otherwise the tap does nothing.
				if (NetManage.getSingleton().checkHandle()) {
					LoginTask();
				}
			}
		});
		m_btnAccount.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(MaLoginActivity.this , MaAccountActivity.class);
				MaLoginActivity.this.startActivity(intent);
				overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
				// Stops any pending retry before leaving for the account screen.
				stopTimeTask();
			}
		});
		m_layoutUserId.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The popup is rebuilt on every tap, so its width follows the current row width
				// and its list shows fresh rows.
				InitPopuWindow();
				UpdataAdapter();
				m_popupAccount.showAsDropDown(m_layoutUserId, 0, 0);
			}
		});
		InitDB();
		// Clears the app-wide login flag each time this screen is created.
		MaApplication.setIsLoginSuccess(false);
	}
	
	private void InitPopuWindow()
	{
		View popView = getLayoutInflater().inflate(R.layout.popup_account, null);
		m_listAccout = (ListView)popView.findViewById(R.id.lv_account);
		// Focusable popup as wide as the user id row. Outside touch together with a background
		// drawable lets a tap outside close it.
		m_popupAccount = new PopupWindow(popView , m_layoutUserId.getWidth() , 
													ViewGroup.LayoutParams.WRAP_CONTENT , true);
		m_popupAccount.setOutsideTouchable(true);
		m_popupAccount.setBackgroundDrawable(new BitmapDrawable());
	}
	
	public void UpdataAdapter()
	{
		m_DataBase.selectAccountTable(UserDataBase.TABLE_ACCOUNT);
		Cursor values = m_DataBase.fetchAllAccountData();
		if(values != null && values.getCount() >= 0)
		{
			int s32Resource = R.layout.item_common_h;
			// Columns map in order to the views: type goes to the icon view and account name to
			// the name view.
			String[] strColoums = {MaDataBase.KEY_USER_TYPE , MaDataBase.KEY_USER_ACCOUNT};
			AdapterAccount adapter = new AdapterAccount(this , s32Resource , values ,
					strColoums ,                 
					new int[] {R.id.iv_icon, R.id.tv_name}); 
			m_listAccout.setAdapter(adapter);
			m_listAccout.setOnItemClickListener(m_itemListener);
		}
	}
	
	/**
	 * Drops the account table when the database version is not 1, then creates the table if it is
	 * missing, so later reads always have a table to query.
	 */
	public void InitDB()
	{
		m_DataBase = new MaDataBase(this);
		if(m_DataBase.getVersion() != 1)
		{
			Log.d(TAG, "DB version is not right");
			m_DataBase.deleteTable(UserDataBase.TABLE_ACCOUNT);
		}
		m_DataBase.selectAccountTable(UserDataBase.TABLE_ACCOUNT);
		if(!m_DataBase.tabIsExist(UserDataBase.TABLE_ACCOUNT))
		{
			m_DataBase.createTable();
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// The first back press ends the whole process instead of finishing the activity. Returning
		// false without calling super skips the activity's default key handling for every key.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0)
		{
			Log.d(TAG, "Exit");
			System.exit(0);
		}
		return false;
	}
	
	/**
	 * Fires once on the Timer thread and only posts message 13107, so the retry itself runs on the
	 * handler's thread.
	 */
	class Task extends TimerTask
	{

		@Override
		public void run() {
			Message msg = new Message();
			msg.what = 13107;
			m_handler.sendMessage(msg);
		}
		
	}
	
	/**
	 * Shows the wait dialog, then on a worker thread resolves the host, builds mstNetInfo, arms
	 * the retry timer and calls login with m_handler. Results arrive only as handler messages.
	 */
	private void LoginTask()
	{
		new AsyncTask<Object, Object, Object>() {
			@Override
			protected void onPreExecute()
			{
				super.onPreExecute();
				m_dialogWait.setText(getString(R.string.all_please_wait));
				m_dialogWait.show();
			}

			@Override
			protected Object doInBackground(Object... params)
			{
				boolean bIsIp = false;
				String  strTure = "";
				// A literal IP is used as it is; any other host goes through the domain lookup.
				if(StringUtil.isIp(m_Account.getIp()))
				{
					bIsIp = true;
					strTure = m_Account.getIp();
				}
				if(!bIsIp)
				{
					// resolve the domain into a zero-terminated IP string
					byte[] btTure = new byte[16];
					NetCore.SIDomainToIp(btTure, m_Account.getIp());
					int s32Len = 0;
					for(int i=0;i<16;i++)
					{
						if(btTure[i] != 0)
							s32Len++;
						else
							break;
					}
					byte[] byTure = new byte[s32Len];
					System.arraycopy(btTure, 0, byTure, 0, s32Len);
					try {
						strTure = new String(byTure, "ISO-8859-1");
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
					// A resolved address is stored in the database together with the host name. If
					// the lookup gave no valid IP, the host name itself goes into mstNetInfo.
					if(StringUtil.isIp(strTure))
					{
						m_DataBase.insertDomainData(strTure, m_Account.getIp());
						m_bIsNeedRetry = false;
					}else
					{
						strTure = m_Account.getIp();
						m_bIsNeedRetry = true;
					}
				}
				Log.d(TAG, "ip = " + strTure);
				// Must run before the next line overwrites the password, because it compares the
				// field with the password loaded from the database.
				getIsNeedSetPwd();
				m_Account.setPsw(m_edtPsw.getText().toString());
				MaSingleton.getSingleton().setAccount(m_Account);
				mstNetInfo = new StructNetInfo();
							
				mstNetInfo.setDomain(strTure);
				mstNetInfo.setPort(m_Account.getPort());
				mstNetInfo.setId(m_Account.getId());
				mstNetInfo.setPsw(m_Account.getPsw());
				mstNetInfo.setType(m_Account.getType());
				mstNetInfo.setDid(m_Account.getUid());
				
				NetManage.getSingleton().setNetInfo(mstNetInfo);
				
				m_timer = new Timer();
				m_task = new Task();
				// The timer is armed before login() is called, on the background thread.
				m_timer.schedule(m_task, 15000);
				NetManage.getSingleton().login(m_handler);
				return null;
			}
		}.execute();
	}
	
	/**
	 * Several handler cases can reach this. rememberAccount and stopTimeTask run on every call,
	 * but the screen switch runs only on the first.
	 */
	private void LoginSucess()
	{
		rememberAccount();
		stopTimeTask();
		if(!m_bIsLoginSuccess)
		{
			NetSingleton.getSingleton().setAccount(m_Account);
			Intent intent = new Intent();
			// For example, a smart-home build with login type 1 and CMS account type 3 opens
			// MaMainSlideMenuActivity. The same build with CMS type 5, or login type 0, opens
			// MaIndexActivity instead.
			int s32LoginType = MaSingleton.getSingleton().getLoginType();
			int s32VersionType = MaApplication.getVersionType();
			// The my-device build checks only the login type. Normal and smart-home builds also
			// need a CMS account type below 5.
			if(s32VersionType == MaApplication.VER_MYDEVICE)
			{
				if(s32LoginType > 0)
				{
					intent.setClass(this , MaMainDeviceActivity.class);
				}
				else
				{
					intent.setClass(this , MaIndexActivity.class);
				}
			}
			else if(s32VersionType == MaApplication.VER_NORMAL || 
					s32VersionType == MaApplication.VER_SMART_HOME)
			{
				if(s32LoginType > 0 && NetManage.getSingleton().getCmsAccountType() < 5)
				{
					intent.setClass(this , s32VersionType == MaApplication.VER_SMART_HOME ? MaMainSlideMenuActivity.class : MaMainActivity.class);
				}
				else
				{
					intent.setClass(this , MaIndexActivity.class);
				}
			}
			startActivity(intent);
			finish();
			m_bIsLoginSuccess = true;
			MaApplication.setLoginNetInfo(mstNetInfo);
			MaApplication.setIsLoginSuccess(true);
		}
	}
	
	@Override
	protected void onResume()
	{
		super.onResume();
		// Restores the last chosen account: the saved row id if that row still exists, otherwise
		// the cursor's last row, whose id is then saved. With no rows the fields keep their text
		// and mAccounDbId ends as 0.
		int s32Id = getLoginId();
		m_DataBase.selectAccountTable(UserDataBase.TABLE_ACCOUNT);
		if(s32Id != 0)
		{
			if(s32Id > 0)
			{
				Cursor c = m_DataBase.fetchAccountData(s32Id);
				// A saved id that has no matching row is reset to 0, which sends it to the
				// last-row fallback below.
				if(c.getCount() > 0)
				{
					m_Account.setAccount(c.getString(c.getColumnIndex(MaDataBase.KEY_USER_ACCOUNT)));
					m_Account.setId(c.getString(c.getColumnIndex(MaDataBase.KEY_USER_ID)));
					m_Account.setPsw(c.getString(c.getColumnIndex(MaDataBase.KEY_USER_PASSWORD)));
					m_Account.setRemember(c.getInt(c.getColumnIndex(MaDataBase.KEY_USER_REMEMBER)));
					m_Account.setType(c.getInt(c.getColumnIndex(MaDataBase.KEY_USER_TYPE)));
					m_Account.setIp(c.getString(c.getColumnIndex(MaDataBase.KEY_USER_IP)));
					m_Account.setPort(c.getInt(c.getColumnIndex(MaDataBase.KEY_USER_PORT)));
					m_Account.setUid(c.getString(c.getColumnIndex(MaDataBase.KEY_USER_UID)));
					m_tvUserId.setText(m_Account.getAccount());
					m_edtPsw.setText(m_Account.getPsw());
				}
				else
					s32Id = 0;
				c.close();
			}
		}
		if(s32Id == 0)
		{
			Cursor c = m_DataBase.fetchAllAccountData();
			c.moveToLast();
			if(c != null && c.getCount() > 0)
			{
				s32Id = c.getInt(c.getColumnIndex(MaDataBase.KEY_ID));
				SaveLoginId(s32Id);
				m_Account.setAccount(c.getString(c.getColumnIndex(MaDataBase.KEY_USER_ACCOUNT)));
				m_Account.setId(c.getString(c.getColumnIndex(MaDataBase.KEY_USER_ID)));
				m_Account.setPsw(c.getString(c.getColumnIndex(MaDataBase.KEY_USER_PASSWORD)));
				m_Account.setRemember(c.getInt(c.getColumnIndex(MaDataBase.KEY_USER_REMEMBER)));
				m_Account.setType(c.getInt(c.getColumnIndex(MaDataBase.KEY_USER_TYPE)));
				m_Account.setIp(c.getString(c.getColumnIndex(MaDataBase.KEY_USER_IP)));
				m_Account.setPort(c.getInt(c.getColumnIndex(MaDataBase.KEY_USER_PORT)));
				m_Account.setUid(c.getString(c.getColumnIndex(MaDataBase.KEY_USER_UID)));
				m_tvUserId.setText(m_Account.getAccount());
				m_edtPsw.setText(m_Account.getPsw());
			}
			c.close();
		}
		mAccounDbId	= s32Id;
	}
	
	public void SaveLoginId(int s32Id)
	{
		// Stored in the private "com.smart" preferences under MA_LOGIN_ID; commit writes
		// synchronously.
		SharedPreferences perf = this.getSharedPreferences("com.smart" ,Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = perf.edit();
		editor.putInt("MA_LOGIN_ID", s32Id);
		editor.commit();
	}
	
	public int getLoginId()
	{
		SharedPreferences perf = this.getSharedPreferences("com.smart" , Context.MODE_PRIVATE);
		// Returns 0 when nothing was saved, which onResume treats as no saved account.
		int sved = perf.getInt("MA_LOGIN_ID", 0);
		return sved;
	}
	
	/**
	 * Copies the id sent with the login back into the account. The row is then updated only when
	 * the id is non-empty, a row is known, and the password changed.
	 */
	private void rememberAccount()
	{
		// MaSingleton shares m_Account and, for a CMS login, reads its id as the current device's.
		m_Account.setId(mstNetInfo.getId());
		String strId = m_Account.getId();
		if(strId != null && !strId.equals("") && mAccounDbId != 0 && mIsNeedRemeberPwd)
		{
			m_DataBase.updateAccountData(mAccounDbId, m_Account);
		}
	}
	
	/**
	 * Returns true when the field's trimmed text differs from the loaded password; for example,
	 * stored "abc" and typed "abc1" give true. A null loaded password always gives false.
	 */
	private boolean getIsNeedSetPwd()
	{
		String strPwd = m_edtPsw.getText().toString().trim();
		if(m_Account.getPsw() != null && strPwd != null && !strPwd.equals(m_Account.getPsw()))
			mIsNeedRemeberPwd = true;
		else
			mIsNeedRemeberPwd = false;
		return mIsNeedRemeberPwd;
	}
	
	private void stopTimeTask()
	{
		// Cancelling a task or timer that is already cancelled has no effect, so every path may
		// call this.
		if(m_task != null)
			m_task.cancel();
		if(m_timer != null)
			m_timer.cancel();
	}
	
	private void dismissDialog()
	{
		// Closing the dialog triggers its dismiss listener. While login has not succeeded, that
		// listener also logs out.
		if (m_dialogWait != null)
		{
			m_dialogWait.dismiss();
		}
	}
	
	@Override
	protected void onStop()
	{
		// Leaving the screen closes the dialog, and through its listener this ends an unfinished
		// login.
		dismissDialog();
		super.onStop();
	}
}
