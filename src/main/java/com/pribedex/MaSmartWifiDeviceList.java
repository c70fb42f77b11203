/*
 * Shows the smart Wi-Fi devices stored in a local database table as a list, and opens a gas or
 * plug screen when a row is tapped. A long press stores the row's MAC, name and position and
 * toggles a popup menu, whose Edit and Delete items open a dialog that acts on that stored MAC.
 * The add button starts a child activity, and its result inserts a new row or updates the IP of an
 * existing row with the same MAC. After every database change, UpdateAdapter rebuilds the list
 * from a fresh cursor and closes the old one. Pressing back twice within two seconds exits the
 * whole app, stops the network service and shuts down the network manager on a background thread.
 */
package com.pribedex;

import android.app.Activity;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.android.MaCustomDialog;
import com.database.MaDataBase;
import com.elsator.smarthome.MaApplication;
import com.elsator.smarthome.R;
import com.seldeto.manage.NetManage;
import com.seldeto.manage.NetManageAll;
import com.server.NetworkService;
import com.tech.custom.CallBackListener;
import com.tech.custom.PopupView;
import com.tech.util.ViewUtil;
import com.util.UiUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MaSmartWifiDeviceList extends Activity {
	
	/**
	 * The tag includes the runtime class name, so a subclass would log under its own name.
	 */
	private final String TAG = "smart_" + this.getClass().getSimpleName();
	
	private LinearLayout m_layoutPopup;
	private PopupView mPopupView;
	private ListView mPopupListView;
	
	/**
	 * A full-screen overlay that is visible only while the popup menu is showing; tapping it
	 * closes the popup.
	 */
	private View m_viewMask;
	private CallBackListener m_callBackListener;

	private WifiManager m_WifiManager;
	private String[] m_ssidArray;
	private List m_localList;
	
	
	private MaDataBase m_db;
	private AdapterSmartWifiDevice m_adapter;
	private ListView m_lvDevice;
	/**
	 * The cursor currently backing m_adapter, kept so that UpdateAdapter can close it once a new
	 * cursor replaces it.
	 */
	private Cursor m_cursor;
	
	private Button mBtnMenu;
	private Button mBtnAdd;
	private Button mBtnClose;
	/**
	 * mSelectMac and mSelectName are set by the long-click handler and later read by the edit and
	 * delete dialogs, so a long press must come before either dialog.
	 */
	private String mSelectMac;
	private String mSelectName;
	private int mSelectDeviceIndex;
	
	private MaCustomDialog.Builder m_dialogBuilder;
    private Dialog m_dialog = null;
    /**
     * Time in milliseconds of the last back press that only showed the exit tip; 0 means the next
     * press always shows the tip.
     */
    private long m_backKeyPressedTime = 0; // 退出用的
    private final int DIALOG_DEL_DEVICE = 0;
    private final int DIALOG_EDIT_DEVICE = 1;
    private Dialog m_winDialog;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.d(TAG, "onCreate"); 
		
		// Views are looked up before initView and UpdateAdapter, because both use m_lvDevice.
		setContentView(R.layout.fragment_device_list);
		
		mBtnAdd = (Button) findViewById(R.id.btn_add);
		mBtnAdd.setOnClickListener(listener);
		
		m_viewMask = findViewById(R.id.view_mask);
		m_layoutPopup =(LinearLayout) findViewById(R.id.layout_popup);
		m_lvDevice = (ListView) findViewById(R.id.lv_setting_system);
		initView();
		
		// The database must exist before UpdateAdapter, which queries it.
		m_db = new MaDataBase(this);
		UpdateAdapter();
		
		mPopupView = new PopupView(this, R.layout.popup_listview);
		//设置布局参数
        LinearLayout.LayoutParams layoutParams  = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        mPopupView.setLayoutParams(layoutParams);
	
        // The popup is added to the inflated layout and hidden or shown by PopupView itself;
        // initPopupDeviceView fills its list and links it to the mask.
        m_layoutPopup.addView(mPopupView);
        
        ViewUtil.setViewListener(MaSmartWifiDeviceList.this,R.id.view_mask, listener);
        initPopupDeviceView();
	}
	
	@Override
    public void onResume(){
		// The list is rebuilt on every resume, so names or devices changed in child screens appear
		// when the user comes back.
		m_db.selectSmartWifiDeviceTable(MaDataBase.TABLE_SMART_WIFI_DEVICE);
		UpdateAdapter();
		super.onResume();
		
	}
	
	private void initView(){
		
		m_lvDevice.setOnItemClickListener(new OnItemClickListener(){
            public void onItemClick(
                    AdapterView<?> parent, View v, int position, long id) 
            {               
                ListView listView = (ListView) parent;
		    	// Each list item is the adapter's cursor, already moved to the tapped row, so
		    	// columns are read straight from it.
		    	Cursor cur = (Cursor) listView.getItemAtPosition(position);
		    	
		    	String ip = cur.getString(cur.getColumnIndex(MaDataBase.KEY_SMART_WIFI_DEVICE_IP));
		    	String mac = cur.getString(cur.getColumnIndex(MaDataBase.KEY_SMART_WIFI_DEVICE_MAC));
		    	Intent intent;
		    	
		    	int type = cur.getInt(cur.getColumnIndex(MaDataBase.KEY_SMART_WIFI_DEVICE_TYPE));
		    	// The device type picks the screen: type 2 opens the gas screen, and any other
		    	// value, for example 0 or 1, opens the plug screen.
		    	if(type == 2)
		    	{
		    		intent = new Intent(MaSmartWifiDeviceList.this, MaSmartGasActivity.class);
		    	}else{
		    		intent = new Intent(MaSmartWifiDeviceList.this, MaSmartPlugIndexOctActivity.class);
		    	}
				intent.putExtra("IP", ip);
				intent.putExtra("MAC", mac);
				
				MaSmartWifiDeviceList.this.startActivity(intent);
				MaSmartWifiDeviceList.this.overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
			}
        });
		
		m_lvDevice.setOnItemLongClickListener(new OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long id) {

				ListView listView = (ListView) parent;
		    	Cursor cur = (Cursor) listView.getItemAtPosition(position);
		    	
		    	String ip = cur.getString(cur.getColumnIndex(MaDataBase.KEY_SMART_WIFI_DEVICE_IP));
		    	mSelectMac = cur.getString(cur.getColumnIndex(MaDataBase.KEY_SMART_WIFI_DEVICE_MAC));
		    	mSelectName = cur.getString(cur.getColumnIndex(MaDataBase.KEY_SMART_WIFI_DEVICE_DEF_NAME));
		    	
		    	// The same long press closes the menu if it is already open; in both cases the
		    	// selection below is updated.
		    	if(mPopupView.isShow())
		    	{
		    		mPopupView.dismiss();
		    	}else{
		    		mPopupView.show();
		    	}
		    	
		    	mSelectDeviceIndex = position;
		    	// Returning true consumes the long press, so the normal item click does not also
		    	// fire and open the device screen.
		    	return true;
			}
		});
	}
	

	private void UpdateAdapter(){
		
		m_db.selectSmartWifiDeviceTable(MaDataBase.TABLE_SMART_WIFI_DEVICE);
		
		 // If the table does not exist yet, it is created before the fetch so the query has a
		 // table to read.
		 if(!m_db.tabIsExist(MaDataBase.TABLE_SMART_WIFI_DEVICE)){
			 	m_db.createTable();
		 }
		 
		 Cursor cur = m_db.fetchSmartWifiDeviceAllData();
		 
		 if(cur != null && cur.getCount()>=0){
			
			int layout = R.layout.item_smart_wifi_device;
			
			String[] from = new String[] {MaDataBase.KEY_SMART_WIFI_DEVICE_MAC, MaDataBase.KEY_SMART_WIFI_DEVICE_IP,
					MaDataBase.KEY_SMART_WIFI_DEVICE_TYPE, MaDataBase.KEY_SMART_WIFI_DEVICE_DEF_NAME};
			
			int[] to = new int[] {R.id.tv_ip, R.id.iv_icon, R.id.tv_name};
			m_adapter = new AdapterSmartWifiDevice(this,layout, cur,from, to);
			
			m_lvDevice.setAdapter(m_adapter);
			// The old cursor is closed only after the list has switched to the new adapter, and
			// only if it is a different object, so the list never holds a closed cursor.
			if(m_cursor != null && m_cursor != cur){
				m_cursor.close();
			}
			m_cursor = cur;
		}
	}
	
	public void onActivityResult(int nRequestCode, int nResultCode, Intent data) {
		super.onActivityResult(nRequestCode, nResultCode, data);
		
		Log.d(TAG, "onActivityResult = " +nRequestCode);
		
		// Only RESULT_OK from the add screen is handled; the result must carry MAC and IP, while
		// DEF_NAME may be absent and DEV_TYPE defaults to 0.
		if (nResultCode == RESULT_OK) 
		{
			Bundle extras = data.getExtras();
			String strMac = extras.getString("MAC");
			String strIp = extras.getString("IP");
			String strName = extras.getString("DEF_NAME");
			int devType = data.getIntExtra("DEV_TYPE", 0);
			
			if (null != strMac && null != strIp) 
			{
				m_db.selectSmartWifiDeviceTable(MaDataBase.TABLE_SMART_WIFI_DEVICE);
				Cursor cur = m_db.fetchSmartWifiDeviceByMac(strMac);
				
				if(cur != null)
				{
					// An unknown MAC is inserted as a new row; a known MAC goes through the loop
					// below.
					if(cur.getCount()<1)
					{
						m_db.insertSmartWifiDeviceData(strMac, strIp,strName,devType);
						m_adapter.notifyDataSetChanged();
					}else {
						String strTmpIp; 
						// The loop stops at the first row whose IP is not null: the same IP shows
						// the error tip, and a different IP is replaced by the new one. Rows with
						// a null IP are skipped.
						while (cur.moveToNext()) 
						{ 
							strTmpIp = cur.getString(cur.getColumnIndex(MaDataBase.KEY_SMART_WIFI_DEVICE_IP));
							
							if(null != strTmpIp && strTmpIp.equals(strIp)) 
							{
								UiUtil.showToastTips(R.string.device_config_dialog_worng);
								cur.close();
								return;
							}
							
							if(null != strTmpIp) 
							{
								if(m_db.updateSmartWifiDeviceWithIp(strMac, strIp))
								{
									m_adapter.notifyDataSetChanged();
								}
								cur.close();
								return;
							}
						}
					}
					cur.close();
				}else{
					UiUtil.showToastTips(R.string.device_config_dialog_worng);
				}
			}
		}
	}
	
	/**
	 * The dialog works on mSelectMac and mSelectName; opType chooses delete or edit, and any other
	 * value returns before a dialog is built.
	 */
	private void showUserDialog(int opType, int position) 
	{
		m_dialogBuilder = new MaCustomDialog.Builder(this);
        LayoutInflater factory = LayoutInflater.from(this);
        
        m_dialogBuilder.setTitle(R.string.all_tips);
        
        if(opType == DIALOG_DEL_DEVICE)
        {
			m_dialogBuilder.setMessage(getString(R.string.device_del) +" "+mSelectMac);
			m_dialogBuilder.setNegativeButton(R.string.all_cancel, new DialogInterface.OnClickListener(){
				@Override
				public void onClick(DialogInterface dialog, int whichButton) {
					dialog.cancel();
				}});
			
			m_dialogBuilder.setPositiveButton(R.string.all_decided, new DialogInterface.OnClickListener(){
				@Override
				public void onClick(DialogInterface dialog, int whichButton) {
					
					dialog.cancel();
					// The row is deleted by MAC and the list is rebuilt, so a stale cursor is not
					// left showing the removed device.
					m_db.deleteSmartWifiDevice(mSelectMac);
					UpdateAdapter();
				}
			});
			
        }else if(opType == DIALOG_EDIT_DEVICE)
        {
        	
       	 	final View dialogDevice = factory.inflate( R.layout.dialog_area, null);
       	 	
       	 	m_dialogBuilder.setTitle(R.string.all_edit);
       	 	final EditText editDevice = (EditText) dialogDevice.findViewById(R.id.edt_areaName);
       	 	TextView tvName = (TextView) dialogDevice.findViewById(R.id.tv_name);
       	 	tvName.setText(getString(R.string.device_name));
       	 	
       	 	editDevice.setText(mSelectName);
       	 	
       	 	m_dialogBuilder.setView(dialogDevice);
       	 	
       	 	m_dialogBuilder.setPositiveButton(R.string.all_decided,new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int whichButton) {
						
						// The name is trimmed before saving; an empty result is still written as
						// the new name.
						String strDeviceName = editDevice.getText().toString().trim();
						
						dialog.cancel();
						m_db.updateSmartWifiDeviceName(mSelectMac, strDeviceName);
						UpdateAdapter();
						
						// The keyboard is hidden on both confirm and cancel, since it may still be
						// open for the EditText after the dialog closes.
						InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
						imm.hideSoftInputFromWindow(editDevice.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
						
					}
				});
       	 	
       	 m_dialogBuilder.setNegativeButton(R.string.all_cancel,new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int whichButton) {
						dialog.cancel();
						
						InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
			        	imm.hideSoftInputFromWindow(editDevice.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
					}
				});
        }else{
        	return;
        }
        
       
		
		m_dialog = m_dialogBuilder.create();
        m_dialog.show();
	}
	
	OnClickListener listener = new OnClickListener() {
		
		@Override
		public void onClick(View v) {
		
			switch(v.getId())
			{
			 	case R.id.view_mask:
			 		if(mPopupView.isShow())
			 		{
			 			mPopupView.dismiss();
			 		}
			 		
			 		break;
			 		
			 	case R.id.btn_add:
			 		
			 		
			 		Intent intent = new Intent(MaSmartWifiDeviceList.this, MaSmartWifiAddDeviceActivity.class);
						
					// The request code 0 is not checked in onActivityResult, which handles any
					// RESULT_OK reply.
					startActivityForResult(intent,0);
					overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
					
			 		break;
			 		
			 		
			 	default:
			 		break;
			}
		}
	};
	
	private void initPopupDeviceView(){
		
		mPopupListView = (ListView) mPopupView.getView().findViewById(R.id.lv_list);

		// Menu rows go in the order Edit, Delete, Cancel; m_itemListener depends on this order
		// through the positions 0 and 1.
		List<Map<String, Object>> listMap = new ArrayList<Map<String, Object>>();

		Map<String, Object> map1 = new HashMap<String, Object>();
		map1.put("name", getString(R.string.all_edit));
		listMap.add(map1);
		
		Map<String, Object> map2 = new HashMap<String, Object>();
		map2.put("name", getString(R.string.all_del));
		listMap.add(map2);

		Map<String, Object> map3 = new HashMap<String, Object>();
		map3.put("name", getString(R.string.all_cancel));
		listMap.add(map3);

		SimpleAdapter adapter = new SimpleAdapter(this, listMap,
					R.layout.item_simple_text, new String[] { "name" },
					new int[] { R.id.tv_name });
		
		mPopupListView.setAdapter(adapter);
		mPopupListView.setOnItemClickListener(m_itemListener);
		
		// The mask follows the popup's visibility, so a tap outside the menu reaches the mask and
		// closes it.
		mPopupView.setOnStatusListener(new PopupView.onStatusListener() 
		{
				@Override
				public void onShow() 
				{
					m_viewMask.setVisibility(View.VISIBLE);
				}

				@Override
				public void onDismiss() 
				{
					m_viewMask.setVisibility(View.GONE);
					
				}
		});
	}
	
	OnItemClickListener m_itemListener = new OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			
			switch (parent.getId()) 
			{
				case R.id.lv_list:
					
					// The popup closes for every item; position 2 (Cancel) does nothing else.
					mPopupView.dismiss();
					
					if (position == 0)
					{
				
						showUserDialog(DIALOG_EDIT_DEVICE, mSelectDeviceIndex);
						
					} else if (position == 1) 
					{
						
						showUserDialog(DIALOG_DEL_DEVICE, mSelectDeviceIndex);
					
					}
				break;
			}
		}
	};
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean bKeyDown = true;

		// Only the first back event is sent to onBackPressed and then consumed; repeat events from
		// a held key and all other keys go to the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			onBackPressed();
		} else {
			bKeyDown = super.onKeyDown(keyCode, event);
		}
		return bKeyDown;

	}
	
	public void onBackPressed() {
		// Two presses within 2000 ms exit. For example, a press at t=10000 stores the time and
		// shows the tip. A second press at t=11500 is at most 12000, so the app exits. A press at
		// t=12500 instead stores 12500 and shows the tip again.
		if (System.currentTimeMillis() > m_backKeyPressedTime + 2000) {
			m_backKeyPressedTime = System.currentTimeMillis();
			UiUtil.showToastTips(R.string.exit_oneclick_more);
		} else if (System.currentTimeMillis() <= m_backKeyPressedTime + 2000) {

			exitAppLogin();
			// The alarm notification is cancelled here, and exitAppLogin cancels others.
			NotificationManager mNotifyManager = (NotificationManager)this.getSystemService(Context.NOTIFICATION_SERVICE); 
			mNotifyManager.cancel(MaApplication.NOTIFICATION_ALARM_ID); 
			Intent m_serviceIntent = new Intent(
					"com.server.NetworkService.STOP");
			m_serviceIntent.setClass(this, NetworkService.class);
			// The EXIT extra together with the STOP action asks NetworkService to stop instead of
			// starting normally.
			m_serviceIntent.putExtra("EXIT", true);
			startService(m_serviceIntent);
			this.finish();
			MaApplication.removeKeepActivity(this, true); // 退出程序
		}
	}
	
	/**
	 * 退出程序
	 */
	public void exitAppLogin() {
		// When the login has not succeeded, the activity list is cleared one extra time; it is
		// also cleared twice below in every case.
		if (!MaApplication.getIsLoginSuccess()) {
			MaApplication.exitActivityList(true);
		}
		MaApplication.exitActivityList(true);
		// 释放
		StopNMRunThread threadStopRunning = new StopNMRunThread();
		threadStopRunning.start();	
		
		//如果用户没有停止通知栏，系统退出的时候要主动退出通知栏。
		NotificationManager mNotifyManager = (NotificationManager)MaApplication.getContext().getSystemService(Context.NOTIFICATION_SERVICE); 
		int id = 0x00008000;						
		mNotifyManager.cancel(id);
		// Cancels the five notification ids from 0xFF10 to 0xFF14.
		for(int i=0;i<5;i++)
		{
			mNotifyManager.cancel(0xFF10+i);
		}
		
		MaApplication.exitActivityList(true);
	}

	public class StopNMRunThread extends Thread {
		public void run() {
			// When P2P is in use, the device is removed by its id and the P2P manager is
			// uninitialised before it is closed; otherwise the plain manager logs out and then
			// closes.
			if (NetManage.getSingleton().isHadP2p()) {
				NetManageAll.getSingleton().delDevice(
						NetManageAll.getSingleton().getDid());
				NetManageAll.getSingleton().unInit();
				NetManageAll.getSingleton().finalClose();
			} else {
				NetManage.getSingleton().unLogin();
				NetManage.getSingleton().finalClose();
			}

		}
	}
}
