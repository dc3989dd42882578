/*
 * Schedules and receives the one-shot daily alarm used on API 26 and above. scheduleAlarm arms it,
 * onReceive hands the broadcast to MyJobIntentService, and that service calls scheduleAlarm again
 * to arm the next one. The game and class names are kept in static fields shared by all three
 * methods, so buildPendingIntent carries the names last seen, and a call whose intent has no
 * extras reuses them.
 */
package com.games.notification;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

/**
 * Works only on API 26/8.0 !
 */
public class AlarmReceiverO extends BroadcastReceiver {
	/**
	 * Last game name read from present extras; a missing key in those extras sets it back to null.
	 */
	private static String gameName;
	private static String className;

	@Override
	public void onReceive(Context context, Intent intent) {
		Bundle extras = intent.getExtras();
		if (extras != null) {
			gameName = (String) extras.get("gamename");
			className = (String) extras.get("classname");
		}

		// only on API 26 / 8.0 and above
		if ((android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) && (gameName != null) && (className != null)) {
			MyJobIntentService.enqueueJob(context, intent);
		}
	}

	public static void cancelAlarm(Context context) {
		AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		PendingIntent pendingIntent = buildPendingIntent(context);

		alarmManager.cancel(pendingIntent);
	}

	/**
	 * With today true the alarm fires at once; with false it fires one INTERVAL_DAY (86,400,000
	 * ms) later, e.g. a call at 08:00 fires at 08:00 the next day.
	 */
	public static void scheduleAlarm(boolean today, Intent intent, Context context) {
		Bundle extras = intent.getExtras();
		if (extras != null) {
			gameName = (String) extras.get("gamename");
			className = (String) extras.get("classname");
		}
		if ((gameName != null) && (className != null)) {
			// Replace any pending alarm; fire now, or one day from now unless today is set
			cancelAlarm(context);
			AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

			PendingIntent pendingIntent = buildPendingIntent(context);

			long time = System.currentTimeMillis();
			if (!today) {
				time = time + AlarmManager.INTERVAL_DAY;
			}
			if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.KITKAT) {
				alarmManager.set(AlarmManager.RTC_WAKEUP, time, pendingIntent);
			}
			else if ((android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) && (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.M)) {
				alarmManager.setExact(AlarmManager.RTC_WAKEUP, time, pendingIntent);
			}
			else if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
				alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, time, pendingIntent);
			}
		}
	}

	/**
	 * Every call gives the same component, action and request code 0, and intent matching ignores
	 * extras, so cancel removes the previously set alarm and FLAG_UPDATE_CURRENT swaps in the
	 * current names.
	 */
	private static PendingIntent buildPendingIntent(Context context) {
		Intent i = new Intent(context, AlarmReceiverO.class);
		i.setAction("com.test.intent.action.ALARM");

		Bundle bundle = new Bundle();
		bundle.putString("gamename", AlarmReceiverO.gameName);
		bundle.putString("classname", AlarmReceiverO.className);
		i.putExtras(bundle);

		PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, i, PendingIntent.FLAG_UPDATE_CURRENT);
		return pendingIntent;
	}

}
