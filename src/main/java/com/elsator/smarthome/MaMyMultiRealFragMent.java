/*
 * Shows a set of live video channels in a ViewPager, four to a page, and routes play, stop,
 * record, audio, snapshot, PTZ and talk-back commands to whichever channel is selected. The host
 * must call setReal before the view is created, because onCreateView and onActivityCreated size
 * everything from that array. onActivityCreated builds one four-slot page per group of channels. A
 * background thread then fills the page list and signals the handler, which attaches the adapter
 * and jumps to the page of the pre-selected channel. Selection, open-audio channel and per-slot
 * open flags are shared fields read by all command methods.
 */
package com.elsator.smarthome;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.adapter.AdapterVideo;
import com.android.FixedSpeedScroller;
import com.seldeto.manage.NetManage;
import com.network.MaSingleton;
import com.tech.custom.CallBackResultListener;
import com.tech.struct.StructNetInfo;
import com.tech.struct.StructSingleDev;
import com.util.UiUtil;
import com.view.RealViewEx;
import com.view.TalkBack;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class MaMyMultiRealFragMent extends Fragment {

	private final String TAG = "smart_" + getClass().getSimpleName();

	private AdapterVideo m_adapterVideo;

	private LinearLayout m_layoutVideo;
	private LinearLayout m_layoutCtrl; // 其他控制
	private FrameLayout m_layoutArrow; // 箭头页面
	private GridView m_gridView;
	private RelativeLayout m_layoutTools;
	private TextView m_tvAbout; // 1 - 4
	private Button m_btnTalkBack;
	private CallBackResultListener m_listener;
	/**
	 * Channel views owned by the host; index i sits on page i / 4, slot i % 4.
	 */
	private RealViewEx[] m_real = null;
	private int m_nChs = 0;
	/**
	 * Number of full four-channel pages, m_nChs / 4.
	 */
	private int m_nPageFold = 0;
	/**
	 * Channels on the trailing partial page, m_nChs % 4; zero means no partial page.
	 */
	private int m_nPageNums = 0;
	/**
	 * Page currently shown; onPageSelected reads it before updating, so it still names the page
	 * being left.
	 */
	private int m_nPage = 0;
	/**
	 * Index of the bordered channel that every single-channel command acts on.
	 */
	private int m_s32Select = 0;
	/**
	 * Channel chosen by setSelect before the pager exists; -1 means no pending initial jump.
	 */
	private int m_nFirstSelect = -1;
	private int mPlayType;

	private boolean m_bIsLandScape = false;
	/**
	 * Channel whose audio is open, or -1; talk-back is refused while it is not -1.
	 */
	private int m_nVolumeNum = -1;
	private TalkBack m_TalkBack;

	/**
	 * Debounce flag for talk-back: cleared on start and set again 500 ms after stop.
	 */
	private boolean m_bisCanTalkBack = true;
	// 当前是否可以打开
	private boolean m_bisCanOpenVideo[];
	private ViewPager m_ViewPager;
	private FixedSpeedScroller m_FixedSpeedScroller;
	private List<View> m_listViews;
	private AdapterViewPager m_adapterViewPager;

	/**
	 * Slot layout of every channel, kept so onDestroyView can detach the channel views.
	 */
	private LinearLayout[] m_layoutReal;
	private View m_viewReal[];

	private boolean m_isViewCreated = false;
	private VideoCallBackIndexFragmentListener m_callBackListener;
	private List<StructSingleDev> m_listStructSingleDev;

	/**
	 * Runs on the looper of the thread that built the fragment; ThreadAdd posts here once
	 * m_listViews is filled.
	 */
	Handler handler = new Handler() {

		@Override
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			Log.d(TAG, "Message()");

			// 页面已经加载
			if (m_isViewCreated) {
				if (null != m_listener) {
					// The adapter is attached only when the host listener answers 1.
					if (1 == m_listener.onResultCallBack(0, 0, null)) {
						m_ViewPager.setAdapter(m_adapterViewPager);

						// 首屏加载时设置选中
						if (m_nFirstSelect < 4) {
							m_nFirstSelect = -1;
						} else {
							m_ViewPager.setCurrentItem(m_nFirstSelect / 4);
						}
					}
				}

			}

		}
	};

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		Log.d(TAG, "onAttach");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		Log.d(TAG, "onCreateView");
		View fragmentView = inflater.inflate(R.layout.fregment_ma_real, container, false);

		m_layoutVideo = (LinearLayout) fragmentView.findViewById(R.id.layout_video);
		m_layoutCtrl = (LinearLayout) fragmentView.findViewById(R.id.layout_ctrl);
		m_layoutCtrl.setVisibility(View.GONE);

		m_layoutArrow = (FrameLayout) fragmentView.findViewById(R.id.layout_arrow);
		m_layoutTools = (RelativeLayout) fragmentView.findViewById(R.id.layout_tool);
		m_tvAbout = (TextView) fragmentView.findViewById(R.id.tv_about);

		m_gridView = (GridView) fragmentView.findViewById(R.id.gv_ch);
		m_gridView.setSelector(new ColorDrawable(Color.TRANSPARENT));
		// Throws if setReal has not been called, because m_real is still null.
		m_adapterVideo = new AdapterVideo(getActivity(), m_real.length);
		m_gridView.setAdapter(m_adapterVideo);

		return fragmentView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		Log.d(TAG, "onActivityCreated");

		m_layoutCtrl.setVisibility(View.GONE);

		// One flag per slot of a page, all open at start.
		m_bisCanOpenVideo = new boolean[4];
		m_bisCanOpenVideo[0] = true;
		m_bisCanOpenVideo[1] = true;
		m_bisCanOpenVideo[2] = true;
		m_bisCanOpenVideo[3] = true;

		m_listViews = new ArrayList<View>();
		m_ViewPager = new ViewPager(getActivity());
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
		        LinearLayout.LayoutParams.MATCH_PARENT);
		m_ViewPager.setLayoutParams(layoutParams);
		m_adapterViewPager = new AdapterViewPager();
		m_layoutVideo.addView(m_ViewPager);

		// 加载速度动画
		try {
			Field mField = null;
			mField = ViewPager.class.getDeclaredField("mScroller");
			mField.setAccessible(true);
			m_FixedSpeedScroller = new FixedSpeedScroller(m_ViewPager.getContext(), new AccelerateInterpolator());
			mField.set(m_ViewPager, m_FixedSpeedScroller);
		} catch (Exception e) {
			e.printStackTrace();
		}

		m_ViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				m_adapterVideo.setSelect(position);
				m_adapterVideo.notifyDataSetChanged();

				// On a user page change, stops every playing channel on the page being left and
				// reopens all slots. The last page checks only m_nPageNums channels.
				if (m_nFirstSelect == -1) {
					int s32Ch = 4;
					if (m_nPage == m_nPageFold) {
						s32Ch = m_nPageNums;
					}
					for (int s32Num = 0; s32Num < s32Ch; s32Num++) {
						if (m_real[m_nPage * 4 + s32Num].isPlay()) {
							m_real[m_nPage * 4 + s32Num].stopPlayReal();
						}
					}
					m_bisCanOpenVideo[0] = true;
					m_bisCanOpenVideo[1] = true;
					m_bisCanOpenVideo[2] = true;
					m_bisCanOpenVideo[3] = true;
				} else {
					m_nFirstSelect = -1;
				}

				m_nPage = position;
				// Shows the channel range of the new page, e.g. 10 channels on page 2 gives 9 -
				// 10.
				m_tvAbout.setText("  " + getString(R.string.all_ch) + (m_nPage * 4 + 1) + " - " + Math.min(m_nPage * 4 + 4, m_nChs));
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});

		// Maps slot index 0..3 to its container id in view_video_four.
		Map<Integer, Integer> mapLayout = new HashMap<Integer, Integer>();
		mapLayout.put(0, R.id.layout_video1);
		mapLayout.put(1, R.id.layout_video2);
		mapLayout.put(2, R.id.layout_video3);
		mapLayout.put(3, R.id.layout_video4);

		// Page count rounds up: 10 channels give two full pages plus one partial, so three views.
		if (m_nPageNums == 0) {
			m_viewReal = new View[m_nPageFold];
		} else {
			m_viewReal = new View[m_nPageFold + 1];
		}
		m_layoutReal = new LinearLayout[m_nChs];
		int s32Num = 0;
		for (int s32Page = 0; s32Page < m_nPageFold; s32Page++) {
			m_viewReal[s32Page] = LayoutInflater.from(getActivity()).inflate(R.layout.view_video_four, null);

			m_layoutReal[s32Page * 4 + 0] = (LinearLayout) m_viewReal[s32Page].findViewById(mapLayout.get(0));
			m_layoutReal[s32Page * 4 + 1] = (LinearLayout) m_viewReal[s32Page].findViewById(mapLayout.get(1));
			m_layoutReal[s32Page * 4 + 2] = (LinearLayout) m_viewReal[s32Page].findViewById(mapLayout.get(2));
			m_layoutReal[s32Page * 4 + 3] = (LinearLayout) m_viewReal[s32Page].findViewById(mapLayout.get(3));

			m_layoutReal[s32Page * 4 + 0].addView(m_real[s32Num++], layoutParams);
			m_layoutReal[s32Page * 4 + 1].addView(m_real[s32Num++], layoutParams);
			m_layoutReal[s32Page * 4 + 2].addView(m_real[s32Num++], layoutParams);
			m_layoutReal[s32Page * 4 + 3].addView(m_real[s32Num++], layoutParams);
		}

		// 第几个4个通道
		if (m_nPageNums != 0) {
			m_viewReal[m_nPageFold] = LayoutInflater.from(getActivity()).inflate(R.layout.view_video_four, null);
			// Fills only the first m_nPageNums slots of the partial page; i % 4 picks the slot.
			for (int i = m_nPageFold * 4; i < m_real.length; i++) {
				m_layoutReal[i] = (LinearLayout) m_viewReal[m_nPageFold].findViewById(mapLayout.get(i % 4));
				m_layoutReal[i].addView(m_real[i], layoutParams);
			}
		}
		m_isViewCreated = true;
		// Page views are built on this thread first; ThreadAdd only adds them to the list and
		// signals the handler.
		ThreadAdd threadAdd = new ThreadAdd();
		threadAdd.start();
	}

	/**
	 * Derives page counts from the array before the length check, so an empty array leaves all
	 * counts at zero. It borders channel 0, turns PTZ off and detaches each view from any old
	 * parent, so addView in onActivityCreated does not fail.
	 */
	public void setReal(RealViewEx[] real, int playType) {
		this.m_real = real;
		mPlayType = playType;
		m_nChs = m_real.length;
		m_nPageFold = m_nChs / 4;
		m_nPageNums = m_nChs % 4;
		if (m_nChs <= 0)
			return;

		for (int i = 0; i < m_nChs; i++) {
			if (i == 0) {
				m_real[i].setShowBorder(true);
			} else {
				m_real[i].setShowBorder(false);
			}
			m_real[i].setPtzCtrl(false);

			if (m_real[i].getParent() != null) {
				ViewGroup vg = (ViewGroup) (m_real[i].getParent());
				vg.removeView(m_real[i]);
			}
		}
	}

	public void setSelect(int s32Ch) {
		// Stored even when there are no channels so the handler can still use it; the border move
		// runs only when channels exist.
		m_nFirstSelect = s32Ch;

		if (m_nChs <= 0)
			return;

		m_real[m_s32Select].setShowBorder(false);
		m_s32Select = m_nFirstSelect;
		m_real[m_s32Select].setShowBorder(true);
	}

	/**
	 * Stops every playing channel on the current page except the selected one and returns the
	 * selected index; the last page checks only m_nPageNums slots.
	 */
	public int setStop() {
		if (m_real.length != 0) {
			Log.d(TAG, "m_nPage = " + m_nPage);
			int s32Ch = 4;
			if (m_nPage == m_nPageFold) {
				s32Ch = m_nPageNums;
			}
			for (int s32Num = 0; s32Num < s32Ch; s32Num++) {
				if (m_nPage * 4 + s32Num == m_s32Select) {
					continue;
				}
				if (m_real[m_nPage * 4 + s32Num].isPlay()) {
					m_real[m_nPage * 4 + s32Num].stopPlayReal();
				}
			}
		}
		return m_s32Select;
	}

	void onClickView(int s32What, int s32Num, int playType) {
		mPlayType = playType;
		// 如果没播放视频
		if (!m_real[s32Num].isPlay()) {
			m_real[m_s32Select].setShowBorder(false);
			m_s32Select = s32Num;
			m_real[m_s32Select].setShowBorder(true);

			if (m_bisCanOpenVideo[s32Num % 4]) {
				playThread(s32Num);
				m_bisCanOpenVideo[s32Num % 4] = false;
			}

		} else if (!m_real[s32Num].isShowBorder()) {
			m_real[m_s32Select].setShowBorder(false);
			m_s32Select = s32Num;
			m_real[m_s32Select].setShowBorder(true);
		}
	}

	private void setAnimation(View view, int s32What) {
		Animation animation = AnimationUtils.loadAnimation(getActivity(), s32What);
		view.startAnimation(animation);
	}

	/**
	 * Starts the stream off the UI thread; mPlayType is read when the task runs, not when it is
	 * queued.
	 */
	public void playThread(final int num) {
		AsyncTask<Object, Object, Object> asyncTask = new AsyncTask<Object, Object, Object>() {

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
			}

			@Override
			protected Object doInBackground(Object... params) {
				m_real[num].startRealPlay(mPlayType);
				return null;
			}

			@Override
			protected void onPostExecute(Object result) {
				super.onPostExecute(result);
			}

		};
		asyncTask.execute();
	}

	@Override
	public void onDestroyView() {
		Log.d(TAG, "onDestroyView()");
		m_isViewCreated = false;
		// Detaches the channel views from their slots so a later setReal or onActivityCreated can
		// attach them again.
		for (int i = 0; i < m_real.length; i++) {
			m_layoutReal[i].removeAllViews();
		}
		if (m_bisCanOpenVideo != null) {
			// Nulling the flags makes a pending TimeTast skip its write.
			m_bisCanOpenVideo = null;
		}

		m_s32Select = 0;
		super.onDestroyView();
	}

	public void setCallBackListener(CallBackResultListener mCallBackListener) {
		this.m_listener = mCallBackListener;
	}

	public void setLandScape(boolean m_bIsLandScape) {
		this.m_bIsLandScape = m_bIsLandScape;
	}

	public void stopVideo() {
		// Stops the selected stream and reopens its slot 500 ms later on a Timer thread. An active
		// recording is stopped and reported through onCallBack(0, null).
		if (m_real[m_s32Select].isPlay()) {
			// 相同时
			if (m_real[m_s32Select].isShowBorder()) {
				m_real[m_s32Select].stopPlayReal();
				Timer timer = new Timer();
				timer.schedule(new TimeTast(m_s32Select), 500);
			}

			if (m_real[m_s32Select].isRecord()) {
				m_real[m_s32Select].stopRecordVideo();
				if (null != m_callBackListener) {
					m_callBackListener.onCallBack(0, null);
				}
			}
		}
	}

	public void setTalkBack(TalkBack mTalkBack, int nVolumeNum) {
		this.m_TalkBack = mTalkBack;
		this.m_nVolumeNum = nVolumeNum;
		this.m_TalkBack.setTalkBackListener(new TalkBack.TalkBackListener() {

			@Override
			public void onTalkBackCallBack(int s32What, int s32Num) {
			}
		});
	}

	public int getVolumeNum() {
		return this.m_nVolumeNum;
	}

	public void setStuctSingleDevList(List<StructSingleDev> listStructSingleDev) {
		this.m_listStructSingleDev = listStructSingleDev;
	}

	/**
	 * Builds connection details from the account plus the selected entry of m_listStructSingleDev,
	 * which must be indexed like m_real.
	 */
	public void setTalkBackNetInfo() {
		StructNetInfo stNetInfo = new StructNetInfo();
		stNetInfo.setDomain(MaSingleton.getSingleton().getAccount().getIp());
		stNetInfo.setPort(MaSingleton.getSingleton().getAccount().getPort());
		stNetInfo.setId(m_listStructSingleDev.get(m_s32Select).getUserId());
		stNetInfo.setType(MaSingleton.getSingleton().getAccount().getType());
		stNetInfo.setDid(m_listStructSingleDev.get(m_s32Select).getUserId());
		stNetInfo.setCh(m_listStructSingleDev.get(m_s32Select).getCh());
		m_TalkBack.setNetInfo(stNetInfo);
	}

	public void clickTalkBack(View view) {
		// Needs permission 12, and is refused while any channel has audio open.
		if (NetManage.getSingleton().isPermiss(12)) {
			if (m_nVolumeNum == -1) {
				// 如果没进行对讲，
				if (!m_TalkBack.isPlay()) {
					StructNetInfo stNetInfo = new StructNetInfo();
					stNetInfo.setDomain(MaSingleton.getSingleton().getAccount().getIp());
					stNetInfo.setPort(MaSingleton.getSingleton().getAccount().getPort());
					stNetInfo.setId(m_listStructSingleDev.get(m_s32Select).getUserId());
					stNetInfo.setType(MaSingleton.getSingleton().getAccount().getType());
					stNetInfo.setDid(m_listStructSingleDev.get(m_s32Select).getUserId());
					stNetInfo.setCh(m_listStructSingleDev.get(m_s32Select).getCh());
					m_TalkBack.setNetInfo(stNetInfo);
					// m_bisCanTalkBack is cleared before play and restored at once if play fails,
					// so a failed start does not lock the button.
					if (m_listStructSingleDev.get(m_s32Select).isOnline() && m_bisCanTalkBack) {
						// 500毫秒防止连击
						m_bisCanTalkBack = false;
						if (m_TalkBack.play()) {
							view.setBackgroundResource(R.drawable.index_talkback_on);
						} else {
							m_bisCanTalkBack = true;
						}
					} else {
						UiUtil.showToastTips(R.string.all_offline);
					}
				} else {
					if (m_TalkBack.stop()) {
						view.setBackgroundResource(R.drawable.index_talkback_off);
					}
					// Reopens talk-back after 500 ms whether or not stop succeeded.
					Timer timer = new Timer();
					timer.schedule(new TimerTask() {

						@Override
						public void run() {
							m_bisCanTalkBack = true;
						}
					}, 500);
				}
			} else {
				UiUtil.showToastTips(R.string.real_close_ch);
			}
		} else {
			UiUtil.showToastTips(R.string.all_no_permiss);
		}

	}

	public void shotSreen() {
		m_real[m_s32Select].shotScreen();
	}

	/**
	 * 录制视频
	 */
	public boolean recordVideo(View view) {
		// Returns true only when recording was started now with result 0; stopping a recording
		// returns false.
		boolean isRecord = false;
		if (!m_real[m_s32Select].isRecord()) {
			if (m_real[m_s32Select].startRecordVideo() == 0) {
				isRecord = true;
			}
		} else {
			m_real[m_s32Select].stopRecordVideo();
		}
		return isRecord;
	}

	/**
	 * 打开或关闭声音
	 */
	public void setAudio(View view) {
		// 如果没有进行对讲
		if (!m_TalkBack.isPlay()) {
			// 已有通道打开声音
			if (m_nVolumeNum != -1) {
				// 如果不是当前用户
				if (m_s32Select != m_nVolumeNum) {
					m_real[m_nVolumeNum].closeAudio();
				}
			}
			if (!m_real[m_s32Select].isAudio()) {
				if (m_real[m_s32Select].openAudio()) {
					view.setBackgroundResource(R.drawable.video_mode_close_audio);
					m_nVolumeNum = m_s32Select;
				} else {
					view.setBackgroundResource(R.drawable.video_mode_open_audio);
				}
			} else {
				if (m_real[m_s32Select].closeAudio()) {
					view.setBackgroundResource(R.drawable.video_mode_open_audio);
					m_nVolumeNum = -1;
				} else {
					view.setBackgroundResource(R.drawable.video_mode_close_audio);
				}
			}
		} else {
			// 对讲没有进行关闭对讲后才能打开声音
			UiUtil.showToastTips(R.string.real_close_talkback);
		}

	}

	public void setCallBackListener(VideoCallBackIndexFragmentListener callBackListener) {
		this.m_callBackListener = callBackListener;
	}

	public void setPtzCtrl(int ptzCmd) {
		// Needs permission 14; the PTZ command goes to the selected channel.
		if (NetManage.getSingleton().isPermiss(14)) {
			m_real[m_s32Select].setPtz(ptzCmd);
		} else {
			UiUtil.showToastTips(R.string.all_no_permiss);
		}
	}

	// 定时线程。
	public class TimeTast extends TimerTask {
		int m_s32Num = 0;

		public TimeTast(int s32Num) {
			m_s32Num = s32Num;
		}

		@Override
		public void run() {
			// Copies the field to a local so a null written by onDestroyView between check and use
			// cannot cause a failure.
			boolean[] canOpen = m_bisCanOpenVideo;
			if (canOpen != null) {
				canOpen[m_s32Num % 4] = true;
			}
		}
	}

	// 添加页面
	class ThreadAdd extends Thread {

		@Override
		public void run() {
			// Rounds the page count up, e.g. 10 channels give 2 + 1 = 3 pages, matching
			// m_viewReal's length.
			int s32Ch = m_real.length % 4;
			int s32Page = m_real.length / 4;
			if (s32Ch != 0) {
				s32Page += 1;
			}
			for (int i = 0; i < s32Page; i++) {
				m_listViews.add(m_viewReal[i]);
			}

			handler.sendMessage(new Message());
		}
	}

	public interface VideoCallBackIndexFragmentListener {
		/**
		 * 回调其他
		 */
		public void onCallBack(int s32What, String string);
	}

	/**
	 * Serves the prebuilt page views from m_listViews; each page object is its own view, so
	 * isViewFromObject compares identity.
	 */
	private class AdapterViewPager extends PagerAdapter {

		@Override
		public int getCount() {
			return m_listViews.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public Object instantiateItem(View container, int position) {
			((ViewPager) container).addView(m_listViews.get(position), 0);
			return m_listViews.get(position);
		}

		@Override
		public void destroyItem(View container, int position, Object object) {
			((ViewPager) container).removeView(m_listViews.get(position));
		}

		@Override
		public void finishUpdate(View arg0) {
		}

		@Override
		public void restoreState(Parcelable arg0, ClassLoader arg1) {
		}

		@Override
		public Parcelable saveState() {
			return null;
		}

		@Override
		public void startUpdate(View arg0) {
		}

	}

}
