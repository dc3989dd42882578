/*
 * Robolectric tests of the update offer, the about and error dialogs, and the parsing of update
 * answers. Each test starts the local game server, builds a HexaMaze activity, idles 1700 ms for
 * startup, and stops the server afterwards. shows checks that a dialog is on screen and that its
 * view tree contains a given text.
 */
package com.games.common.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;

import com.games.common.AppResources;
import com.games.common.GamesActivity;
import com.games.common.ads2.UpdateChecker;
import com.games.common.ads2.UpdateInfo;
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
public class DialogsTest {
	GameServer server;
	HexaMaze game;

	@Before
	public void setUp() throws Exception {
		server = Play.startServer();
		game = Robolectric.buildActivity(HexaMaze.class).setup().get();
		Play.idle(1700);
	}

	@After
	public void tearDown() {
		Play.stopServer(server);
	}

	static boolean shows(Dialog d, String text) {
		return d != null && d.isShowing() && HexaMazeTest.showsText(d.getWindow().getDecorView(), text);
	}

	@Test
	public void updateOfferedOncePerVersionOpensStore() throws Exception {
		// The server now offers a newer version for this package, so checkForUpdate has something
		// to offer.
		server.publishVersion("com.zenvirex.maze", 2, 0, false, "");
		Dialog before = ShadowDialog.getLatestDialog();
		new UpdateChecker(game.preferences, game).checkForUpdate();
		// The offer arrives asynchronously, so the test waits until the latest dialog differs from
		// the one captured before the check.
		assertTrue(Play.waitFor(() -> ShadowDialog.getLatestDialog() != before));
		Dialog offer = ShadowDialog.getLatestDialog();
		assertTrue(shows(offer, "Update"));
		assertTrue(shows(offer, "A new version of the game is available. Download it now?"));
		// Pressing the close button accepts the offer: the dialog is dismissed, the store intent
		// is started and update_accepted is stored as 1.
		offer.findViewById(AppResources.ViewResources.error_close).performClick();
		assertFalse(offer.isShowing());
		assertEquals("market://details?id=com.zenvirex.maze", shadowOf(game).getNextStartedActivity().getDataString());
		assertEquals(1, game.preferences.getInt("update_accepted", -1));

		// A second check for the same version shows no new dialog even after 10 s; the latest
		// dialog is still the first offer.
		new UpdateChecker(game.preferences, game).checkForUpdate();
		Play.idle(10000);
		assertEquals(offer, ShadowDialog.getLatestDialog());
	}

	@Test
	public void aboutErrorDialogsShowTextsCloseAndTellCallback() {
		ErrorDialogs.showAboutDialog(false);
		Dialog about = ShadowDialog.getLatestDialog();
		assertTrue(shows(about, "About"));
		assertTrue(shows(about, "HexaMaze\n\nDeveloped by Zenvirex\nMore games are waiting for you in the store."));
		about.findViewById(AppResources.ViewResources.error_close).performClick();
		assertFalse(about.isShowing());

		ErrorDialogs.showNoConnectionDialog();
		Dialog error = ShadowDialog.getLatestDialog();
		assertTrue(shows(error, "No connection"));
		assertTrue(shows(error, "Please check your internet connection and try again."));
		assertTrue(shows(error, "OK"));
		error.findViewById(AppResources.ViewResources.error_close).performClick();
		assertFalse(error.isShowing());

		// Cleared first, so the next assertion proves that showDialogWithCallbacks set it;
		// dismissing clears it again once the looper runs.
		GamesActivity.dialogShown = false;
		Dialog d = new Dialog(game);
		ErrorDialogs.showDialogWithCallbacks(d, game);
		assertTrue(d.isShowing() && GamesActivity.dialogShown);
		d.dismiss();
		Play.idle(100);
		assertFalse(GamesActivity.dialogShown);
	}

	@Test
	public void updateAnswerParsedAndStoreUrlPerStore() {
		// parse gives null for a null or malformed answer, and the first field decides
		// shouldUpdate.
		assertNull(UpdateInfo.parse(null));
		assertNull(UpdateInfo.parse("1,x"));
		assertFalse(UpdateInfo.parse("0").shouldUpdate());
		assertTrue(UpdateInfo.parse("1").shouldUpdate());
		// The anonymous subclass lets the test call getStoreUrl with parsed answers.
		var checker = new UpdateChecker(game.preferences, game) {
			String url(int store) {
				return getStoreUrl(UpdateInfo.parse("1," + store + ",0,B00X"));
			}
		};
		// The second field picks the store. Values 0, 1 and 2 build URIs from the package name,
		// and 3 builds a product page from the fourth field.
		assertEquals("market://details?id=com.zenvirex.maze", checker.url(0));
		assertEquals("samsungapps://ProductDetail/com.zenvirex.maze", checker.url(1));
		assertEquals("sam://details?id=com.zenvirex.maze", checker.url(2));
		assertEquals("http://www.amazon.com/gp/product/B00X", checker.url(3));
	}
}
