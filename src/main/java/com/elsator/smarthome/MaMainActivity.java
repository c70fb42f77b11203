/*
 * Hosts three bottom tabs (devices, accounts, help), each running its own child activity inside
 * this ActivityGroup. onCreate sets the layout, asks for the legacy menu key where the platform
 * has that flag, builds the tabs and then registers with MaApplication. createTabs colours the
 * first selection and installs a listener that resets every icon and title on each switch, then
 * highlights the one whose tag matches. Back sends the task to the background instead of
 * finishing, and onDestroy cancels the application notification.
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

public class MaMainActivity extends ActivityGroup {
    private final String TAG = "smart_" + getClass().getSimpleName();
    private TabWidget m_tabWidget;
	TabHost m_tabHost;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ma_main);

        try {
            // The flag is looked up by name and read as a static field, hence getInt(null). On
            // platforms where WindowManager.LayoutParams lacks it, only NoSuchFieldException is
            // thrown, that is ignored, and no flag is added.
            getWindow().addFlags(WindowManager.LayoutParams.class.getField("FLAG_NEEDS_MENU_KEY").getInt(null));
        } catch (NoSuchFieldException e) {
            // 该平台版本无此字段，忽略
        } catch (IllegalAccessException e) {
            Log.w(TAG, "Could not access FLAG_NEEDS_MENU_KEY in addLegacyOverflowButton()", e);
        }

		createTabs();   //创建标签页

		MaApplication.addKeepActivity(this);
	}

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    /*
	 * 创建标签页
	 */
	@SuppressWarnings("deprecation")
	private void createTabs() {
		m_tabHost = (TabHost) findViewById(R.id.tabhost);
        m_tabWidget = (TabWidget) findViewById(android.R.id.tabs);
        m_tabWidget.setStripEnabled(false); //去除下滑横线（tab边界线）
        // setup must get the LocalActivityManager before any addTab, because the tabs below use
        // setContent(Intent) to launch child activities, and TabHost rejects that without it.
        m_tabHost.setup(getLocalActivityManager());

        // Only the bottom padding changes, shrinking by 4 pixels; the other three sides are passed
        // back unchanged.
        m_tabHost.setPadding(m_tabHost.getPaddingLeft(), m_tabHost.getPaddingTop(),
                m_tabHost.getPaddingRight(), m_tabHost.getPaddingBottom() - 4);

		// 设备TAB
		Intent comIntent0 = new Intent(m_tabHost.getContext(), MaDeviceActivity.class);
		// The tags "Device", "Manage" and "Help" must match the strings compared in onTabChanged.
		// The order of addTab calls fixes the child indexes 0, 1 and 2 that the listener reads by
		// position.
		m_tabHost.addTab(
				m_tabHost.newTabSpec("Device").setIndicator(getString(R.string.all_device), getResources().getDrawable(R.drawable.all_device_sel))
				        .setContent(comIntent0));

		// 管理TAB
		Intent comIntent1 = new Intent(m_tabHost.getContext(), MaSelectAccountActivity.class);
		m_tabHost.addTab(m_tabHost.newTabSpec("Manage")
				.setIndicator(getString(R.string.all_account), getResources().getDrawable(R.drawable.all_account)).setContent(comIntent1));

		// 帮助TAB
		Intent comIntent2 = new Intent(m_tabHost.getContext(), MaHelpsActivity.class);
		m_tabHost.addTab(m_tabHost.newTabSpec("Help").setIndicator(getString(R.string.all_help), getResources().getDrawable(R.drawable.all_help))
				.setContent(comIntent2));

		// This runs before the listener is set, so the first highlight comes from the _sel icon on
		// the first indicator and from the colour loop below, not from onTabChanged.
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
				// Each switch first restores all three unselected icons and title colours, then
				// the matching branch re-highlights one. For example, switching to "Help" leaves
				// tabs 0 and 1 plain and gives tab 2 all_help_sel.
				ImageView imgView0 = (ImageView) m_tabHost.getTabWidget().getChildAt(0).findViewById(android.R.id.icon);
                imgView0.setImageDrawable(getResources().getDrawable(R.drawable.all_device));

				ImageView imgView1 = (ImageView) m_tabHost.getTabWidget().getChildAt(1).findViewById(android.R.id.icon);
                imgView1.setImageDrawable(getResources().getDrawable(R.drawable.all_account));

				ImageView imgView2 = (ImageView) m_tabHost.getTabWidget().getChildAt(2).findViewById(android.R.id.icon);
                imgView2.setImageDrawable(getResources().getDrawable(R.drawable.all_help));

                TextView tv0 = (TextView) m_tabWidget.getChildAt(0).findViewById(android.R.id.title);
                TextView tv1 = (TextView) m_tabWidget.getChildAt(1).findViewById(android.R.id.title);
                TextView tv2 = (TextView) m_tabWidget.getChildAt(2).findViewById(android.R.id.title);

                tv0.setTextColor(getResources().getColor(R.color.body_text));
                tv1.setTextColor(getResources().getColor(R.color.body_text));
                tv2.setTextColor(getResources().getColor(R.color.body_text));

				// 设备TAB
				if (strTabId.equals("Device")) {
					imgView0.setImageDrawable(getResources().getDrawable(R.drawable.all_device_sel));
                    tv0.setTextColor(getResources().getColor(R.color.bottom_text_sel));
				}
				// 管理TAB
				else if (strTabId.equals("Manage")) {
					imgView1.setImageDrawable(getResources().getDrawable(R.drawable.all_account_sel));
                    tv1.setTextColor(getResources().getColor(R.color.bottom_text_sel));
				}
				// 帮助TAB
				else if (strTabId.equals("Help")) {
					imgView2.setImageDrawable(getResources().getDrawable(R.drawable.all_help_sel));
                    tv2.setTextColor(getResources().getColor(R.color.bottom_text_sel));
				}
			}
		});
	}


	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean ret = true;
		// Only the first back event (repeat count 0) is consumed, and it moves the whole task to
		// the background, so this group and its tabs stay alive. Repeats and other keys go to the
		// superclass.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			moveTaskToBack(true);   //退回后台
		} else {
			ret = super.onKeyDown(keyCode, event);
		}
		return ret;
	}

    public void showQuitDialog() {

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

        Log.d(TAG, "onDestory() exit");
	}
}
