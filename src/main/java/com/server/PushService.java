/*
 * Runs a background service that opens one PushCore handle from the IP, port, type and ID extras
 * of the first start intent, registers itself with that handle and starts it, then decodes binary
 * packets passed to APCallBack. Each packet begins with a StructHeader whose command picks the
 * handling: an online-status update written to MaDataBase and broadcast, a pushed message shown as
 * a notification, or an alarm broadcast with the SmartHomePushServer action. The handle in
 * m_hAlivePush is the state shared by onStart, which sets it, and onDestroy, which stops and
 * closes it.
 */
package com.server;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Message;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.database.MaDataBase;
import com.elsator.smarthome.MaApplication;
import com.elsator.smarthome.MaPushActivity;
import com.elsator.smarthome.R;
import com.seldeto.api.PushCore;
import com.network.CmsAlarmInfoMobile;
import com.network.CmsMessagePushLogNewInfo;
import com.network.EavsAlarmStatus;
import com.tech.io.ReverseDataInput;
import com.tech.struct.StructDevOnlineInfo;
import com.tech.struct.StructGetDevOnlineList;
import com.tech.struct.StructHeader;
import com.tech.struct.StructNetInfo;
import com.tech.util.StringUtil;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInput;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;

public class PushService extends Service {
	private final String TAG = "smart_" + getClass().getSimpleName();
	/**
	 * Handle returned by PushCore.APOpenHandle; zero means none has been opened yet, which is the
	 * guard onStart checks.
	 */
	private long m_hAlivePush;
	/**
	 * Connection settings built from the start intent and serialized into the byte array given to
	 * APSetNetInfo.
	 */
	StructNetInfo m_stNetInfo;

	@Override
	public IBinder onBind(Intent intent){
		return null;
	}
	
	@Override    
    public void onCreate() {    
		Log.d(TAG, "onCreate()");
    }  

	@Override    
    public void onStart(Intent intent,int startId) {    
        Log.d(TAG, "service start id="+startId);
        // Only the first start that carries an intent opens a handle; later onStart calls leave
        // the running handle alone. A missing PORT extra falls back to 8000 and a missing TYPE
        // extra to 0.
        if (m_hAlivePush == 0 && intent != null) {
			String strIp = intent.getStringExtra("IP");
			Log.d(TAG, "strIp = " + strIp);
			int s32Port = intent.getIntExtra("PORT", 8000);
			int s32Type = intent.getIntExtra("TYPE", 0);
			String strId = intent.getStringExtra("ID");
			m_stNetInfo = new StructNetInfo();
			m_stNetInfo.setDomain(strIp);
			m_stNetInfo.setPort(s32Port);
			m_stNetInfo.setType(s32Type);
			m_stNetInfo.setId(strId);
			m_hAlivePush = PushCore.APOpenHandle();
			// The order is open, register callback, set net info, then start, so the callback is
			// in place before APStartRun.
			PushCore.APSetCallBack(m_hAlivePush, this);
			try {
				ByteArrayOutputStream baos = m_stNetInfo.getByteArrayOutputStream();
				PushCore.APSetNetInfo(m_hAlivePush, baos.toByteArray(), baos.size());
			} catch (IOException e1) {
				e1.printStackTrace();
			}
			PushCore.APStartRun(m_hAlivePush);
		}
    }
	
