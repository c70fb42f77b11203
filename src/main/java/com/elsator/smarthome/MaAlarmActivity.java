/*
 * Shows one alarm at a time from the application-wide pending alarm list, with its details, an
 * optional live video feed and a looping sound with vibration. On first display, onResume takes
 * the first pending alarm, builds the detail rows and video view through createActivityView, and
 * starts the sound. A 100-second timer stops that sound unless something else stops it first.
 * Other pending alarms are reached through a tips bar and popup list, and each pick removes that
 * alarm from the shared list. Confirming sends a request with the current alarm ID, and the
 * handler closes the screen on message 4120, while back navigation clears the whole list and opens
 * a main screen chosen by version and login type.
 */
package com.elsator.smarthome;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.adapter.AdapterAlarmInfo;
import com.android.ButtonUtil;
import com.android.LoadingDialog;
import com.android.MaCustomDialog;
import com.database.AlarmDefined;
import com.seldeto.manage.NetManage;
import com.network.MaSingleton;
import com.tech.struct.StructAlarmInfo;
import com.tech.struct.StructNetInfo;
import com.tech.util.ViewUtil;
import com.util.UiUtil;
import com.view.RealView;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class MaAlarmActivity extends MaBaseActivity 
{
	private final String TAG = "smart_" + getClass().getSimpleName();
	private static Context mContext = null;
	
	LinearLayout m_layoutVideo;	/*视频界面*/
	LinearLayout m_layoutBottom;
	private ArrayList<String> m_arrayInfos;
	/**
	 * Read from each alarm in createActivityView; -1 also hides the video and bottom bars,
	 * disables tap-to-play, and selects btn_alarm2 and the video-off row.
	 */
	private int m_nCh = 0;	/* 值为-1是无画面报警*/
     
	private String m_strAlarmInformation = "";/* 报警内容*/
	private String m_strUserName = "";/* 用户名*/
	private String m_strZoneName = "";/*区域名称*/
	/**
	 * Sent with the confirm request and replaced each time another alarm is shown, so confirming
	 * always applies to the alarm on screen.
	 */
	private String m_strAlarmId = "";/*报警ID*/
	private String m_strDefenseArea;
	
	/**
	 * The player and vibrator are static and shared by the static play methods and the instance
	 * stop method; stopPlaySoundLocal releases and nulls the player, so the next play creates a
	 * fresh one.
	 */
	private static MediaPlayer m_mediaPlay ;
	private static Vibrator m_vibrator;
	private static Timer m_timer;
	private static TimerTask m_task;
	/**
	 * True while no alarm timer is pending; startAlarmTimer clears it, and stopTimer or the task's
	 * run sets it back.
	 */
	private static boolean mIsTaskFinished = true;
	/**
	 * The delay is this value times 1000 ms, so 100 gives 100000 ms before the timer stops sound
	 * and video.
	 */
	private static int ALARM_TIME_SECOND = 100;/*报警时长（秒）*/
	/**
	 * startPlayAlarmSound clears it, and the timer task checks it so that an alarm already stopped
	 * is not stopped again.
	 */
	private boolean mIsStopped = false;/*是否因为有方法停止（点击停止，震动停止,报警时间到，视频停止,用户结束报警）*/
	private LinearLayout mLayoutNewAlarmTips;/*新报警提示*/	
	private TextView mNewAlarmTips;
	
	Dialog m_dialog;
	MaCustomDialog.Builder m_dialogBuilder;
	
	Button m_btnAlarm;/*报警确认*/
	Button m_btnAlarm2;/*报警确认*/
	private ListView m_listInfo;
	Button m_btnRecord;
	RealView m_real;
	
	private Dialog m_winDialog;
	/*请求等待*/
	private LoadingDialog m_dialogWait = null;
	String m_strUserId = "";
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		mContext = MaAlarmActivity.this;
		
		setContentView(R.layout.activity_ma_alarm);
		
		mLayoutNewAlarmTips = (LinearLayout) findViewById(R.id.layout_tips);
		mNewAlarmTips = (TextView) findViewById(R.id.tv_newAlarm);
		
		m_dialogWait = new LoadingDialog(this);
		m_dialogWait.setText(getString(R.string.all_please_wait));
		
		m_listInfo = (ListView) findViewById(R.id.lv_info);
		
		m_layoutVideo = (LinearLayout) findViewById(R.id.layout_video);
		
		m_layoutBottom = (LinearLayout) findViewById(R.id.layout_bottom);
		
		/*新报警提示监听*/
		ViewUtil.setViewListener(this, R.id.layout_tips, m_clickListener);

		/*返回按钮*/
		ButtonUtil.setButtonListener(this, R.id.btn_back, m_clickListener);
		
		ButtonUtil.setButtonListener(this, R.id.btn_ctrl, m_clickListener);
		ButtonUtil.setButtonListener(this, R.id.btn_arrow, m_clickListener);
		ButtonUtil.setButtonListener(this, R.id.btn_pic, m_clickListener);
		
		m_btnRecord = ButtonUtil.setButtonListener(this, R.id.btn_record, m_clickListener);
		
		m_btnAlarm = ButtonUtil.setButtonListener(this, R.id.btn_alarm, m_clickListener);
		m_btnAlarm2 = ButtonUtil.setButtonListener(this, R.id.btn_alarm2, m_clickListener);
			
		// These flags steer onResume: the first display loads an alarm, and later resumes only
		// rebuild the video after onStop.
		mIsFirstCreated = true;
		mIsVideoViewCreated = false;
		mIsBackgroundRunning = false;
		
		// Prepares the static player and vibrator; playSoundLocal needs m_vibrator set before it
		// runs.
		initAlarmResource();
		
		// Registers this instance with the application; backToActivity sets it back to null.
		MaApplication.setAlarmActivityContext(this);
		
		Log.d(TAG, "onCreate() finish");
	}
	
	View.OnClickListener m_clickListener = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			Log.d(TAG,"onClick");

			int nId = v.getId();
			
			switch (nId)
			{
			case R.id.btn_back:
				backToActivity();
				break;
			case R.id.btn_alarm:/*报警确认*/
				mIsStopped = true;
				stopPlaySoundLocal();
				showUserDialog();
				break;
			/*视频控制按钮*/
			case R.id.btn_ctrl:
				// Only silences the alarm; the video keeps playing.
				mIsStopped = true;
				stopPlaySoundLocal();
				break;
			case R.id.layout_tips:/*新报警提示*/
				{
					// The popup opens only while alarms are pending; a null or empty list hides
					// the stale tips bar instead.
					if(MaApplication.getAlarmInfoList() == null || MaApplication.getAlarmInfoList().size() <= 0)
					{
						mLayoutNewAlarmTips.setVisibility(View.GONE);
						return;
					}
					
					popupNewAlarmList();
				} 
				break;
			case R.id.btn_alarm2:/*报警确认*/
			{
				mIsStopped = true;
				stopPlaySoundLocal();
				/* 报警确认 */
				showUserDialog();
			}
				break;
				/*截图*/
			case R.id.btn_pic:
			{
				Log.d(TAG, "btn_shotScreen");
				
				m_real.shotScreen();
				
			}
				break;
			/*录像*/
			case R.id.btn_record:
			{
				/*如果录像中，则停止*/
		        if (m_real.isRecord())
		        {
					m_real.stopRecordVideo();

					m_btnRecord.setBackgroundResource(R.drawable.video_replay_close);
		        }else
		        {
		        	// Only a return of 0 switches the button to the recording image; any other
		        	// value leaves it unchanged.
		        	if(0 == m_real.startRecordVideo())
		        	{
		        		m_btnRecord.setBackgroundResource(R.drawable.video_replay_close_sel);
					}
				}
			}
				break;
				default:
					break;
			}
			
		}
	};
	
	Handler m_handler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			super.handleMessage(msg);
			
			Log.d(TAG, "Message");
			/**
			 * 	返回信息
			 */
			int what = msg.what;
			
			switch (what)
			{
			// Message 4120 cancels the wait dialog, finishes this screen and shows a success
			// toast; every other message is ignored.
			case 4120:
				{
					if(m_dialogWait != null)
					{
						m_dialogWait.cancel();
					}
					
					finish();
					
					UiUtil.showToastTips(R.string.all_ctrl_success);
				}
				break;
			default:
				break;	
			}
		}
	};
	
	
	public void showUserDialog()
	{
		MaCustomDialog.Builder builder = new MaCustomDialog.Builder(this); 

		builder.setTitle(R.string.all_tips);

        builder.setMessage(R.string.alarm_sure);
        
        builder.setPositiveButton(R.string.all_decided,
                new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int whichButton) {

                    	dialog.dismiss();
                    	m_dialogWait.show();
                    	// m_handler is passed along so a reply can reach this activity; the wait
                    	// dialog stays up until the handler's 4120 case cancels it or onStop
                    	// dismisses it.
                    	NetManage.getSingleton().sendReceivingAlarm(m_handler,m_strAlarmId);
                    }
                }
        );
        builder.setNegativeButton(R.string.all_cancel,
                new DialogInterface.OnClickListener() {
                 public void onClick(DialogInterface dialog, int whichButton) {
                     dialog.dismiss();
                 }
                }
        );

        builder.create().show();
	}

	/** 
	 * 弹出最新报警信息列表
	 */
	private void popupNewAlarmList()
	{
		/*初始化dialog*/
		LayoutInflater inflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		View layoutDevice = inflater.inflate(R.layout.dialog_new_alarm_list,null);
		
		Button btnClose = (Button) layoutDevice.findViewById(R.id.btn_close);
		btnClose.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v)
			{
				m_winDialog.dismiss();
			}
		});
		
		View btnClear = layoutDevice.findViewById(R.id.btn_clear);
		btnClear.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				m_winDialog.dismiss();
				/*清除报警信息*/
				MaApplication.getAlarmInfoList().clear();
				/*刷新 视图*/
				refreshNewAlarmTips();
			}
		});
		
		mAlarmListView = (ListView) layoutDevice.findViewById(R.id.lv_list);
		
		/*加载数据*/
		mAdapterAlarm = new AdapterAlarmInfo(this,MaApplication.getAlarmInfoList());
		mAlarmListView.setAdapter(mAdapterAlarm);
		
		/*列表单击事件*/
		mAlarmListView.setOnItemClickListener(new AdapterView.OnItemClickListener() 
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) 
			{
				if(m_winDialog != null && m_winDialog.isShowing())
				{
					m_winDialog.dismiss();
				}
				
				// The adapter was built on the shared list, so the clicked position is used as its
				// index; the chosen alarm leaves the pending list and replaces the one on screen.
				StructAlarmInfo stAlarm = MaApplication.getAlarmInfoList().remove(position);
				createActivityView(stAlarm);
				refreshNewAlarmTips();
			}
		});
		
		/*新建弹出对话框*/
		m_winDialog = new Dialog(this,R.style.DialogBase);
		
		m_winDialog.setContentView(layoutDevice);
		
		m_winDialog.show();
	}
	
    private void createVideoView()
    {
		m_real = new RealView(this, 255);

		// The network target comes from the logged-in account, with the alarm's user ID used as
		// both ID and device ID, and m_nCh as the channel.
		StructNetInfo stNetInfo = new StructNetInfo();
		stNetInfo.setDomain(MaSingleton.getSingleton().getAccount().getIp());
		stNetInfo.setPort(MaSingleton.getSingleton().getAccount().getPort());
		stNetInfo.setId(m_strUserId);
		stNetInfo.setType(MaSingleton.getSingleton().getAccount().getType());
		stNetInfo.setDid(m_strUserId);
		stNetInfo.setCh(m_nCh);

		m_real.setNetInfo(stNetInfo);
		
		/* 隐藏默认选择框 */
		m_real.setShowBorder(false);

		/*设置播放监听*/
		m_real.setOnClick( new RealView.ICallBack()
		{
			@Override
			public void onClickView(int what, int num)
			{
				// Taps toggle playback, but never for a no-video alarm.
				if(m_nCh != -1)
				{
					if( m_real.isPlay())
					{
						m_real.stopPlayReal();
					}
					else
					{
						m_real.startRealPlay();
					}
				}
			}

		});
		
		// Clearing old children keeps exactly one RealView in the container when the view is
		// rebuilt.
		if(m_layoutVideo.getChildCount() > 0)
		{
			m_layoutVideo.removeAllViewsInLayout();
		}
		
		m_layoutVideo.addView(m_real, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.MATCH_PARENT));
		
		if(m_nCh != -1)
		{
			/*若是锁屏过来的，先不播放，点击后播放*/
			if(!MaApplication.isScreenLocked())
			{
				m_real.startRealPlay();
			}
			
			m_layoutVideo.setVisibility(View.VISIBLE);
			
			m_layoutBottom.setVisibility(View.VISIBLE);
		}
		else
		{
			m_layoutVideo.setVisibility(View.GONE);
			
			m_layoutBottom.setVisibility(View.GONE);
		}
		
		// Marks the view as built so onResume does not rebuild it; onStop resets this.
		mIsVideoViewCreated = true;
    }
    
	private void createActivityView(StructAlarmInfo stAlarmInfo)
	{
		// Tears down the previous alarm's video before the fields are overwritten.
		stopPlayVideo();

		/*通道号*/
		m_nCh = stAlarmInfo.getCh();

		m_strDefenseArea = getString(R.string.alarm_zone)+stAlarmInfo.getZone();
		
		m_strUserId = stAlarmInfo.getUserId();
		// For example, alarm name Door with user ID 12 gives the name label followed by Door(12);
		// an empty ID drops the brackets.
		if(m_strUserId.length() > 0)
		{
			m_strUserName = getString(R.string.alarm_name) + stAlarmInfo.getAlarmName() + "(" + m_strUserId + ")";
		}
		else
		{
			m_strUserName = getString(R.string.alarm_name) + stAlarmInfo.getAlarmName();
		}
		
		String strCid = stAlarmInfo.getCid();
		
		m_strZoneName = getString(R.string.alarm_zone_name) + stAlarmInfo.getZoneName();

		m_strAlarmId = stAlarmInfo.getAlarmId();
		
		int alarmInformation;
		
		try
		{
    		// Any exception from the lookup falls back to the alarm_wrong string and logs the CID.
    		alarmInformation = AlarmDefined.ALARM.get(strCid);
		} catch (Exception e)
		{
			e.printStackTrace();
			alarmInformation = R.string.alarm_wrong;
			Log.d(TAG, "No this type strAlarmNum = "+strCid);
		}
		
		m_strAlarmInformation = getString(R.string.alarm_status) + getString(alarmInformation);

		// Rows in order are name, zone, status, zone name, and a video on or off line, five in
		// all.
		m_arrayInfos = new ArrayList<String>();
		
		m_arrayInfos.add(m_strUserName);

		m_arrayInfos.add(m_strDefenseArea);

		m_arrayInfos.add(m_strAlarmInformation);

		m_arrayInfos.add(m_strZoneName);

		if (m_nCh != -1)
		{
			m_btnAlarm.setVisibility(View.VISIBLE);
			m_arrayInfos.add(getString(R.string.alarm_video_on));
		} else
		{
			m_btnAlarm2.setVisibility(View.VISIBLE);
			m_arrayInfos.add(getString(R.string.alarm_video_off));
		}

		// The override only forces black text on the built-in row layout.
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_list_item_1, m_arrayInfos) 
		{
			public View getView(int position, View convertView, ViewGroup parent)
			{
				TextView view = (TextView) super.getView(position, convertView,
						parent);
				view.setTextColor(Color.BLACK);
				return view;
			}
		};
		m_listInfo.setAdapter(adapter);

		createVideoView();
		
		// The response setting overrides the channel choice above: without it both confirm buttons
		// hide, and with it btn_alarm2 shows, so a video alarm can show both buttons.
		if(!NetManage.getSingleton().isNeedResponseAlarm())
		{
			m_btnAlarm.setVisibility(View.GONE);
			
			m_btnAlarm2.setVisibility(View.GONE);
		}
		else
		{
			m_btnAlarm2.setVisibility(View.VISIBLE);
		}
	}
	
	
	@Override
	protected void onNewIntent(Intent intent)
	{
		super.onNewIntent(intent);
	}

	@Override
	protected void onStart()
	{
		super.onStart();
	}
	
	/**
	 * 是否首次创建界面，首次onResume时据此加载报警信息
	 */
	private boolean mIsFirstCreated = false;
	private boolean mIsVideoViewCreated = false;/*视频界面已有view*/
	private boolean mIsBackgroundRunning = false;
	private AdapterAlarmInfo mAdapterAlarm;/*报警列表*/
	private ListView mAlarmListView;
	
	@Override
	protected void onResume()
	{
		super.onResume();
		
		// Called again at the end because the first-display branch removes an alarm from the list
		// and changes the count.
		refreshNewAlarmTips();
		
		if(!mIsFirstCreated)/*不是第一次显示，而是已经在后台，由后台环境到显示界面*/
		{
			if(MaApplication.getIsNewAlarm())/*如果最近的信息是新报警*/
			{
				MaApplication.setIsNewAlarm(false);/*将标识改成false*/
				
				if(MaApplication.getAlarmInfoList() != null && MaApplication.getAlarmInfoList().size() > 0)/*如果有新信息*/
				{
					// The sound only restarts when alarms are still pending.
					startPlayAlarmSound();
				}
			}
			
			// Set by onStop, which destroyed the video view, so the view is rebuilt on return.
			if(mIsBackgroundRunning)/*如果是处于后台运行,走了onStop(),放入后台*/
			{
				mIsBackgroundRunning = false;
				
				if(!mIsVideoViewCreated)/*设置视频界面，重新生成*/
				{
					createVideoView();
				}
			}
			
		}
		else/*第一次进入界面,走了onResume*/
		{			
			mIsFirstCreated = false;/*改标识*/

			/*获取需要显示的报警信息*/
			List<StructAlarmInfo> alrmInfoList = MaApplication.getAlarmInfoList();
			
			// With nothing to show, the screen closes at once.
			if(alrmInfoList == null  || alrmInfoList.size() <= 0)
			{
				finish();
				return ;
			}
			
			// The shown alarm leaves the pending list; the rest stay for the tips bar.
			StructAlarmInfo stAlarmInfo = alrmInfoList.remove(0);

			createActivityView(stAlarmInfo);
			
			/*播放报警声*/
			startPlayAlarmSound();
		}	
		
		refreshNewAlarmTips();
	}

	/**
	 * 刷新最新报警信息控件
	 */
	private void refreshNewAlarmTips()
	{
		if(MaApplication.getAlarmInfoList() != null && MaApplication.getAlarmInfoList().size() > 0)
		{
			String strTmp = getString(R.string.alarm_new_info_count);
			
			// The pending count fills the format string; for example, 3 pending alarms put 3 into
			// alarm_new_info_count.
			mNewAlarmTips.setText(String.format(strTmp, MaApplication.getAlarmInfoList().size()));
			
			mLayoutNewAlarmTips.setVisibility(View.VISIBLE);
		}
		else
		{
			mLayoutNewAlarmTips.setVisibility(View.GONE);
		}
	}
	
	@Override
	protected void onStop()
	{
		// Stopping video and sound here means a hidden screen stops alarming; the two flags below
		// let onResume rebuild the video.
		if(m_winDialog != null && m_winDialog.isShowing())
		{
			m_winDialog.dismiss();
		}
		
		if(m_dialogWait != null)
		{
			m_dialogWait.dismiss();
		}
		
		stopPlayVideo();
		
		stopPlaySoundLocal();
		
		mIsVideoViewCreated = false;
		mIsBackgroundRunning = true;
		
		super.onStop();
	}
	
	
	@Override
	protected void onDestroy()
	{
		stopPlayVideo();
		
		stopPlaySoundLocal();
		
		MaApplication.releaseScreenAndLock();
		
		super.onDestroy();
	}

	/**
	 *  覆盖默认的返回事件处理
	 */
	@Override 
	public boolean onKeyDown(int keyCode, KeyEvent event) 
	{
		// Only the first back event triggers navigation and repeats are ignored; false is returned
		// for every key without calling the superclass.
		if (keyCode == KeyEvent.KEYCODE_BACK&& event.getRepeatCount() == 0)
		{
			backToActivity();
		}  

		return false;
	}
	
	//////////////////////////////////////////////////////////////////////////
	//报警
	////////////////////////////////////////////////////////////////////////
    /**
     * 报警初始化
     */
    public static synchronized void initAlarmResource()
    {
		// Reuses an existing player after reset instead of allocating a new one.
		if(m_mediaPlay == null)
		{
			m_mediaPlay = new MediaPlayer();
		}
		else
		{
			m_mediaPlay.reset();
		}
		
		m_vibrator = (Vibrator)MaApplication.getContext().getSystemService(Context.VIBRATOR_SERVICE);
    }
	
    
	/**
	 * 播放报警音
	 */
	public static synchronized void playSoundLocal()
	{
		// Android reads the pattern as alternating off and on times in milliseconds, starting with
		// off; repeat index 1 loops back to the 10 ms entry, so after the first 100 ms wait it
		// cycles 10 on, 100 off, 1000 on.
		long[] pattern = { 100, 10, 100, 1000 }; // OFF/ON/OFF/ON...
		m_vibrator.vibrate(pattern, 1);// 震一圈的代码 如pattern如上，则震后再震
		// 参数repeat，设置为-1
		// 表示不重复，设置为0，表示一直重复

		try
		{	
			if (m_mediaPlay == null)
			{
				m_mediaPlay = new MediaPlayer();
			}
			else
			{
				m_mediaPlay.reset();
			}
			
			// MediaPlayer.create returns a prepared player for the raw resource, and looping keeps
			// it sounding until stopPlaySoundLocal; any exception is swallowed, leaving only the
			// vibration.
			m_mediaPlay = MediaPlayer.create(MaApplication.getContext(), R.raw.arm_sound);
			m_mediaPlay.setLooping(true);
			m_mediaPlay.start();
		} 
		catch (Exception e)
		{
		}
	}

	/**
	 * 开始播放音频
	 */
	public synchronized void startPlayAlarmSound()
	{
		// Only the main process plays; elsewhere neither the sound nor the timer starts.
		if(MaApplication.isMainProcess())
		{
			mIsStopped = false;
			
			// If a timer is already pending the sound is not restarted, but the timer below still
			// restarts the full 100-second period.
			if (mIsTaskFinished)
			{
				// 播放报警音
				playSoundLocal();
			}

			// 定时任务
			startAlarmTimer();
		}
	}
	
	/**
	 * 开启报警定时器
	 */
    private synchronized void startAlarmTimer()
    {
		// Cancels any earlier timer so only one stop task is pending.
		stopTimer();
		
		m_timer = new Timer();
		
		m_task = new TimerTask()
		{
			@Override
			public void run()
			{
				// Runs on the Timer's background thread, not the UI thread, and stops video and
				// sound only if nothing else stopped them first.
				if (!mIsStopped)
				{
					if (m_real != null && m_real.isPlay())
					{
						m_real.stopPlayReal();
					}
					
					stopPlaySoundLocal();
				}
				
				mIsTaskFinished =  true;
			}
		};

		// mIsTaskFinished is cleared only after scheduling, because stopTimer above set it to
		// true.
		m_timer.schedule(m_task, ALARM_TIME_SECOND * 1000);
		
		// 开启定时器功能
		mIsTaskFinished = false;
    }
    
    /**
     * 停止报警定时器
     */
	public void stopTimer()
	{
		if (m_timer != null)
		{
			m_timer.cancel();
		}

		if (m_task != null)
		{
			m_task.cancel();
		}

		// Marking the task finished lets the next startPlayAlarmSound play the sound again.
		mIsTaskFinished = true;
	}
	
	/**
	 * 停止播放报警音
	 */
	public synchronized void stopPlaySoundLocal()
	{
		if (m_mediaPlay != null)
		{
			try
			{
				if (m_mediaPlay.isPlaying())
				{
					m_mediaPlay.stop();
				}
				
				// After stop, reset and release, the player is nulled, so playSoundLocal must
				// build a new one next time; exceptions are ignored.
				m_mediaPlay.reset();
				
				m_mediaPlay.release();
				
				m_mediaPlay = null;
			} catch (Exception e){}
		}

		// 停止震动
		if (m_vibrator != null)
		{
			m_vibrator.cancel();
		}

		// Stopping also cancels the timer, so a pending 100-second task never fires after a manual
		// stop.
		mIsStopped = true;

		stopTimer();
	}
	
	private void backToActivity()
	{
		if(m_dialogWait != null)
		{
			m_dialogWait.dismiss();
		}

		MaApplication.releaseScreenAndLock();
		
		/*停止报警音*/
		stopPlaySoundLocal();

		stopTimer();

		// Drops all pending alarms, not just the one on screen.
		MaApplication.getAlarmInfoList().clear();
		
		mIsActivityFinished = true;
		
		/*返回主界面*/
		Intent intentTo = null;
		
		int s32VersionType = MaApplication.getVersionType();
		
		if(MaApplication.VER_NORMAL == s32VersionType)
		{
			int s32LoginType = MaSingleton.getSingleton().getLoginType();
			
			// Login type above 0 with getCmsAccountType below 5 goes to MaMainActivity; every
			// other normal-version case goes to MaIndexActivity.
			if(s32LoginType > 0
					&&  NetManage.getSingleton().getCmsAccountType() < 5)
			{
				intentTo = new Intent(this,MaMainActivity.class);
			}
			else
			{
				intentTo = new Intent(this,MaIndexActivity.class);
			}
		}
		else if(MaApplication.VER_MYDEVICE == s32VersionType)
		{
			intentTo = new Intent(this,MaMainDeviceActivity.class);
		}
		else
		{
			intentTo = new Intent(this,MaIndexActivity.class);
		}
		
		intentTo.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(intentTo);
		finish();
		
		MaApplication.setAlarmActivityContext(null);
		
		overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
	}
	
	private void stopPlayVideo()
	{
		// The null check and the nulling make repeat calls do nothing, so onStop, onDestroy and
		// createActivityView can all call this.
		if (m_real != null)
		{
			m_real.stopPlayReal();
			m_real.destroy();
			m_real = null;
		}
	}
}
