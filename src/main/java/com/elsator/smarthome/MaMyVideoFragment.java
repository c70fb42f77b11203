/*
 * Runs the live-video home page: it builds one RealViewEx per channel and hands them, with a
 * shared TalkBack, to either the multi-channel or single-channel child fragment, and
 * double-tapping the same channel swaps between the two. Beside the video it shows arm/disarm
 * controls, a once-per-second traffic readout, device info and service-expiry warnings, and
 * navigation buttons to other screens. Device replies come back as messages on m_HandlerArm, which
 * is registered in onActivityCreated and unregistered in onDestroyView. onResume rebuilds the
 * video views whenever onStop has torn them down, so the two calls must stay paired. Most actions
 * are blocked and replaced by the expiry dialog once mIsEndTimeNow is set.
 */
package com.elsator.smarthome;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.media.MediaPlayer;
import android.net.TrafficStats;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.ButtonUtil;
import com.android.LoadingDialog;
import com.control.MaSmartHomeActivity;
import com.seldeto.manage.NetManage;
import com.seldeto.manage.NetManageAll;
import com.network.EavsAlarmStatus;
import com.network.MaAccount;
import com.network.MaSingleton;
import com.tech.custom.CallBackResultListener;
import com.tech.custom.CustomDialog;
import com.tech.struct.StructComUserBasicInfoEX1;
import com.tech.struct.StructDeviceHostStatus;
import com.tech.struct.StructNetInfo;
import com.tech.struct.StructSingleDev;
import com.tech.util.ViewUtil;
import com.util.UiUtil;
import com.view.RealViewEx;
import com.view.TalkBack;

