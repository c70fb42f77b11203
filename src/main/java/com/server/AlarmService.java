/*
 * Bound service that turns messages from its clients into user-visible events. Clients bind to it
 * and send Messages to a Messenger that wraps a Handler. Alarm messages with a status that passes
 * the check are sent on as an app broadcast. Push messages become a system notification that opens
 * the push screen. A separate method posts a fixed test notification under the app's notification
 * id.
 */
package com.server;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.elsator.smarthome.MaAboutActivity;
import com.elsator.smarthome.MaApplication;
import com.elsator.smarthome.MaPushActivity;
import com.elsator.smarthome.R;
import com.network.CmsMessagePushLogNewInfo;
import com.network.EavsAlarmStatus;
import com.tech.util.StringUtil;

/**
 * implement of service
 * 
 */
public class AlarmService extends Service {
    private final String TAG = "smart_"+this.getClass().getSimpleName();
    
    /**
     * Created in onCreate, which Android runs before onBind, so onBind always has a Messenger to
     * return.
     */
    Messenger m_Messenger;
    
	@Override
	public IBinder onBind(Intent arg0) {
		return m_Messenger.getBinder();
	}

	public void onCreate() {
		super.onCreate();
		
		 m_Messenger = new Messenger(m_Handler);
	}
	
	public void onDestroy() {
		super.onDestroy();
	}

    /**
     * Built during field setup, so it runs on the thread that creates the service, usually the
     * main thread.
     */
    Handler m_Handler = new Handler() {
    	public void handleMessage(Message msg) {
    		// 当出现报警时发送的消息
			if(msg.what == 36880) {
				EavsAlarmStatus as = (EavsAlarmStatus)msg.obj;
				// An alarm whose status string fails StringUtil.isRegNumVal over the range 1 to
				// 9999 is dropped, and no broadcast is sent.
				if(!StringUtil.isRegNumVal(as.getAlarmStatus(), 1, 9999)) {
					return;
				}
				
    			Log.d(TAG, "Alarm = " + as.getAlarmStatus());
                // The action is "SmartHomePushServer". Receivers read the alarm fields from the
                // bundle keys below, so renaming a key breaks them.
                Intent intent = new Intent("SmartHomePushServer");       
                intent.putExtra("FROM_THREAD", "AlarmService");
                
                Bundle bundle = new Bundle();
                bundle.putString("ALARM_STATUS", as.getAlarmStatus());
                bundle.putInt("ALARM_CH",as.getAlarmCh());
                bundle.putInt("ALARM_ZONE",as.getFangNum());
                bundle.putString("ALARM_USER_ID", as.getAlarmUserId());
                bundle.putString("ALARM_NAME", as.getAlarmUserName());
                bundle.putString("ALARM_ZONE_NAME", as.getZoneName());
                bundle.putString("ALARM_ID", as.getAlarmId());
                intent.putExtras(bundle);  
                
                AlarmService.this.sendBroadcast(intent);
			}
            // 推送消息
            else if (msg.what == 8) {
            	CmsMessagePushLogNewInfo pushLog = (CmsMessagePushLogNewInfo) msg.obj;
            	
            	NotificationManager notificationManager = (NotificationManager)getSystemService(NOTIFICATION_SERVICE);
                Intent intent = new Intent(AlarmService.this, MaPushActivity.class);
                
                Bundle bundle = new Bundle();
                bundle.putString("PUSH_TIME", pushLog.getPushTime());
                bundle.putString("PUSH_TITLE", pushLog.getMessageTitle());
                bundle.putString("PUSH_TEXT", pushLog.getMessageCon());
                intent.putExtras(bundle);
                
                // Request code 0 with FLAG_UPDATE_CURRENT reuses the same PendingIntent and
                // replaces its extras, so tapping an older notification opens the newest push
                // text.
                PendingIntent pendingIntent = PendingIntent.getActivity(AlarmService.this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
                Notification notification = new NotificationCompat.Builder(AlarmService.this)
                		.setSmallIcon(R.drawable.ic_launcher)
                		.setTicker(pushLog.getMessageTitle())
                		.setDefaults(Notification.DEFAULT_ALL)
                		.setContentTitle(pushLog.getMessageTitle())
                		.setContentText(pushLog.getMessageCon())
                		.setContentIntent(pendingIntent)
                		.build();
                // Every push uses the same notification id, so each new push replaces the one
                // shown before and does not add another.
                notificationManager.notify(MaApplication.NOTIFICATION_ALARM_ID, notification);
            }
    	}
    };
    
    /**
     * 显示通知
     */
    public void showNotification() {
        Log.d(TAG, "showNotification()");
        
        NotificationManager notificationManager = (NotificationManager)getSystemService(NOTIFICATION_SERVICE);
        Intent intent = new Intent(AlarmService.this, MaAboutActivity.class);
        PendingIntent pendingIntent = PendingIntent.getActivity(AlarmService.this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        Notification notification = new NotificationCompat.Builder(this)
        		.setSmallIcon(R.drawable.ic_launcher)
        		.setTicker("alarm")
        		.setDefaults(Notification.DEFAULT_ALL)
        		.setContentTitle("123")
        		.setContentText("123")
        		.setContentIntent(pendingIntent)
        		.build();
        // Uses NOTIFICATION_APP_ID, the same id BackRunReceiver posts under, so either
        // notification replaces the other.
        notificationManager.notify(MaApplication.NOTIFICATION_APP_ID, notification);     
    }
}
