/*
 * Shows and changes the arm state of an alarm host, and acts as the menu hub after login. The arm,
 * stay-arm, disarm and clear-alarm buttons send requests through SendToServer on a background
 * AsyncTask. Replies come back as messages on m_Handler, which maps each reply code to one of the
 * STUTAS_* display states and passes it to showStatus. onResume binds the handler, reads the
 * device and login types, fetches the current state and rebuilds the module list; its click
 * handler picks the next screen from device type, login type and row position. Logging out or
 * exiting runs processThread to tear down the network singletons, then stops NetworkService.
 */
package com.elsator.smarthome;

import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.adapter.AdapterIndexModule;
import com.miledor.SettingAlarmDevConfigActivity;
import com.miledor.SettingBypassActivity;
import com.miledor.SettingGesturePasswordActivity;
import com.miledor.SettingLogActivity;
import com.miledor.SettingSmartSwtichActivity;
import com.android.ButtonUtil;
import com.control.MaSmartHomeActivity;
import com.seldeto.manage.NetManage;
import com.seldeto.manage.NetManageAll;
import com.network.CmsDevOnlineInfo;
import com.network.EavsAlarmStatus;
import com.network.MaAccount;
import com.network.MaSingleton;
import com.server.NetworkService;
import com.tech.struct.StructDeviceHostStatus;
import com.tech.struct.StructDocument;
import com.tech.xml.XmlDevice;
import com.util.UiUtil;

import java.lang.reflect.Method;
import java.util.HashMap;

public class MaIndexActivity extends MaBaseActivity {
	private final String TAG = "smart_" + this.getClass().getSimpleName();
	
	/**
	 * Request kinds passed to SendToServer as its type argument. The switch in doInBackground and
	 * the check in onPostExecute tell gets from sets by these values.
	 */
	final private int CMD_GET_STATUS = 0;
	final private int CMD_SET_STATUS = 1;
	
	/**
	 * Display states for showStatus. Their numbering differs from m_nSetStatus (0 leave, 1 stay, 2
	 * cancel, 3 clear), so replies are translated, as the 43008 case does, and never passed
	 * through. STUTAS_CLEAR_ALARM has no branch in showStatus.
	 */
	private static int STUTAS_ARM = 0;
	private static int STUTAS_DISARM = 1;
	private static int STUTAS_STAY_ARM = 2;
	private static int STUTAS_CLEAR_ALARM = 3;
	
	private TextView m_tvMode, m_tvStatus;
    private Button m_btn_leaveDefense, m_btn_stayDefense, m_btn_cancelDefense;
	private ProgressBar m_pbWait;
	
	private ListView m_lvIndexList;
	
	private int m_s32DevStatus;
	
	/**
	 * Last button pressed: 0 leave-arm, 1 stay-arm, 2 disarm, 3 clear alarm. It is sent as the
	 * status argument and read again when the set reply (43008) arrives, so the value held at
	 * reply time decides what is shown.
	 */
	private int m_nSetStatus = 0;
	
	/**
	 * Top byte of the device type and the login type, both refreshed in every onResume. Together
	 * they choose the status request path, the spinner and the list routing; both are zero before
	 * the first onResume.
	 */
	private int m_s32DevType = 0;
	private int m_s32LoginType = 0;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(TAG, "onCreate()");
        setContentView(R.layout.activity_ma_index);
        
        // Ask for the legacy menu key where the platform supports it
        try {
        	// The flag is a static field read by reflection, so getInt takes null as its instance.
        	getWindow().addFlags(WindowManager.LayoutParams.class.getField("FLAG_NEEDS_MENU_KEY").getInt(null));
        } catch (NoSuchFieldException e) {
            // Ignore since this field won't exist in most versions of Android
        } catch (IllegalAccessException e) {
            Log.w(TAG, "Could not access FLAG_NEEDS_MENU_KEY in addLegacyOverflowButton()", e);
        }
        
        m_tvMode = (TextView)findViewById(R.id.tv_mode);
        m_pbWait = (ProgressBar)findViewById(R.id.pb_wait);
        m_tvStatus = (TextView)findViewById(R.id.tv_status);
        
        // These three buttons are kept as fields because showStatus restyles them. The clear-alarm
        // button is never restyled, so its return value is dropped.
        m_btn_leaveDefense = ButtonUtil.setButtonListenerEx(this, R.id.btn_leaveDefense, m_listener);
        m_btn_stayDefense = ButtonUtil.setButtonListenerEx(this, R.id.btn_stayDefense, m_listener);
        m_btn_cancelDefense = ButtonUtil.setButtonListenerEx(this, R.id.btn_cancelDefense, m_listener);
        ButtonUtil.setButtonListenerEx(this, R.id.btn_clearAlarm, m_listener);
        