import java.io.IOException;
import java.math.BigDecimal;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class MaMyVideoFragment extends Fragment {
	private final String TAG = "smart_" + this.getClass().getSimpleName();
	private LinearLayout m_layoutHead;
	private LinearLayout m_layoutVideoBlock;
	private LinearLayout m_layoutCtrlBlock;
	private Button m_btnModeFullScreen;
	private LinearLayout m_layoutModuleBlockOne;
	private LinearLayout m_layoutModuleBlockTwo;

	private Button m_btnModeAudio;
	private Button m_btnModeShotScreen;
	private Button m_btnModeRecord;
	private Button m_btnModePtz;
	private Button mBtnTalkBack;
	
	private Button m_btn_leaveDefense;
	private Button m_btn_stayDefense;
	private Button m_btn_cancelDefense;
	
	private FrameLayout m_layoutArrow;
	private ScrollView m_layoutMainCtrl;
	private RelativeLayout m_layoutMode;
		
	/**
	 * One view per channel, indexed like m_listStructSingleDev; both child fragments receive this
	 * same array, and onStop destroys and nulls it so the next onResume builds a fresh set.
	 */
	private RealViewEx[] m_RealView = null;	
	
	private int m_s32Chs;							// 视频通道数
	/**
	 * Last arm state shown, always one of the STUTAS_ values; it is written wherever showStatus is
	 * called from a device result.
	 */
	private int m_s32DevStatus;
	
	/**
	 * Loop flag for ThreadNetFlow; onStop clears it before interrupting the thread, because the
	 * interrupt alone can be swallowed by the sleep.
	 */
	private boolean m_bIsNetFlow = false;			// 是否在读流量
	private TextView m_tvNetFlow;					// 流量
	private TextView m_devTitle;
	private TextView m_tvVideoStatus;				// 录像状态
	
	private ThreadNetFlow m_ThreadNetFlow;
	
	/**
	 * Reflects the orientation actually applied (landscape means true), while
	 * m_isRequestFullScreen records what the full-screen button last asked for;
	 * setSensorOrientation compares the two.
	 */
	private boolean m_isFullScreen = false;
	private boolean m_isRequestFullScreen = false;
	/**
	 * Starts at -1 and carries the talk-back volume across a single/multi swap, read from the
	 * outgoing fragment and given to the incoming one.
	 */
	private int m_nVolumeNum = -1;
	
	/**
	 * True from onActivityCreated until onDestroyView or onDestroy; message handling and dialog
	 * display check it so nothing touches views that are gone.
	 */
	private boolean m_isViewCreated = false;
	
	/**
	 * Shared by onOnePressed and onFourPressed, so a tap counted by one can reset the window of
	 * the other.
	 */
	private long m_tapPressedTime = 0;
	private int m_tapChannel;
	private int m_tapCount;

	private TalkBack m_TalkBack;					// 对讲
	
	private MaMyMultiRealFragMent m_realIndexMutilFragment;
	private MaMySingleRealFragMent m_realIndexSingleFragment;
	
	/**
	 * True when the multi-channel fragment is the one placed in R.id.layout_video; every button
	 * handler uses it to pick which child fragment receives the call.
	 */
	private boolean m_bIsMultiMode = true;					
	
	private VideoCallBackListener m_callBackListener;
	
	private MediaPlayer m_mediaPlayRecord;
	
	private CustomDialog.Builder m_dialogBuilder;
	private Dialog m_winDialog;
	
	private List<StructSingleDev> m_listStructSingleDev;
	/**
	 * Request code sent to the device by m_listener: 0 leave, 1 stay, 2 cancel, 3 clear alarm; for
	 * 1 and 2 this numbering differs from the STUTAS_ constants, and the 43008 reply maps it back.
	 */
	private int m_nSetStatus = 0;
	
	/**
	 * Display states passed to showStatus and stored in m_s32DevStatus.
	 */
	private static int STUTAS_ARM = 0;
	private static int STUTAS_DISARM = 1;
	private static int STUTAS_STAY_ARM = 2;
	private static int STUTAS_CLEAR_ALARM = 3;
	
	/**
	 * Operation selectors for SendToServer.
	 */
	private final int CMD_GET_STATUS = 0;
	private final int CMD_SET_STATUS = 1;	
	
	private PowerManager.WakeLock m_wakeLock;
	private Dialog m_dialog = null;						// 提示对话框
	
	private String mAreaName = null;						// 区域名（小区名）
	private String mDevName = null;							// 设备名（房间名）
	private String mEndTime = null;							// 到期时间
	
	private int mEffectDays;								// 有效期天数
	
	private String mDevId;
	private LoadingDialog m_dialogWait = null;
	private boolean mIsGetDevInfo;							// 是否正在获取设备信息
	private boolean mIsEndTimeNow = false;					// 服务是否到期
	
	private boolean mIsPtzCtrl = false;							// 是否显示云台控制
	
	private boolean mIsP2PWork = false;
	/**
	 * 2 while the P2P path is in use, otherwise whatever NetManage reports as the connect type; it
	 * is passed to every onClickView call on the child fragments.
	 */
	private int mPlayType;
	
	private TextView m_tvMode;
	
	private boolean mIsVideoViewCreated;					// 视频是否已创建
	/**
	 * Zero means the time has not been fetched yet, and compareTime does nothing until it is set.
	 */
	private long mCurrentNetworkTime;						// 当前网络时间
	
	private boolean mIsCanOpenTalk;							// 是否可以开启对讲
	
	/**
	 * At most one pending auto-hide for the mode bar; setHiddenTime cancels both before scheduling
	 * again.
	 */
	private HiddenTask m_task;
	private Timer m_timer;	
	
	// 返回当前是否为多路模式
	CallBackResultListener mCallBackListener = new CallBackResultListener() {
		@Override
		public int onResultCallBack(int what, int num, String string) {
			return m_bIsMultiMode ? 1 : 0;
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
		
		// Binds the views and wires clicks; the video, navigation and tool buttons share
		// m_clickListener, while the four arm buttons use m_listener.
		View view = inflater.inflate(R.layout.fragment_ma_my_video, container, false);			
		
		m_layoutHead = (LinearLayout)view.findViewById(R.id.layout_head);
		m_layoutVideoBlock = (LinearLayout)view.findViewById(R.id.layout_video_block);
		m_layoutCtrlBlock = (LinearLayout)view.findViewById(R.id.layout_ctrl_block);
		
		m_layoutArrow = (FrameLayout)view.findViewById(R.id.layout_arrow2);
		m_layoutMainCtrl = (ScrollView)view.findViewById(R.id.layout_main_ctrl);
		m_layoutModuleBlockOne = (LinearLayout)view.findViewById(R.id.layout_module_block_one);
		m_layoutModuleBlockTwo = (LinearLayout)view.findViewById(R.id.layout_module_block_two);
		
		m_layoutMode = (RelativeLayout)view.findViewById(R.id.layout_mode);
		
		m_tvNetFlow = (TextView)view.findViewById(R.id.tv_flow);
		m_devTitle = (TextView)view.findViewById(R.id.tv_title);
		m_tvVideoStatus = (TextView)view.findViewById(R.id.tv_video_status);
		m_tvVideoStatus.setVisibility(View.INVISIBLE);
		
		// m_tvStatus is declared further down, next to m_listener, and holds the arm-status line
		// of text.
		m_tvStatus = (TextView)view.findViewById(R.id.tv_status);
		m_tvMode = (TextView)view.findViewById(R.id.tv_mode);
		
		m_btnModeFullScreen = (Button)ViewUtil.setViewListener(view, R.id.btn_fullscreen, m_clickListener);
		ViewUtil.setViewListener(view, R.id.btn_stopVideo, m_clickListener);
		mBtnTalkBack = (Button)ViewUtil.setViewListener(view, R.id.btn_talkback, m_clickListener);
		ViewUtil.setViewListener(view, R.id.btn_take_pic, m_clickListener);
		ViewUtil.setViewListener(view, R.id.btn_see_pictures, m_clickListener);
		ViewUtil.setViewListener(view, R.id.btn_video_records, m_clickListener);
		ViewUtil.setViewListener(view, R.id.btn_device_ctrl, m_clickListener);
		ViewUtil.setViewListener(view, R.id.btn_device, m_clickListener);
		ViewUtil.setViewListener(view, R.id.btn_support, m_clickListener);
		ViewUtil.setViewListener(view, R.id.btn_alarmlog, m_clickListener);
		ViewUtil.setViewListener(view, R.id.btn_device_setting, m_clickListener);
		
		m_btnModeAudio = (Button)ViewUtil.setViewListener(view, R.id.btn_audio, m_clickListener);
		m_btnModeShotScreen = (Button)ViewUtil.setViewListener(view, R.id.btn_mode_shotscreen, m_clickListener);
		m_btnModeRecord = (Button)ViewUtil.setViewListener(view, R.id.btn_mode_record, m_clickListener);
		m_btnModePtz = (Button)ViewUtil.setViewListener(view, R.id.btn_mode_ptz, m_clickListener);
		
		// Arm, stay and cancel are kept as fields because showStatus swaps their backgrounds; the
		// clear-alarm button only needs its listener.
		m_btn_leaveDefense = (Button)ViewUtil.setViewListener(view, R.id.btn_leaveDefense, m_listener);
		m_btn_stayDefense = (Button)ViewUtil.setViewListener(view, R.id.btn_stayDefense, m_listener);
		m_btn_cancelDefense = (Button)ViewUtil.setViewListener(view, R.id.btn_cancelDefense, m_listener);
		ViewUtil.setViewListener(view, R.id.btn_clearAlarm, m_listener);
		
		// 返回按钮
		view.findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (m_callBackListener != null) {
					m_callBackListener.onCallBack(0, null);										
				}
			}
		});
		
		return view;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		Log.d(TAG, "onActivityCreated");				
		
		mIsEndTimeNow = false;							// 服务是否到期
		mIsPtzCtrl = false;
		
		// 云台按钮触摸监听
		InitListener();
		
		// 连接类型，工作模式
		boolean isHadP2p = NetManage.getSingleton().isHadP2p();
		boolean isHadP2pMode = MaApplication.isHadP2pMode();
		// P2P is used only when the device supports it, the app is in P2P mode and NetManageAll is
		// connected; in every other case the player falls back to the server connect type.
		if (isHadP2p && isHadP2pMode) {
			boolean isConnected;
			isConnected = NetManageAll.getSingleton().isConnected();
			if (!isConnected) {
				mPlayType = NetManage.getSingleton().getConnectType();
				mIsP2PWork = false;
			} else {
				// Play type 2 marks P2P, the same value the click handler and message 12288 use.
				mPlayType = 2;
				mIsP2PWork = true;
				m_tvMode.setText(getString(R.string.index_p2p_mode));
			}
		} else {
			mIsP2PWork = false;
			mPlayType = NetManage.getSingleton().getConnectType();
		}
		
		// The title is built as the user name followed by "(ID:" and the id, both read from the
		// online-device info.
		m_devTitle.setText(MaSingleton.getSingleton().getCmsDevOnlineInfo().getUserName() + "(ID:" + MaSingleton.getSingleton().getCmsDevOnlineInfo().getUserId() + ")");
		
		m_listStructSingleDev = NetManage.getSingleton().getStructSingleDevList();
		m_s32Chs = m_listStructSingleDev.size();
		
		// The traffic thread runs only when there is at least one channel; with none, the video
		// and module blocks are hidden.
		if (m_s32Chs > 0) {
			// 流量线程
			m_ThreadNetFlow = new ThreadNetFlow();
			m_bIsNetFlow = true;
			m_ThreadNetFlow.start();
		} else {
			m_layoutVideoBlock.setVisibility(View.GONE);
			m_layoutModuleBlockOne.setVisibility(View.GONE);
			m_layoutModuleBlockTwo.setVisibility(View.GONE);			
		}
		
		// 横竖屏
		if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			// Landscape is treated as full screen, hiding the header and control block and showing
			// the screenshot and record buttons; onResume, changeOrientation and
			// onConfigurationChanged repeat this same layout switch.
			Log.d(TAG, "onConfigurationChanged() orientation_landscape");
			m_layoutHead.setVisibility(View.GONE);
			m_layoutCtrlBlock.setVisibility(View.GONE);
			
			m_btnModeShotScreen.setVisibility(View.VISIBLE);
			m_btnModeRecord.setVisibility(View.VISIBLE);
			m_btnModeFullScreen.setBackgroundResource(R.drawable.video_mode_default_srceen);
			
			m_isFullScreen = true;
		} else {
			Log.d(TAG, "onConfigurationChanged() orientation_portrait");
			m_layoutHead.setVisibility(View.VISIBLE);
			m_layoutCtrlBlock.setVisibility(View.VISIBLE);
			
			m_btnModeShotScreen.setVisibility(View.GONE);
			m_btnModeRecord.setVisibility(View.GONE);
			m_btnModeFullScreen.setBackgroundResource(R.drawable.video_mode_fullscreen);
			
			m_isFullScreen = false;
		}
		
		// From here on, messages and dialogs may update views.
		m_isViewCreated = true;

		// Cleared so the onResume that follows builds the video views.
		mIsVideoViewCreated = false;
		
		// 获取当前设备到期时间
		mDevId = MaSingleton.getSingleton().getCmsDevOnlineInfo().getUserId();
		// Asks for the device's basic info, including its service end time; the reply arrives as
		// message 4175 on m_HandlerArm.
		NetManage.getSingleton().getComUserBasicInfo(m_HandlerArm, mDevId);
		
		// Registers the same handler for broadcast messages such as mode changes and status
		// pushes.
		NetManageAll.getSingleton().registerHandler(m_HandlerArm);
		mIsGetDevInfo = false;
		
		// 创建等待对话框
		m_dialogWait = new LoadingDialog(getActivity());
		m_dialogWait.setText(getString(R.string.all_please_wait));
		
		// 获取网络当前时间
		mCurrentNetworkTime = 0;
		// Runs on a background thread and posts 8738 when done; whichever of network time and end
		// time arrives last triggers the expiry check.
		getNetTime();
		
		mIsCanOpenTalk = true;
	}
	
	/**
	 * Shows the PTZ button only in single-channel mode.
	 */
	private void displayPtz()
	{
		 if( m_bIsMultiMode )
		 {
			 m_btnModePtz.setVisibility(View.GONE);
		 }
		 else
		 {
			 m_btnModePtz.setVisibility(View.VISIBLE);
		 }
	}
	
	/**
	 * Swaps between the multi and single layouts. The outgoing fragment's volume and selection are
	 * read and it is stopped first; then the incoming fragment gets the same views, device list,
	 * selection and talk-back, and replaces it in R.id.layout_video.
	 */
	void changeFragment()
	{
		if( !m_bIsMultiMode )
		{	
			// Volume must be read before setStop, which returns the channel index that was
			// selected, so the same channel stays chosen after the swap.
			m_nVolumeNum = m_realIndexSingleFragment.getVolumeNum();
			int s32Select = m_realIndexSingleFragment.setStop();
			
			m_realIndexMutilFragment.setReal(m_RealView, mPlayType);
			m_realIndexMutilFragment.setStuctSingleDevList(m_listStructSingleDev);
			m_realIndexMutilFragment.setSelect(s32Select);
			m_realIndexMutilFragment.setTalkBack( m_TalkBack, m_nVolumeNum );

			// Fragment进行更新，切换到多路播放
			getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.layout_video, m_realIndexMutilFragment).commit();
		}
		else
		{
			m_nVolumeNum = m_realIndexMutilFragment.getVolumeNum();
			int s32Select = m_realIndexMutilFragment.setStop();
			
			m_realIndexSingleFragment.setReal(m_RealView, mPlayType);
			m_realIndexSingleFragment.setStuctSingleDevList(m_listStructSingleDev);
			m_realIndexSingleFragment.setSelect(s32Select);
			m_realIndexSingleFragment.setTalkBack( m_TalkBack, m_nVolumeNum );
			
			// Fragment进行更新，切换到单路播放
			getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.layout_video, m_realIndexSingleFragment).commit();
		}

		// Flipped only after the transaction, so the branch above always reads the layout that is
		// being left.
		m_bIsMultiMode = !m_bIsMultiMode;
		
		// 关闭信息对话框
		if (m_winDialog != null && m_winDialog.isShowing()) {
			// Any open info or expiry dialog is closed because the layout behind it has changed.
			m_winDialog.dismiss();
		}
	}

	public boolean isViewCreated(){
		return m_isViewCreated;
	}
	
	/**
	 * 创建video界面使用的相关数据
	 */
	private void createVideoView()
	{
		// Both child fragments are created fresh on every build and get mCallBackListener so they
		// can query the current mode.
		m_realIndexMutilFragment = new MaMyMultiRealFragMent();
		m_realIndexSingleFragment = new MaMySingleRealFragMent();
		m_realIndexSingleFragment.setCallBackListener(mCallBackListener);				// callback
		m_realIndexMutilFragment.setCallBackListener(mCallBackListener);
		
		// 获取单设备列表
		m_listStructSingleDev = NetManage.getSingleton().getStructSingleDevList();
		// The channel count is re-read because the device list may have changed since
		// onActivityCreated.
		m_s32Chs = m_listStructSingleDev.size();

		if( m_s32Chs > 0 )
		{
			// Each view gets its channel index and connection info: server address, port and
			// account type from the account, device id and channel from the matching list entry.
			m_RealView = new RealViewEx[m_s32Chs];
			
			StructNetInfo stNetInfo;
			
			// 创建RealView
			for(int i=0; i<m_s32Chs; i++) {
				m_RealView[i] = new RealViewEx(getActivity(), i);
				
				stNetInfo = new StructNetInfo();
				stNetInfo.setDomain(MaSingleton.getSingleton().getAccount().getIp());
				stNetInfo.setPort(MaSingleton.getSingleton().getAccount().getPort());
				stNetInfo.setId(m_listStructSingleDev.get(i).getUserId());		// 设备ID
				stNetInfo.setType(MaSingleton.getSingleton().getAccount().getType());
				stNetInfo.setDid(m_listStructSingleDev.get(i).getUserId());
				stNetInfo.setCh(m_listStructSingleDev.get(i).getCh());
				
				m_RealView[i].setNetInfo(stNetInfo);
			}
			
			int i =0;
			for(i=0; i<m_s32Chs; i++) {
				// All channels share one callback body; s32Num identifies the tapped channel.
				m_RealView[i].setOnClick(new RealViewEx.ICallBack() {										
					@Override
					public void onClickView(int s32What, int s32Num) {
						// 是否过了服务到期时间
						if (!mIsEndTimeNow) {
							// 双击切换单路/多路
							if (!onOnePressed(s32Num)) {
								// 设置当前连接的方式
								boolean isHadP2p = NetManage.getSingleton().isHadP2p();
								// The play type is decided again on each tap, since the connection
								// may have changed since the page opened; a connected NetManageAll
								// alone is enough to choose P2P here.
								boolean isHadP2pMode = MaApplication.isHadP2pMode();
								if ((mIsP2PWork && (isHadP2p && isHadP2pMode)) || (NetManageAll.getSingleton().isConnected())) {
									mPlayType = 2;
									m_tvMode.setText(getString(R.string.index_p2p_mode));
								} else {
									mPlayType = NetManage.getSingleton().getConnectType();
									m_tvMode.setText(getString(R.string.index_server_mode));
								}
								
								// 点击视频显示模式栏
								showModeBar();
								
								// 检查是否有权限
								if (NetManage.getSingleton().isPermiss(0)) {
									// Permission 0 gates playback; the tap goes to whichever
									// layout is active.
									if (m_bIsMultiMode) {
										m_realIndexMutilFragment.onClickView(s32What, s32Num, mPlayType);
									} else {
										m_realIndexSingleFragment.onClickView(s32What, s32Num, mPlayType);	
									}
								} else {
									UiUtil.showToastTips(R.string.all_no_permiss);
								}
							}
						} else {
							// After the service has expired, any tap on a video only shows the
							// expiry notice.
							displayDeviceInfo(1);
						}
					}
				});
			}
			
			// 创建TalkBack
			if (m_TalkBack == null) {
				m_TalkBack = new TalkBack(getActivity());
			}

			// Two or more channels start in the multi layout, exactly one starts in the single
			// layout, and both begin with channel 0 selected.
			if( m_s32Chs > 1 )				// 多通道显示
			{		
				m_realIndexMutilFragment.setReal(m_RealView, mPlayType);
				m_realIndexMutilFragment.setSelect(0);
				m_realIndexMutilFragment.setStuctSingleDevList(m_listStructSingleDev);
				m_realIndexMutilFragment.setTalkBack(m_TalkBack, m_nVolumeNum);
				m_realIndexMutilFragment.setTalkBackNetInfo();
				
				// Fragment进行更新，切换到多路播放
				getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.layout_video, m_realIndexMutilFragment).commit();
				m_bIsMultiMode = true;
			}
			else if( m_s32Chs == 1 )									// 单通道显示
			{	
				// 单路设置视频
				m_realIndexSingleFragment.setReal(m_RealView, mPlayType);
				m_realIndexSingleFragment.setStuctSingleDevList(m_listStructSingleDev);
				m_realIndexSingleFragment.setSelect(0);
				m_realIndexSingleFragment.setTalkBack(m_TalkBack, m_nVolumeNum);		
				m_realIndexSingleFragment.setTalkBackNetInfo();
				
				// Fragment进行更新，切换到单路播放
				getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.layout_video, m_realIndexSingleFragment).commit();
				m_bIsMultiMode = false;
			}
			
			// The mode bar is shown and then hidden again after 5 seconds.
			m_layoutMode.setVisibility(View.VISIBLE);									// 显示视频控制栏
			setHiddenTime(5000);
			
			// Set only when at least one channel exists, so with an empty list each onResume
			// retries the build.
			mIsVideoViewCreated = true;
		}
		
		// 录像状态回调
		m_realIndexMutilFragment.setCallBackListener(new MaMyMultiRealFragMent.VideoCallBackIndexFragmentListener() {
			@Override
			public void onCallBack(int s32What, String strVal) {
				// The recording-status label is hidden when the multi fragment reports code 0;
				// every other code is ignored.
				switch (s32What) {
				case 0:
					m_tvVideoStatus.setVisibility(View.GONE);
					break;
					
				default:
					break;
				}
			}
		});
	}
	
	@Override
	public void onResume() {
		// Rebuilds the video if onStop tore it down, restarts the traffic thread when it is not
		// running, refreshes the arm state, reapplies the orientation layout and keeps the screen
		// on.
		super.onResume();
		
		// False after onStop or the first onActivityCreated, so returning to the page always
		// recreates the players.
		if (!mIsVideoViewCreated) {
			createVideoView();
		}
		
		// 流量线程
		if (m_s32Chs > 0 && !m_bIsNetFlow) {
			// A new thread object is needed because a finished Thread cannot be started again.
			m_ThreadNetFlow = new ThreadNetFlow();
			m_bIsNetFlow = true;
			m_ThreadNetFlow.start();
		}
		
		// 当前设备状态
		GetCurrentStatus();
		
		// 横竖屏
		if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			// The orientation may have changed while stopped, so the layout is reapplied here.
			Log.d(TAG, "onConfigurationChanged() orientation_landscape");
			m_layoutHead.setVisibility(View.GONE);
			m_layoutCtrlBlock.setVisibility(View.GONE);
			
			m_btnModeShotScreen.setVisibility(View.VISIBLE);
			m_btnModeRecord.setVisibility(View.VISIBLE);
			m_btnModeFullScreen.setBackgroundResource(R.drawable.video_mode_default_srceen);
			
			m_isFullScreen = true;
		} else {
			Log.d(TAG, "onConfigurationChanged() orientation_portrait");
			m_layoutHead.setVisibility(View.VISIBLE);
			m_layoutCtrlBlock.setVisibility(View.VISIBLE);
			
			m_btnModeShotScreen.setVisibility(View.GONE);
			m_btnModeRecord.setVisibility(View.GONE);
			m_btnModeFullScreen.setBackgroundResource(R.drawable.video_mode_fullscreen);
			
			m_isFullScreen = false;
		}
		
		// 屏幕常亮
		PowerManager pm = (PowerManager)getActivity().getSystemService(Context.POWER_SERVICE);
        // One wake lock is kept; the isHeld check keeps it from being acquired twice, and onStop
        // or onDestroyView releases it.
        if (m_wakeLock == null) {
        	m_wakeLock = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK | PowerManager.ON_AFTER_RELEASE, TAG);
        }
        
        if (m_wakeLock != null && !m_wakeLock.isHeld()) {
        	m_wakeLock.acquire();
        }
	}
	
	public void setCallBackListener(VideoCallBackListener callBackListener) {
		m_callBackListener = callBackListener;
	}
	
	@Override
	public void onStop() {
		// Releases the screen lock and stops everything bound to the views: the traffic thread,
		// every playing channel, the talk-back and the record sound. The views and child fragments
		// are then dropped and mIsVideoViewCreated cleared, so the next onResume builds them
		// again.
		Log.d(TAG, "onStop()");
		
		if (m_wakeLock != null && m_wakeLock.isHeld()) {
			m_wakeLock.release();
		}
		
		if (m_dialogWait != null && m_dialogWait.isShowing()) {
			m_dialogWait.dismiss();
		}
				
		mIsVideoViewCreated = false;
		
		if( m_s32Chs > 0 )
		{
			// The flag is cleared first; the interrupt then breaks the sleep, and the loop exits
			// on the flag because InterruptedException clears the interrupt status.
			m_bIsNetFlow = false;			
			m_ThreadNetFlow.interrupt();
			try {
				// Waits for the thread to end so no traffic message is posted after the views go
				// away.
				m_ThreadNetFlow.join();
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			
			int i=0;
			for(i=0; i<m_s32Chs; i++) {
				// Only channels that are playing are stopped; every channel is then destroyed.
				if (m_RealView[i].isPlay()) {
					m_RealView[i].stopPlayReal();
				}
			}
			
			for(i=0; i<m_s32Chs; i++) {
				m_RealView[i].destroy();
				m_RealView[i] = null;
			}
			if (m_RealView != null) {
				m_RealView = null;
			}
			
			// Talk-back is only stopped here; it is destroyed in onDestroy, since the TalkBack
			// object is reused.
			if(m_TalkBack != null && m_TalkBack.isPlay())
			{
				Log.d(TAG, "m_TalkBack.stop()");
				m_TalkBack.stop();
			}
		}
		
		// The record sound is stopped but kept; onDestroy or the next recording releases it.
		if( m_mediaPlayRecord != null )
		{
			if (m_mediaPlayRecord.isPlaying()) {
				m_mediaPlayRecord.stop();
			}
		}
		
		// The child fragments are dropped so createVideoView makes new ones.
		if( m_realIndexMutilFragment != null )
		{
			m_realIndexMutilFragment = null;
		}
		
		if( m_realIndexSingleFragment != null )
		{
			m_realIndexSingleFragment = null;
		}
		
		// P2P is cleared; onActivityCreated, the click handler or message 12288 sets it again.
		mIsP2PWork = false;
		
		super.onStop();
	}		
	
	/**
	 * Sends a PTZ command to the active layout's fragment; 0 is the value InitListener sends on
	 * release.
	 */
	public void setPtzCtrl( int s32Cmd )
	{
		if( !m_bIsMultiMode )
		{
			m_realIndexSingleFragment.setPtzCtrl( s32Cmd );
		}
		else
		{
			m_realIndexMutilFragment.setPtzCtrl( s32Cmd );
		}
	}
	
	@Override
	public void onDestroyView() {
		// Closes dialogs and the wait box, releases the wake lock and unregisters m_HandlerArm.
		m_isViewCreated = false;
		
		if (m_winDialog != null && m_winDialog.isShowing()) {
			m_winDialog.dismiss();
		}
		
		if (m_wakeLock != null && m_wakeLock.isHeld()) {
			m_wakeLock.release();
		}
		
		if (m_dialogWait != null && m_dialogWait.isShowing()) {
			m_dialogWait.dismiss();
		}
		
		// Network time and end time are reset so the expiry check waits for fresh values after the
		// view is rebuilt.
		mCurrentNetworkTime = 0;
		mEndTime = null;
		
		m_winDialog = null;
		mIsGetDevInfo = false;
		// Pairs with registerHandler in onActivityCreated.
		NetManageAll.getSingleton().unregisterHandler(m_HandlerArm);
		
		super.onDestroyView();
	}
	
	@Override
	public void onDestroy() {
		// Releases the record-sound player and the talk-back, which outlive onStop.
		Log.d(TAG, "onDestory()");
		
		// Nulled after release so a later recording creates a new player.
		if (m_mediaPlayRecord != null) {
			m_mediaPlayRecord.release();
			m_mediaPlayRecord = null;
		}
		
		if( m_s32Chs > 0 )
		{
			if (m_RealView != null) {
				m_RealView = null;
			}
			
			// The talk-back exists only if at least one channel was built.
			if( m_TalkBack != null )
			{
				m_TalkBack.destroy();
			}
		}

		if (m_winDialog != null && m_winDialog.isShowing()) {
			m_winDialog.dismiss();
		}
		
		m_isViewCreated = false;
		
		super.onDestroy();		
	}	
		
	/**
	 * Called on each video tap; every call restarts the 5-second hide timer.
	 */
	void showModeBar() {
		m_layoutMode.setVisibility(View.VISIBLE);
		setHiddenTime(5000);
	}
	
	/**
	 * Cancels any pending hide, then schedules HiddenTask on a new daemon Timer, so only the
	 * latest request fires; 5000 hides the bar 5 seconds after the last tap.
	 */
	private void setHiddenTime(int s32Time) {
		if (m_task != null) {
			m_task.cancel();
			m_task = null;
		}
		if (m_timer != null) {
			m_timer.cancel();
			m_timer = null;
		}
		m_task = new HiddenTask();
		// A daemon timer does not keep the process alive.
		m_timer = new Timer(true);
		m_timer.schedule(m_task, s32Time);
	}
	
	/**
	 * Runs on the timer thread, so it does not touch views; it posts to m_handler instead.
	 */
	private class HiddenTask extends TimerTask {
		@Override
		public void run() {
			// Views may only change on the thread that owns them, so the hide itself happens in
			// m_handler.
			m_handler.sendMessage(new Message());

			// Clears the task and timer fields so the next setHiddenTime has nothing stale to
			// cancel.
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
	 * Hides the mode bar; any message posted here has that effect.
	 */
	Handler m_handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			m_layoutMode.setVisibility(View.GONE);
			super.handleMessage(msg);
		}
	};
	
	/**
	 * Once a second, reads the app's total received plus sent bytes and posts the change since the
	 * last reading along with a running total.
	 */
	class ThreadNetFlow extends Thread {
		/**
		 * lOldTotal holds the previous byte count (0 until the first reading), lAverage the bytes
		 * moved in the last second, and lOldTotalNew the accumulated bytes as a float.
		 */
		long lOldTotal = 0;
		float lOldTotalNew = 0;
		long lAverage = 0;
		
		@Override
		public void run() {
			Log.d(TAG, "ThreadNetFlow");
			// Stops when the flag is cleared or the thread is interrupted outside the sleep.
			while (m_bIsNetFlow && !interrupted()) {
				try {
					sleep(1000);
					if (m_bIsNetFlow) {
						// Counters are read for this app's uid only, so other apps' traffic is not
						// included.
						int uid = getActivity().getApplicationInfo().uid;
						long rx = TrafficStats.getUidRxBytes(uid);
						long tx = TrafficStats.getUidTxBytes(uid);
						
						// The first pass only records a baseline, so nothing is shown until the
						// second second.
						if (lOldTotal != 0) {
							lAverage = rx + tx - lOldTotal;
							lOldTotalNew += (float)lAverage;
							
							Message msg = new Message();
							// what carries KB in the last second, truncated: 204800 bytes gives
							// 200.
							msg.what = (int)(lAverage / 1024);
							// obj carries the total in MB rounded half-up to two places: 5,400,000
							// bytes gives 5.15.
							BigDecimal bg = new BigDecimal(lOldTotalNew / 1024 / 1024);
							float f2 = bg.setScale(2, BigDecimal.ROUND_HALF_UP).floatValue();
							msg.obj = f2;
							m_Handler.sendMessage(msg);
						}
						// The baseline moves forward every pass, so each difference covers about
						// one second.
						lOldTotal = (rx + tx);
					}
				} catch (InterruptedException e) {
					// An interrupt during sleep lands here; the loop then ends only because onStop
					// cleared m_bIsNetFlow beforehand.
					e.printStackTrace();
				}
			}
		}
	};
	
	// 流量
	private Handler m_Handler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			// The readout is updated only when the login type is not P2P; otherwise the label
			// keeps its previous text.
			if (MaSingleton.getSingleton().getLoginType() != MaAccount.TYPE_P2P) {
				m_tvNetFlow.setText(msg.what+ " KB/s" + " " + msg.obj + " MB");
			}
			return false;
		}
	});
	
	// 传感器方向发送变化
	public void setSensorOrientation(int orientation) {
		// Hands orientation back to the sensor once the device is held the way the full-screen
		// button last asked: 1 after a landscape request, 0 after a portrait one. Any other
		// combination leaves the locked orientation in place.
		if (orientation == 1 && m_isRequestFullScreen && (getActivity() != null)) {
			getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
		} else if (orientation == 0 && (!m_isRequestFullScreen) && (getActivity() != null)) {
			getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
		}
	}
	
	// 旋转方向发送变化
	public void changeOrientation(int orientation) {
		// Same layout switch as onConfigurationChanged, for callers that learn of rotation some
		// other way.
		if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
			m_layoutHead.setVisibility(View.GONE);
			m_layoutCtrlBlock.setVisibility(View.GONE);
			
			m_btnModeShotScreen.setVisibility(View.VISIBLE);
			m_btnModeRecord.setVisibility(View.VISIBLE);
			m_btnModeFullScreen.setBackgroundResource(R.drawable.video_mode_default_srceen);
			
			m_isFullScreen = true;
		} else {
			m_layoutHead.setVisibility(View.VISIBLE);
			m_layoutCtrlBlock.setVisibility(View.VISIBLE);
			
			m_btnModeShotScreen.setVisibility(View.GONE);
			m_btnModeRecord.setVisibility(View.GONE);
			m_btnModeFullScreen.setBackgroundResource(R.drawable.video_mode_fullscreen);
			
			m_isFullScreen = false;
		}
	}	
	
	// 横竖屏变化
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		// Applies the landscape or portrait layout and updates m_isFullScreen, which the
		// full-screen button and displayPtzView read.
		if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
			m_layoutHead.setVisibility(View.GONE);
			m_layoutCtrlBlock.setVisibility(View.GONE);
			
			m_btnModeShotScreen.setVisibility(View.VISIBLE);
			m_btnModeRecord.setVisibility(View.VISIBLE);
			m_btnModeFullScreen.setBackgroundResource(R.drawable.video_mode_default_srceen);
			
			m_isFullScreen = true;
		} else {
			m_layoutHead.setVisibility(View.VISIBLE);
			m_layoutCtrlBlock.setVisibility(View.VISIBLE);
			
			m_btnModeShotScreen.setVisibility(View.GONE);
			m_btnModeRecord.setVisibility(View.GONE);
			m_btnModeFullScreen.setBackgroundResource(R.drawable.video_mode_fullscreen);
			
			m_isFullScreen = false;
		}
		
		super.onConfigurationChanged(newConfig);
	}
	
	/**
	 * Implemented by the host; code 0 means the back button was pressed.
	 */
	public interface VideoCallBackListener {
		void onCallBack(int s32What, String strVal);
	}
	
	/**
	 * Handles the video tools and navigation. Except stop-video, PTZ, device info and support,
	 * every action first checks mIsEndTimeNow and shows the expiry notice instead.
	 */
	public final View.OnClickListener m_clickListener = new View.OnClickListener() {					// button监听
		@Override
		public void onClick(View v) {
			switch(v.getId()) {
			case R.id.btn_stopVideo:
				// Stop-video is not gated by expiry.
				if( m_bIsMultiMode )
				{
					m_realIndexMutilFragment.stopVideo();				
				}
				else
				{
					m_realIndexSingleFragment.stopVideo();
				}
				break;
				
			case R.id.btn_audio:
				if (mIsEndTimeNow) {
					displayDeviceInfo(1);
				} else {
					if( m_bIsMultiMode )
					{
						m_realIndexMutilFragment.setAudio(v);
					}
					else
					{
						m_realIndexSingleFragment.setAudio(v);
					}
				}
				break;
				
			case R.id.btn_mode_shotscreen:													// 截图
			case R.id.btn_take_pic:
				if (mIsEndTimeNow) {
					displayDeviceInfo(1);
				} else {
					if( m_bIsMultiMode )
					{
						m_realIndexMutilFragment.shotSreen();
					}
					else
					{
						m_realIndexSingleFragment.shotSreen();
					}
				}
				break;
				
			case R.id.btn_mode_record:														// 录像
				if	(mIsEndTimeNow) {
					displayDeviceInfo(1);
				} else {
					// recordVideo toggles recording on the active fragment; true means recording
					// is now on, so the label appears and the cue sound plays.
					if( (m_bIsMultiMode && m_realIndexMutilFragment.recordVideo(v)) || (!m_bIsMultiMode && m_realIndexSingleFragment.recordVideo( v )) )
					{
						m_tvVideoStatus.setVisibility(View.VISIBLE);
						
						// 录像按钮声音
						if (m_mediaPlayRecord != null) {
							m_mediaPlayRecord.release();
						}
						m_mediaPlayRecord = MediaPlayer.create(getActivity(), R.raw.record_voice);
						m_mediaPlayRecord.start();
						
					}
					else
					{
						m_tvVideoStatus.setVisibility(View.GONE);
					}
				}
				break;
				
			case R.id.btn_fullscreen:
				if (mIsEndTimeNow) {
					displayDeviceInfo(1);
				} else {
					// Requests the opposite orientation with the sensor still choosing the side;
					// setSensorOrientation later unlocks it.
					if (m_isFullScreen) {
						m_isRequestFullScreen = false;
						getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);							
					} else {
						m_isRequestFullScreen = true;
						getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);						
					}
				}
				break;
				
			case R.id.btn_device_setting:
				if (mIsEndTimeNow) {
					displayDeviceInfo(1);
				} else if(onFourPressed(255)) {	
					Intent intent = new Intent(getActivity(), MaSettingParamActivity.class);
					getActivity().startActivity(intent);
					getActivity().overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
				}
				break;
				
			case R.id.btn_mode_ptz:
				// Not gated by expiry; displayPtzView ignores it in full screen.
				displayPtzView();
				break;
				
			case R.id.btn_talkback:
				if (mIsEndTimeNow) {
					displayDeviceInfo(1);
				} else {
					if( m_bIsMultiMode )
					{
						m_realIndexMutilFragment.clickTalkBack(v);
					}
					else
					{
						m_realIndexSingleFragment.clickTalkBack(v);
					}
				}
				break;
				
			case R.id.btn_see_pictures:
				if (mIsEndTimeNow) {
					displayDeviceInfo(1);
				} else {
					Intent intent = new Intent(getActivity(), MaImageGridViewActivity.class);
					getActivity().startActivity(intent);
					getActivity().overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
				}
				break;
				
			case R.id.btn_video_records:
				if (!mIsEndTimeNow) {
					Intent intent = new Intent(getActivity(), MaReplayActivity.class);
					getActivity().startActivity(intent);
					getActivity().overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
				} else {
					displayDeviceInfo(1);
				}
				break;
				
			case R.id.btn_device_ctrl:
				if (mIsEndTimeNow) {
					displayDeviceInfo(1);
				} else {
					Intent intent = new Intent();
					// Bit 18 of the device type picks the smart-device pages: a type of 0x40000
					// gives 1, while 0x3FFFF gives 0 and opens the hall page.
					int s32Flag = (MaSingleton.getSingleton().getDevType() >> 18) & 1; 			
					if (s32Flag == 1) {
						if (MaApplication.getVersionType() == MaApplication.VER_SMART_HOME) {						// 判断是否是云家居版本
							intent.setClass(getActivity(), MaSmartHomeActivity.class);
						} else {
							intent.setClass(getActivity(), MaSmartDeviceActivity.class);
						}
					} else {
						intent.setClass(getActivity(), MaHallEavsActivity.class);
					}
					
					getActivity().startActivity(intent);
					getActivity().overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
				}
				break;
				
			case R.id.btn_device:
				// A known end time means the info is already cached, so it is shown at once;
				// otherwise one request is sent and repeat taps are ignored until the 4175 reply
				// arrives.
				if (mEndTime != null) {
					displayDeviceInfo(0);
				} else {
					if (!mIsGetDevInfo) {
						NetManage.getSingleton().getComUserBasicInfo(m_HandlerArm, mDevId);
						mIsGetDevInfo = true;
						m_dialogWait.show();
					}					
				}
				
				break;
				
			case R.id.btn_support:
				// Type 0 is the support-call dialog.
				showUserDialog(0, null);
				break;
				
			case R.id.btn_alarmlog:
				if (mIsEndTimeNow) {
					displayDeviceInfo(1);
				} else {
					Intent intent = new Intent(getActivity(), MaAlarmListActivity.class);
					getActivity().startActivity(intent);
					getActivity().overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
				}
				break;
			}
		}
	};
	
	private void InitListener() {
		// Pressing a direction or zoom button sends its PTZ code once on ACTION_DOWN, and
		// releasing sends 0 to stop; returning false lets the button's normal touch handling
		// continue.
		View.OnTouchListener ptzListener = new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					Log.d(TAG, "MotionEvent.ACTION_DOWN");
					
					int s32Command = 0;
					
					int s32Id = v.getId();
					// Code per button: up 3, down 4, left 1, right 2, zoom in 39, zoom out 40,
					// center 19; any other id sends 0.
					switch (s32Id) {
					case R.id.btn_circleUp2:
						s32Command = 3;
						break;
						
					case R.id.btn_circleDown2:
						s32Command = 4;
						break;
						
					case R.id.btn_circleLeft2:
						s32Command = 1;
						break;
						
					case R.id.btn_circleRight2:
						s32Command = 2;
						break;
						
					case R.id.btn_zoomBig2:
						s32Command = 39;
						break;
						
					case R.id.btn_zoomSmall2:
						s32Command = 40;
						break;
					
					case R.id.btn_circleCenter2:
						s32Command = 19;
						break;
					}
					
					setPtzCtrl(s32Command);
					
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					Log.d(TAG, "MotionEvent.ACTION_UP");
					
					int s32Command = 0;
					
					setPtzCtrl(s32Command);
				}
				return false;
			}
		};
		
		// Buttons are looked up through the activity, so this runs from onActivityCreated, after
		// the fragment's layout is attached.
		ButtonUtil.setButtonListener(getActivity(), R.id.btn_circleUp2, ptzListener);
		ButtonUtil.setButtonListener(getActivity(), R.id.btn_circleDown2, ptzListener);
		ButtonUtil.setButtonListener(getActivity(), R.id.btn_circleLeft2, ptzListener);
		ButtonUtil.setButtonListener(getActivity(), R.id.btn_circleRight2, ptzListener);
		ButtonUtil.setButtonListener(getActivity(), R.id.btn_zoomBig2, ptzListener);
		ButtonUtil.setButtonListener(getActivity(), R.id.btn_zoomSmall2, ptzListener);
	}
	
	/**
	 * Runs the status query or change off the UI thread, passing m_HandlerArm so the device can
	 * deliver its outcome as a message; only the CMS status query is handled in onPostExecute.
	 */
	private void SendToServer(final int type, final int status) {
		new AsyncTask<Object, Object, Object>() {
			@Override
			protected void onPreExecute() {
				super.onPreExecute();
			}
			@Override
			protected Object doInBackground(Object... arg0) {
				int result = 0;
				switch( type )
				{
				case CMD_GET_STATUS:
					// TYPE_CMS类型
					if (MaSingleton.getSingleton().getLoginType() == MaAccount.TYPE_CMS) {
						// With a CMS login, the status comes from the cached online info instead
						// of a request.
						result = MaSingleton.getSingleton().getCmsDevOnlineInfo().getDevStatus();
					} else {
						// Any other login asks NetManage; the value returned here is not
						// interpreted in onPostExecute.
						result = NetManage.getSingleton().getAlarmStatus(m_HandlerArm);
					}
					break;
					
				case CMD_SET_STATUS:
					// status is the m_nSetStatus code, not a STUTAS_ value.
					result = NetManage.getSingleton().setAlarmStatus(m_HandlerArm, status);
					break;
				}
				return result;				
			}
			
			@Override
			protected void onPostExecute(Object result) {
				// CMS codes: -1 shows unknown, 0 disarm, 1 stay, 2 arm; any other value leaves the
				// display unchanged.
				int s32Result = ((Number)result).intValue();
				if (MaSingleton.getSingleton().getLoginType() == MaAccount.TYPE_CMS && type == CMD_GET_STATUS) {
					if (s32Result == -1) {
						m_tvStatus.setText(getString(R.string.index_status) + getString(R.string.all_system_unknow));
					} else if (s32Result == 0) {
						showStatus(STUTAS_DISARM);
						m_s32DevStatus = STUTAS_DISARM;
					} else if (s32Result == 1) {
						showStatus(STUTAS_STAY_ARM);
						m_s32DevStatus = STUTAS_STAY_ARM;
					} else if (s32Result == 2) {
						showStatus(STUTAS_ARM);
						m_s32DevStatus = STUTAS_ARM;
					}
				}
				
				super.onPostExecute(result);
			}		
		}.execute();
	}
	
	private void GetCurrentStatus() {
		// Called on every onResume, so the arm display refreshes each time the page returns.
		SendToServer(CMD_GET_STATUS, 0);
	}
	
	// 防区状态
	private TextView m_tvStatus;
	
	// 安防设置按钮
	View.OnClickListener m_listener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Records which arm action was pressed, then sends it only when the service has not
			// expired, the device is online and permission 17 is granted.
			int s32Id = v.getId();
			
			switch (s32Id) {
			case R.id.btn_leaveDefense:
				m_nSetStatus = STUTAS_ARM;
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
				
			default:break;
			}
			
			if (mIsEndTimeNow) {
				displayDeviceInfo(1);
			} else {
				if (MaSingleton.getSingleton().isOnline()) {
					if (NetManage.getSingleton().isPermiss(17)) {
						// Clear alarm does not change the arm state, so the "changing" text is
						// skipped for it.
						if (m_nSetStatus != 3) {
							m_tvStatus.setText(getString(R.string.index_status) + getString(R.string.all_status_change));
						}
						
						// For non-CMS logins the outcome arrives as message 43008.
						SendToServer(CMD_SET_STATUS, m_nSetStatus);
					} else {
						Toast.makeText(getActivity(), getString(R.string.all_no_permiss), Toast.LENGTH_SHORT).show();
					}
				} else {
					Toast.makeText(getActivity(), getString(R.string.all_offline), Toast.LENGTH_SHORT).show();
				}	
			}			
		}
	};
	
	@SuppressWarnings("deprecation")
	private void showStatus(int status) {
		// Marks the active mode by giving its button the enlarged drawable; in the arm and stay
		// states the opposite arm button is dimmed with a gray multiply filter. Values outside the
		// three STUTAS_ states change nothing.
		if( status == STUTAS_ARM )
		{
			m_tvStatus.setText(getString(R.string.index_status) + getString(R.string.all_system_arm));
			
			m_btn_leaveDefense.setBackgroundResource(R.drawable.index_safety_defense_big);
			
			m_btn_stayDefense.setBackgroundResource(R.drawable.index_safety_stay);
			m_btn_stayDefense.getBackground().setColorFilter(Color.GRAY, PorterDuff.Mode.MULTIPLY);
			m_btn_stayDefense.setBackgroundDrawable(m_btn_stayDefense.getBackground());
			
			m_btn_cancelDefense.setBackgroundResource(R.drawable.index_safety_cancel);
		}
		else if( status == STUTAS_DISARM )
		{
			m_tvStatus.setText(getString(R.string.index_status) + getString(R.string.all_system_disarm));
			
			m_btn_leaveDefense.setBackgroundResource(R.drawable.index_safety_defense);
			// Disarm clears the gray filter from both arm buttons so neither stays dimmed from an
			// earlier state.
			m_btn_leaveDefense.getBackground().clearColorFilter();
			
			m_btn_stayDefense.setBackgroundResource(R.drawable.index_safety_stay);
			m_btn_stayDefense.getBackground().clearColorFilter();
			
			m_btn_cancelDefense.setBackgroundResource(R.drawable.index_safety_cancel_big);
		}
		else if( status == STUTAS_STAY_ARM )
		{
			m_tvStatus.setText(getString(R.string.index_status) + getString(R.string.all_system_stay));
			
			m_btn_leaveDefense.setBackgroundResource(R.drawable.index_safety_defense);
			m_btn_leaveDefense.getBackground().setColorFilter(Color.GRAY, PorterDuff.Mode.MULTIPLY);
			m_btn_leaveDefense.setBackgroundDrawable(m_btn_leaveDefense.getBackground());
			
			m_btn_stayDefense.setBackgroundResource(R.drawable.index_safety_stay_big);
			
			m_btn_cancelDefense.setBackgroundResource(R.drawable.index_safety_cancel);
		}		
	}
	
	/**
	 * 同一通道双击，切换单路/多路界面
	 */
	public boolean onOnePressed(int s32Num) {
		// Returns true and swaps layouts when the same channel is tapped twice within 800 ms. A
		// first tap, or any tap after the window, only records the time and channel; a tap on
		// another channel inside the window returns false and keeps the first tap's record.
		boolean isChangedFragmeng = false;
		
		// 间隔时间在800ms
		if (System.currentTimeMillis() > m_tapPressedTime + 800) {
			m_tapPressedTime = System.currentTimeMillis();
			m_tapChannel = s32Num;
		} else if (System.currentTimeMillis() <= m_tapPressedTime + 800) {
			if (m_tapChannel == s32Num) {
				changeFragment();
				isChangedFragmeng = true;
			}
		}
		
		return isChangedFragmeng;
	}
	
	public boolean onFourPressed(int s32Num) {	
		// Returns true on the tenth tap with the same tag within 8 seconds of the first. The first
		// tap sets the time and zeroes the count, and each later tap adds one until the count
		// reaches 9, then everything resets for the next round.
		boolean isChangedActivity = false;
		
		// 间隔时间在8000ms
		if (System.currentTimeMillis() > m_tapPressedTime + 8000) {
			m_tapPressedTime = System.currentTimeMillis();
			m_tapChannel = s32Num;
			m_tapCount = 0;
		} else {
			m_tapCount++;
			if (System.currentTimeMillis() <= m_tapPressedTime + 8000) {
				if (m_tapChannel == s32Num) {
					if (m_tapCount >= 9) {
						m_tapCount = 0;
						m_tapPressedTime = System.currentTimeMillis();
						isChangedActivity = true;
					}		
				}
			}
		}
		
		return isChangedActivity;
	}
	
	/**
	 * 显示用户对话框
	 * @param nDialogType
	 */
	public void showUserDialog(final int nDialogType, final String strVal) {
		// Only type 0 adds a message and buttons; any other type shows a dialog with just the
		// title.
		m_dialogBuilder = new CustomDialog.Builder(getActivity());
		m_dialogBuilder.setTitle(R.string.all_tips);
		
		// The confirm button places a phone call directly with ACTION_CALL, which needs the call
		// permission at run time.
		if (nDialogType == 0) {
			m_dialogBuilder.setMessage(getString(R.string.title_support_call) + " 400-000-0000?");
			
			m_dialogBuilder.setPositiveButton(R.string.all_decided, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int whichButton) {
					dialog.cancel();
					Intent intent = new Intent(Intent.ACTION_CALL);
					Uri data = Uri.parse("tel:400-000-0000");
					intent.setData(data);
					startActivity(intent);
				}
			});
			
			m_dialogBuilder.setNegativeButton(R.string.all_cancel, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int whichButton) {
					dialog.cancel();
				}
			});
		}	
		
		// m_dialog is replaced on every call; an earlier dialog is not dismissed here.
		m_dialog = m_dialogBuilder.create();
		m_dialog.show();
	}
	
	////////////////////////////// 获取设备信息
	// 弹出消息窗口
	private void displayDeviceInfo(int nType) {
		// Type 0 shows device name, area and end time; type 1 shows only the expiry notice with
		// mEffectDays.
		LayoutInflater factory = (LayoutInflater)getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View viewDialog = factory.inflate(R.layout.dialog_ma_device_info, null);
		
		TextView tvTitle = (TextView)viewDialog.findViewById(R.id.tv_title);
		TextView tvDeviceName = (TextView)viewDialog.findViewById(R.id.tv_dev_name);
		TextView tvAreaName = (TextView)viewDialog.findViewById(R.id.tv_area_name);
		TextView tvEndTime = (TextView)viewDialog.findViewById(R.id.tv_endtime);
		TextView tvEffectDasys = (TextView)viewDialog.findViewById(R.id.tv_effectdays);
		
		if (nType == 0) {								// 设备信息
			tvTitle.setText(getString(R.string.title_device_info));
			tvDeviceName.setText(getString(R.string.dev_info_name) + mDevName);
			tvAreaName.setText(getString(R.string.dev_info_area) + mAreaName);
			tvEndTime.setText(getString(R.string.dev_info_endtime) + mEndTime);
			tvEffectDasys.setVisibility(View.GONE);
		} else if (nType == 1) {						// 服务到期提示
			tvTitle.setText(getString(R.string.dev_info_endtime_tips));
			String strTmp = getString(R.string.dev_info_effecttime);
			// mEffectDays fills the format placeholder in the notice string.
			tvEffectDasys.setText(String.format(strTmp, mEffectDays));
			
			tvEffectDasys.setVisibility(View.VISIBLE);
			
			tvDeviceName.setVisibility(View.GONE);
			tvAreaName.setVisibility(View.GONE);
			tvEndTime.setVisibility(View.GONE);
		}
		
		// Nothing is shown once the view is gone, though the layout is still inflated.
		if (m_isViewCreated) {
			m_winDialog = new Dialog(getActivity(), R.style.DialogBase);
			m_winDialog.setContentView(viewDialog);
			
			// 点击删除对话框
			if (m_winDialog.getWindow() != null && m_winDialog.getWindow().getDecorView() != null) {
				// Any touch on the dialog closes it.
				m_winDialog.getWindow().getDecorView().setOnTouchListener(new View.OnTouchListener() {
					@Override
					public boolean onTouch(View v, MotionEvent event) {
						m_winDialog.dismiss();
						return false;
					}
				});
			}
			
			m_winDialog.show();
		}
	}
	
	// 处理消息
	private Handler m_HandlerArm = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			// Every message is ignored while the view does not exist; every case returns false.
			Log.d(TAG, "m_Handler 0x" + Integer.toHexString(msg.what));
				
			if (!m_isViewCreated)
				return false;
			
			switch (msg.what) {
			// 客户端报警状态
			case 36880:
				// The status code string is compared with two values for disarm and stay; anything
				// else is shown as armed.
				EavsAlarmStatus eavsAlarmStatus = (EavsAlarmStatus)msg.obj;
				if (eavsAlarmStatus.getAlarmStatus().equals("1401")) {
					showStatus(STUTAS_DISARM);
					m_s32DevStatus = STUTAS_DISARM;
				} else if (eavsAlarmStatus.getAlarmStatus().equals("3441")) {
					showStatus(STUTAS_STAY_ARM);
					m_s32DevStatus = STUTAS_STAY_ARM;
				} else {
					showStatus(STUTAS_ARM);
					m_s32DevStatus = STUTAS_ARM;
				}
				break;
				
			// 取得用户基本资料
			case 4175:
				// The wait box is closed before the id check, so a reply for a different device
				// still ends the wait.
				if (m_dialogWait != null) {
					m_dialogWait.dismiss();
				}
				
				StructComUserBasicInfoEX1 stComUserBasicInfoEX1 = (StructComUserBasicInfoEX1)msg.obj;
				// Replies with a null id, or for any device other than mDevId, are dropped.
				if (stComUserBasicInfoEX1.getUserID() != null && mDevId != null) {
					if (!stComUserBasicInfoEX1.getUserID().equals(mDevId)) {
						return false;
					}
				} else {
					return false;
				}
				
				mDevName = stComUserBasicInfoEX1.getUserName();
				mAreaName = stComUserBasicInfoEX1.getAreaName();
				mEndTime = stComUserBasicInfoEX1.getEndTime();
				
				// A new end time triggers the expiry check, which returns early until network time
				// is known.
				if (m_isViewCreated) {
					compareTime();					// 比较网络时间与到期时间
				}
				
				// Only a request started by the device button pops up the info dialog, and not on
				// top of one already open.
				if (mIsGetDevInfo) {
					mIsGetDevInfo = false;
					
					if (m_winDialog != null && m_winDialog.isShowing()) {
						
					} else {
						displayDeviceInfo(0);
					}
				}
				
				break;
				
			// 客户端企业报警状态
			case 11:
				// Applies only when the message's user id equals the logged-in account id;
				// statuses 0, 1 and 2 map to disarm, stay and arm.
				StructDeviceHostStatus stDeviceHostStatus = (StructDeviceHostStatus)msg.obj;
		
				// 获取自己的布防状态
				if (MaSingleton.getSingleton().getAccount().getId().equals(stDeviceHostStatus.getUserId())) {						
					if (stDeviceHostStatus.getUserStatus() == 0) {
						showStatus(STUTAS_DISARM);
						m_s32DevStatus = STUTAS_DISARM;
					} else if (stDeviceHostStatus.getUserStatus() == 1) {
						showStatus(STUTAS_STAY_ARM);
						m_s32DevStatus = STUTAS_STAY_ARM;
					} else if (stDeviceHostStatus.getUserStatus() == 2) {
						showStatus(STUTAS_ARM);
						m_s32DevStatus = STUTAS_ARM;
					}
				}
				
				break;
				
			case 8738:
				// Posted by getNetTime with the device id captured when it started, so a late
				// reply for another device is ignored.
				String strDevId = (String)msg.obj;
				if (mDevId != null && strDevId != null) {
					if (strDevId.equals(mDevId)) {
						compareTime();
					}
				}
				Log.e(TAG, "CMD = " + msg.what);
				break;
				
			case 12288:
				// The label and play type follow the app's P2P mode setting at the moment the
				// message arrives.
				if (MaApplication.isHadP2pMode()) {
					m_tvMode.setText(getString(R.string.index_p2p_mode));
					mPlayType = 2;
					mIsP2PWork = true;
				} else {
					m_tvMode.setText(getString(R.string.index_server_mode));
					mPlayType = NetManage.getSingleton().getConnectType();
					mIsP2PWork = false;
				}
				
				break;
				
			// 布撤防状态查询结果
			case 38928:
				// A negative arg1 means failure; otherwise the low two bits decide: 1 disarm, 2
				// stay, 3 arm, 0 alarm cleared. For example, arg1 of 7 gives 7 & 3 = 3, armed.
				if (msg.arg1 < 0) {
					UiUtil.showToastTips(R.string.all_ctrl_fail);
					m_tvStatus.setText(getString(R.string.index_status) + getString(R.string.all_system_unknow));
				} else if ((msg.arg1 & 3) == 2) {
					showStatus(STUTAS_STAY_ARM);
					m_s32DevStatus = STUTAS_STAY_ARM;
				} else if ((msg.arg1 & 3) == 3) {
					m_s32DevStatus = STUTAS_ARM;
					showStatus(STUTAS_ARM);
				} else if ((msg.arg1 & 3) == 1) {
					showStatus(STUTAS_DISARM);
					m_s32DevStatus = STUTAS_DISARM;
				} else {
					m_tvStatus.setText(getString(R.string.index_status) + getString(R.string.all_clear_arm));
				}
				
				break;
				
			// 布撤防设置结果
			case 43008:
				// The result does not say which mode was set, so the display follows m_nSetStatus;
				// for CMS logins nothing is updated.
				if (msg.arg1 < 0) {
					Toast.makeText(getActivity(), getString(R.string.all_ctrl_fail), Toast.LENGTH_SHORT).show();
				} else if (MaSingleton.getSingleton().getLoginType() != MaAccount.TYPE_CMS) {
					if (m_nSetStatus == 0) {
						showStatus(STUTAS_ARM);
						m_s32DevStatus = STUTAS_ARM;
					} else if (m_nSetStatus == 1) {
						showStatus(STUTAS_STAY_ARM);
						m_s32DevStatus = STUTAS_STAY_ARM;
					} else if (m_nSetStatus == 2) {
						showStatus(STUTAS_DISARM);
						m_s32DevStatus = STUTAS_DISARM;
					} else if (m_nSetStatus == 3) {
						m_tvStatus.setText(getString(R.string.index_status) + getString(R.string.all_clear_arm));
					}
				}
				
				break;
				
			default:
				Log.e(TAG, "CMD = " + msg.what);
				break;
			}			
			
			return false;
		}
	});
	
	////////////////////////////// 用代码启动QQ加入群流程    参数为1群的Key
	public boolean joinQQGroup(String key) {
	    // Builds a launch URI with key appended and returns true only when startActivity does not
	    // throw, as when no app handles the URI.
	    Intent intent = new Intent();
	    intent.setData(Uri.parse("mqqopensdkapi://bizAgent/qm/qr?url=http%3A%2F%2Fqm.qq.com%2Fcgi-bin%2Fqm%2Fqr%3Ffrom%3Dapp%26p%3Dandroid%26k%3D" + key));
	    boolean flag = false;
	    try {
	        startActivity(intent);
	        flag = true;
	    } catch (Exception e) {
	        // 未安装手Q或安装的版本不支持
	    }
	    
	    return flag;
	}  
	
	// 获取网络当前时间
	public void getNetTime() {
		// Gets the current time from the Date header of an HTTP response, so it does not depend on
		// the phone's clock.
		final String strDevId = mDevId;
		// The time server is a setting; unset, it is the public address.
		final String strUrl = getActivity().getSharedPreferences(MaApplication.getPreferencesName(), Context.MODE_PRIVATE)
				.getString("MA_NET_TIME_URL", "http://www.baidu.com");
		
		new Thread() {
			public void run() {
				try {
					// A malformed or unreachable URL is only logged, and mCurrentNetworkTime stays
					// 0.
					URL url = new URL(strUrl);
					URLConnection uc = url.openConnection();
					uc.connect();
					// getDate returns 0 when the response has no Date header, which leaves the
					// time unknown and compareTime idle.
					long ld = uc.getDate();
					Date date = new Date(ld);
					Calendar calendarDev = Calendar.getInstance();
					
					calendarDev.setTime(date);
					mCurrentNetworkTime = calendarDev.getTimeInMillis();
					
					// The result is posted to the UI thread as 8738, and only while the view
					// exists.
					if (m_isViewCreated) {
						m_HandlerArm.obtainMessage(8738, strDevId).sendToTarget();
					}
				} catch (MalformedURLException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}.start();
	}
	
	// 处理网络时间与到期时间
	private void compareTime() {
		// Needs both the network time and the end time; without either it returns, and whichever
		// value arrives later calls it again.
		if ((mCurrentNetworkTime == 0) || (mEndTime == null)) {
			return;
		}
		
		// 去左右空格
		mEndTime = mEndTime.trim();
		
		// The end time must contain both a dash and a space, as in the "yyyy-MM-dd HH:mm:ss" form
		// parsed below; any other shape is skipped.
		if ((mEndTime.indexOf("-") > -1) && (mEndTime.indexOf(" ") > -1)) {}
		else {
			return;
		}
		
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		ParsePosition pos = new ParsePosition(0);
		Date dateEnd = formatter.parse(mEndTime, pos);
		
		Calendar calendarEndTime = Calendar.getInstance();
		calendarEndTime.setTime(dateEnd);
		long endTimeMills = calendarEndTime.getTimeInMillis();
		
		// A passed end time blocks most actions by setting mIsEndTimeNow and shows the notice; any
		// open dialog is closed first so only one shows.
		if (mCurrentNetworkTime > endTimeMills) {
			if (m_winDialog != null && m_winDialog.isShowing()) {
				m_winDialog.dismiss();
			}
			
			displayDeviceInfo(1);
			mEffectDays = 0;
			mIsEndTimeNow = true;
		} else {
			// 不足7天时提示剩余天数
			if (endTimeMills - mCurrentNetworkTime < 604800000L) {
				// Under 7 days left, the remaining whole days are shown, truncated: 3.5 days, or
				// 302,400,000 ms, gives 3.
				long lTmp =  (endTimeMills - mCurrentNetworkTime) / 86400000L;
				mEffectDays = (int) lTmp;
				
				if (m_winDialog != null && m_winDialog.isShowing()) {
					m_winDialog.dismiss();
				}
				displayDeviceInfo(1);
			}
		}
	}
	
	// 切换云台控制界面
	private void displayPtzView() {
		// Only in portrait; toggles between the arrow pad and the main control list and swaps the
		// PTZ button image to match.
		if (!m_isFullScreen) {
			if (mIsPtzCtrl) {
				m_layoutArrow.setVisibility(View.GONE);
				m_layoutMainCtrl.setVisibility(View.VISIBLE);
				m_btnModePtz.setBackgroundResource(R.drawable.video_mode_ptz);
			} else {				
				setAnimation(m_layoutArrow, R.anim.fade_into);
				m_layoutArrow.setVisibility(View.VISIBLE);
				m_layoutMainCtrl.setVisibility(View.GONE);
				m_btnModePtz.setBackgroundResource(R.drawable.video_mode_ptz_desel);				
			}
			
			mIsPtzCtrl = !mIsPtzCtrl;
		}
	}
	
	/**
	 * Animation
	 * @param view
	 */
	private void setAnimation(View view, int nAnimType) {
		// Loads the animation resource and starts it on the view at once.
		Animation aup = AnimationUtils.loadAnimation(getActivity(), nAnimType);
		view.startAnimation(aup);
	}
}
