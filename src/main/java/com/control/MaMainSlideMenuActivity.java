/*
 * Main screen that hosts a sliding side menu and an area-control content fragment, and handles
 * menu choices, data refreshes and leaving the app. On creation it builds the menu and fragments,
 * then requests the area list and the full device list. Replies come back through m_Handler, which
 * refreshes the visible fragment, or asks for a list again after a delete or edit. switchContent
 * is the entry point for menu selections: it opens another screen, swaps the content fragment,
 * refreshes data or asks to quit. Quitting goes through exitAppLogin, which closes the kept
 * activities and shuts the network layer down on a background thread, and then NetworkService is
 * stopped.
 */
package com.control;

import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.KeyEvent;

import com.android.LoadingDialog;
import com.elsator.smarthome.MaAccountActivity;
import com.elsator.smarthome.MaApplication;
import com.elsator.smarthome.MaBaseFragmentActivity;
import com.elsator.smarthome.MaWebActivity;
import com.elsator.smarthome.R;
import com.seldeto.manage.NetManage;
import com.seldeto.manage.NetManageAll;
import com.network.CmsDevOnlineInfo;
import com.network.MaSingleton;
import com.server.NetworkService;
import com.tech.custom.slidingmenu.SlidingMenu;
import com.tech.struct.StructDocument;
import com.tech.util.ViewUtil;
import com.tech.xml.XmlDevice;
import com.util.UiUtil;

import java.util.HashMap;

public class MaMainSlideMenuActivity extends MaBaseFragmentActivity {
	private final String TAG = "smart_" + this.getClass().getSimpleName();

	private Context mContext;
	private SlidingMenu mSlidingMenu;

	/**
	 * Two content slots, both AreaControlFragment; the one at mShowFragmentIndex is the visible
	 * one and the only one that gets updateData calls.
	 */
	private Fragment[] mContent = new Fragment[2];
	private int mShowFragmentIndex;

	private String mStrDid;

	private LoadingDialog m_dialogWait = null;
	private CmsDevOnlineInfo m_CmsDevOnlineInfo;
	/**
	 * Time of the last back press that showed the exit hint; it starts at 0, so the first press
	 * shows the hint.
	 */
	private long m_backKeyPressedTime = 0;
	/**
	 * Request parameters shared by reqAreaList and reqAllDevList; each clears the map before
	 * filling it.
	 */
	private HashMap<String, String> mEditMapLabel = new HashMap<String, String>();

	//获取面板ID
	private String[] AreaListLabel;
	//获取设备列表
	private String[] AllSmartDevListLabel;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;

		setContentView(R.layout.activity_ma_main_slidemenu);
		initViews();

		AreaListLabel = getResources().getStringArray(R.array.AreaListLabel);
		AllSmartDevListLabel = getResources().getStringArray(R.array.AllSmartDevListLabel);

		// This call comes after initViews because refreshData shows m_dialogWait, which initViews
		// creates.
		refreshData();

