/*
 * Robolectric tests of GameDialogs: submitting a score, a failed upload, the local highscores
 * dialog and the settings dialog. Setup reuses RecordsTest's startGame, so each test has the local
 * server running and a HexaMaze activity built. The dialogs object is then pointed at the game's
 * preferences. submitAs types a name into the latest submit dialog and presses OK. rows joins the
 * two cells of each table row and ends each row with a bar.
 */
package com.games.common.dialog2;

import static com.games.common.AppResources.ViewResources.*;
import static com.games.common.records.RecordsTest.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TabHost;
import android.widget.TextView;

import com.games.common.GamesActivity;
import com.games.common.records.RankFetcher;
import com.games.common.records.RecordsTest;
import com.zenvirex.maze.HexaMaze;
import com.zenvirex.maze.Play;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.List;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class GameDialogsTest {

	RecordsTest running = new RecordsTest();
	HexaMaze game;
	/**
	 * Built by the test rather than by the game, so progress has to be set by hand in startGame.
	 */
	GameDialogs dialogs = new GameDialogs();

	@Before
	public void startGame() throws Exception {
		running.startGame();
		game = running.game;
		dialogs.progress = game.preferences;
	}

	@After
	public void stopServer() {
		running.stopServer();
	}

	void submitAs(String name) {
		// Waits for the latest dialog to hold the name field, so this works after any path that
		// opens the submit dialog.
		Dialog submit = shownDialog(submit_score_edit);
		((EditText) submit.findViewById(submit_score_edit)).setText(name);
		submit.findViewById(submit_score_ok).performClick();
	}

	@Test
	public void submitUploadsTotalAndOpensOnlineHighscoresOnTotal() {
		game.preferences.setTotalSavedScore(700);
		// Submitting 120 uploads the stored total of 700. The online dialog opens on the total
		// tab, and the global total becomes 700.
		dialogs.showSubmitScoreDialog(120, "classic", "12", true, true, false);
		submitAs("Zed");
		Dialog online = shownDialog(tabhost);
		assertEquals("total", ((TabHost) online.findViewById(tabhost)).getCurrentTabTag());
		assertEquals("1.  Zed\nGames: 0", text(list(online, line2), 0));
		assertEquals("Zed", game.preferences.getScoreName());
		assertEquals(700, game.preferences.getTotalGlobalSavedScore());
	}

	@Test
	public void failedUploadShowsErrorAndCancelMarksUnsent() {
		// Points the client at a loopback address where no game server runs, so the upload fails
		// and the connection error dialog opens.
		System.setProperty("games.server", "127.0.0.1:9");
		dialogs.showSubmitScoreDialog(120, "classic", "12", true, true, false);
		submitAs("Zed");
		Dialog error = shownDialog(connect_error);
		assertEquals("No connection", ((TextView) error.findViewById(error_title)).getText().toString());
		assertEquals("Please check your internet connection and try again.", ((TextView) error.findViewById(error_text)).getText().toString());
		// After the failed upload the global total stays at -1, the unsent mark.
		assertEquals(-1, game.preferences.getTotalGlobalSavedScore());
		// Set beforehand, so the following check proves that closing the error dialog clears it.
		GamesActivity.dialogShown = true;
		error.findViewById(error_close).performClick();
		assertFalse(error.isShowing() || GamesActivity.dialogShown);

		// A stored global score of 120 is reset to -1 when the next submit is cancelled, marking
		// it unsent again.
		game.preferences.setGlobalSavedScore(120);
		dialogs.showSubmitScoreDialog(130, "classic", "13", true, true, false);
		shownDialog(submit_score_edit).findViewById(submit_score_cancel).performClick();
		assertEquals(-1, game.preferences.getGlobalSavedScore());
	}

	static String rows(Dialog d) {
		String text = "";
		ViewGroup table = (ViewGroup) d.findViewById(bestResult);
		for (int i = 0; i < table.getChildCount(); i++)
			for (int j = 0; j < 2; j++)
				text += ((TextView) ((ViewGroup) table.getChildAt(i)).getChildAt(j)).getText() + (j == 1 ? "|" : "");
		return text;
	}

	@Test
	@SuppressWarnings("unchecked")
	public void localHighscoresShowRowsRankAndSendWhileUnsent() throws Exception {
		game.preferences.setSavedScore(120);
		game.preferences.setTotalSavedScore(700);
		game.preferences.setGlobalSavedScore(-1);
		dialogs.showHighscores("classic", true, false);
		Dialog local = shownDialog(bestResult);
		// With the rank thresholds empty, no World rank row appears, and the send button is
		// offered while the global score is -1.
		assertEquals("Best result: 120|Total score: 700|Games played: 0|", rows(local));
		assertTrue(GamesActivity.dialogShown);
		local.findViewById(highscores_send).performClick();
		submitAs("Zed");
		Dialog online = shownDialog(tabhost);
		assertEquals("1.  Zed", text(list(online, line1), 0));
		assertTrue(Play.waitFor(() -> game.preferences.getTotalGlobalSavedScore() == 700));
		online.dismiss();

		// Reads RankFetcher's private static list by reflection. One threshold of 100 makes the
		// dialog add a World rank row of 1 for the score of 120, and the finally block empties the
		// list again for later tests.
		Field field = RankFetcher.class.getDeclaredField("thresholds");
		field.setAccessible(true);
		List<Integer> thresholds = (List<Integer>) field.get(null);
		thresholds.add(100);
		try {
			dialogs.showHighscores("classic", true, false);
		} finally {
			thresholds.clear();
		}
		local = shownDialog(bestResult);
		assertEquals("Best result: 120|Total score: 700|Games played: 0|World rank:  1|", rows(local));
		// Once the score has been sent, the send button is hidden.
		assertEquals(View.GONE, local.findViewById(highscores_send).getVisibility());
	}

	@Test
	public void settingsReadAndStoreEachOptionAndOpenStore() {
		dialogs.showSettings(game, false);
		Dialog settings = shownDialog(checkBox_sound);
		// boxes and stored are paired by index, so each click must flip exactly the matching
		// preference.
		int[] boxes = { checkBox_vibro, checkBox_music, checkBox_sound, checkBox_stats, checkBox_ads, checkBox_notif, checkBox_hint };
		BooleanSupplier[] stored = { game.preferences::isVibrationEnabled, game.preferences::isMusicEnabled,
				game.preferences::isSoundEnabled, game.preferences::isPopupEnabled, game.preferences::isVideoOffered,
				game.preferences::isPushEnabled, game.preferences::isHintShown };
		for (int i = 0; i < boxes.length; i++) {
			boolean was = stored[i].getAsBoolean();
			assertEquals(was, ((CheckBox) settings.findViewById(boxes[i])).isChecked());
			settings.findViewById(boxes[i]).performClick();
			assertEquals(!was, stored[i].getAsBoolean());
		}
		// A second click on sound restores its starting value, which the game then reports as
		// enabled.
		settings.findViewById(checkBox_sound).performClick();
		assertTrue(game.isSoundEnabled());
		// The ads label is laid out with zero width.
		assertEquals(0, settings.findViewById(textView_ads).getLayoutParams().width);
		// The more-games button closes the settings dialog and opens the developer's store page.
		settings.findViewById(settings_more).performClick();
		assertFalse(settings.isShowing());
		assertEquals("https://play.google.com/store/apps/dev?id=DEVELOPER_ID", shadowOf(game).getNextStartedActivity().getDataString());
	}
}
