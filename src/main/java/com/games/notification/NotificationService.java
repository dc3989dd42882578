/*
 * Runs the daily check on an IntentService worker thread. It reads the game name and activity
 * class, and if the game was started at least once it checks the network, fetches the player's
 * place and posts a notification that opens that activity. The result reaches a Handler that
 * stores it in the static worldPlace and calls refreshNotification, which compares it with the
 * saved position. This service does not reschedule; AlarmReceiver re-arms the alarm after starting
 * it.
 */
package com.games.notification;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.NotificationCompat;

import com.games.common.AppResources;
import com.games.common.scores.PlayerProgress;
import com.games.common.records.RecordClient;
import com.games.common.records.ScoreFetchThread;
import com.games.common.tracking.PushTracking;
import com.games.common.tracking.Tracker;
import com.games.common.util.NetworkCheckTask;

public class NotificationService extends IntentService {

	/**
	 * Filled from each intent; when extras are absent, the values from an earlier intent on this
	 * instance stay.
	 */
	String gameName = null;
	Class targetClass = null;
	/**
	 * Fetched place plus one, or -1 when unknown; static, so every instance shares it.
	 */
	private static int worldPlace = -1;

	public NotificationService() {
		super("NotificationService");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		Bundle extras = intent.getExtras();
		try {
			if (extras != null) {
				gameName = (String) extras.get("gamename");
				// Throws when the class name is missing or unknown, and the catch below then skips
				// the check.
				targetClass = Class.forName((String) extras.get("classname"));
			}

			// prüfen, ob überhaupt nachschauen wg. push notifications...
			PlayerProgress progress = new PlayerProgress(this, gameName);

			// nachschauen nur, wenn mind. ein Spiel gemacht wurde
			if (gameName != null && targetClass != null && progress.getGameStarts() > 0) {
				checkPushRecord();
			}

		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void showNotification(String message, boolean is_record) {
		// Building the notification
		int notificationId = (int) System.currentTimeMillis();
		// The clock-derived notificationId above is used only as the PendingIntent request code,
		// which keeps each tap target separate.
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

		// Built without a channel id.
		Notification n = new NotificationCompat.Builder(getApplicationContext())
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

		// Same id for each game, so the newest notification replaces the last one.
		mNotifyMgr.notify(gameName.hashCode(), n);
		Tracker.init(this);
		PushTracking.trackPush((is_record? Tracker.PushType.RECORD : Tracker.PushType.INFO));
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
								if (null != message.obj) {
									String record = "" + message.obj;
									try {
										// "4" becomes 5, "-1" stays -1, and text that is not a
										// number gives -1 in the catch.
										worldPlace = Integer.parseInt(record);
										if (worldPlace >= 0)
											worldPlace += 1;
									}
									catch (Exception e) {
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
				catch (IllegalStateException e) {
				}
			}
		}.execute("");
	}

	/**
	 * Example: worldPlace 7 with saved position 10 adds no suffix and shows "7"; worldPlace 12
	 * with saved position 9 shows "12 (-3)". Any positive place is saved, even when the plain text
	 * is shown because nothing was saved before.
	 */
	public void refreshNotification() {
		PlayerProgress progress = new PlayerProgress(this, gameName);
		int rec = progress.getSavedPosition();
		if (worldPlace > 0) {
			String extra = "";
			if (worldPlace > rec) {
				extra = " (-"+(worldPlace-rec)+")";
			}
			progress.setSavedPosition(worldPlace);
			if (rec > 0 && worldPlace > 0) {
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
