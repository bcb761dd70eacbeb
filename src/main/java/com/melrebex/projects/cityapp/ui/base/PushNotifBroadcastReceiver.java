package com.melrebex.projects.cityapp.ui.base;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.WakefulBroadcastReceiver;

import com.melrebex.projects.cityapp.ui.Config;

/**
 * Forwards GCM intents to PushNotifIntentService under a wake lock, dropping any that arrive
 * within 10 s of the previous one.
 */
public class PushNotifBroadcastReceiver extends WakefulBroadcastReceiver {
	
    private final  static  long SKIP_REPEATED_MESSAGE_SPAN = 10000; // 10sec.
	/**
	 * Static, so the window is shared by all receivers in the process and restarts at 0 with a new
	 * process.
	 */
	private static long previousReceivedTime = 0;
	
	@Override
    public void onReceive(Context context, Intent intent) {
		// Set before the service starts so it sees the current project number.
		PushNotifIntentService.GoogleProjectId= Config.GOOGLE_CLOUD_MESSAGES_PROJECT_NUMBER;

		 // Workaround to skip repeated messages if they receive
        // between SKIP_REPEATED_MESSAGE_SPAN milliseconds
        ComponentName comp = new ComponentName(context.getPackageName(),
                PushNotifIntentService.class.getName());

        // Skip duplicated message after it received twice within SKIP_REPEATED_MESSAGE_SPAN
        // Save previous received time
        if( previousReceivedTime == 0  || System.currentTimeMillis()-previousReceivedTime >  SKIP_REPEATED_MESSAGE_SPAN) {
      	  // The time is also saved after this block for every receipt, dropped ones included, so
      	  // messages spaced under 10 s apart keep being dropped after the first.
      	  previousReceivedTime = System.currentTimeMillis();
      	  // Start Notification service (by wake lock)
          startWakefulService(context, (intent.setComponent(comp)));
        }
        
		// Save time
        previousReceivedTime = System.currentTimeMillis();
        
        setResultCode(Activity.RESULT_OK);
    }
}
