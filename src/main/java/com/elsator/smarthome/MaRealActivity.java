/*
 * Shows live video for every device channel in NetManage's list, and switches between a
 * single-view fragment and a multi-view fragment that share one RealView array and one TalkBack.
 * onResume builds the views and fragments, starts a once-a-second traffic thread and takes a
 * screen-bright wake lock. onStop releases the lock, stops the thread, stops playback and destroys
 * the views on a short timer. Rotation toggles the header and a mode bar, which a one-shot timer
 * hides by posting to a main-thread handler. The fragments ask this activity through a callback
 * whether multi mode is on.
 */
package com.elsator.smarthome;

import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.TrafficStats;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.ButtonUtil;
import com.android.MaCustomDialog;
import com.seldeto.manage.NetManage;
import com.network.MaAccount;
import com.network.MaSingleton;
import com.tech.custom.CallBackResultListener;
import com.tech.struct.StructNetInfo;
import com.tech.struct.StructSingleDev;
import com.util.UiUtil;
import com.view.RealView;
import com.view.TalkBack;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class MaRealActivity extends MaBaseFragmentActivity {

	/**
	 * Tag for log lines, also used as the wake lock's tag.
	 */
	private final String TAG = "smart_" + this.getClass().getSimpleName();
	/**
	 * One view per channel, created by createVideoView and handed to both fragments; the delayed
	 * destroy task sets it to null after a stop.
	 */
	private RealView[] m_RealView = null;
	/**
	 * Flipped only at the end of changeFragment, and reset to false by createVideoView; it picks
	 * which fragment receives clicks, stops and orientation.
	 */
	private boolean m_bIsMultiMode = false; // is show multi or single
	private boolean m_bIsLandScape = false; // is show real port or land
	/**
	 * Only ever set to true in onCreate, so changeFragment's toast branch is not reached by the
	 * code here.
	 */
	private boolean m_bIsSupportMulti = false; // is show multi channel
	/**
	 * Fixed at the list size in onCreate; at zero, onCreate finishes and createVideoView builds
	 * nothing.
	 */
	private int m_s32Chs; // multi fragment channel num
	private List<StructSingleDev> m_listStructSingleDev; // structSingleDev List
	private RelativeLayout m_layoutHeader;
	private LinearLayout m_layoutMode;
	private Button m_btnMode, m_btnCtrl, m_btnChange;
	private MaMyMultiRealFragMent m_RealsMultiFragment;
	private MaMySingleRealFragMent m_RealSingleFragment;
	private TalkBack m_TalkBack;
	private Timer mTimerDelayStop;
	/**
	 * -1 until a fragment reports a volume; it is carried from the outgoing fragment to the
	 * incoming one and across resumes.
	 */
	private int m_nVolumeNum = -1; // num of voice volume
	private PowerManager.WakeLock m_wakeLock;
	private TextView m_tvNetFlot;
	private boolean m_bIsNetFlow = false;
	private ThreadNetFlow m_ThreadNetFlow;
	private Timer m_timer;
	private HiddenTask m_task;
	/**
	 * Stops a second onResume from rebuilding views until onStop has torn them down.
	 */
	private boolean mIsVideoViewCreated = false;
	
	/**
	 * Ignores its arguments and answers 1 in multi mode, 0 otherwise.
	 */
	CallBackResultListener mCallBackListener = new CallBackResultListener() {	
		@Override
		public int onResultCallBack(int what, int num, String string) {
			return m_bIsMultiMode == true ? 1 : 0;
		}
	};
	
	/**
	 * Milliseconds before the mode bar hides; rotating to landscape uses the shorter value.
	 */
	private final int DEFAULT_HIDENTIME = 5000;
	private final int LANDSCAPE_HIDENTIME = 3000;

	View.OnClickListener m_listener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			// Mode and change both swap fragments, but only change restarts the hide timer.
			switch (view.getId()) {
			case R.id.btn_back:
				finish();
				overridePendingTransition(R.anim.slide_left_in,
						R.anim.slide_right_out);
				break;
			case R.id.btn_ctrl:
				if (m_bIsMultiMode) {
					m_RealsMultiFragment.stopVideo();
				} else {
					m_RealSingleFragment.stopVideo();
				}
				setHiddenTime(DEFAULT_HIDENTIME);
				break;
			case R.id.btn_mode:
				Log.d(TAG, "Mode");
				changeFragment();
				break;
			case R.id.btn_change:
				changeFragment();
				setHiddenTime(DEFAULT_HIDENTIME);
				break;
			}
		}
	};
	/**
	 * Created on the main thread, so ThreadNetFlow can post KB/s values in msg.what for the label;
	 * nothing is shown for P2P logins.
	 */
	private Handler m_Handler = new Handler(new Handler.Callback() {
		
		@Override
		public boolean handleMessage(Message msg) {
			if (MaSingleton.getSingleton().getLoginType() != MaAccount.TYPE_P2P) {
				m_tvNetFlot.setText(" " + msg.what + " KB/s");
			}
			return false;
		}
	});

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
		
		setContentView(R.layout.activity_ma_real);
		
		Log.d(TAG, "onCreate()");
		
		// Read once, so the channel count stays the same for this activity's life.
		m_listStructSingleDev = NetManage.getSingleton().getStructSingleDevList();
		
		m_bIsSupportMulti = true;

		m_layoutHeader = (RelativeLayout) findViewById(R.id.layout_header);

		m_layoutMode = (LinearLayout) findViewById(R.id.layout_mode);

		m_tvNetFlot = (TextView) findViewById(R.id.tv_flow);

		m_btnMode = ButtonUtil.setButtonListener(MaRealActivity.this,
				R.id.btn_mode, m_listener);

		ButtonUtil.setButtonListener(MaRealActivity.this, R.id.btn_back,
				m_listener);
		m_btnCtrl = ButtonUtil.setButtonListener(MaRealActivity.this,
				R.id.btn_ctrl, m_listener);

		m_btnChange = ButtonUtil.setButtonListener(MaRealActivity.this,
				R.id.btn_change, m_listener);

		m_s32Chs = m_listStructSingleDev.size();

		Log.d(TAG, "m_s32Chs = " + m_s32Chs);
		
		// With no channels the activity finishes, and createVideoView's guard keeps onResume from
		// touching the empty list.
		if(m_s32Chs < 1) {
			UiUtil.showToastTips(R.string.all_offline);
			finish();
		}
	}

	// show mode bar when in landscape
	void showModeBar() {
		// Only in landscape; each call restarts the 5 s hide delay.
		if (m_bIsLandScape) {
			m_layoutMode.setVisibility(View.VISIBLE);
			setHiddenTime(DEFAULT_HIDENTIME);
		}
	}

	/*
	 * MultiFragment ,SingleFragment real* function :change fragment
	 */
	void changeFragment() {
		// Takes the volume and the selected channel from the outgoing fragment (setStop returns
		// the selection), and hands the same views, list, selection and TalkBack to the other
		// fragment. It then replaces it into layout_fragment and swaps the button images.
		if (m_bIsSupportMulti) {
			if (!m_bIsMultiMode) {
				m_nVolumeNum = m_RealSingleFragment.getVolumeNum();
				int s32Select = m_RealSingleFragment.setStop();

				m_RealsMultiFragment.setReal(m_RealView, NetManage.getSingleton().getConnectType());

				m_RealsMultiFragment
						.setStuctSingleDevList(m_listStructSingleDev);
				m_RealsMultiFragment.setSelect(s32Select);
				m_RealsMultiFragment.setTalkBack(m_TalkBack, m_nVolumeNum);
				getSupportFragmentManager().beginTransaction()
						.replace(R.id.layout_fragment, m_RealsMultiFragment)
						.commit();
				m_btnMode.setBackgroundResource(R.xml.video_single_selector);
				m_RealsMultiFragment.setLandScape(m_bIsLandScape);

				m_btnChange.setBackgroundResource(R.drawable.video_mode_single);
			} else {
				m_nVolumeNum = m_RealsMultiFragment.getVolumeNum();
				int s32Select = m_RealsMultiFragment.setStop();

				m_RealSingleFragment.setReal(m_RealView, NetManage.getSingleton().getConnectType());

				m_RealSingleFragment
						.setStuctSingleDevList(m_listStructSingleDev);
				m_RealSingleFragment.setSelect(s32Select);
				m_RealSingleFragment.setTalkBack(m_TalkBack, m_nVolumeNum);
				getSupportFragmentManager().beginTransaction()
						.replace(R.id.layout_fragment, m_RealSingleFragment)
						.commit();
				m_btnMode.setBackgroundResource(R.xml.video_multi_selector);
				m_RealSingleFragment.setLandScape(m_bIsLandScape);

				m_btnChange.setBackgroundResource(R.drawable.video_mode_multi);
			}
			// Flipped last, so during the swap the flag still names the outgoing fragment.
			m_bIsMultiMode = !m_bIsMultiMode;

		} else {
			// 0 is Toast.LENGTH_SHORT.
			Toast.makeText(MaRealActivity.this,
					getString(R.string.real_ram_low), 0).show();
		}

	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		// Landscape hides the header and shows the mode bar for 3 s. Portrait shows the header and
		// hides the bar without a timer, so a pending hide only re-hides an already hidden bar.
		if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) { // land
			Log.d(TAG, "onConfigurationChanged() orientation_landscape");
			m_bIsLandScape = true;
			m_layoutHeader.setVisibility(View.GONE);
			if (m_bIsMultiMode) {
				m_RealsMultiFragment.setLandScape(m_bIsLandScape);
			} else {
				m_RealSingleFragment.setLandScape(m_bIsLandScape);
			}
			m_layoutMode.setVisibility(View.VISIBLE);
			setHiddenTime(LANDSCAPE_HIDENTIME);

		} else { // port
			Log.d(TAG, "onConfigurationChanged() orientation_portrait");
			m_bIsLandScape = false;
			m_layoutHeader.setVisibility(View.VISIBLE);
			if (m_bIsMultiMode) {
				m_RealsMultiFragment.setLandScape(m_bIsLandScape);
			} else {
				m_RealSingleFragment.setLandScape(m_bIsLandScape);
			}
			m_layoutMode.setVisibility(View.GONE);
		}
		super.onConfigurationChanged(newConfig);
	}

	@Override
	protected void onResume() {
		super.onResume();
		Log.d(TAG, "onResume()");
		
		// A new thread on each resume; onStop joins it before the next one can start.
		m_ThreadNetFlow = new ThreadNetFlow();
		m_ThreadNetFlow.start();
		
		PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
		// 创建一个PowerManager.WakeLock对象，该对象可以用来保持Android设备处于唤醒状态。其中newWakeLock()的第一个参数可以决定Android设备在唤醒状态的状况，PowerManager中包含了以下参数：

		// PARTIAL_WAKE_LOCK：保持CPU 运转，屏幕和键盘灯有可能是关闭的。
		// SCREEN_DIM_WAKE_LOCK：保持CPU 运转，允许保持屏幕显示但有可能是灰的，允许关闭键盘灯
		// SCREEN_BRIGHT_WAKE_LOCK：保持CPU 运转，允许保持屏幕高亮显示，允许关闭键盘灯
		// FULL_WAKE_LOCK：保持CPU 运转，保持屏幕高亮显示，键盘灯也保持亮度
		if (m_wakeLock == null) {
			// Created once and reused across resumes; ON_AFTER_RELEASE keeps the screen on briefly
			// after release.
			m_wakeLock = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK
					| PowerManager.ON_AFTER_RELEASE, TAG);
		}
		// Acquired only when not held, so onStop's single release frees it.
		if (m_wakeLock != null && !m_wakeLock.isHeld()) {
			m_wakeLock.acquire();// 开启唤醒锁
		}
		
		createVideoView();
	}

	@Override
	protected void onStop() {
		Log.d(TAG, "onStop()");
		if (m_wakeLock != null && m_wakeLock.isHeld()) {
			m_wakeLock.release();
		}
		// The flag must be cleared before the interrupt: the interrupt breaks the sleep, and the
		// loop then ends on the flag. join waits on the main thread until it exits.
		m_bIsNetFlow = false;
		m_ThreadNetFlow.interrupt();
		try {
			m_ThreadNetFlow.join();
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		
		// Runs after the traffic thread has stopped.
		destroyVideoView();
		
		super.onStop();
	}
	
	@Override
	protected void onDestroy() {
		Log.d(TAG, "onDestory()");
		
		super.onDestroy();
	}

	private void createVideoView(){
		// Entry i of the device list configures view i. Server address, port and type come from
		// the account; id, did and channel come from the entry.
		if(mIsVideoViewCreated == false && m_s32Chs > 0) {
			m_RealView = new RealView[m_s32Chs];
			for (int i = 0; i < m_s32Chs; i++) {
				m_RealView[i] = new RealView(MaRealActivity.this, i);

				StructNetInfo stNetInfo = new StructNetInfo();
				stNetInfo.setDomain(MaSingleton.getSingleton().getAccount().getIp());
				stNetInfo.setPort(MaSingleton.getSingleton().getAccount().getPort());
				stNetInfo.setId(m_listStructSingleDev.get(i).getUserId());
				stNetInfo.setType(MaSingleton.getSingleton().getAccount().getType());
				// The user id fills both the id and the did.
				stNetInfo.setDid(m_listStructSingleDev.get(i).getUserId());
				stNetInfo.setCh(m_listStructSingleDev.get(i).getCh());
				m_RealView[i].setNetInfo(stNetInfo);
			}

			for (int i = 0; i < m_s32Chs; i++) {
				m_RealView[i].setOnClick(new RealView.ICallBack() {

					@Override
					public void onClickView(int s32Id, int nMsg) {
						// Permission is checked on every click; when denied, a toast is shown and
						// no fragment is told.
						if(NetManage.getSingleton().isPermiss(0) == true) {
							if (m_bIsMultiMode) {
								m_RealsMultiFragment.onClickView(s32Id, nMsg, NetManage.getSingleton().getConnectType());
							} else {
								m_RealSingleFragment.onClickView(s32Id, nMsg, NetManage.getSingleton().getConnectType());
							}
						} else {
							UiUtil.showToastTips(R.string.all_no_permiss);
						}
					}
				});
			}

			// New fragment objects on every build, so single mode on channel 0 is the starting
			// state after each resume.
			m_RealSingleFragment = new MaMySingleRealFragMent();
			m_RealsMultiFragment = new MaMyMultiRealFragMent();
			
			m_RealSingleFragment.setCallBackListener(mCallBackListener);
			m_RealsMultiFragment.setCallBackListener(mCallBackListener);
			
			
			m_RealSingleFragment.setReal(m_RealView, NetManage.getSingleton().getConnectType());
			m_RealSingleFragment.setStuctSingleDevList(m_listStructSingleDev);
			m_RealSingleFragment.setSelect(0);
			m_TalkBack = new TalkBack(this);
			// Passes the volume kept from the last fragment, or -1 on the first build.
			m_RealSingleFragment.setTalkBack(m_TalkBack, m_nVolumeNum);
			getSupportFragmentManager().beginTransaction().replace(R.id.layout_fragment, m_RealSingleFragment).commit();
			m_bIsMultiMode = false;
			m_btnMode.setBackgroundResource(R.xml.video_multi_selector);
			// Reads the current orientation, because no configuration change arrives for the
			// orientation the activity resumes in.
			if (getResources().getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE) {
				// port
				Log.d(TAG, "portrait");
				m_bIsLandScape = false;
				m_layoutHeader.setVisibility(View.VISIBLE);
				if (m_bIsMultiMode) {
					m_RealsMultiFragment.setLandScape(m_bIsLandScape);
				} else {
					m_RealSingleFragment.setLandScape(m_bIsLandScape);
				}
				m_layoutMode.setVisibility(View.GONE);

			} else {
				// land
				Log.d(TAG, "landscape");
				m_bIsLandScape = true;
				m_layoutHeader.setVisibility(View.GONE);
				if (m_bIsMultiMode) {
					m_RealsMultiFragment.setLandScape(m_bIsLandScape);
				} else {
					m_RealSingleFragment.setLandScape(m_bIsLandScape);
				}
				m_layoutMode.setVisibility(View.VISIBLE);
				setHiddenTime(DEFAULT_HIDENTIME);
			}

			// Resumes any view left paused.
			for (int i = 0; i < m_s32Chs; i++) {
				if (m_RealView[i].isPause()) {
					m_RealView[i].continueSubVideo();
				}
			}
			
			mIsVideoViewCreated = true;
		}
	}

	private void destroyVideoView() {
		// Playing views stop at once; destroying them waits 10 ms on a daemon timer, and any
		// earlier timer is cancelled first.
		if(m_s32Chs > 0 && m_RealView != null) {
			for (int i = 0; i < m_s32Chs; i++) {
				if (m_RealView[i] != null && m_RealView[i].isPlay() == true) {
					m_RealView[i].stopPlayReal();
				}
			}

			if(mTimerDelayStop != null) {
				mTimerDelayStop.cancel();
			}
			mTimerDelayStop = new Timer(true);
			// A captured copy, so the task destroys this stop's array even if a later resume
			// replaces the field.
			final RealView[] realViews = m_RealView;
			TimerTask mTaskDelayStop = new TimerTask() {
				
				@Override
				public void run() {
					// m_s32Chs never changes after onCreate, so it matches the array length.
					for (int i = 0; i < m_s32Chs; i++) {
						if(realViews[i] != null) {
							realViews[i].destroy();
						}
						realViews[i] = null;
					}
					// Only the views of this stop are destroyed; an array made by a later resume stays.
					if (m_RealView == realViews) {
						m_RealView = null;
					}
				}
			};
			mTimerDelayStop.schedule(mTaskDelayStop, 10);			
		}
		
		// TalkBack is stopped and cleared only if it is playing; createVideoView makes a new one
		// either way.
		if (m_TalkBack != null && m_TalkBack.isPlay()) {
			m_TalkBack.stop();
			m_TalkBack = null;
		}
		
		// Lets the next onResume rebuild everything.
		mIsVideoViewCreated = false;
	}
	
	/**
	 * Confirming closes the activity with the same slide animation as the back button.
	 */
	public void ShowNoPermissDialog() {
		MaCustomDialog.Builder builder = new MaCustomDialog.Builder(this);

		LayoutInflater inflaterDl = LayoutInflater.from(this);
		inflaterDl.inflate(R.layout.dialog_area, null);
		builder.setTitle(R.string.all_tips);
		builder.setMessage(R.string.all_no_permiss);

		builder.setPositiveButton(R.string.all_decided,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {

						finish();
						overridePendingTransition(R.anim.slide_left_in,
								R.anim.slide_right_out);
					}
				});

		builder.create().show();
	}

	private void setHiddenTime(int s32Time) {

		// Cancels the pending task and timer before scheduling, so only the latest delay counts.
		// For example, tapping change (5000) and then rotating to landscape (3000) hides the bar 3
		// s after the rotation.
		if (m_task != null) {
			m_task.cancel();
			m_task = null;
		}
		if (m_timer != null) {
			m_timer.cancel();
			m_timer = null;
		}

		m_task = new HiddenTask();
		m_timer = new Timer(true);
		m_timer.schedule(m_task, s32Time);

	}

	/**
	 * Runs on the timer's own thread.
	 */
	private class HiddenTask extends TimerTask {

		public HiddenTask() {
		}

		@Override
		public void run() {
			// Views must change on the main thread, so the hide is posted to m_handler.
			m_handler.sendMessage(new Message());

			// Clears the fields so the next setHiddenTime does not cancel a timer that has already
			// run.
			if (m_task != null) {
				m_task.cancel();
				m_task = null;
			}
			if (m_timer != null) {
				m_timer.cancel();
				m_timer = null;
			}
		}

	}

	/**
	 * Created on the main thread, so handleMessage runs there; it hides the mode bar on any
	 * message.
	 */
	Handler m_handler = new Handler() {
		// hide mode bar handle
		@Override
		public void handleMessage(Message msg) {
			m_layoutMode.setVisibility(View.GONE);
			super.handleMessage(msg);
		}
	};

	/**
	 * Samples the app uid's total received plus sent bytes each second and posts the change in
	 * KB/s. For example, totals of 5,000,000 and then 5,102,400 post 102400 / 1024 = 100.
	 */
	class ThreadNetFlow extends Thread {
		long lOldTotal = 0;
		long lAverage = 0;

		@Override
		public void run() {
			Log.d(TAG, "ThreadNetFlow");
			PackageManager pm;
			PackageInfo packageInfo;
			int uId;
			m_bIsNetFlow = true;
			long rx = 0;
			long tx = 0;
			// The loop ends when onStop clears the flag or the thread is interrupted.
			while (m_bIsNetFlow && !isInterrupted()) {
				try {
					// An interrupt here throws, is caught below, and clears the interrupt status;
					// the cleared flag then ends the loop.
					Thread.sleep(1000);
					if (m_bIsNetFlow) {
						try {
							pm = getPackageManager();
							packageInfo = pm.getPackageInfo("com.smart", 0);
							uId = packageInfo.applicationInfo.uid;
							// For P2P logins rx and tx stay 0, so lOldTotal stays 0 and no rate is
							// ever posted.
							if (MaSingleton.getSingleton().getLoginType() != MaAccount.TYPE_P2P) {
								rx = TrafficStats.getUidRxBytes(uId);
								tx = TrafficStats.getUidTxBytes(uId);
							}

							// The first sample only sets the baseline.
							if (lOldTotal != 0) {
								lAverage = (rx + tx - lOldTotal);
								Message msg = new Message();
								// Integer division, so anything under 1024 bytes per second shows
								// as 0.
								msg.what = (int) (lAverage / 1024);
								m_Handler.sendMessage(msg);
							}
							lOldTotal = rx + tx;
						} catch (PackageManager.NameNotFoundException e) {

						}
					}
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}
	}
}