        m_lvIndexList = (ListView)findViewById(R.id.lv_module);
        
        // Both network singletons deliver replies and reports to m_Handler; onResume binds it
        // again.
        NetManage.getSingleton().setHandler(m_Handler);
		NetManageAll.getSingleton().registerHandler(m_Handler);
        
        // Starts the background NetworkService only when background running is enabled.
        if (MaApplication.isBackRun()) {
	        Intent intent = new Intent("com.server.NetworkService.START");
			intent.setClass(this, NetworkService.class);
			startService(intent);
		}
        
        // Without P2P there is no connection mode to report, so the mode label is hidden.
        if (!NetManage.getSingleton().isHadP2p()) {
        	m_tvMode.setVisibility(View.GONE);
        }
        
        MaApplication.addKeepActivity(this);
    }
    
    View.OnClickListener m_listener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			int s32Id = v.getId();
			
			// An unknown id leaves m_nSetStatus at its previous value, and that value is then sent
			// again.
			switch (s32Id) {
			case R.id.btn_leaveDefense:
				m_nSetStatus = 0;
				break;
			case R.id.btn_stayDefense:
			    m_nSetStatus = 1;
			    break;
			case R.id.btn_cancelDefense:
			    m_nSetStatus = 2;
				break;
			case R.id.btn_clearAlarm:
				m_nSetStatus = 3;
				break;
			default:
				break;
			}
			
			// Checks run in order: online first, then permission 17. Either failure only shows a
			// toast and sends nothing.
			if (MaSingleton.getSingleton().isOnline()) {
				if (NetManage.getSingleton().isPermiss(17)) {
					// Clear alarm has no display state of its own, so the status text is left
					// alone instead of showing the changing message.
					if (m_nSetStatus != 3) {
						m_tvStatus.setText(getString(R.string.index_status) + getString(R.string.all_status_change));
					}
					
					SendToServer(CMD_SET_STATUS, m_nSetStatus);
				}
				else {
					UiUtil.showToastTips(R.string.all_no_permiss);
				}
			}
			else {
				UiUtil.showToastTips(R.string.all_offline);
			}
		}
	};
    
    /**
     * Uses the same AsyncTask path with CMD_GET_STATUS; the status argument is ignored for gets.
     */
    private void GetCurrentStatus() {
    	SendToServer(CMD_GET_STATUS, 0);
    }
    
    /**
     * Runs the request on the shared thread pool, so several requests can overlap. For every path
     * except a CMS get, the returned value goes unused. The real result arrives later as handler
     * message 38928 or 43008, which also hides the spinner.
     */
    private void SendToServer(final int type, final int status) {
    	new AsyncTask<Object, Object, Object>() {
    		protected void onPreExecute() {
    			super.onPreExecute();
    			// Device type 0x60 shows no spinner. The type is read when the task starts, so it
    			// reflects the last onResume.
    			if (m_s32DevType != 0x60) {
	    			m_pbWait.setVisibility(View.VISIBLE);
    			} 
    		}
    		
			@Override
			protected Object doInBackground(Object... params) {
				int s32Ret = 0;
				
				switch (type) {
				case CMD_GET_STATUS:
					// A CMS login sends no request: the status cached in CmsDevOnlineInfo is
					// returned directly, and 38928 replies keep that cache up to date.
					if (MaSingleton.getSingleton().getLoginType() != MaAccount.TYPE_CMS) {
						s32Ret = NetManage.getSingleton().getAlarmStatus(m_Handler);
					}
					else {
						s32Ret = MaSingleton.getSingleton().getCmsDevOnlineInfo().getDevStatus();
					}
					break;
				case CMD_SET_STATUS:
					s32Ret = NetManage.getSingleton().setAlarmStatus(m_Handler, status);
					break;
				default:
					break;
				}
				
				return s32Ret;
			}
			
			protected void onPostExecute(Object result) {
				// doInBackground returns an int boxed as Integer, so unwrapping through Number
				// yields the plain value.
				int s32Ret = ((Number) result).intValue();
				// Only a CMS get is shown here. Cached values map -1 to unknown, 0 to disarmed, 1
				// to stay-armed and 2 to armed; any other value only hides the spinner.
				if (MaSingleton.getSingleton().getLoginType() == MaAccount.TYPE_CMS 
						&& type == CMD_GET_STATUS) {
					m_pbWait.setVisibility(View.INVISIBLE);
					
					if (s32Ret == -1) {
						m_tvStatus.setText(getString(R.string.index_status) + getString(R.string.all_system_unknow));
					}
					else if (s32Ret == 0) {		// 撤防
						showStatus(STUTAS_DISARM);
					}
					else if (s32Ret == 1) {		// 在家防御
						showStatus(STUTAS_STAY_ARM);
					}
					else if (s32Ret == 2) {		// 离家防御
						showStatus(STUTAS_ARM);
					}
				}
				
				super.onPostExecute(result);
			}
		}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back with a repeat count of 0 asks before quitting, so held-key repeats are ignored.
		// super.onKeyDown is never called and every key returns false, so the Activity's default
		// key handling does not run from here.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) {
			dialog();
		}
		
		return false;
	}
    
    /**
     * Calls the hidden setOptionalIconsVisible by reflection so menu item icons are drawn. If the
     * class or method cannot be found or invoked, the exception is printed and the menu shows
     * without icons.
     */
    private void setIconEnable(Menu menu, boolean enable) {
		try {
			Class<?> clazz = Class.forName("com.android.internal.view.menu.MenuBuilder");
			Method m = clazz.getDeclaredMethod("setOptionalIconsVisible",
					boolean.class);
			m.setAccessible(true);

			m.invoke(menu, enable); // MenuBuilder实现Menu接口，创建菜单时，传进来的menu其实就是MenuBuilder对象(java的多态特征)

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
    	setIconEnable(menu, true);
        getMenuInflater().inflate(R.menu.ma_index, menu);
        // Returning true makes the options menu display.
        return true;
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int item_id = item.getItemId();
        
        // Fetched up front because both actions cancel notification 0xFF10.
        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        
        switch(item_id) {
		// Logout tears down networking in the background, removes the notification and asks
		// NetworkService to stop without the EXIT extra. It then opens the login screen and closes
		// this one.
		case R.id.action_unlogin:
			processThread();
			notificationManager.cancel(0xFF10);
			startService(new Intent("com.server.NetworkService.STOP").setClass(this, NetworkService.class));
			startActivity(new Intent(this, MaLoginActivity.class));
			finish();
			
			// Removes this activity from the list it joined in onCreate; finish only schedules the
			// close, so this line still runs.
			MaApplication.removeKeepActivity(this, true);
			break;
		// Exit runs the same teardown but sends STOP with EXIT set to true and opens no screen.
		// The back-key dialog repeats these steps.
		case R.id.action_exit:
			processThread();
			notificationManager.cancel(0xFF10);
			
			Intent intent = new Intent("com.server.NetworkService.STOP");
			intent.setClass(this, NetworkService.class);
			intent.putExtra("EXIT", true);
			startService(intent);
			Log.d(TAG, "Exit");
			
			finish();
			
			MaApplication.removeKeepActivity(this, true);
			break;
		}
        // Returns true for every item, including ids that neither case handles.
        return true;
    }
    
    /**
     * Confirms quitting. The positive button runs the exit sequence; the negative one only
     * dismisses the dialog.
     */
    protected void dialog() {
       AlertDialog.Builder builder = new AlertDialog.Builder(MaIndexActivity.this);
       builder.setMessage(getString(R.string.all_decided_to_quit));
       builder.setTitle(getString(R.string.all_prompt));
       builder.setPositiveButton(getString(R.string.all_decided), new DialogInterface.OnClickListener() {
           @Override
			public void onClick(DialogInterface dialog, int which) {
        	   dialog.dismiss();
        	   
        	   // processThread returns at once, so teardown continues on a pool thread while
        	   // finish proceeds.
        	   processThread();
        	   
        	   ((NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE)).cancel(0xFF10);
        	   Intent intent = new Intent("com.server.NetworkService.STOP");
			   intent.setClass(MaIndexActivity.this, NetworkService.class);
			   intent.putExtra("EXIT", true);
			   startService(intent);
               finish();
               
               MaApplication.removeKeepActivity(MaIndexActivity.this, true);
           }
       });
       builder.setNegativeButton(getString(R.string.all_cancel), new DialogInterface.OnClickListener() {
           @Override
			public void onClick(DialogInterface dialog, int which) {
        	   dialog.dismiss();
           }
       });
       builder.create().show();
     } 
    
    /**
     * Tears down networking on a pool thread. If P2P was in use, NetManageAll first deletes the
     * current device, then runs unInit and finalClose. Only after that does NetManage log out and
     * close.
     */
    public void processThread() {
    	new AsyncTask<Object, Object, Object>() {
    		@Override
			protected Object doInBackground(Object... params) {
				if (NetManage.getSingleton().isHadP2p()) {
					NetManageAll.getSingleton().delDevice(NetManageAll.getSingleton().getDid());
					NetManageAll.getSingleton().unInit();
					NetManageAll.getSingleton().finalClose();
				}
				
				NetManage.getSingleton().unLogin();
				NetManage.getSingleton().finalClose();
				
				return null;
			}
    	}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @Override
    protected void onResume() {
        Log.d(TAG, "onResume()");
        super.onResume();
        
        MaApplication.exitActivityList(false);
        
        ((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE)).cancel(0x8000);
        
        // Bound on every resume as well as in onCreate, so this screen gets replies whenever it
        // returns to the foreground.
        NetManage.getSingleton().setHandler(m_Handler);
        NetManageAll.getSingleton().registerHandler(m_Handler);
        // The mode text is taken from the NetManageAll connection state now; message 12288 updates
        // it later.
        if (NetManageAll.getSingleton().isConnected()) {
			m_tvMode.setText(getString(R.string.index_p2p_mode));
		} else {
			m_tvMode.setText(getString(R.string.index_server_mode));
		}

        m_s32LoginType = MaSingleton.getSingleton().getLoginType();
        // Shift binds tighter than &, so this yields the top byte: a device type of 0x5C012345
        // gives 0x5C.
        m_s32DevType = MaSingleton.getSingleton().getDevType() >> 24 & 0xFF;
        
        // Type 0x60 with login type 0 asks for GetAlarmStatus as a labelled parameter request
        // answered through 41222; other login types use GetCurrentStatus. Type 0x60 also always
        // requests GetVersion, whose reply sets the MileDor device type.
        if (m_s32DevType == 0x60) {
        	if (m_s32LoginType == 0) {
        		NetManage.getSingleton().reqSimpleGetParam(m_Handler, "Host", "GetAlarmStatus", R.array.GetAlarmStatusLabel);
        	}
        	else {
        		GetCurrentStatus();
        	}
        	
        	NetManage.getSingleton().reqSimpleGetParam(m_Handler, "Host", "GetVersion", R.array.GetVersionLabel);
        }
        else {
        	GetCurrentStatus();
        }
    	
        // A fresh adapter on each resume keeps the rows in step with the current device and login
        // type. The positions handled below must line up with its rows.
        AdapterIndexModule adapter = new AdapterIndexModule(this, m_s32DevType, m_s32LoginType);
        m_lvIndexList.setAdapter(adapter);
        
        m_lvIndexList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View v,
					int position, long id) {
				
				// Position picks the screen for each device type and login type. With login type 0
				// there is no MaAlarmListActivity entry, so later positions differ: for 0x5C,
				// position 5 opens device selection with login 0 but the alarm list otherwise.
				Intent intent = new Intent();
				// Set only for the MaSettingEavsActivity entry, which replaces this screen instead
				// of stacking on top of it.
				boolean bIsFinish = false;
				if (m_s32DevType == 0x60) {
					if (position == 0) {
						intent.setClass(MaIndexActivity.this, SettingBypassActivity.class);
					}
					else if (position == 1) {
						intent.setClass(MaIndexActivity.this, SettingSmartSwtichActivity.class);
					}
					else if (position == 2) {
						intent.setClass(MaIndexActivity.this, SettingLogActivity.class);
					}
					else if (position == 3) {
						intent.setClass(MaIndexActivity.this, SettingGesturePasswordActivity.class);
					}
					else if (position == 4) {
						intent.setClass(MaIndexActivity.this, MaSelectDeviceActivity.class);
					}
					else if (position == 5) {
						intent.setClass(MaIndexActivity.this, MaSettingEavsActivity.class);
						bIsFinish = true;
					}
				}
				else if (m_s32DevType == 0x5C) {
					if (m_s32LoginType == 0) {
						if (position == 0) {
							intent.setClass(MaIndexActivity.this, MaRealActivity.class);
						}
						else if (position == 1) {
			            	intent.setClass(MaIndexActivity.this, MaReplayActivity.class);
			            }
			            else if (position == 2) {
			            	intent.setClass(MaIndexActivity.this, MaImageGridViewActivity.class);
			            }
			            else if (position == 3) {
			            	// Bit 18 of the full device type picks the entry. 0x5C040000 >> 18 is
			            	// 0x1701, and & 1 gives 1, so a smart-home screen opens. 0x5C000000
			            	// gives 0, which opens MaHallEavsActivity.
			            	int s32Flag = MaSingleton.getSingleton().getDevType() >> 18 & 0x01;
			            	if (s32Flag == 1) {
			            		// With the bit set, VER_SMART_HOME builds open MaSmartHomeActivity
			            		// and all other builds open MaSmartDeviceActivity.
			            		if (MaApplication.getVersionType() == MaApplication.VER_SMART_HOME) {
			            			intent.setClass(MaIndexActivity.this, MaSmartHomeActivity.class);
			            		}
			            		else {
			            			intent.setClass(MaIndexActivity.this, MaSmartDeviceActivity.class);
			            		}
			            	}
			            	else {
			            		intent.setClass(MaIndexActivity.this, MaHallEavsActivity.class);
			            	}
			            }
			            else if (position == 4) {
			            	intent.setClass(MaIndexActivity.this, SettingAlarmDevConfigActivity.class);
			            }
			            else if (position == 5) {
			            	intent.setClass(MaIndexActivity.this, MaSelectDeviceActivity.class);
			            }
			            else if (position == 6) {
			            	intent.setClass(MaIndexActivity.this, MaSettingEavsActivity.class);
			            	bIsFinish = true;
			            }
					}
					else {
						if (position == 0) {
							intent.setClass(MaIndexActivity.this, MaRealActivity.class);
						}
						else if (position == 1) {
			            	intent.setClass(MaIndexActivity.this, MaReplayActivity.class);
			            }
			            else if (position == 2) {
			            	intent.setClass(MaIndexActivity.this, MaImageGridViewActivity.class);
			            }
			            else if (position == 3) {
			            	int s32Flag = MaSingleton.getSingleton().getDevType() >> 18 & 0x01;
			            	if (s32Flag == 1) {
			            		if (MaApplication.getVersionType() == MaApplication.VER_SMART_HOME) {
			            			intent.setClass(MaIndexActivity.this, MaSmartHomeActivity.class);
			            		}
			            		else {
			            			intent.setClass(MaIndexActivity.this, MaSmartDeviceActivity.class);
			            		}
			            	}
			            	else {
			            		intent.setClass(MaIndexActivity.this, MaHallEavsActivity.class);
			            	}
			            }
			            else if (position == 4) {
			            	intent.setClass(MaIndexActivity.this, SettingAlarmDevConfigActivity.class);
			            }
			            else if (position == 5) {
			            	intent.setClass(MaIndexActivity.this, MaAlarmListActivity.class);
			            }
			            else if (position == 6) {
			            	intent.setClass(MaIndexActivity.this, MaSelectDeviceActivity.class);
			            }
			            else if (position == 7) {
			            	intent.setClass(MaIndexActivity.this, MaSettingEavsActivity.class);
			            	bIsFinish = true;
			            }
					}
				}
				else if (m_s32DevType == 0x5D) {
					if (m_s32LoginType == 0) {
						if (position == 0) {
							intent.setClass(MaIndexActivity.this, MaRealActivity.class);
						}
			            else if (position == 1) {
			            	intent.setClass(MaIndexActivity.this, MaImageGridViewActivity.class);
			            }
			            else if (position == 2) {
			            	intent.setClass(MaIndexActivity.this, MaSelectDeviceActivity.class);
			            }
			            else if (position == 3) {
					    	intent.setClass(MaIndexActivity.this, MaSettingEavsActivity.class);
					    	bIsFinish = true;
						}
					}
					else {
						if (position == 0) {
							intent.setClass(MaIndexActivity.this, MaRealActivity.class);
						}
			            else if (position == 1) {
			            	intent.setClass(MaIndexActivity.this, MaImageGridViewActivity.class);
			            }
			            else if (position == 2) {
			            	intent.setClass(MaIndexActivity.this, MaAlarmListActivity.class);
			            }
			            else if (position == 3) {
			            	intent.setClass(MaIndexActivity.this, MaSelectDeviceActivity.class);
			            }
			            else if (position == 4) {
					    	intent.setClass(MaIndexActivity.this, MaSettingEavsActivity.class);
					    	bIsFinish = true;
						}
					}
				}
				else if ((m_s32DevType == 0x52) || (m_s32DevType == 0x54) || (m_s32DevType == 0x56) 
						|| (m_s32DevType == 0x57) || (m_s32DevType == 0x58) || (m_s32DevType == 0x5A) 
						|| (m_s32DevType == 0x5B) || (m_s32DevType == 0x61) || (m_s32DevType == 0x80) 
						|| (m_s32DevType == 0x90)) {
					if (m_s32LoginType == 0) {
						if (position == 0) {
							intent.setClass(MaIndexActivity.this, MaRealActivity.class);
						}
						else if (position == 1) {
			            	intent.setClass(MaIndexActivity.this, MaReplayActivity.class);
			            }
			            else if (position == 2) {
			            	intent.setClass(MaIndexActivity.this, MaImageGridViewActivity.class);
			            }
			            else if (position == 3) {
			            	
			            	int s32Flag = MaSingleton.getSingleton().getDevType() >> 18 & 0x01;
			            	if (s32Flag == 1) {
			            		if (MaApplication.getVersionType() == MaApplication.VER_SMART_HOME) {
			            			intent.setClass(MaIndexActivity.this, MaSmartHomeActivity.class);
			            		}
			            		else {
			            			intent.setClass(MaIndexActivity.this, MaSmartDeviceActivity.class);
			            		}
			            	}
			            	else {
			            		intent.setClass(MaIndexActivity.this, MaHallEavsActivity.class);
			            	}
			            }
			            else if (position == 4) {
			            	intent.setClass(MaIndexActivity.this, MaSelectDeviceActivity.class);
			            }
			            else if (position == 5) {
			            	intent.setClass(MaIndexActivity.this, MaSettingEavsActivity.class);
			            	bIsFinish = true;
			            }
					}
					else {
						if (position == 0) {
							intent.setClass(MaIndexActivity.this, MaRealActivity.class);
						}
						else if (position == 1) {
			            	intent.setClass(MaIndexActivity.this, MaReplayActivity.class);
			            }
			            else if (position == 2) {
			            	intent.setClass(MaIndexActivity.this, MaImageGridViewActivity.class);
			            }
			            else if (position == 3) {
			            	
			            	int s32Flag = MaSingleton.getSingleton().getDevType() >> 18 & 0x01;
			            	if (s32Flag == 1) {
			            		if (MaApplication.getVersionType() == MaApplication.VER_SMART_HOME) {
			            			intent.setClass(MaIndexActivity.this, MaSmartHomeActivity.class);
			            		}
			            		else {
			            			intent.setClass(MaIndexActivity.this, MaSmartDeviceActivity.class);
			            		}
			            	}
			            	else {
			            		intent.setClass(MaIndexActivity.this, MaHallEavsActivity.class);
			            	}
			            }
			            else if (position == 4) {
			            	intent.setClass(MaIndexActivity.this, MaAlarmListActivity.class);
			            }
			            else if (position == 5) {
			            	intent.setClass(MaIndexActivity.this, MaSelectDeviceActivity.class);
			            }
			            else if (position == 6) {
			            	intent.setClass(MaIndexActivity.this, MaSettingEavsActivity.class);
			            	bIsFinish = true;
			            }
					}
				}
		    	else {
					if (position == 0) {
						intent.setClass(MaIndexActivity.this, MaSelectDeviceActivity.class);
					}
			    	else if (position == 1) {
						intent.setClass(MaIndexActivity.this, MaSettingEavsActivity.class);
						bIsFinish = true;
					}
				}
				
				startActivity(intent);
				// The slide animation is set right after startActivity so it applies to that
				// transition.
				overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
				// Leaving for settings closes this screen and drops it from the keep list.
				if (bIsFinish) {
					finish();
					MaApplication.removeKeepActivity(MaIndexActivity.this, true);
				}
			}
		});
    }
    
    /**
     * Built with the thread that creates the activity, so messages run on the UI thread and may
     * touch views. Returning false also lets the Handler's own handleMessage run, which is not
     * overridden here.
     */
    private Handler m_Handler = new Handler(new Handler.Callback() {
		
		@Override
		public boolean handleMessage(Message msg) {
			Log.d(TAG, "m_Handler 0x" + Integer.toHexString(msg.what));
			switch (msg.what) {
		    case 12288:		// connection mode changed
		    	// Uses MaApplication's P2P mode flag, while onResume asks NetManageAll whether it
		    	// is connected.
		    	if (MaApplication.isHadP2pMode()) {
		    		m_tvMode.setText(getString(R.string.index_p2p_mode));
		    	} else {
		    		m_tvMode.setText(getString(R.string.index_server_mode));
		    	}
		        break;
            case 41222:		// generic parameter reply
			{
				// Only type 0x60 acts on labelled replies. The label tells which of the two
				// onResume requests this answers; other types ignore 41222.
				if (m_s32DevType == 0x60) {
					StructDocument stDocument = (StructDocument)msg.obj;
	            	if (stDocument.getLabel() != null && stDocument.getLabel().equals("GetAlarmStatus")) {
						HashMap<String, String> m_mapLabel = XmlDevice.parseThird(stDocument.getDocument());
						// Only an Err of "00" is accepted. Checking getLabelResult for null first
						// keeps equals from running on null.
						if (XmlDevice.getLabelResult(m_mapLabel.get("Err")) != null && XmlDevice.getLabelResult(m_mapLabel.get("Err")).equals("00")) {
							if (m_mapLabel.containsKey("DevStatus")) {
								String str = m_mapLabel.get("DevStatus");
								String strValue = XmlDevice.getLabelResult(str);
								// The value 5 matches no branch below, so an unparsable DevStatus
								// leaves the display unchanged. The mapping differs from the CMS
								// cache: here 0 is stay-armed, 1 disarmed and 2 armed.
								int s32Status = 5;
								try {
									s32Status = Integer.parseInt(strValue);
		        				}
		        				catch (NumberFormatException e) {
		        					
		        				}
								
								if (s32Status == 0) {
									showStatus(STUTAS_STAY_ARM);
								}
								else if (s32Status == 2) {
									showStatus(STUTAS_ARM);
								}
								else if (s32Status == 1) {		// 撤防
									showStatus(STUTAS_DISARM);
								}
							}
						}
					}
	            	else if (stDocument.getLabel() != null && stDocument.getLabel().equals("GetVersion")) {
	            		HashMap<String, String> m_mapLabel = XmlDevice.parseThird(stDocument.getDocument());
	            		if (XmlDevice.getLabelResult(m_mapLabel.get("Err")) != null && XmlDevice.getLabelResult(m_mapLabel.get("Err")).equals("00")) {
	            			// Only DEFAULT and WIFI change the stored type, to 0 and 1
	            			// respectively; other strings or a null leave it as it was.
	            			if (m_mapLabel.containsKey("DevType")) {
	            				String strValue = m_mapLabel.get("DevType");
		            			String strType = XmlDevice.getStringTypeValue(strValue);
		            			if (strType != null) {
		            				if (strType.equals("DEFAULT")) {
		            					MaApplication.setMileDorDevType(0);
		            				}
		            				else if (strType.equals("WIFI")) {
		            					MaApplication.setMileDorDevType(1);
		            				}
		            			}
	            			}
	            		}
	            	}
				}
			}
			break;
            case 11:		// host status of an account
            {
            	StructDeviceHostStatus stDeviceHostStatus = (StructDeviceHostStatus) msg.obj;
            	// Reports for other accounts are ignored. User status 0 is disarmed, 1 stay-armed
            	// and 2 armed; other values change nothing.
            	if (MaSingleton.getSingleton().getAccount().getId().equals(stDeviceHostStatus.getUserId())) {
            		if (stDeviceHostStatus.getUserStatus() == 0) {
            			showStatus(STUTAS_DISARM);
            		}
            		else if (stDeviceHostStatus.getUserStatus() == 1) {
            			showStatus(STUTAS_STAY_ARM);
            		}
            		else if (stDeviceHostStatus.getUserStatus() == 2) {
            			showStatus(STUTAS_ARM);
            		}
            	}
            }
            	break;
		    case 36880:		// alarm status report
			{
		        EavsAlarmStatus eavsAlarmStatus = (EavsAlarmStatus) msg.obj;
		        // Code 1401 shows disarmed and 3441 shows stay-armed. Every other code shows
		        // armed.
		        if (eavsAlarmStatus.getAlarmStatus().equals("1401")) {
		        	showStatus(STUTAS_DISARM);
			    } else if (eavsAlarmStatus.getAlarmStatus().equals("3441")) {
			    	showStatus(STUTAS_STAY_ARM);
			    } else {
			    	showStatus(STUTAS_ARM);
			    }
			}
				break;
		    case 38928:		// get alarm status reply
			{
				// Hides the spinner shown by SendToServer. A negative arg1 is a failure: it shows
				// unknown and stores -1 in the CMS cache, so later CMS gets also show unknown.
				m_pbWait.setVisibility(View.INVISIBLE);
		        if (msg.arg1 < 0) {
		        	Toast.makeText(MaIndexActivity.this, getString(R.string.all_ctrl_fail), Toast.LENGTH_SHORT).show();
		        	m_tvStatus.setText(getString(R.string.index_status) 
		        			+ getString(R.string.all_system_unknow));
		        	
		        	MaSingleton.getSingleton().getCmsDevOnlineInfo().setDevStatus(-1);
		        } else {
			        // Only the low two bits count, and each is converted to the cache encoding.
			        // arg1 6 gives 2: stay-armed, stored as 1. 7 gives 3: armed, stored as 2. 5
			        // gives 1: disarmed, stored as 0. Low bits 0 show the cleared text and leave
			        // the cache unchanged.
			        if ((msg.arg1 & 3) == 2) {
			        	showStatus(STUTAS_STAY_ARM);
			        	MaSingleton.getSingleton().getCmsDevOnlineInfo().setDevStatus(1);
			    	} else if ((msg.arg1 & 3) == 3) {
			    		showStatus(STUTAS_ARM);
			    		MaSingleton.getSingleton().getCmsDevOnlineInfo().setDevStatus(2);
			    	} else if ((msg.arg1 & 3) == 1){
			    		showStatus(STUTAS_DISARM);
			    		MaSingleton.getSingleton().getCmsDevOnlineInfo().setDevStatus(0);
			    	} else {
			    		m_tvStatus.setText(getString(R.string.index_status) + getString(R.string.all_clear_arm));
			    	}
			    }
			}
			    break;
		    case 43008:		// set alarm status reply
		    {
		    	// On success, shows the state that was requested rather than one read back from
		    	// the host. An m_nSetStatus of 3 (clear alarm) changes nothing visible.
		    	m_pbWait.setVisibility(View.INVISIBLE);
		        if (msg.arg1 < 0) {
		        	Toast.makeText(MaIndexActivity.this, getString(R.string.all_ctrl_fail), Toast.LENGTH_SHORT).show();
		        } else {
		        	if (m_nSetStatus == 0) {			// 离家布防
		        		showStatus(STUTAS_ARM);
		        	} else if (m_nSetStatus == 1) {
		        		showStatus(STUTAS_STAY_ARM);
		        	} else if (m_nSetStatus == 2) {
		        		showStatus(STUTAS_DISARM);
		        	}
		        }
		    }
		    	break;
		    case 4099:		// CMS device online status
			{
				// Reads the cached status and shows it only for CMS logins, with -1 unknown, 0
				// disarmed, 1 stay-armed and 2 armed.
				CmsDevOnlineInfo cmsDevOnlineInfo = MaSingleton.getSingleton().getCmsDevOnlineInfo();
				
				int s32DevStatus = cmsDevOnlineInfo.getDevStatus();
				if (MaSingleton.getSingleton().getLoginType() == MaAccount.TYPE_CMS) {
					if (s32DevStatus == -1) {
						m_tvStatus.setText(getString(R.string.index_status) + getString(R.string.all_system_unknow));
					}
					else if (s32DevStatus == 0) {		// 撤防
						showStatus(STUTAS_DISARM);
					}
					else if (s32DevStatus == 1) {		// 在家防御
						showStatus(STUTAS_STAY_ARM);
					}
					else if (s32DevStatus == 2) {		// 离家防御
						showStatus(STUTAS_ARM);
					}
				}
			}
				break;
		    default:
		    	// Unhandled codes are only logged.
		    	Log.e(TAG, "CMD = " + msg.what);
		    	break;
			}
			
			return false;
		}
	});
    
    @Override
    protected void onStop() {
        Log.d(TAG, "onStop()");
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        Log.d(TAG, "onDestory()");
        // Only the NetManageAll registration is removed here; the NetManage handler set with
        // setHandler is left in place.
        NetManageAll.getSingleton().unregisterHandler(m_Handler);
        super.onDestroy();
    }
    
    /**
     * Restyles the three buttons so the active state uses a big drawable and the others use normal
     * ones, some darkened with a gray MULTIPLY filter. Any other value, such as
     * STUTAS_CLEAR_ALARM, changes nothing.
     */
    private void showStatus(int showStatus) {
    	if (showStatus == STUTAS_ARM) {
    		m_tvStatus.setText(getString(R.string.index_status) + getString(R.string.all_system_arm));
    		m_btn_leaveDefense.setBackgroundResource(R.drawable.index_safety_defense_big);
    		m_btn_stayDefense.setBackgroundResource(R.drawable.index_safety_stay);
    		// The gray filter goes onto the current background drawable, and that same drawable is
    		// set back as the background.
    		m_btn_stayDefense.getBackground().setColorFilter(Color.GRAY, PorterDuff.Mode.MULTIPLY);
    		m_btn_stayDefense.setBackgroundDrawable(m_btn_stayDefense.getBackground());
    		m_btn_cancelDefense.setBackgroundResource(R.drawable.index_safety_cancel);
    	}
    	else if (showStatus == STUTAS_DISARM) {
    		m_tvStatus.setText(getString(R.string.index_status) + getString(R.string.all_system_disarm));
    		m_btn_leaveDefense.setBackgroundResource(R.drawable.index_safety_defense);
    		// Clearing the filters after setting each resource makes sure a gray tint applied in
    		// the armed or stay-armed state does not remain when disarmed.
    		m_btn_leaveDefense.getBackground().clearColorFilter();
    		m_btn_stayDefense.setBackgroundResource(R.drawable.index_safety_stay);
    		m_btn_stayDefense.getBackground().clearColorFilter();
    		m_btn_cancelDefense.setBackgroundResource(R.drawable.index_safety_cancel_big);
    	}
    	else if (showStatus == STUTAS_STAY_ARM) {
			m_tvStatus.setText(getString(R.string.index_status) + getString(R.string.all_system_stay));
			m_btn_leaveDefense.setBackgroundResource(R.drawable.index_safety_defense);
			// In stay-armed, the leave button is the darkened one, the reverse of the armed state.
			m_btn_leaveDefense.getBackground().setColorFilter(Color.GRAY, PorterDuff.Mode.MULTIPLY);
			m_btn_leaveDefense.setBackgroundDrawable(m_btn_leaveDefense.getBackground());
			 
			m_btn_stayDefense.setBackgroundResource(R.drawable.index_safety_stay_big);
			m_btn_cancelDefense.setBackgroundResource(R.drawable.index_safety_cancel);
    	}
    }
}
