/*
 * Lets a logged-in CMS user change the platform password by typing the old one and the new one
 * twice. The user record comes from MaSingleton, or is requested through NetManage when absent.
 * Saving checks the old password against that record and sends the changed record. On the modify
 * reply the handler re-fetches the record with mIsSetting set. If the refreshed password equals
 * the re-entered one, a dialog offers to log in again, which tears down the network session, stops
 * NetworkService and opens the login screen.
 */
package com.elsator.smarthome;

import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.EditText;

import com.android.LoadingDialog;
import com.seldeto.manage.NetManage;
import com.seldeto.manage.NetManageAll;
import com.network.MaSingleton;
import com.server.NetworkService;
import com.tech.custom.CustomDialog;
import com.tech.struct.StructComUserBasicInfoEX1;
import com.tech.util.ViewUtil;
import com.util.UiUtil;

public class MaModifyCmsAccountActivity extends MaBaseActivity {
    private final String TAG = "smart_" + getClass().getSimpleName();
	
	private StructComUserBasicInfoEX1 mStUserInfo = null;
	private String		 mStrUserId = null;
	private boolean		 mIsSetting = false;
	
	private EditText mEditOldPwd;
	private EditText mEditNewPwd;
	private EditText mEditNewPwdAgain;
	
	private LoadingDialog m_dialogWait = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ma_modify_cms_account);

        mEditOldPwd = (EditText)findViewById(R.id.old_pwd);
        mEditNewPwd = (EditText)findViewById(R.id.new_pwd);
        mEditNewPwdAgain = (EditText)findViewById(R.id.new_pwd_again);

		ViewUtil.setViewListener(this, R.id.btn_save, mClickListener);
		ViewUtil.setViewListener(this, R.id.btn_back, mClickListener);

		m_dialogWait = new LoadingDialog(this);
		m_dialogWait.setText(getString(R.string.all_please_wait));

		mStUserInfo = MaSingleton.getSingleton().getComUserInfo();
		// The CMS user that logged in: for a CMS login the account's id reads as the current device's.
		mStrUserId = MaApplication.getLoginNetInfo().getId();
		// An empty record is used until a fetch replies, so the record is non-null when save is
		// tapped. The wait dialog is shown only when a request was actually sent.
		if (mStUserInfo == null) {
			mStUserInfo = new StructComUserBasicInfoEX1();
            if (mStrUserId != null) {
                NetManage.getSingleton().getPlatformUserInfo(mHandler, mStrUserId);
                m_dialogWait.show();
            }
        }
	}
	
	@Override
	protected void onResume() {
        Log.d(TAG, "onResume()");
        super.onResume();
	}

	/*
	 * 处理网络请求结果
	 */
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Replies that arrive after back was pressed are dropped, because that path sets
			// mIsActivityFinished before finish().
			if (mIsActivityFinished) {
				return;
			}

			// Any incoming message closes the wait dialog, including the modify reply, so the
			// confirming re-fetch below runs without it.
			if (m_dialogWait != null) {
				if (m_dialogWait.isShowing()) {
					m_dialogWait.dismiss();
				}
			}

			switch (msg.what) {
				// 获取平台用户信息
				case 4175: {
					mStUserInfo = MaSingleton.getSingleton().getComUserInfo();
					if (mStUserInfo == null) {
						mStUserInfo = new StructComUserBasicInfoEX1();
					} else {
						if (mIsSetting) {
							// Only a fetch that follows a modify reply checks the result: the
							// refreshed stored password must equal the trimmed second entry field.
							// mIsSetting is cleared either way, so a later ordinary fetch shows no
							// tip.
							if(isSettingSuccess(mStUserInfo.getPsw(), mEditNewPwdAgain.getText().toString().trim())){
								showTips();
							}
							mIsSetting = false;
						}
					}
				}
				break;
				
				// 修改用户信息完成，重新获取以确认
				case 4359: {
					if (mStrUserId != null) {
						NetManage.getSingleton().getPlatformUserInfo(mHandler, mStrUserId);
					}
					// The flag is set after the request is issued. This handler runs on the main
					// looper one message at a time, so the reply cannot be handled before this
					// assignment.
					mIsSetting = true;
				}
				break;

				default:
				break;
			}
		}
	};
	
	View.OnClickListener mClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
            int id = v.getId();
            switch (id) {
                case R.id.btn_back: {
                    mIsActivityFinished = true;

                    finish();
                }
                break;

                case R.id.btn_save: {
                    saveParam();
                }
                break;

                default:
                    break;
            }
		}
	};

	private void saveParam() {
		String strOldPwd = mEditOldPwd.getText().toString().trim();
		String strNewPwd = mEditNewPwd.getText().toString().trim();
		String strNewPwdAgain = mEditNewPwdAgain.getText().toString().trim();
		
		// On a failed check nothing is sent and only a failure toast appears. The record's
		// password is overwritten only after the check passes.
		if(verifyPassword(strOldPwd, strNewPwd, strNewPwdAgain)){
			mStUserInfo.setPsw(strNewPwd);
			NetManage.getSingleton().modifyComUserBasicInfo(mHandler, mStUserInfo);
			m_dialogWait.show();
			
		}else{
			UiUtil.showToastTips(R.string.all_ctrl_fail);
		}
	}

	private boolean verifyPassword(String strOldPwd, String strNewPwd, String strNewPwdAgain){
		// The caller trims all three entries. For example, old " abc" against stored "abc", with
		// new "x1" and "x1 ", passes. A null, a stored password that differs, or two new entries
		// that differ make it fail.
		if(strOldPwd != null && mStUserInfo.getPsw() != null && strOldPwd.equals(mStUserInfo.getPsw()) && 
				strNewPwd != null && strNewPwdAgain != null && strNewPwd.equals(strNewPwdAgain)){
			return true;
		}else{
			return false;
		}
	}
	
	private boolean isSettingSuccess(String newSetVal, String strNewPwd) {
		if(newSetVal != null && strNewPwd != null && strNewPwd.equals(newSetVal)){
			return true;
		}else{
			return false;
		}
	}
	
	private void showTips(){
        CustomDialog.Builder m_dialogBuilder = new CustomDialog.Builder(MaModifyCmsAccountActivity.this);
		
		m_dialogBuilder.setTitle(R.string.all_tips);
		m_dialogBuilder.setMessage(getString(R.string.setting_login_again));
		
		m_dialogBuilder.setPositiveButton(R.string.all_decided, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int whichButton) {
				dialog.cancel(); 		//更新密码后重登录
				doLoginAgain();
			}
		});
		
		m_dialogBuilder.setNegativeButton(R.string.all_cancel, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int whichButton) {
				dialog.cancel();
			}
		});
		
		m_dialogBuilder.create().show();
	}
	
	/**
	 * 更新密码后重新登录
	 */
	private void doLoginAgain() {
		// Teardown is only started here and runs asynchronously, so the steps below do not wait
		// for it.
		processThread();
		
		MaApplication.exitActivityList(true);
		
		//清除状态栏图标
		NotificationManager notificationMgr = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);
		notificationMgr.cancel(MaApplication.NOTIFICATION_ALARM_ID);
		
		/* 通知服务退出 */
		startService(new Intent("com.server.NetworkService.STOP").setClass(this, NetworkService.class));
		startActivity(new Intent(this, MaLoginActivity.class));

		finish();
	}

	/* 清空，停止P2P相关 */
	public void processThread() {
		AsyncTask<Object, Object, Object> asyncTaskStop = new AsyncTask<Object, Object, Object>() {
			@Override
			protected Object doInBackground(Object... params) {
				// P2P objects are released only if P2P was initialised, deleting the current
				// device before uninit and final close. The login session is closed in every case.
				if (NetManage.getSingleton().isHadP2p()) {	// 是否已初始化过P2P
					NetManageAll.getSingleton().delDevice(NetManageAll.getSingleton().getDid());
					NetManageAll.getSingleton().unInit();
					NetManageAll.getSingleton().finalClose();
				}
				NetManage.getSingleton().unLogin();
				NetManage.getSingleton().finalClose();

				return null;
			}
		};
		
        // Runs on the shared thread pool rather than the default serial executor, so it is not
        // queued behind other AsyncTasks.
        asyncTaskStop.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);    //运行在并发的线程池
	}

}
