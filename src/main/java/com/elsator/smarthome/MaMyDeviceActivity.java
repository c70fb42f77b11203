/*
 * Hosts the device list and the video view in one container, swapping them with changeFragment and
 * tracking which is shown in mIsDevicePage. On create it asks NetManage for all area info and
 * shows a wait dialog; replies arrive on m_Handler, which stores the areas and starts
 * RefreshDataTask. That task builds a tree of area and device nodes from the areas plus rows of
 * the local online-device table on a background thread, then posts 13107 so the main thread hands
 * the tree to the list fragment. Picking an online device makes it the current device in NetManage
 * and MaSingleton and opens the video view, whose orientation is fed by the accelerometer and an
 * orientation broadcast.
 */
package com.elsator.smarthome;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.database.Cursor;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.widget.EditText;

import com.android.LoadingDialog;
import com.database.MaDataBase;
import com.seldeto.manage.NetManage;
import com.seldeto.manage.NetManageAll;
import com.network.CmsDevOnlineInfo;
import com.network.MaSingleton;
import com.server.NetworkService;
import com.tech.custom.CallBackListener;
import com.tech.custom.TreeListView.TreeListFileBean;
import com.tech.struct.StructAreaInfo;
import com.tech.struct.StructAreaInfoList;
import com.util.UiUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 通过设备列表界面,MaMyDeviceActivity为Activity的控制,MaMyDeviceFragment为设备列表界面，MaMyVideoFragment为视频播放界面
 * 点击不同的按钮显示MaMyDeviceFragment，MaMyVideoFragment切换界面
 */
public class MaMyDeviceActivity extends MaBaseFragmentActivity implements SensorEventListener
{
	private final String TAG = "smart_" + getClass().getSimpleName();

	// 区域信息集合对象
	private StructAreaInfoList mAreaInfoList;
	/**
	 * Created in onCreate; shown for the first load, for manual refreshes and for online-device
	 * requests, so it may be shown again after being dismissed.
	 */
	private LoadingDialog m_dialogWait = null;

	// 树形菜单List
	private List<TreeListFileBean> m_AreaData = new ArrayList<TreeListFileBean>();

	private EditText m_edtSearchId;
	private MaMyDeviceFragment m_myDeviceFragment;
	private MaMyVideoFragment m_myVideoFragment;
	/**
	 * Created lazily in initTreeData and reused by the device-click callback, which reads the same
	 * online table.
	 */
	private MaDataBase m_db;
	private CmsDevOnlineInfo m_CmsDevOnlineInfo;
	/**
	 * Key of the row last marked as selected in the online table; starts at 0 and is cleared back
	 * to 0 in the table before a new row is marked 1.
	 */
	private int m_select;

	private boolean mIsDevicePage; // MaMyDeviceFragment是否显示
	/**
	 * Guards against sending a second online-device request while one is pending; cleared by
	 * message 4099 or 12287.
	 */
	private boolean mIsGetingOnlineDev; // 是否正在获取在线设备
	/**
	 * Set by refreshOnlineStatus so the next RefreshDataTask runs without showing the wait dialog;
	 * RefreshDataTask clears it.
	 */
	private boolean mIsRefreshOnlineStatus; // 是否更新设备状态

	/**
	 * Registered in onResume and unregistered in onPause, so orientation broadcasts reach the
	 * video fragment only while this activity is in the foreground.
	 */
	private BroadcastReceiver m_broadcastReceiver = new BroadcastReceiver()
	{

		@Override
		public void onReceive(Context context, Intent intent)
		{
			if (intent.getAction().equals("ORIENTATION_CHANGED"))
			{

				// A missing extra falls back to 0; the value is passed only once the video
				// fragment's view exists.
				int ori = intent.getIntExtra("ORIENTATION", 0);
				if (m_myVideoFragment != null && m_myVideoFragment.isViewCreated())
				{
					m_myVideoFragment.changeOrientation(ori);
				}
			}
		}
	};
	/**
	 * Holds the display name of every tree node, area nodes included, in the same order as
	 * m_AreaData.
	 */
	private String[] m_deviceNames;

