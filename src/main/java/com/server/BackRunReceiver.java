/*
 * Listens for the system broadcast that closes system dialogs. When the reason extra says the Home
 * key was pressed, it posts an ongoing notification that brings the app's index screen back when
 * tapped.
 */
package com.server;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.elsator.smarthome.MaApplication;
import com.elsator.smarthome.MaIndexActivity;
import com.elsator.smarthome.R;

public class BackRunReceiver extends BroadcastReceiver {
    private final String TAG = "smart_"+this.getClass().getSimpleName();
    
    // 按下Home键的广播
    private final String SYSTEM_DIALOG_REASON_KEY = "reason";
    /**
     * Compared with the "reason" extra; a broadcast with any other reason posts nothing.
     */
    private final String SYSTEM_DIALOG_REASON_HOME_KEY = "homekey";

	public BackRunReceiver() {
        super();
        Log.d(TAG, "New BackRunReceiver()");
    }
	
	@Override
	public void onReceive(Context context, Intent intent) {
		Log.d(TAG, "onReceive()");
		
		if(intent.getAction().equals(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)){
            String reason = intent.getStringExtra(SYSTEM_DIALOG_REASON_KEY);             
            // The null check comes first, so a broadcast without a reason extra is ignored and
            // does not throw.
            if (reason != null && reason.equals(SYSTEM_DIALOG_REASON_HOME_KEY)) {
                //按下Home键到桌面
            	Intent intentNext                     = new Intent(context,MaIndexActivity.class);
            	// SINGLE_TOP reuses the index activity when it is already on top, and does not
            	// stack a new copy.
            	intentNext.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            	// FLAG_CANCEL_CURRENT cancels any earlier PendingIntent with request code 0 before
            	// a new one is made, so the notification always carries a fresh intent.
            	PendingIntent pi                      = PendingIntent.getActivity(context, 0, intentNext, PendingIntent.FLAG_CANCEL_CURRENT);
    	        Notification notify                   = new NotificationCompat.Builder(context)
    	        		.setSmallIcon(R.drawable.ic_launcher)
    	        		.setWhen(System.currentTimeMillis())
    	        		.setContentTitle(context.getString(R.string.all_running))
    	        		.setContentText(context.getString(R.string.all_enter))
    	        		.setContentIntent(pi)
    	        		.build();
    	        // The user cannot swipe this notification away; it stays until the app cancels it.
    	        notify.flags                         |= Notification.FLAG_NO_CLEAR; // 只能通过activity来清除
    	        NotificationManager nm                = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
    	        // The fixed id means pressing Home again replaces this notification, so only one
    	        // is shown.
    	        nm.notify(MaApplication.NOTIFICATION_APP_ID, notify);      
            }
        }
	}
}
