/*
 * Tests the tracker showing how many players are ahead. Each launch stores a device id and level,
 * and the game asks the configured server. It then shows the count in playersAheadText and opens a
 * stats dialog when touched. Offline, with no server answering or with a refused answer, it shows
 * the wifi-off icon. A malformed answer leaves "-|-" and stores nothing.
 */
package com.zenvirex.maze;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.games.server.GameServer;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.net.InetSocketAddress;

@RunWith(RobolectricTestRunner.class)
public class StatsTest {

	static HexaMaze start(String playerId, int level) {
		// The device id is written to the "games" preferences under "user.device.id" before
		// launch, so each launch reports as the given player.
		RuntimeEnvironment.getApplication().getSharedPreferences("games", 0).edit().putString("user.device.id", playerId).apply();
		return HexaMazeTest.start(level);
	}

	static boolean showsWifiOff(HexaMaze game) {
		View last = game.trackerLayout.getChildAt(game.trackerLayout.getChildCount() - 1);
		// When offline, the count text is detached and the last tracker child shows the wifi-off
		// icon.
		return game.playersAheadText.getParent() == null && last.getBackground() != null
				&& shadowOf(last.getBackground()).getCreatedFromResId() == R.drawable.wifi_disconect_icon;
	}

	static String statsText(HexaMaze game) {
		// A touch on the tracker opens the stats dialog, whose text is read from
		// R.id.progress_text.
		game.trackerLayout.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
		return ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.progress_text)).getText().toString();
	}

	@Test
	public void trackerShowsPlaceAmongPlayersAndOpensStats() throws Exception {
		GameServer server = Play.startServer();
		try {
			HexaMaze a = start("player-a", 5);
			assertTrue(Play.waitFor(() -> "1".equals(a.playersAheadText.getText().toString())));
			HexaMaze b = start("player-b", 3);
			assertTrue(Play.waitFor(() -> "2".equals(b.playersAheadText.getText().toString())));
			assertEquals("You are in the top 50.00% of players!\n\nPlayers ahead of you: 2", statsText(b));
			HexaMaze c = start("player-c", 2);
			assertTrue(Play.waitFor(() -> "3".equals(c.playersAheadText.getText().toString())));
			assertEquals("You did better than 33.33% of players.\n\nPlayers ahead of you: 3", statsText(c));
		} finally {
			Play.stopServer(server);
		}
	}

	@Test
	public void offlineOrUnreachableServerShowsWifiOffAndNoConnectionDialog() {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo network = cm.getActiveNetworkInfo();
		shadowOf(cm).setActiveNetworkInfo(null);
		HexaMaze offline = start("player-a", 3);
		assertTrue(Play.waitFor(() -> showsWifiOff(offline)));
		offline.trackerLayout.performClick();
		assertTrue(HexaMazeTest.showsText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "No connection"));
		shadowOf(cm).setActiveNetworkInfo(network);
		// With the network back but no server answering, the same icon is expected.
		HexaMaze unreachable = start("player-a", 3);
		assertTrue(Play.waitFor(() -> showsWifiOff(unreachable)));
	}

	@Test
	public void refusedOrMalformedAnswerStoresNothing() throws Exception {
		final String[] answer = { "refused" };
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		// The first request gets 403 and "refused", later ones 200 and the current answer; each
		// handled request sets answer to "served" to signal it was answered.
		server.createContext("/", exchange -> {
			byte[] body = answer[0].getBytes();
			exchange.sendResponseHeaders(answer[0].equals("refused") ? 403 : 200, body.length);
			exchange.getResponseBody().write(body);
			exchange.close();
			answer[0] = "served";
		});
		server.start();
		System.setProperty("games.server", "127.0.0.1:" + server.getAddress().getPort());
		try {
			HexaMaze refused = start("player-a", 3);
			assertTrue(Play.waitFor(() -> showsWifiOff(refused)));
			answer[0] = "4,x";
			HexaMaze malformed = start("player-a", 3);
			assertTrue(Play.waitFor(() -> answer[0].equals("served")));
			// Half a second of game time lets the game handle the answer before the checks.
			Play.idle(500);
			// "4,x" is not a valid count, so the text stays "-|-" and players_ahead is not stored.
			assertEquals("-|-", malformed.playersAheadText.getText().toString());
			assertEquals(0, malformed.preferences.getInt("players_ahead", 0));
		} finally {
			server.stop(0);
			System.setProperty("games.server", "127.0.0.1:9");
		}
	}
}
