/*
 * Receives JPush broadcasts and branches on the intent action. Registration and custom messages
 * are only logged. A delivered notification is logged and announced again as an in-app broadcast.
 * A tapped notification brings the home screen forward, and any other action is logged as
 * unhandled.
 */
package com.talderia.tw.receiver;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import cn.jpush.android.api.JPushInterface;

import com.talderia.tw.activity.HomeFragmentActivity;
import com.talderia.tw.utils.Logger;

public class TwJPushReceiver extends BroadcastReceiver {
	private static final String TAG = "MyJPush";
	private NotificationManager nm;
	private Logger logger = Logger.getInstance();

	@Override
	public void onReceive(Context context, Intent intent) {
        if (nm == null) {   
            nm = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);     
        }   
        // The extras bundle goes to both handlers, but only receivingNotification reads it.
        Bundle bundle = intent.getExtras();   
  
        if (JPushInterface.ACTION_REGISTRATION_ID.equals(intent.getAction())) {   
        	logger.debug(TAG, "JPush用户注册成功");     
        } else if (JPushInterface.ACTION_MESSAGE_RECEIVED.equals(intent.getAction())) {   
        	logger.debug(TAG, "接受到推送下来的自定义消息");   
  
        } else if (JPushInterface.ACTION_NOTIFICATION_RECEIVED.equals(intent.getAction())) {   
        	logger.debug(TAG, "接受到推送下来的通知");   
            receivingNotification(context,bundle); 
        } else if (JPushInterface.ACTION_NOTIFICATION_OPENED.equals(intent.getAction())) {   
        	logger.debug(TAG, "用户点击打开了通知");   
            openNotification(context,bundle);  
        } else {   
        	logger.debug(TAG, "Unhandled intent - " + intent.getAction());   
        }   
	}
	
	/**
	 * Logs the notification title, alert text and extras string. It then sends a broadcast that
	 * carries only the action and no extras, so receivers learn that a notification arrived but
	 * not what it said.
	 */
	private void receivingNotification(Context context, Bundle bundle){   
	    String title = bundle.getString(JPushInterface.EXTRA_NOTIFICATION_TITLE);   
	    logger.debug(TAG, " title : " + title);   
	    String message = bundle.getString(JPushInterface.EXTRA_ALERT);   
	    logger.debug(TAG, "message : " + message);   
	    String extras = bundle.getString(JPushInterface.EXTRA_EXTRA);   
	    logger.debug(TAG, "extras : " + extras);   
	    
	    Intent i = new Intent();  
	    i.setAction("com.talderia.tw.metrofragment.push");  
	    context.sendBroadcast(i);
	} 
	
	/**
	 * Opens HomeFragmentActivity no matter which notification was tapped; the bundle is not read.
	 */
	private void openNotification(Context context, Bundle bundle){
        Intent mainAc = new Intent(context, HomeFragmentActivity.class);
        // NEW_TASK is required because a receiver's context is not an activity. CLEAR_TOP finishes
        // activities above an existing home instance so that it is reused rather than stacked.
        mainAc.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |  
                Intent.FLAG_ACTIVITY_CLEAR_TOP |  
                Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);  
        context.startActivity(mainAc);
	}

}
