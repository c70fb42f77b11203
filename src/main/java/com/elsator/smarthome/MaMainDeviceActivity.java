/*
 * Uses the same bottom-tab host pattern as the main tab activity, with tabs for the user's
 * devices, web info and settings, and with orientation handling added. Child activities run inside
 * this ActivityGroup through the local activity manager. The tab listener resets all three icons
 * and titles, then highlights the one whose tag matches. On a configuration change the tab bar is
 * hidden in landscape and shown otherwise, and while the "Device" tab is current an
 * "ORIENTATION_CHANGED" broadcast carries the new orientation. Back sends the task to the
 * background instead of finishing.
 */
package com.elsator.smarthome;

import android.app.ActivityGroup;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;

public class MaMainDeviceActivity extends ActivityGroup {
    private final String TAG = "smart_" + getClass().getSimpleName();
    private TabWidget m_tabWidget;
	TabHost m_tabHost;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ma_main);

        try {
            // The field is read by reflection as a static field, so a platform without
            // FLAG_NEEDS_MENU_KEY only throws NoSuchFieldException, which is ignored.
            getWindow().addFlags(WindowManager.LayoutParams.class.getField("FLAG_NEEDS_MENU_KEY").getInt(null));
        } catch (NoSuchFieldException e) {
            // 该平台版本无此字段，忽略
        } catch (IllegalAccessException e) {
            Log.w(TAG, "Could not access FLAG_NEEDS_MENU_KEY in addLegacyOverflowButton()", e);
        }

		createTabs();   //创建标签页

		MaApplication.addKeepActivity(this);
	}

    /*
	 * 创建底部标签页
	 */
	@SuppressWarnings("deprecation")
	private void createTabs() {
		m_tabHost = (TabHost) findViewById(R.id.tabhost);
        m_tabWidget = (TabWidget) findViewById(android.R.id.tabs);
        m_tabWidget.setStripEnabled(false); //去除下滑横线（tab边界线）
        // This setup with the LocalActivityManager must come before addTab, since every tab below
        // uses setContent(Intent) to start a child activity.
        m_tabHost.setup(getLocalActivityManager());

        m_tabHost.setPadding(m_tabHost.getPaddingLeft(), m_tabHost.getPaddingTop(),
                m_tabHost.getPaddingRight(), m_tabHost.getPaddingBottom() - 4);

		// 我的TAB
		Intent comIntent0 = new Intent(m_tabHost.getContext(), MaMyDeviceActivity.class);
		// The tags "Device", "Info" and "Setting" must match those compared in onTabChanged and in
		// onConfigurationChanged. The add order fixes the indexes 0, 1 and 2 that the listener
		// reads. The settings tab launches MaHelpsActivity.
		m_tabHost.addTab(m_tabHost.newTabSpec("Device").setIndicator(getString(R.string.all_my), getResources().getDrawable(R.drawable.all_my_sel))
		        .setContent(comIntent0));

		// 网站信息
		Intent comIntent2 = new Intent(m_tabHost.getContext(), MaWebActivity.class);
		m_tabHost.addTab(m_tabHost.newTabSpec("Info").setIndicator(getString(R.string.all_web_info), getResources().getDrawable(R.drawable.all_webs))
		        .setContent(comIntent2));

		// 设置
		Intent comIntent3 = new Intent(m_tabHost.getContext(), MaHelpsActivity.class);
		m_tabHost.addTab(
		        m_tabHost.newTabSpec("Setting").setIndicator(getString(R.string.login_setting), getResources().getDrawable(R.drawable.all_more))
				.setContent(comIntent3));

		// The listener is installed only after this call, so the first highlight comes from the
		// all_my_sel indicator icon and the colour loop below.
		m_tabHost.setCurrentTab(0);
		// 设置Tab背景及文字颜色
		for (int i = 0; i < m_tabWidget.getChildCount(); i++) {
            View view = m_tabWidget.getChildAt(i);
            view.setBackgroundColor(getResources().getColor(R.color.bottom_bg));

            TextView tv = (TextView) m_tabWidget.getChildAt(i).findViewById(android.R.id.title);
            if(m_tabHost.getCurrentTab() == i){
                tv.setTextColor(getResources().getColor(R.color.bottom_text_sel));
            }else{
                tv.setTextColor(getResources().getColor(R.color.body_text));
            }
		}

		// Tab切换监听
		m_tabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
			@Override
			public void onTabChanged(String strTabId) {
				ImageView imgView0 = (ImageView) m_tabHost.getTabWidget().getChildAt(0).findViewById(android.R.id.icon);
                imgView0.setImageDrawable(getResources().getDrawable(R.drawable.all_my));

				ImageView imgView1 = (ImageView) m_tabHost.getTabWidget().getChildAt(1).findViewById(android.R.id.icon);
                imgView1.setImageDrawable(getResources().getDrawable(R.drawable.all_webs));

				ImageView imgView2 = (ImageView) m_tabHost.getTabWidget().getChildAt(2).findViewById(android.R.id.icon);
                imgView2.setImageDrawable(getResources().getDrawable(R.drawable.all_more));

                TextView tv0 = (TextView) m_tabWidget.getChildAt(0).findViewById(android.R.id.title);
                TextView tv1 = (TextView) m_tabWidget.getChildAt(1).findViewById(android.R.id.title);
                TextView tv2 = (TextView) m_tabWidget.getChildAt(2).findViewById(android.R.id.title);

                tv0.setTextColor(getResources().getColor(R.color.body_text));
                tv1.setTextColor(getResources().getColor(R.color.body_text));
                tv2.setTextColor(getResources().getColor(R.color.body_text));

				// For example, switching to "Info" first resets tab 0 to all_my and tab 2 to
				// all_more, then gives tab 1 all_webs_sel and the selected text colour.
				if (strTabId.equals("Device")) {
					imgView0.setImageDrawable(getResources().getDrawable(R.drawable.all_my_sel));
                    tv0.setTextColor(getResources().getColor(R.color.bottom_text_sel));
				} else if (strTabId.equals("Info")) {
					imgView1.setImageDrawable(getResources().getDrawable(R.drawable.all_webs_sel));
                    tv1.setTextColor(getResources().getColor(R.color.bottom_text_sel));
				} else if (strTabId.equals("Setting")) {
					imgView2.setImageDrawable(getResources().getDrawable(R.drawable.all_more_sel));
                    tv2.setTextColor(getResources().getColor(R.color.bottom_text_sel));
				}
			}
		});
	}


	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean ret = true;
		// Only the first back event (repeat count 0) is consumed: the task moves to the background
		// and the tab group is kept. Repeats and other keys go to the superclass.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			moveTaskToBack(true);   //退回后台
		} else {
			ret = super.onKeyDown(keyCode, event);
		}
		return ret;
	}


	@Override
	protected void onResume() {
        Log.d(TAG, "onResume()");
        super.onResume();

		MaApplication.exitActivityList(false);
	}

	@Override
	protected void onDestroy() {
        Log.d(TAG, "onDestory()");
        //清除状态栏图标
		NotificationManager notificationMgr = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);
		notificationMgr.cancel(MaApplication.NOTIFICATION_APP_ID);
		
		super.onDestroy();
	}


	/**
	 * 横屏时隐藏底部标签栏
	 * */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		// GONE rather than INVISIBLE, so in landscape the tab bar gives up its space to the tab
		// content.
		if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            m_tabWidget.setVisibility(View.GONE);
		} else {
            m_tabWidget.setVisibility(View.VISIBLE);
		}

        // 当前为设备TAB时，通知其变更布局
		if(m_tabHost.getCurrentTabTag().equals("Device")){
			Intent intent = new Intent("ORIENTATION_CHANGED");
            intent.putExtra("ORIENTATION", newConfig.orientation);
            sendBroadcast(intent);
		}
		
		super.onConfigurationChanged(newConfig);
	}
}
