/*
 * Runs the daily check on API 26 and above as queued JobIntentService work. It reads the game name
 * and activity class, and if the game was started at least once it checks the network, fetches the
 * player's place on a ScoreFetchThread and posts a notification that opens that activity. The
 * result arrives in a Handler that stores it in the static worldPlace and calls
 * refreshNotification, which compares it with the saved position. Whatever happens, onHandleWork
 * then re-arms the alarm for a day later through AlarmReceiverO.
 */
package com.games.notification;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.JobIntentService;
import android.support.v4.app.NotificationCompat;

import com.games.common.AppResources;
import com.games.common.scores.PlayerProgress;
import com.games.common.records.RecordClient;
import com.games.common.records.ScoreFetchThread;
import com.games.common.tracking.PushTracking;
import com.games.common.tracking.Tracker;
import com.games.common.util.NetworkCheckTask;

public class MyJobIntentService extends JobIntentService {
  
  /**
   * Set from each work intent; when extras are absent, the values from an earlier intent on this
   * instance stay.
   */
  String gameName = null;
  Class targetClass = null;
  /**
   * Fetched place plus one, or -1 when the network check, fetch or parse gave nothing; static, so
   * every instance shares it.
   */
  private static int worldPlace = -1;
  
  /**
   * JobIntentService requires one job id per service class, so every caller shares 1_000.
   */
  public static void enqueueJob(Context context, Intent intent) {
    // Android Oreo or higher!
  	enqueueWork(context, MyJobIntentService.class, 1_000, intent);
  }
  
  // für Android 8.x Jobhandling
  @Override
  protected void onHandleWork(Intent intent) {
    Bundle extras = intent.getExtras();  
    try {
      if(extras!=null) {
        gameName = (String) extras.get("gamename");
        // Class.forName throws if the name is missing or unknown; the catch then skips the check,
        // but the reschedule below still runs.
        targetClass = Class.forName((String) extras.get("classname"));
      }
    
      // prüfen, ob überhaupt nachschauen wg. push notifications...
      PlayerProgress progress = new PlayerProgress(this, gameName);
      
      // nachschauen nur, wenn mind. ein Spiel gemacht wurde (kein Müll senden)
      if(gameName!=null && targetClass!=null && progress.getGameStarts() > 0 && (android.os.Build.VERSION.SDK_INT>=android.os.Build.VERSION_CODES.O)) {
        // Only starts the network check; the notification is posted later from callbacks, possibly
        // after onHandleWork has returned.
        checkPushRecord();
      }
     
    } catch (Exception e) {
      e.printStackTrace();
    }
    
    // reschedule!
    AlarmReceiverO.scheduleAlarm(false, intent, getApplicationContext());
    stopSelf();
  }

  private void showNotification(String message, boolean is_record) {
  	String CHANNEL_ID = gameName+"_channel_01"; // The id of the channel.
  	// The clock value truncated to int serves as the request code, so each tap PendingIntent stays
  	// separate and one notification's extras do not overwrite another's.
  	int notificationId = (int) System.currentTimeMillis();
  	NotificationManager mNotifyMgr = (NotificationManager) getApplication().getSystemService(NOTIFICATION_SERVICE);
  	Intent notificationIntent = new Intent(getApplicationContext(), targetClass);
  	if (is_record) {
  		notificationIntent.putExtra("PushRecord", true);
  	}
  	else {
  		notificationIntent.putExtra("PushSimple", true);
  	}
  	notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
  	PendingIntent contentIntent = PendingIntent.getActivity(this, notificationId, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
    //create the notification and attach it to the notification manager

  	if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
  		//Creating the notification
  		// Android 8
  		NotificationChannel mChannel;
  		// The user-visible name of the channel.
  		CharSequence name = gameName;
  		int importance = NotificationManager.IMPORTANCE_HIGH;
  		// One channel per game, identified by gameName plus a fixed suffix.
  		mChannel = new NotificationChannel(CHANNEL_ID, name, importance);
  		// Configure the notification channel.
  		mChannel.setLightColor(Color.BLUE);
  		mChannel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
  		mChannel.enableLights(true);
  		
  		if (mNotifyMgr != null) {
  		  mNotifyMgr.createNotificationChannel(mChannel);
  		}
  		else {
  			stopForeground(true);
  			stopSelf();
  		}

  		Notification notification = new NotificationCompat.Builder(getApplicationContext(), CHANNEL_ID)
  				.setSmallIcon(AppResources.DrawableResources.push_icon)
  				.setPriority(Notification.PRIORITY_HIGH)
  				.setOngoing(false)
  				.setCategory(Notification.CATEGORY_REMINDER)
  				.setContentTitle(getApplicationContext().getResources().getString(AppResources.StringResources.app_name))
  				.setStyle(new NotificationCompat.BigTextStyle().bigText(message))
  				.setContentText(message)
  				.setAutoCancel(true)
  				.setContentIntent(contentIntent)
  				.build();

  		// The id comes from the game name, so a new notification replaces the previous one for the
  		// same game.
  		mNotifyMgr.notify(gameName.hashCode(), notification);
  		Tracker.init(this);
  		PushTracking.trackPush((is_record? Tracker.PushType.RECORD : Tracker.PushType.INFO));
  	}
  }

  public void checkPushRecord() {
    PlayerProgress progress = new PlayerProgress(this, gameName);
    RecordClient client = new RecordClient(progress.getDeviceId(), gameName, "classic");
  
    new NetworkCheckTask(getBaseContext()) {
      @Override
      public void onResult(boolean result) {
          try {
            if (result) {
              ScoreFetchThread worker = new ScoreFetchThread(new Handler() {
                @Override
                public void handleMessage(Message message) {
                  if(null!=message.obj) {
                    String record = ""+message.obj;
                    try {
                      // Adds one to any non-negative result: "4" becomes 5, "-1" stays -1, and
                      // text that is not a number gives -1.
                      worldPlace = Integer.parseInt(record);
                      if(worldPlace>=0)
                        worldPlace += 1;
                    }
                    catch(Exception e) {
                      worldPlace = -1;
                    }
                  }
                  else {
                    worldPlace = -1;
                  }
                  
                  refreshNotification();
                }
                
              }, client);
              worker.start();
            }
            else {
              worldPlace = -1;
              refreshNotification();
            }
          }
          catch(IllegalStateException e) {
          }
      }
    }.execute("");        
  }  
  
  /**
   * Example: worldPlace 12 with saved position 9 gives the suffix " (-3)" and the record text
   * filled with "12 (-3)". With saved position 0 the plain text is shown, but 12 is still saved. A
   * non-positive worldPlace shows the plain text and saves nothing.
   */
  public void refreshNotification() {
    PlayerProgress progress = new PlayerProgress(this, gameName);
    int rec = progress.getSavedPosition();
    if(worldPlace>0) {
      String extra = "";
      if(worldPlace>rec) {
        extra = " (-"+(worldPlace-rec)+")";
      }
      progress.setSavedPosition(worldPlace);
      if(rec>0 && worldPlace>0) {
        showNotification(String.format(getResources().getString(AppResources.StringResources.push_record_text), (worldPlace)+""+extra), true);
      }
      else {
        showNotification(getResources().getString(AppResources.StringResources.push_text), false);
      }
    }
    else {
      showNotification(getResources().getString(AppResources.StringResources.push_text), false);
    }
  }
}
