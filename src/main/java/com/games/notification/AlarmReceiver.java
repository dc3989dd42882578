/*
 * Receives the daily alarm broadcast and passes its game and class names to NotificationService.
 * On API 23 and above it also re-arms the next day's alarm through RecordPush, because there the
 * alarm fires only once instead of repeating. A broadcast missing either name is ignored.
 */
package com.games.notification;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

public class AlarmReceiver extends BroadcastReceiver {
  
  @Override
  public void onReceive(Context context, Intent intent) {
    Intent service1 = new Intent(context, NotificationService.class);
    
    Bundle extras = intent.getExtras();  
    String gameName = extras == null? null : (String) extras.get("gamename"); 
    String className = extras == null? null : (String) extras.get("classname");
    
    if(gameName==null || className==null)
      return;

		Bundle bundle = new Bundle();	   
		bundle.putString("gamename", gameName); 
		bundle.putString("classname", className);
		service1.putExtras(bundle);	
		
		try {
		  context.startService(service1);
		  
		  // only on API 23 / 6.0 and above
	    if(android.os.Build.VERSION.SDK_INT>=android.os.Build.VERSION_CODES.M) {
	      RecordPush.scheduleDailyAlarm(gameName, className, context);
	    }
		}
		catch(Exception e) {
		}
  }
}
