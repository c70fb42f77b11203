/*
 * Same lifecycle logic as MaBaseActivity, for activities that need FragmentActivity. It forces
 * portrait, registers each instance in MaApplication.activityList until onDestroy, and finishes on
 * a first back press. When NetManage is not running and the screen is unlocked, onResume stops
 * PushService and starts both network managers. onStop, if the app was flagged foreground but is
 * no longer on screen, stops both managers, clears the flag and starts PushService with the login
 * server's IP, port, type and id.
 */
package com.elsator.smarthome;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.KeyEvent;

import com.seldeto.manage.NetManage;
import com.seldeto.manage.NetManageAll;
import com.server.PushService;

public class MaBaseFragmentActivity extends FragmentActivity 
{
	private final String TAG = "smart_" + getClass().getSimpleName();
	
	protected boolean mIsActivityFinished =false;
	protected Context mContext;
	
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		//强制竖屏
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		
		MaApplication.activityList.add(this);
		
		mIsActivityFinished = false;
		mContext = this;
		
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// A held back key gives repeat counts above zero and is ignored, so finish runs once;
		// false is returned for every key.
		if((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount()==0))
		{
			mIsActivityFinished = true;
			finish();
			overridePendingTransition(R.anim.slide_left_in,R.anim.slide_right_out);
		}
		
		return false;
		
	}
	
	
	@Override
	protected void onResume() 
	{
		// Runs before super.onResume so the managers are running by the time subclass code
		// continues.
		if(!NetManage.getSingleton().isRunning() &&(!MaApplication.isScreenLocked()))
		{
			Log.i(TAG, "App going to foreground!");
			//如果app在前台，后台线程未跑，无视后台推送
			Intent intentService = new Intent(this,PushService.class);
			stopService(intentService);
			
			NetManage.getSingleton().startRun();
			NetManageAll.getSingleton().startRun();
			MaApplication.setIsAppForegroundFlag(true);
		}
		
		super.onResume();
	}
	
	@Override
	protected void onStop() 
	{
		//判断后台
		Log.i(TAG, "onStop");
		// The flag check keeps the background switch from repeating when several activities stop
		// in turn.
		if(MaApplication.getIsAppForegroundFlag())
		{
			if(!MaApplication.isAppOnForeground())
			{
				Log.i(TAG, "App going to background!");
				NetManage.getSingleton().stopRun();
				
				
				MaApplication.setIsAppForegroundFlag(false);
				NetManageAll.getSingleton().stopRun();
				//app在后台时，启动推送后台
				Intent intentService = new Intent(this,PushService.class);
				intentService.putExtra("IP",
						MaApplication.getLoginNetInfo().getDomain());
				intentService.putExtra("PORT",
						MaApplication.getLoginNetInfo().getPort());
				intentService.putExtra("TYPE",
						MaApplication.getLoginNetInfo().getType());
				intentService.putExtra("ID",
						MaApplication.getLoginNetInfo().getId());
				// PushService receives the login server details from MaApplication, not from this
				// activity.
				startService(intentService);
				
			}
		}
		
		super.onStop();
		
	}
	
	@Override
    protected void onDestroy() {
        MaApplication.activityList.remove(this);
        super.onDestroy();
    }
}
