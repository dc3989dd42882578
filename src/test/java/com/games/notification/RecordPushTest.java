package com.games.notification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.games.common.records.RecordClient;
import com.games.common.scores.PlayerProgress;
import com.games.server.GameServer;
import com.zenvirex.maze.HexaMaze;
import com.zenvirex.maze.Play;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class RecordPushTest {
	GameServer server;
	Application app;

	@Before
	public void setUp() throws Exception {
		server = Play.startServer();
		app = RuntimeEnvironment.getApplication();
	}

	@After
	public void tearDown() {
		Play.stopServer(server);
	}

	ShadowAlarmManager alarms() {
		return shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
	}

	List<Notification> notifications() {
		return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
	}

	void assertAlarmInADay() {
		// The window runs from a minute short of a day up to a day, leaving room for time spent
		// between scheduling and this check.
		long in = alarms().peekNextScheduledAlarm().getTriggerAtMs() - System.currentTimeMillis();
		assertTrue(in > AlarmManager.INTERVAL_DAY - 60000 && in <= AlarmManager.INTERVAL_DAY);
	}

	/** Fires the scheduled alarm as Android would, runs the job it enqueues and sees it rescheduled. */
	void fire() throws Exception {
		// getNextScheduledAlarm removes the alarm while peekNextScheduledAlarm only looks, so the
		// wait below sees the alarm the job sets again.
		alarms().getNextScheduledAlarm().operation.send();
		Play.idle(100);
		// Robolectric does not run started services by itself, so the job service is built from
		// the intent the alarm started and run here.
		Robolectric.buildService(MyJobIntentService.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
		Play.waitFor(() -> alarms().peekNextScheduledAlarm() != null);
		assertAlarmInADay();
	}

	@Test
	public void gameStartSchedulesDailyPushThatTellsPlacesLost() throws Exception {
		Robolectric.buildActivity(HexaMaze.class).setup();
		// Starting the game is expected to start RecordPushO, which schedules the first alarm once
		// run.
		Intent start = shadowOf(app).getNextStartedService();
		assertEquals(RecordPushO.class.getName(), start.getComponent().getClassName());
		Robolectric.buildService(RecordPushO.class, start).create().startCommand(0, 1);
		assertAlarmInADay();

		String me = new PlayerProgress(app, "hexamaze").getDeviceId();
		// With 40 behind 50 this device is second, and the first push still shows the plain
		// reminder.
		new RecordClient("hexamaze", "classic", "other1", "a", 50, "").upload();
		new RecordClient("hexamaze", "classic", me, "me", 40, "").upload();
		fire();
		Play.waitFor(() -> notifications().size() == 1);
		Notification n = notifications().get(0);
		assertEquals("New mazes are waiting for you!", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		Intent open = shadowOf(n.contentIntent).getSavedIntent();
		assertEquals(HexaMaze.class.getName(), open.getComponent().getClassName());
		assertTrue(open.getBooleanExtra("PushSimple", false));

		// Results of 60 and 70 push the device from second to fourth place, so the next push
		// reports place 4 and a loss of 2.
		new RecordClient("hexamaze", "classic", "other2", "b", 60, "").upload();
		new RecordClient("hexamaze", "classic", "other3", "c", 70, "").upload();
		fire();
		Play.waitFor(() -> notifications().get(0) != n);
		Notification r = notifications().get(0);
		assertEquals("Your world place is now 4 (-2). Come back and beat it!", r.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		assertTrue(shadowOf(r.contentIntent).getSavedIntent().getBooleanExtra("PushRecord", false));

		// With no active network the job falls back to the plain reminder.
		shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
		fire();
		Play.waitFor(() -> notifications().get(0) != r);
		assertEquals("New mazes are waiting for you!", notifications().get(0).extras.getCharSequence(Notification.EXTRA_TEXT).toString());
	}

	@Test
	public void preOChainNeedsExtrasAndAPlayedGameAndFallsBackWhenServerDown() throws Exception {
		Intent push = new Intent(app, RecordPush.class);
		// Without the "gamename" and "classname" extras nothing is scheduled.
		Robolectric.buildService(RecordPush.class, push).create().startCommand(0, 1);
		assertNull(alarms().peekNextScheduledAlarm());
		push.putExtra("gamename", "hexamaze").putExtra("classname", HexaMaze.class.getName());
		Robolectric.buildService(RecordPush.class, push).create().startCommand(0, 1);
		// A direct broadcast with an empty intent starts no service; only the scheduled alarm's
		// own intent does.
		new AlarmReceiver().onReceive(app, new Intent());
		assertNull(shadowOf(app).getNextStartedService());

		alarms().getNextScheduledAlarm().operation.send();
		Play.idle(100);
		Intent work = shadowOf(app).getNextStartedService();
		assertEquals(NotificationService.class.getName(), work.getComponent().getClassName());
		assertAlarmInADay();
		// No game has been started yet, so the service stops itself and posts nothing even after
		// time for a request.
		NotificationService service = Robolectric.buildService(NotificationService.class, work).create().startCommand(0, 1).get();
		Play.waitFor(() -> shadowOf(service).isStoppedBySelf());
		Play.idle(10000); // half a second of real time: long enough for a request and its answer
		assertEquals(0, notifications().size());

		// After one recorded game start, and with the server unreachable, the plain reminder
		// opening the game with "PushSimple" is still posted.
		new PlayerProgress(app, "hexamaze").incrementGameStarts();
		System.setProperty("games.server", "127.0.0.1:9");
		Robolectric.buildService(NotificationService.class, work).create().startCommand(0, 1);
		Play.waitFor(() -> notifications().size() == 1);
		Notification n = notifications().get(0);
		assertEquals("New mazes are waiting for you!", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		assertTrue(shadowOf(n.contentIntent).getSavedIntent().getBooleanExtra("PushSimple", false));
	}
}
