/*
 * Started with game and class names, it arms an alarm a day from now that broadcasts them to
 * AlarmReceiverO, cancels any matching pending alarm first, then stops itself. On API 23 and above
 * the alarm fires once; below that it repeats daily.
 */
package com.games.notification;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

/**
 * Works only on Android API 26/8.0 !
 */
public class RecordPushO extends Service {

	@Override
	public void onCreate() {
		super.onCreate();
	}

	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
		Bundle extras = intent.getExtras();
		String gameName = extras == null ? null : (String) extras.get("gamename");
		String className = extras == null ? null : (String) extras.get("classname");

		if (gameName != null && className != null) {
			// Replace any pending alarm with one that fires a day from now
			AlarmManager alarmManager = (AlarmManager) (this.getSystemService(Context.ALARM_SERVICE));
			Intent i = new Intent(this, AlarmReceiverO.class);

			Bundle bundle = new Bundle();
			bundle.putString("gamename", gameName);
			bundle.putString("classname", className);
			i.putExtras(bundle);

			// Request code 0 with the same receiver lets cancel find an earlier matching alarm
			// regardless of its extras.
			PendingIntent pendingIntent = PendingIntent.getBroadcast(this, 0, i, PendingIntent.FLAG_UPDATE_CURRENT);

			alarmManager.cancel(pendingIntent);

			long time = System.currentTimeMillis() + AlarmManager.INTERVAL_DAY;
			// only on API 23 / 6.0 and above
			if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
				alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, time, pendingIntent);
			}
			else {
				// After the first firing, the alarm repeats every 86,400,000 ms.
				alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, time, AlarmManager.INTERVAL_DAY, pendingIntent);
			}
		}

		stopSelf();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

}
