/*
 * Shows one incoming alarm from intent extras. It lists the user, zone number, alarm status text
 * and zone name in black text, plays a looping ring with vibration, and plays live video for the
 * alarm's channel unless the channel is -1. A one-shot 20 second timer stops video, ring and
 * vibration unless m_stopFlag is already set; the buttons, onStop and onDestroy set that flag.
 * Confirming opens a dialog that sends the alarm id through NetManage with m_handler as the reply
 * target, and the activity finishes when message 4120 arrives.
 */
package com.elsator.smarthome;

import android.app.Dialog;
import android.app.Service;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.ButtonUtil;
import com.android.LoadingDialog;
import com.android.MaCustomDialog;
import com.database.AlarmDefined;
import com.seldeto.manage.NetManage;
import com.network.MaSingleton;
import com.tech.struct.StructNetInfo;
import com.tech.util.ViewUtil;
import com.view.RealView;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public class MaAlarmOrgActivity extends MaBaseActivity
{
	private final String TAG = "smart_" + getClass().getSimpleName();

	// 对端用户名称id
	String m_strUserId = "";
	// 视频通道号
	private int m_nCh = 0;
	// 报警信息
	private String m_strAlarmInformation = "";
	// 报警用户名称
	private String m_strUserName = "";
	// 防区号
	private String m_strDefenseArea;
	// 防区名称
	private String m_strZoneName = "";
	// 报警信息id
	private String m_strAlarmId = "";

	// 显示内容
	private ArrayList<String> m_arrayInfos;
	// 信息显示列表
	private ListView m_listInfo;
	// 实时码流界面
	RealView m_real;

	// 定时器，超时停止响铃和振动
	private Timer m_timer;
	/**
	 * One-shot task scheduled on m_timer in onCreate.
	 */
	private TimerTask m_task;
	// 响铃/播放
	private MediaPlayer m_mediaPlay;
	// 振动
	private Vibrator m_vibrator;
	// 报警确认按钮
	Button m_btnAlarm;
	/**
	 * Confirm button used when there is no video channel (m_nCh == -1); m_btnAlarm is used when
	 * there is one.
	 */
	Button m_btnAlarm2;
	// 录像按钮
	Button m_btnRecord;

	// 等待对话框
	private LoadingDialog m_dialogWait = null;

	Dialog m_dialog;
	MaCustomDialog.Builder m_dialogBuilder;

	/**
	 * Set once the user or the lifecycle has silenced the alert; the timer task does nothing when
	 * it is true.
	 */
	private boolean m_stopFlag = false;
	/**
	 * Stays false when onCreate skipped playback because the screen was locked, so onResume knows
	 * to start the video later.
	 */
	private boolean m_isPlayed = false;

	/**
	 * Shared by every registered view. btn_alarm and btn_alarm2 silence the alert and ask for
	 * confirmation, btn_ctrl only silences, and btn_arrow has no case so its clicks do nothing
	 * here.
	 */
	View.OnClickListener m_clickListener = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			Log.d(TAG, "onClick");
			int nId = v.getId();
			switch (nId)
			{
			case R.id.btn_back:
				if (m_dialogWait != null)
				{
					m_dialogWait.dismiss();
				}
				// The loading dialog is dismissed first so it is not left showing after the
				// activity finishes.
				finish();
				overridePendingTransition(R.anim.slide_left_in,
						R.anim.slide_right_out);
				break;
			case R.id.btn_alarm:// 报警确认
				m_stopFlag = true;
				m_mediaPlay.stop();
				m_vibrator.cancel();
				ShowSureDialog();
				break;
			case R.id.btn_ctrl:
				m_stopFlag = true;
				m_mediaPlay.stop();
				m_vibrator.cancel();
				break;
			case R.id.btn_alarm2:// 报警确认
				m_stopFlag = true;
				m_mediaPlay.stop();
				m_vibrator.cancel();
				ShowSureDialog();
				break;
			case R.id.btn_pic:
				Log.d(TAG, "btn_shotScreen");
				m_real.shotScreen();
				break;
			case R.id.btn_record:
				// Toggles recording. The icon switches to the selected state only when
				// startRecordVideo returns 0, so a failed start leaves it unchanged.
				if (m_real.isRecord())
				{
					m_real.stopRecordVideo();
					m_btnRecord.setBackgroundResource(R.drawable.video_replay_close);
				}
				else
				{
					if (m_real.startRecordVideo() == 0)
					{
						m_btnRecord.setBackgroundResource(R.drawable.video_replay_close_sel);
					}
				}
				break;
			case R.id.layout_tips:
				break;
			}
		}

	};

	/**
	 * The ring and vibration are already stopped by the caller. Cancel only closes the dialog,
	 * while the positive button shows the wait dialog and sends the alarm id, with the reply
	 * handled by m_handler.
	 */
	public void ShowSureDialog()
	{

		MaCustomDialog.Builder builder = new MaCustomDialog.Builder(this);
		builder.setTitle(R.string.all_tips);
		builder.setMessage(R.string.alarm_sure);
		builder.setPositiveButton(R.string.all_decided,
				new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialog, int whichButton)
					{
						dialog.dismiss();
						m_dialogWait.show();
						NetManage.getSingleton().sendReceivingAlarm(m_handler,
								m_strAlarmId);
					}
				});
		builder.setNegativeButton(R.string.all_cancel,
				new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialog, int whichButton)
					{
						dialog.dismiss();
					}
				});
		builder.create().show();
	}

	/**
	 * Only what == 4120 is acted on: it hides the wait dialog, finishes and shows a success toast;
	 * any other message is only logged.
	 */
	Handler m_handler = new Handler()
	{
		public void handleMessage(Message msg)
		{
			super.handleMessage(msg);
			Log.d(TAG, "Message");
			if (msg.what == 4120)// 报警确认结果
			{
				if (m_dialogWait != null)
				{
					m_dialogWait.cancel();
				}
				finish();
				Toast.makeText(MaAlarmOrgActivity.this,
						getString(R.string.all_ctrl_success),
						Toast.LENGTH_SHORT).show();
			}
		}
	};

	/**
	 * The steps run in this order: parse extras, build the list, start ring and vibration,
	 * schedule the timer, then create m_real. The timer task reads m_real, which is assigned after
	 * scheduling, and the 20 second delay lets onCreate finish first.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ma_alarm);

		m_dialogWait = new LoadingDialog(this);
		m_dialogWait.setText(getString(R.string.all_please_wait));

		m_listInfo = (ListView) findViewById(R.id.lv_info);

		Intent intent = getIntent();
		m_nCh = intent.getIntExtra("ALARM_CH", 0);
		m_strDefenseArea = getString(R.string.alarm_zone)
				+ intent.getIntExtra("ALARM_ZONE", 0);
		m_strUserId = intent.getStringExtra("ALARM_USER_ID");
		
		// With a non-empty id the line reads name plus the id in brackets, e.g. alarm_name +
		// "Home" + "(123)"; otherwise just alarm_name + "Home".
		if (m_strUserId.length() > 0)
		{
			m_strUserName = getString(R.string.alarm_name)
					+ intent.getStringExtra("ALARM_NAME") + "("
					+ intent.getStringExtra("ALARM_USER_ID") + ")";
		}
		else
		{
			m_strUserName = getString(R.string.alarm_name)
					+ intent.getStringExtra("ALARM_NAME");
		}
		
		String strAlarmNum = intent.getStringExtra("ALARM_STATUS");
		m_strZoneName = getString(R.string.alarm_zone_name)
				+ intent.getStringExtra("ALARM_ZONE_NAME");
		m_strAlarmId = intent.getStringExtra("ALARM_ID");

		// Any exception from the lookup falls back to the alarm_wrong text, so an unknown
		// ALARM_STATUS still yields a status line.
		int nInfoId = 0;
		try
		{
			nInfoId = AlarmDefined.ALARM.get(strAlarmNum);
		}
		catch (Exception e)
		{
			e.printStackTrace();
			nInfoId = R.string.alarm_wrong;
			Log.d(TAG, "No this type strAlarmNum = " + strAlarmNum);
		}

		m_strAlarmInformation = getString(R.string.alarm_status)
				+ getString(nInfoId);

		ViewUtil.setViewListener(this, R.id.layout_tips, m_clickListener);
		ButtonUtil.setButtonListener(this, R.id.btn_back, m_clickListener);
		ButtonUtil.setButtonListener(this, R.id.btn_ctrl, m_clickListener);
		ButtonUtil.setButtonListener(this, R.id.btn_arrow, m_clickListener);
		ButtonUtil.setButtonListener(this, R.id.btn_pic, m_clickListener);
		m_btnRecord = ButtonUtil.setButtonListener(this, R.id.btn_record, m_clickListener);
		m_btnAlarm = ButtonUtil
				.setButtonListener(this, R.id.btn_alarm, m_clickListener);
		m_btnAlarm2 = ButtonUtil.setButtonListener(this, R.id.btn_alarm2,
				m_clickListener);

		m_arrayInfos = new ArrayList<String>();
		m_arrayInfos.add(m_strUserName);
		m_arrayInfos.add(m_strDefenseArea);
		m_arrayInfos.add(m_strAlarmInformation);
		m_arrayInfos.add(m_strZoneName);

		// Channel -1 means no video, so this picks which confirm button shows and whether the
		// fifth line says video on or off.
		if (m_nCh != -1)
		{
			m_btnAlarm.setVisibility(View.VISIBLE);
			m_arrayInfos.add(getString(R.string.alarm_video_on));
		}
		else
		{
			m_btnAlarm2.setVisibility(View.VISIBLE);
			m_arrayInfos.add(getString(R.string.alarm_video_off));
		}

		// getView is overridden only to force black text on the stock list item.
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_list_item_1, m_arrayInfos)
		{
			public View getView(int position, View convertView, ViewGroup parent)
			{
				TextView textView = (TextView) super.getView(position,
						convertView, parent);
				textView.setTextColor(Color.BLACK);
				return textView;
			}
		};

		m_listInfo.setAdapter(adapter);

		// 震动
		m_vibrator = (Vibrator) getApplication().getSystemService(
				Service.VIBRATOR_SERVICE);

		// 响铃
		m_mediaPlay = MediaPlayer.create(this, R.raw.arm_sound);
		// Looping keeps the ring going until stop() is called by a button, the timer, onStop or
		// onDestroy.
		m_mediaPlay.setLooping(true);
		m_mediaPlay.start();

		// 开始震动
		m_vibrator.vibrate(new long[]
		{ 100, 10, 100, 1000 }, 1);

		// 开始定时，超时停止视频、响铃和振动
		m_timer = new Timer();
		// java.util.Timer runs this on its own background thread, not the UI thread.
		m_task = new TimerTask()
		{

			@Override
			public void run()
			{

				if (!m_stopFlag)
				{
					if (m_real.isPlay())
					{
						m_real.stopPlayReal();
					}
					m_mediaPlay.stop();
					m_vibrator.cancel();
				}

			}
		};

		// Fires once, 20000 ms after scheduling.
		m_timer.schedule(m_task, 20 * 1000);

		// 如果视频通道号不为-1（-1表示没有视频），则播放视频
		m_real = new RealView(this, 0xFF);
		StructNetInfo stNetInfo = new StructNetInfo();
		// Server address, port and type come from the logged-in account. Both id and did are the
		// alarm's user id, and the channel is m_nCh.
		stNetInfo.setDomain(MaSingleton.getSingleton().getAccount().getIp());
		stNetInfo.setPort(MaSingleton.getSingleton().getAccount().getPort());
		stNetInfo.setId(m_strUserId);
		stNetInfo.setType(MaSingleton.getSingleton().getAccount().getType());
		stNetInfo.setDid(m_strUserId);
		stNetInfo.setCh(m_nCh);
		m_real.setNetInfo(stNetInfo);
		m_real.setShowBorder(false);
		// Tapping the video toggles live play, but only when there is a channel.
		m_real.setOnClick(new RealView.ICallBack()
		{
			@Override
			public void onClickView(int what, int num)
			{
				if (m_nCh != -1)
				{
					if (m_real.isPlay())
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

		LinearLayout m_layoutVideo = (LinearLayout) findViewById(R.id.layout_video);
		m_layoutVideo.addView(m_real, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));

		LinearLayout layoutBottom = (LinearLayout) findViewById(R.id.layout_bottom);
		// Playback starts here only when the screen is unlocked; otherwise m_isPlayed stays false
		// and onResume starts it.
		if (m_nCh != -1)
		{
			if (!MaApplication.isScreenLocked())
			{
				m_real.startRealPlay();
				m_isPlayed = true;
			}
		}
		else
		{
			m_layoutVideo.setVisibility(View.GONE);
			layoutBottom.setVisibility(View.GONE);
		}

		m_handler.sendMessage(new Message());

		// Runs after the visibility choice above, so when NetManage needs no response both confirm
		// buttons are hidden whatever the channel.
		if(!NetManage.getSingleton().isNeedResponseAlarm())
		{
			m_btnAlarm.setVisibility(View.GONE);
			m_btnAlarm2.setVisibility(View.GONE);
		}
		Log.d(TAG, "onCreate() finish");
	}

	/**
	 * Continues video that onStop paused or that never started, but not while the screen is
	 * locked.
	 */
	protected void onResume()
	{
		super.onResume();

		if((m_real.isPause() ||!m_isPlayed)&&
		!MaApplication.isScreenLocked())
		{
			m_real.continueSubVideo();
			m_isPlayed=true;
		}
	}

	/**
	 * Video is always paused here. The ring and vibration stop only when the screen is unlocked,
	 * so an alarm that arrives while the screen is locked keeps ringing.
	 */
	protected void onStop()
	{
		if (m_dialogWait != null)
		{
			m_dialogWait.dismiss();
		}
		if(m_real.isPlay())
		{
			m_real.pauseSubVideo();
		}
		
		if (!MaApplication.isScreenLocked())
		{
			m_stopFlag = true;
			m_mediaPlay.stop();
			m_vibrator.cancel();
		}

		super.onStop();
	}

	/**
	 * Setting m_stopFlag and cancelling the timer keeps the pending task from acting. release()
	 * frees the player, which is unusable afterwards.
	 */
	protected void onDestroy()
	{
		m_real.destroy();
		m_stopFlag = true;
		m_timer.cancel();
		m_vibrator.cancel();
		m_mediaPlay.release();
		super.onDestroy();
	}
}
