/*
 * Robolectric tests of online records: uploading through RecordClient, listing records in
 * ScoreTabView, and the tab screens and dialogs that show them. Each test starts the local game
 * server, builds HexaMaze, idles 1700 ms and stops the server afterwards; GameDialogsTest reuses
 * the public helpers. Lists fill asynchronously, so the helpers poll with Play.waitFor until the
 * adapter has a row or the latest dialog holds a given view.
 */
package com.games.common.records;

import static com.games.common.AppResources.ViewResources.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TabHost;
import android.widget.TextView;

import com.games.common.activity.base.ScoresDuelsTab;
import com.games.common.activity.base.ScoresTotalTab;
import com.games.server.GameServer;
import com.zenvirex.maze.HexaMaze;
import com.zenvirex.maze.HexaMazeTest;
import com.zenvirex.maze.Play;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class RecordsTest {

	GameServer server;
	public HexaMaze game;

	@Before
	public void startGame() throws Exception {
		server = Play.startServer();
		game = Robolectric.buildActivity(HexaMaze.class).setup().get();
		Play.idle(1700);
	}

	@After
	public void stopServer() {
		Play.stopServer(server);
	}

	/** The last dialog shown, once it holds the view. */
	public static Dialog shownDialog(int viewId) {
		// The result of waitFor is not checked, so on a timeout whatever dialog is latest is
		// returned, and the caller's own assertions decide the outcome.
		Play.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(viewId) != null);
		return ShadowDialog.getLatestDialog();
	}

	/** The loaded list of the tab line1 (classic) or line2 (total). */
	public static ScoreTabView list(Dialog d, int lineId) {
		// Each tab container holds its list as its first child.
		return loaded(((ViewGroup) d.findViewById(lineId)).getChildAt(0));
	}

	static ScoreTabView loaded(Object view) {
		ScoreTabView list = (ScoreTabView) view;
		// Waits for at least one row. An error row or a "No records yet." row also counts, which
		// lets tests read those messages.
		Play.waitFor(() -> list.getAdapter().getCount() > 0);
		return list;
	}

	public static TextView row(ScoreTabView list, int i) {
		// The adapter builds a fresh row view, and the text of its name view is read.
		return (TextView) list.getAdapter().getView(i, null, list).findViewById(name);
	}

	public static String text(ScoreTabView list, int i) {
		return row(list, i).getText().toString();
	}

	void upload(String tab, String device, String name, int score, String description) throws Exception {
		// Arguments are game name, tab, device id, name, score and description, and upload returns
		// true when it succeeds.
		assertTrue(new RecordClient("hexamaze", tab, device, name, score, description).upload());
	}

	@Test
	public void showMessageOpensOnlineHighscoresWithOwnRowHighlighted() throws Exception {
		upload("classic", "device-a", "Ann", 90, "9");
		upload("classic", "device-b", "Bob", 30, "3");
		// Scores 90, 50 and 30 sort in descending order, so the player's own 50 is second. It is
		// shown in blue, while other rows are dark gray.
		upload("classic", game.preferences.getDeviceId(), "Me", 50, "5");
		game.showMessage("total", false, false);
		Dialog d = shownDialog(tabhost);
		assertEquals("total", ((TabHost) d.findViewById(tabhost)).getCurrentTabTag());
		ScoreTabView classic = list(d, line1);
		assertEquals("2.  Me", text(classic, 1));
		assertEquals(Color.BLUE, row(classic, 1).getCurrentTextColor());
		assertEquals(Color.DKGRAY, row(classic, 0).getCurrentTextColor());
		// No scores were uploaded to the total tab, so it shows a single placeholder row.
		assertEquals("No records yet.", text(list(d, line2), 0));
	}

	@Test
	public void failedLoadShowsErrorRowAndOfflineShowsNoConnection() {
		// No server runs at this address, so loading fails and the list shows its error row.
		System.setProperty("games.server", "127.0.0.1:9");
		game.showMessage("classic", false, false);
		Dialog d = shownDialog(tabhost);
		assertEquals("Could not load the scores.", text(list(d, line1), 0));
		d.dismiss();
		// Without an active network, showMessage opens the no-connection dialog instead of the
		// list.
		shadowOf(game.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
		game.showMessage("classic", false, false);
		assertTrue(HexaMazeTest.showsText(shownDialog(error_text).getWindow().getDecorView(), "No connection"));
		// A score tab screen opened directly also shows the load error, because the server address
		// set above is still in effect.
		Intent intent = new Intent(game, ScoresTotalTab.class).putExtra("gameName", "hexamaze");
		View tab = Robolectric.buildActivity(ScoresTotalTab.class, intent).setup().get().getTabHost().getCurrentView();
		Play.waitFor(() -> ((ScoreTabView) tab).getChildCount() > 0);
		assertTrue(HexaMazeTest.showsText(tab, "Could not load the scores."));
	}

	@Test
	public void recordsListRulesAndPlace() throws Exception {
		String me = game.preferences.getDeviceId();
		// Names are trimmed, so "  Ann " lists as "Ann". A null description adds no second line,
		// and "120+" shows as "Moves: 120" under the label given to the list.
		upload("classic", "device-a", "  Ann ", 90, null);
		upload("classic", me, "Me", 50, "120+");
		ScoreTabView list = loaded(new ScoreTabView(game, "hexamaze", "classic", me, "Moves:"));
		assertEquals("1.  Ann", text(list, 0));
		assertEquals("2.  Me\nMoves: 120", text(list, 1));
		// getUserRank is the 1-based row of the given device. fetchPlace asks the server for that
		// device's place and gets 1 here.
		assertEquals(2, list.getAdapter().getUserRank());
		assertEquals(1, new RecordClient(me, "hexamaze", "classic").fetchPlace());
	}

	@Test
	public void scoreTabScreensOpenOnStoredTab() throws Exception {
		upload("total", "device-a", "Ann", 400, "40");
		upload("total", game.preferences.getDeviceId(), "Me", 700, "70");
		// The stored tab decides where each screen opens: the total screen has two tabs and opens
		// on "total", and the duels screen has three and opens on "duels".
		game.preferences.setScoreTab("total");
		Intent intent = new Intent(game, ScoresTotalTab.class).putExtra("gameName", "hexamaze").putExtra("descMain", "Moves:");
		TabHost tabs = Robolectric.buildActivity(ScoresTotalTab.class, intent).setup().get().getTabHost();
		assertEquals(2, tabs.getTabWidget().getTabCount());
		assertEquals("total", tabs.getCurrentTabTag());
		// Me leads with 700 over 400, and its description 70 shows on a Games line.
		assertEquals("1.  Me\nGames: 70", text(loaded(tabs.getCurrentView()), 0));
		game.preferences.setScoreTab("duels");
		// The same intent is reused with its target class switched to the duels screen.
		tabs = Robolectric.buildActivity(ScoresDuelsTab.class, intent.setClass(game, ScoresDuelsTab.class)).setup().get().getTabHost();
		assertEquals(3, tabs.getTabWidget().getTabCount());
		assertEquals("duels", tabs.getCurrentTabTag());
		assertEquals("No records yet.", text(loaded(tabs.getCurrentView()), 0));
	}
}