	/**
	 * These filter codes are matched both by the list callback's num argument and by the switch in
	 * initTreeData, so the values 0 to 4 must stay the same in both places.
	 */
	private static final int TYPE_ALL_DEVICE = 0; // 全部
	private static final int TYPE_ONLINE_DEVICE = 1; // 在线
	private static final int TYPE_OFFLINE_DEVICE = 2; // 离线
	private static final int TYPE_ARM_DEVICE = 3; // 布防
	private static final int TYPE_DISARM_DEVICE = 4; // 撤防

	/**
	 * Created while the activity is built on the main thread, so every case here runs on the UI
	 * thread even when the message is sent from RefreshDataTask's background thread.
	 */
	private Handler m_Handler = new Handler(new Handler.Callback()
	{

		@Override
		public boolean handleMessage(Message msg)
		{
			Log.d(TAG, "m_Handler 0x" + Integer.toHexString(msg.what));
			switch (msg.what)
			{
			case 4149:// 获取所有区域信息成功
				if (m_dialogWait != null)
				{
					m_dialogWait.dismiss();
				}
				// The stored list replaces the empty one made in onCreate and is also shared with
				// NetManage below.
				mAreaInfoList = (StructAreaInfoList) msg.obj;
				if (mIsDevicePage)
				{
					if (m_myDeviceFragment != null)
					{
						RefreshDataTask(TYPE_ALL_DEVICE);
					}
				}
				NetManage.getSingleton().setAreaInfoList(mAreaInfoList);
				break;

			case 5:
				refreshOnlineStatus();
				break;

			case 4099:
				if (m_dialogWait != null)
				{
					m_dialogWait.dismiss();
				}
				if (mIsDevicePage)
				{
					if (m_myDeviceFragment != null)
					{
						RefreshDataTask(TYPE_ALL_DEVICE);
					}
				}
				// Lets the list's refresh action (num 5) send a new online-device request.
				mIsGetingOnlineDev = false;
				break;

			case 12287:// 请求超时
				if (m_dialogWait != null)
				{
					m_dialogWait.dismiss();
				}
				mIsGetingOnlineDev = false;
				break;

			case 13107:
				if (m_dialogWait != null)
				{
					m_dialogWait.dismiss();
				}
				if (mIsDevicePage)
				{
					if (m_myDeviceFragment != null)
					{
						// Posted by RefreshDataTask after initTreeData has replaced m_AreaData, so
						// the adapter receives the freshly built tree.
						m_myDeviceFragment.setAdapter(m_AreaData);
					}
				}
				break;

			default:
				Log.e(TAG, "CMD = " + msg.what);
				break;
			}
			// Returning false lets the Handler also run its own handleMessage, which does nothing
			// extra here.
			return false;
		}
	});

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{

		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_device);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);

		m_sensorManager = (SensorManager) this.getSystemService(Context.SENSOR_SERVICE);
		m_cccelerometer = m_sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
		// This object is filled from a database row when a device is clicked and then put back
		// into MaSingleton.
		m_CmsDevOnlineInfo = MaSingleton.getSingleton().getCmsDevOnlineInfo();
		// 创建设备列表fragment
		m_myDeviceFragment = new MaMyDeviceFragment();
		m_myDeviceFragment.setCallBackListener(new CallBackListener()
		{

			@Override
			public void onVideoCallBack(int what, int num, String msg)
			{
				// what 0 is a device click with num as the row key, what 1 a filter or refresh
				// request, what 2 an online-status refresh.
				if (what == 0)
				{
					m_db.selectOnlineTable(MaDataBase.TABLE_ONLINE);
					Cursor cur = m_db.fetchOnlineAllData();
					// A linear scan stops on the row whose key equals num; if none matches, the
					// cursor ends after the last row, which the isAfterLast check below treats as
					// not found.
					while (cur != null && cur.moveToNext())
					{
						if (cur.getInt(cur.getColumnIndex(m_db.KEY_ID)) == num)
						{
							break;
						}
					}
					if (cur != null && !cur.isAfterLast())
					{
						m_CmsDevOnlineInfo.setUserId(cur.getString(cur.getColumnIndex(m_db.KEY_DEV_USER_ID)));
						m_CmsDevOnlineInfo.setPassword(cur.getString(cur.getColumnIndex(m_db.KEY_DEV_PSW)));
						m_CmsDevOnlineInfo.setUserName(cur.getString(cur.getColumnIndex(m_db.KEY_DEV_USER_NAME)));
						m_CmsDevOnlineInfo.setDevType(cur.getInt(cur.getColumnIndex(m_db.KEY_DEV_DEV_TYPE)));
						m_CmsDevOnlineInfo.setIsOnline(cur.getInt(cur.getColumnIndex(m_db.KEY_DEV_IS_ONLINE)));
						m_CmsDevOnlineInfo.setDevStatus(cur.getInt(cur.getColumnIndex(m_db.KEY_DEV_DEV_STATUS)));
						m_CmsDevOnlineInfo.setAreaName(cur.getString(cur.getColumnIndex(m_db.KEY_DEV_AREA_NAME)));
						m_CmsDevOnlineInfo.setAreaIndex(cur.getInt(cur.getColumnIndex(m_db.KEY_DEV_AREA_INDEX)));

						// Only an online device opens the video view; an offline one just shows a
						// toast.
						if (m_CmsDevOnlineInfo.getIsOnline() > 0)
						{
							// Clears the old selection flag before marking the new row, so at most
							// the latest clicked row carries 1 from this path.
							m_db.updateOnliveData(m_select, 0);
							m_select = cur.getInt(cur.getColumnIndex(m_db.KEY_ID));
							m_db.updateOnliveData(m_select, 1);
							NetManage.getSingleton().setDeviceInfo(m_CmsDevOnlineInfo.getUserId());
							MaSingleton.getSingleton().setCmsDevOnlineInfo(m_CmsDevOnlineInfo);
							NetManage.getSingleton().setStuctSingleDevList(m_CmsDevOnlineInfo);
							addP2PDevice();
							overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
							changeFragment();
						}
						else
						{
							UiUtil.showToastTips(R.string.all_offline);
						}
					}
					if (cur != null)
					{
						cur.close();
					}
				}
				else if (what == 1)
				{
					if (num == TYPE_ALL_DEVICE)
					{
						// 全部
						RefreshDataTask(TYPE_ALL_DEVICE);
					}
					else if (num == TYPE_ONLINE_DEVICE)
					{
						// 在线
						RefreshDataTask(TYPE_ONLINE_DEVICE);
					}
					else if (num == TYPE_OFFLINE_DEVICE)
					{
						// 离线
						RefreshDataTask(TYPE_OFFLINE_DEVICE);
					}
					else if (num == TYPE_ARM_DEVICE)
					{
						// 布防
						RefreshDataTask(TYPE_ARM_DEVICE);
					}
					else if (num == TYPE_DISARM_DEVICE)
					{
						// 撤防
						RefreshDataTask(TYPE_DISARM_DEVICE);
					}
					else if (num == 5)
					{
						// num 5 asks NetManage for the online device list; the answer or a timeout
						// comes back on m_Handler.
						if (!mIsGetingOnlineDev)
						{
							NetManage.getSingleton().getOnlineDev(m_Handler);
							mIsGetingOnlineDev = true;
							if (m_dialogWait != null)
							{
								m_dialogWait.show();
							}
						}
					}
				}

				else if (what == 2)
				{
					refreshOnlineStatus();
				}
			}
		});

		// The list fragment is shown first, which is why mIsDevicePage starts true.
		getSupportFragmentManager().beginTransaction().replace(R.id.layout_fragment, m_myDeviceFragment).commit();

		mIsDevicePage = true;

		// 视频播放界面
		m_myVideoFragment = new MaMyVideoFragment();
		// Any callback from the video fragment returns to the device list.
		m_myVideoFragment.setCallBackListener(new MaMyVideoFragment.VideoCallBackListener()
		{

			@Override
			public void onCallBack(int what, String msg)
			{
				overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
				changeFragment();

			}
		});
		mAreaInfoList = new StructAreaInfoList();
		// The same handler is given to NetManage and NetManageAll, so it must stay registered
		// until onDestroy unregisters it from NetManageAll.
		NetManage.getSingleton().setOnlineStatusHandler(m_Handler);
		NetManage.getSingleton().getAllAreaInfo(m_Handler);
		NetManageAll.getSingleton().registerHandler(m_Handler);

		// 等待窗口
		m_dialogWait = new LoadingDialog(this);
		m_dialogWait.setText(getString(R.string.all_please_wait));
		// The dialog is closed by messages 4149, 4099, 12287 and 13107, or in onStop.
		m_dialogWait.show();

		// Both flags start false so the first area reply shows the dialog-driven refresh path.
		mIsGetingOnlineDev = false;
		mIsRefreshOnlineStatus = false;

		MaApplication.addKeepActivity(MaMyDeviceActivity.this);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		int item_id = item.getItemId();
		NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

		switch (item_id)
		{
		// Logout tears down the network in the background, stops the service and returns to the
		// login screen.
		case R.id.action_unlogin:
			processThread();
			notificationManager.cancel(MaApplication.NOTIFICATION_ALARM_ID);
			startService(new Intent("com.server.NetworkService.STOP").setClass(this, NetworkService.class));
			startActivity(new Intent(MaMyDeviceActivity.this, MaLoginActivity.class));
			finish();

			break;

		case R.id.action_exit:

			processThread();
			notificationManager.cancel(MaApplication.NOTIFICATION_ALARM_ID);
			Intent intent = new Intent("com.server.NetworkService.STOP");
			// Exit adds EXIT=true; logout sends only the stop action.
			intent.setClass(MaMyDeviceActivity.this, NetworkService.class);
			intent.putExtra("EXIT", true);
			startService(intent);
			android.util.Log.d(TAG, "Exit");
			finish();
			break;
		default:
			break;
		}
		return true;
	}

	/**
	 * Runs the shutdown off the main thread: when P2P is in use it first removes the current
	 * device, then uninitialises and closes NetManageAll, and only after that logs out of and
	 * closes NetManage.
	 */
	public void processThread()
	{
		AsyncTask<Object, Object, Object> task = new AsyncTask<Object, Object, Object>()
		{

			@Override
			protected Object doInBackground(Object... params)
			{
				if (NetManage.getSingleton().isHadP2p())
				{
					NetManageAll.getSingleton().delDevice(NetManageAll.getSingleton().getDid());
					NetManageAll.getSingleton().unInit();
					NetManageAll.getSingleton().finalClose();
				}
				NetManage.getSingleton().unLogin();
				NetManage.getSingleton().finalClose();

				return null;
			}

		};
		task.execute();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig)
	{
		super.onConfigurationChanged(newConfig);
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		// Passes false on every resume of this activity before the receiver and sensor are
		// registered again.
		MaApplication.exitActivityList(false);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
		registerBoradcastReceiver();
		m_sensorManager.registerListener(this, m_cccelerometer, SensorManager.SENSOR_DELAY_NORMAL);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		boolean handled = true;
		// Only the first Back press is handled; held-key repeats and other keys go to the base
		// class.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0)
		{
			if (mIsDevicePage)
			{
				// On the list page Back sends the whole task to the background instead of
				// finishing, and returns false.
				moveTaskToBack(true);
				handled = false;
			}
			else
			{
				changeFragment();
				overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
			}
		}
		else
		{
			handled = super.onKeyDown(keyCode, event);
		}
		return handled;
	}

	/**
	 * Filled in onCreate; the listener is registered in onResume and removed in onPause and
	 * onDestroy.
	 */
	private Sensor m_cccelerometer;
	private SensorManager m_sensorManager;
	private float x;
	private float y;
	private float z;

	@Override
	public void onSensorChanged(SensorEvent event)
	{
		x = event.values[0];
		y = event.values[1];
		z = event.values[2];

		// Readings are accelerations in m/s²; a device on its side gives |x| near 9.8 and selects
		// 1, upright gives y near 9.8 and selects 0, and lying flat matches neither so the last
		// value stays.
		if (Math.abs(x) >= 7 && m_myVideoFragment != null)
		{
			m_myVideoFragment.setSensorOrientation(1);
		}
		else if (y >= 8)
		{
			m_myVideoFragment.setSensorOrientation(0);
		}

	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy)
	{

	}

	@Override
	protected void onPause()
	{
		// Mirrors the two registrations made in onResume.
		m_sensorManager.unregisterListener(this);
		unregisterReceiver(m_broadcastReceiver);
		super.onPause();
	}

	@Override
	protected void onDestroy()
	{
		android.util.Log.d(TAG, "onDestory()");
		m_sensorManager.unregisterListener(this);
		NetManageAll.getSingleton().unregisterHandler(m_Handler);
		super.onDestroy();
	}

	@Override
	protected void onStop()
	{
		Log.i(TAG, "onStop");
		// Closes the wait dialog when the activity is no longer visible, even if no network reply
		// arrived.
		if (m_dialogWait != null)
		{
			m_dialogWait.dismiss();
		}
		super.onStop();
	}

	public void registerBoradcastReceiver()
	{
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("ORIENTATION_CHANGED");

		// Passing the permission means only senders holding MaApplication.PERMISSION_BROADCAST can
		// deliver this broadcast.
		registerReceiver(m_broadcastReceiver, intentFilter, MaApplication.PERMISSION_BROADCAST, null);
	}

	/**
	 * Replaces the fragment in layout_fragment and flips mIsDevicePage; before going back to the
	 * list it pushes the current m_AreaData so the list shows the latest tree.
	 */
	private void changeFragment()
	{
		if (mIsDevicePage)
		{
			getSupportFragmentManager().beginTransaction().replace(R.id.layout_fragment, m_myVideoFragment).commit();
		}
		else
		{
			m_myDeviceFragment.setNodeData(m_AreaData);
			getSupportFragmentManager().beginTransaction().replace(R.id.layout_fragment, m_myDeviceFragment).commit();
		}
		mIsDevicePage = !mIsDevicePage;
	}

	/**
	 * Builds a new list, then assigns m_AreaData in one step; called from a background thread, and
	 * type selects which table query is used.
	 */
	private void initTreeData(StructAreaInfoList stAreaInfoList, int type)
	{
		List<TreeListFileBean> areaData = new ArrayList<TreeListFileBean>();
		for (int i = 0; i < stAreaInfoList.getCount(); i++)
		{
			// Area nodes are given Integer.MAX_VALUE and false where device nodes get their row
			// key and true.
			areaData.add(new TreeListFileBean(stAreaInfoList.getListAreaInfo().get(i).getAreaID(), stAreaInfoList
					.getListAreaInfo().get(i).getParentAreaID(), stAreaInfoList.getListAreaInfo().get(i).getAreaName(), Integer.MAX_VALUE, false,
					"", 0, 0));
		}

		// 获取数据库对象
		if (m_db == null)
		{
			m_db = new MaDataBase(MaMyDeviceActivity.this);
		}
		m_db.selectOnlineTable(MaDataBase.TABLE_ONLINE);
		Cursor cur = null;
		// An unknown type leaves cur null, so the tree then holds only area nodes.
		switch (type)
		{
		case 0:
			cur = m_db.fetchOnlineAllData();
			break;

		case 1:
			cur = m_db.fetchDeviceOnlineAllData();
			break;

		case 2:
			cur = m_db.fetchDeviceOfflineAllData();
			break;
		case 3:
			cur = m_db.fetchDeviceArmDeviceData();
			break;
		case 4:
			cur = m_db.fetchDeviceDisarmDeviceData();
			break;

		}

		while (cur != null && cur.moveToNext())
		{
			int id = cur.getInt(cur.getColumnIndex(m_db.KEY_ID));
			int areaIndex = cur.getInt(cur.getColumnIndex(m_db.KEY_DEV_AREA_INDEX));
			String userId = cur.getString(cur.getColumnIndex(m_db.KEY_DEV_USER_ID));
			String userName = cur.getString(cur.getColumnIndex(m_db.KEY_DEV_USER_NAME));
			int isOnilne = cur.getInt(cur.getColumnIndex(m_db.KEY_DEV_IS_ONLINE));
			int devstatus = cur.getInt(cur.getColumnIndex(m_db.KEY_DEV_DEV_STATUS));

			// A device node gets id areaIndex + 1 and parent areaIndex; for example a device with
			// area index 2 gets node id 3 and parent 2, with the label "name(userId)".
			areaData.add(new TreeListFileBean(areaIndex + 1, areaIndex, userName + "(" + userId + ")", id, true, userId, isOnilne, devstatus));
		}
		if (cur != null)
		{
			cur.close();
		}
		m_AreaData = areaData;

		// Names are rebuilt from the whole tree, so the array length equals area count plus device
		// rows.
		m_deviceNames = new String[m_AreaData.size()];
		for (int i = 0; i < m_AreaData.size(); i++)
		{
			m_deviceNames[i] = m_AreaData.get(i).getName();
		}
		if (m_myDeviceFragment != null)
		{
			m_myDeviceFragment.setDeviceShortNames(m_deviceNames);
		}
	}

	/**
	 * Adds the selected device to NetManageAll only when P2P is active and its user id differs
	 * from the current DID.
	 */
	private void addP2PDevice()
	{
		if (NetManage.getSingleton().isHadP2p())
		{
			String strDid = NetManageAll.getSingleton().getDid();
			// A devType of 0x60000000 shifts right by 24 to 0x60, which is 96, so such a device is
			// not added.
			if (!strDid.equals(m_CmsDevOnlineInfo.getUserId()))
			{
				// 设备类型高字节为96时不添加P2P设备
				if (((MaSingleton.getSingleton().getDevType() >> 24) & 0xff) != 96)
				{
					NetManageAll.getSingleton().addDevice(m_CmsDevOnlineInfo.getUserId());
				}
			}
		}
	}

	/**
	 * The global flag is consumed first, so repeated calls refresh only once per new status, and
	 * only after areas and tree data exist.
	 */
	public void refreshOnlineStatus()
	{
		if (MaApplication.getIsNewOnlineStatus())
		{
			MaApplication.setIsNewOnlineStatus(false);
			if (mAreaInfoList != null && m_AreaData != null)
			{
				mIsRefreshOnlineStatus = true;
				RefreshDataTask(TYPE_ALL_DEVICE);
			}
		}
	}

	/**
	 * Filter requests show the wait dialog; a refresh started by refreshOnlineStatus skips it.
	 */
	private void RefreshDataTask(final int type)
	{
		if (mIsRefreshOnlineStatus)
		{
			mIsRefreshOnlineStatus = false;
		}
		else
		{
			if (m_dialogWait != null)
			{
				m_dialogWait.show();
			}
		}

		AsyncTask<Object, Object, Object> task = new AsyncTask<Object, Object, Object>()
		{
			@Override
			protected void onPreExecute()
			{
				super.onPreExecute();
			}

			@Override
			protected Object doInBackground(Object... params)
			{
				initTreeData(mAreaInfoList, type);
				// The tree is handed to the fragment through the handler so setAdapter runs on the
				// UI thread rather than on this worker thread.
				m_Handler.obtainMessage(13107).sendToTarget();
				return null;
			}
		};
		task.execute();
	}

}