	/**
	 * Parses one packet: the header first, then a command-specific body. Every body except 0x9010
	 * starts with an int that is read and discarded. When an alarm code fails the range check the
	 * method returns early and skips the final log line. Other IOExceptions are printed and end
	 * the parse.
	 */
	public void APCallBack(byte[] data) {
		Log.d(TAG,  "data = "+data.length );
		InputStream inStream = new ByteArrayInputStream(data);
		// All fields are read through ReverseDataInput around the byte array, so the packet layout
		// must match the readObject methods of StructHeader and each body type.
		DataInput in = new ReverseDataInput(new DataInputStream( inStream ));
		StructHeader stHeader = new StructHeader();
		Message msg = new Message();
		try {
			stHeader.readObject(in);
			// A timeout length is only logged; the command is still dispatched below.
			if (stHeader.getLength() == StructHeader.TIMEOUT_LENGTH) {
				Log.i(TAG, "CMD 0x" + Integer.toHexString(stHeader.getCommand())+ " timeout");
			}
			switch (stHeader.getCommand()) {
			case 0x0005:
				in.readInt(); // skip leading field
				StructGetDevOnlineList stGetDevOnlineList = new StructGetDevOnlineList();
				stGetDevOnlineList.readObject(in);
				List<StructDevOnlineInfo> listDevOnlineInfo = stGetDevOnlineList.getDevOnlineInfoList();
				// Only the first entry of the list is applied, so the list must hold at least one
				// device.
				StructDevOnlineInfo stDevOnlineInfo = listDevOnlineInfo.get(0);
				MaDataBase dataBase = new MaDataBase(MaApplication.getContext());
				dataBase.selectOnlineTable(MaDataBase.TABLE_ONLINE);
				dataBase.updateOnliveDataOnline(stDevOnlineInfo.getUserId(), stDevOnlineInfo.getIsOnline());
				// Listeners of the SmartHomePushOnlineStatus action get the user name, user id and
				// online flag after the database update has run.
				Intent intent = new Intent("SmartHomePushOnlineStatus");
				intent.putExtra("FROM_THREAD", "PushService");
				Bundle bundle = new Bundle();
				bundle.putString("ONLINE_USERNAME", stDevOnlineInfo.getUserName());
				bundle.putString("ONLINE_USERID", stDevOnlineInfo.getUserId());
				bundle.putInt("ONLINE_STATUS", stDevOnlineInfo.getIsOnline());
				intent.putExtras(bundle);
				sendBroadcast(intent);
				break;
			case 0x0008:
				in.readInt(); // skip leading field
				CmsMessagePushLogNewInfo cmsMessagePushLogNewInfo = new CmsMessagePushLogNewInfo();
				cmsMessagePushLogNewInfo.readObject(in);
				NotificationManager mNotificationManager = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);
				Intent notificationIntent = new Intent(this, MaPushActivity.class);
				Bundle myBundle = new Bundle();
				myBundle.putString("PUSH_TIME", cmsMessagePushLogNewInfo.getPushTime());
				myBundle.putString("PUSH_TITLE", cmsMessagePushLogNewInfo.getMessageTitle());
				myBundle.putString("PUSH_TEXT", cmsMessagePushLogNewInfo.getMessageCon());
				notificationIntent.putExtras(myBundle);
				// Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent and replaces
				// its extras, so tapping the notification opens MaPushActivity with the latest
				// message's time, title and text.
				PendingIntent contentIntent = PendingIntent.getActivity(this, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
				Notification notification = new NotificationCompat.Builder(this)
						.setSmallIcon(R.drawable.ic_launcher)
						.setTicker(cmsMessagePushLogNewInfo.getMessageTitle())
						.setDefaults(Notification.DEFAULT_ALL)
						.setContentTitle(cmsMessagePushLogNewInfo.getMessageTitle())
						.setContentText(cmsMessagePushLogNewInfo.getMessageCon())
						.setContentIntent(contentIntent)
						.build();
				// The fixed id NOTIFICATION_ALARM_ID makes each new message replace the previous
				// notification instead of stacking.
				mNotificationManager.notify(MaApplication.NOTIFICATION_ALARM_ID,notification);
				break;
			case 0x1098:
				in.readInt(); // skip leading field
				CmsAlarmInfoMobile cmsAlarmInfoMobile = new CmsAlarmInfoMobile();
				// A failed body read is only printed; whatever fields were filled are still mapped
				// below.
				try {
					cmsAlarmInfoMobile.readObject(in);
				} catch (IOException e) {
					e.printStackTrace();
				}
				EavsAlarmStatus eavsAlarmStatus = new EavsAlarmStatus();
				eavsAlarmStatus.setAlarmStatus(cmsAlarmInfoMobile.getAlarmCode());
				// Streaming type 2, or a channel above 16, gives channel -1. For example, channel
				// 5 with type 1 stays 5, and channel 20 becomes -1.
				if (cmsAlarmInfoMobile.getStreamingType() == 2) {
					eavsAlarmStatus.setAlarmCh(-1);
				} else {
					if (cmsAlarmInfoMobile.getChannel() > 16) {
						eavsAlarmStatus.setAlarmCh(-1);
					} else {
						eavsAlarmStatus.setAlarmCh(cmsAlarmInfoMobile.getChannel());
					}
				}
				// Masking keeps only the low byte, 0 to 255, so a defence area of -1 becomes 255
				// and 300 becomes 44.
				eavsAlarmStatus.setAlarmZoneNum(cmsAlarmInfoMobile.getDefenceArea() & 0xff);
				eavsAlarmStatus.setAlarmUserName(cmsAlarmInfoMobile.getUserName());
				eavsAlarmStatus.setAlarmUserId(cmsAlarmInfoMobile.getUserID());
				eavsAlarmStatus.setZoneName(cmsAlarmInfoMobile.getZoneName());
				eavsAlarmStatus.setAlarmId(cmsAlarmInfoMobile.getAlarmID());
				// The alarm is broadcast only when StringUtil.isRegNumVal accepts the code with
				// bounds 1 and 9999. The break then reaches the finish log, while a rejected code
				// returns without broadcasting.
				if (StringUtil.isRegNumVal(cmsAlarmInfoMobile.getAlarmCode(), 1, 9999)) {
					Intent pushServer = new Intent("SmartHomePushServer");
					pushServer.putExtra("FROM_THREAD", "PushService");
					Bundle alarmBundle = new Bundle();
					alarmBundle.putString("ALARM_STATUS", eavsAlarmStatus.getAlarmStatus());
					alarmBundle.putInt("ALARM_CH", eavsAlarmStatus.getAlarmCh());
					alarmBundle.putInt("ALARM_ZONE", eavsAlarmStatus.getAlarmZoneNum());
					alarmBundle.putString("ALARM_USER_ID", eavsAlarmStatus.getAlarmUserId());
					alarmBundle.putString("ALARM_NAME", eavsAlarmStatus.getAlarmUserName());
					alarmBundle.putString("ALARM_ZONE_NAME", eavsAlarmStatus.getZoneName());
					alarmBundle.putString("ALARM_ID", eavsAlarmStatus.getAlarmId());
					pushServer.putExtras(alarmBundle);
					sendBroadcast(pushServer);
					break;
				}
				return;
			case 0x9010:
				// Only bodies announced as 12 or 16 bytes are parsed; any other length is logged
				// and dropped.
				if (stHeader.getLength() != 0xC && stHeader.getLength() != 0x10) {
					Log.e(TAG, "-----------RecvCmd 0x" + Integer.toHexString(stHeader.getCommand()));
					break;
				}
				eavsAlarmStatus = new EavsAlarmStatus();
				eavsAlarmStatus.readObject(in);
				if (StringUtil.isRegNumVal(eavsAlarmStatus.getAlarmStatus(), 1, 9999)) {
					Intent pushServer = new Intent("SmartHomePushServer");
					pushServer.putExtra("FROM_THREAD", "PushService");
					Bundle alarmBundle = new Bundle();
					alarmBundle.putString("ALARM_STATUS", eavsAlarmStatus.getAlarmStatus());
					alarmBundle.putInt("ALARM_CH", eavsAlarmStatus.getAlarmCh());
					// Here the zone comes from getFangNum, filled by EavsAlarmStatus.readObject,
					// not from the masked defence area used for 0x1098.
					alarmBundle.putInt("ALARM_ZONE", eavsAlarmStatus.getFangNum());
					alarmBundle.putString("ALARM_USER_ID", eavsAlarmStatus.getAlarmUserId());
					alarmBundle.putString("ALARM_NAME", eavsAlarmStatus.getAlarmUserName());
					alarmBundle.putString("ALARM_ZONE_NAME", eavsAlarmStatus.getZoneName());
					alarmBundle.putString("ALARM_ID", eavsAlarmStatus.getAlarmId());
					pushServer.putExtras(alarmBundle);
					sendBroadcast(pushServer);
					break;
				}
				return;
			default:
				// Unknown commands are only logged.
				Log.e(TAG, "-----------RecvCmd 0x" + Integer.toHexString(stHeader.getCommand()));
				break;
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		Log.d(TAG, "APCallback finish");
	}
	
	@Override  
    public void onDestroy() {
		Log.d(TAG, "onDestroy()");
		// Stops the running handle before closing it, then lets Service finish its teardown.
		PushCore.APStopRun(m_hAlivePush);
		PushCore.APCloseHandle(m_hAlivePush);
		super.onDestroy();     
    }
}