		MaApplication.addKeepActivity(this);
		// switchContent reads this to block the scene and alarm screens while the device is
		// offline.
		m_CmsDevOnlineInfo = MaSingleton.getSingleton().getCmsDevOnlineInfo();
	}

	private void initViews() {
		mSlidingMenu = (com.tech.custom.slidingmenu.SlidingMenu) findViewById(R.id.main_slidingmenu);

		// set the Behind View
		mSlidingMenu.setMenu(R.layout.slidemenu_leftmenu);
		getSupportFragmentManager().beginTransaction()
		.replace(R.id.layout_leftmenu, new MenuFragment()).commit();

		// set the Above View
		mContent[0] = new AreaControlFragment();
		mContent[1] = new AreaControlFragment();

		mSlidingMenu.setContent(R.layout.slidingmenu_center);

		getSupportFragmentManager().beginTransaction()
		.add(R.id.layout_center_content, mContent[0]).commit();
		getSupportFragmentManager().beginTransaction()
		.add(R.id.layout_center_content, mContent[1]).commit();

		// hide fragments
		for (int i = 0; i < mContent.length; i++) {
			// Both fragments are added, then all are hidden, then slot 1 is shown, each in its own
			// transaction, so only slot 1 is visible when the screen opens.
			getSupportFragmentManager().beginTransaction().hide(mContent[i])
			.commit();
		}
		// show the default fragment
		getSupportFragmentManager().beginTransaction().show(mContent[1])
		.commit();
		mShowFragmentIndex = 1;

		// customize the SlidingMenu
		mSlidingMenu.showContent();
		mSlidingMenu.setMode(0);
		mSlidingMenu.setTouchModeAbove(0);
		// touch边距设置--支持边缘区域是画布或其它控件滑动的判断
		mSlidingMenu.setTouchmodeMarginThreshold(ViewUtil.dip2px(mContext, 60));
		mSlidingMenu.setShadowWidthRes(R.dimen.shadow_width);
		mSlidingMenu.setBehindOffsetRes(R.dimen.slidingmenu_offset);
		mSlidingMenu.setShadowDrawable(R.drawable.shadow);
		mSlidingMenu.setFadeDegree(0.35f);
		mSlidingMenu.setBackgroundImage(R.drawable.splash_bg);

		m_dialogWait = new LoadingDialog(this);
		m_dialogWait.setText(getString(R.string.all_please_wait));
	}

	public void showLeft() {
		mSlidingMenu.showMenu();
	}

	public void switchContent(int s32MenuPosition) {
		// While the device is not online, positions 0 and 2 only show an offline toast and leave
		// the menu open; other positions go ahead as usual.
		if (m_CmsDevOnlineInfo.getIsOnline() != 1 && (s32MenuPosition == 0 || s32MenuPosition == 2)) {
			UiUtil.showToastTips(R.string.all_offline);
		} else {
			// Positions 0, 2, 3 and 6 open other screens, 1 swaps the content fragment, 5 requests
			// the data again and 7 asks to confirm quitting; 4 and any other value do nothing in
			// this switch.
			switch (s32MenuPosition) {
			case 0:
				startActivity(new Intent(this, MaSceneControlActivity.class));
				overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
				break;
			case 1:
				getSupportFragmentManager().beginTransaction().hide(mContent[mShowFragmentIndex]).commit();
				mShowFragmentIndex = s32MenuPosition;
				getSupportFragmentManager().beginTransaction().show(mContent[mShowFragmentIndex]).commit();
				break;
			case 2:

				startActivity(new Intent(this, MaAlarmControlActivity.class));
				overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
				break;
			case 3:
				startActivity(new Intent(this, MaAccountActivity.class));
				overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
				break;
			case 6:
				startActivity(new Intent(this, MaWebActivity.class));
				overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
				break;
			case 5:
				refreshData();
				break;
			case 7:
				userDialog();
				break;

			default:
				break;
			}

			// 除以上列出的菜单项外都需要收起左滑菜单
			if(s32MenuPosition != 7 && s32MenuPosition != 2 && s32MenuPosition != 0 && s32MenuPosition != 3 && s32MenuPosition != 4 && s32MenuPosition != 6) {
				mSlidingMenu.showContent();
			}
		}
	}

	@Override
	protected void onResume() {
		Log.d(TAG, "onResume()");
		super.onResume();

		MaApplication.exitActivityList(false);

		// Each return to this screen reloads the data of the visible area fragment.
		if (mShowFragmentIndex == 1) {
			((AreaControlFragment) mContent[mShowFragmentIndex]).updateData(false);
		}
	}

	private Handler m_Handler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(android.os.Message msg) {
			Log.d(TAG, "m_Handler 0x" + Integer.toHexString(msg.what));
			switch (msg.what) {
				// This code is handled as a network timeout: the wait dialog closes and a timeout
				// toast is shown.
				case 12287:
					if (m_dialogWait != null && m_dialogWait.isShowing()) {
						m_dialogWait.dismiss();
					}
					UiUtil.showToastTips(R.string.all_network_timeout);
					break;
				case 41222:
					if (m_dialogWait != null && m_dialogWait.isShowing()) {
						m_dialogWait.dismiss();
					}

					StructDocument stDocument = (StructDocument) msg.obj;
					if (stDocument.getLabel() == null) {
						break;
					}
					Log.d(TAG, "stDocument.getLabel() = " + stDocument.getLabel());
					// AreaList and DevList replies both just tell the visible fragment to reload.
					if (stDocument.getLabel().equals("AreaList")) {
						if (mShowFragmentIndex == 1) {
							((AreaControlFragment) mContent[mShowFragmentIndex]).updateData(false);
						}
					} else if (stDocument.getLabel().equals("DevList")) {
						if (mShowFragmentIndex == 1) {
							((AreaControlFragment) mContent[mShowFragmentIndex]).updateData(false);
						}
					} else if (stDocument.getLabel().equals("DelArea")) {
						// Deleting an area asks for the area list again whatever the reply's error
						// code; deleting or editing a device asks for the device list again only
						// when Err is "00".
						reqAreaList();
					} else if (stDocument.getLabel().equals("DelDev") || stDocument.getLabel().equals("EditDev")) {
						HashMap<String, String> mapLabel = XmlDevice.parseThird(stDocument.getDocument());
						if (XmlDevice.getLabelResult(mapLabel.get("Err")) != null && XmlDevice.getLabelResult(mapLabel.get("Err")).equals("00")) {
							reqAllDevList();
						}
					}
					break;
				default:
					Log.e(TAG, "CMD = " + msg.what);
					break;
			}
			// Returning false marks the message as not handled by this callback, so the Handler's
			// own handleMessage also runs.
			return false;
		}
	});

	private void reqAreaList() {
		if(mEditMapLabel != null) {
			mEditMapLabel.clear();
			// Both list requests start from offset 0, sent as "S32,0,65535|0".
			mEditMapLabel.put("Offset", "S32,0,65535|0");
			NetManage.getSingleton().ReqSimpleSet(m_Handler, "Home", "AreaList" ,mEditMapLabel, AreaListLabel);
			return;
		}
		return;
	}
	
	public void reqAllDevList() {
		if(mEditMapLabel != null) {
			mEditMapLabel.clear();
			mEditMapLabel.put("Offset", "S32,0,65535|0");
			NetManage.getSingleton().ReqSimpleSet(m_Handler, "Home", "DevList" ,mEditMapLabel, AllSmartDevListLabel);
			return;
		}
		return;
	}

	public void onBackPressed() {
		// Two presses within 2000 ms exit. A press at 10000 ms records the time and shows the
		// hint; a second press at 11500 ms falls within 12000 and exits, while one at 12500 ms
		// records a new time instead.
		if (System.currentTimeMillis() > m_backKeyPressedTime + 2000) {
			// 按键间隔超过2s
			m_backKeyPressedTime = System.currentTimeMillis();
			UiUtil.showToastTips(R.string.exit_oneclick_more);
		} else if (System.currentTimeMillis() <= m_backKeyPressedTime + 2000) {
			// Exit order: log out and close the activities, clear the alarm notification, tell
			// NetworkService to stop through an intent with EXIT set, then finish and remove this
			// activity from the kept list.
			exitAppLogin();
			NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
			nm.cancel(MaApplication.NOTIFICATION_ALARM_ID);
			Intent intent = new Intent("com.server.NetworkService.STOP");
			intent.setClass(this, NetworkService.class);
			intent.putExtra("EXIT", true);
			startService(intent);

			finish();
			MaApplication.removeKeepActivity(this, true);
		}
	}

	/**
	 * 退出确认对话框
	 */
	protected void userDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(getString(R.string.all_decided_to_quit));
		builder.setTitle(getString(R.string.all_prompt));
		builder.setPositiveButton(getString(R.string.all_decided), new DialogInterface.OnClickListener() {

			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();

				exitAppLogin();
				NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
				// A confirmed quit runs the same steps as a double back press, but here it cancels
				// NOTIFICATION_APP_ID.
				nm.cancel(MaApplication.NOTIFICATION_APP_ID);
				Intent intent = new Intent("com.server.NetworkService.STOP");
				intent.setClass(MaMainSlideMenuActivity.this, NetworkService.class);
				intent.putExtra("EXIT", true);
				startService(intent);

				finish();

				MaApplication.removeKeepActivity(MaMainSlideMenuActivity.this, true);
			}
		});
		builder.setNegativeButton(getString(R.string.all_cancel), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {

				dialog.dismiss();
			}
		});
		builder.create().show();
	}

	private void refreshData() {
		reqAreaList();
		reqAllDevList();
		// The first reply with code 41222 or 12287 in m_Handler dismisses this dialog if it is
		// still showing.
		m_dialogWait.show();
	}

	/**
	 * Lets fragments show or hide the shared wait dialog; the isShowing checks turn repeated calls
	 * into no-ops.
	 */
	public void showDialogWait() {
		if(null != m_dialogWait && !m_dialogWait.isShowing()) {
			m_dialogWait.show();
		}
	}

	public void dismissDialogWait() {
		if(null != m_dialogWait && m_dialogWait.isShowing()) {
			m_dialogWait.dismiss();
		}
	}

	@Override
	protected void onStop() {
		if (m_dialogWait != null)
			m_dialogWait.dismiss();
		super.onStop();
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first key-down of the back key goes to onBackPressed; repeats from a held key
		// go to the default handling instead.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)) {
			onBackPressed();
			return true;
		}

		return super.onKeyDown(keyCode, event);
	}

	public void exitAppLogin() {
		// When login did not succeed, the activity list is closed once more first; in every case
		// it is closed both before and after the network thread starts.
		if (false == MaApplication.getIsLoginSuccess()) {
			MaApplication.exitActivityList(true);// 彻底退出
		}
		// 关闭所有activity窗口
		MaApplication.exitActivityList(true);
		// 停止网络连接线程
		StopNMRunThread threadStopRunning = new StopNMRunThread();
		threadStopRunning.start();
		// 取消登录状态通知
		NotificationManager notificationManager = (NotificationManager) MaApplication.getContext().getSystemService(Context.NOTIFICATION_SERVICE);
		notificationManager.cancel(MaApplication.NOTIFICATION_APP_ID);
		// 结束所有窗口
		MaApplication.exitActivityList(true);
	}

	public class StopNMRunThread extends Thread {
		public void run() {
			// When isHadP2p reports true, the device is removed and the NetManageAll layer is
			// closed; otherwise the NetManage session logs out and closes.
			if (NetManage.getSingleton().isHadP2p()) {
				NetManageAll.getSingleton().delDevice(NetManageAll.getSingleton().getDid());
				NetManageAll.getSingleton().unInit();
				NetManageAll.getSingleton().finalClose();
			} else {
				NetManage.getSingleton().unLogin();
				NetManage.getSingleton().finalClose();
			}
		}
	}
}
