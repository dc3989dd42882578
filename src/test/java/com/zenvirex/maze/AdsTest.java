/*
 * Tests the advertising in HexaMaze. It covers the banner placed in R.id.adLayout, when an
 * interstitial is shown as levels start, the rewarded hint and its cancel path, and a minimal game
 * on GamesActivityNoAds that gets no ads. A shown interstitial appears as isInterstitialReady()
 * turning false, and Play.idle(100) gives the next one time to load.
 */
package com.zenvirex.maze;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import com.games.common.GamesActivity;
import com.games.common.GamesActivityNoAds;
import com.games.common.activity.DataProvider;
import com.games.common.ads.DialogCallback;
import com.games.common.scores.PlayerProgress;
import com.games.common.sound.SoundId;
import com.google.android.gms.ads.AdView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class AdsTest {

	@Test
	public void bannerAndInterstitialFollowTheGameAndItsLifecycle() {
		// Level 3 is one on which an interstitial is shown, so the last steps can see it used.
		new PlayerProgress(RuntimeEnvironment.getApplication(), "hexamaze", false).putInt("LEVEL_KEY", 3);
		ActivityController<HexaMaze> controller = Robolectric.buildActivity(HexaMaze.class).setup();
		HexaMaze game = controller.get();
		Play.idle(1700);
		View banner = ((RelativeLayout) game.findViewById(R.id.adLayout)).getChildAt(0);
		assertTrue(banner instanceof AdView);
		// The banner is 50 dp tall in pixels, and getAdaptiveValue reports the same number.
		assertEquals((int) (50 * game.displayMetrics.density), banner.getLayoutParams().height);
		assertEquals(banner.getLayoutParams().height, game.getAdaptiveValue());
		assertTrue(game.isInterstitialReady());
		// While paused, starting a level leaves the interstitial unused; after resume the same
		// call shows it.
		controller.pause();
		game.startLevel(false);
		assertTrue(game.isInterstitialReady());
		controller.resume();
		game.startLevel(false);
		assertFalse(game.isInterstitialReady());
		Play.idle(100);
		assertTrue(game.isInterstitialReady());
	}

	@Test
	public void interstitialRuleShowsOnEveryThirdLevelThenEveryOtherThenAlways() {
		HexaMaze game = HexaMazeTest.start(2);
		String shown = "";
		// Of 2 to 4 only 3 shows, of 20 to 22 every other one, and of 99 to 101 only 100 and 101;
		// each level that showed is added to shown.
		for (int level : new int[] { 2, 3, 4, 20, 21, 22, 99, 100, 101 }) {
			game.preferences.putInt("LEVEL_KEY", level);
			game.startLevel(false);
			shown += game.isInterstitialReady() ? "" : level + " ";
			Play.idle(100);
		}
		assertEquals("3 20 22 100 101 ", shown);
		// Starting a level with true leaves the loaded interstitial unused.
		game.startLevel(true);
		assertTrue(game.isInterstitialReady());
	}

	@Test
	public void rewardedHintRevealsLastThirdOfPathAndCancelKeepsLevel() {
		HexaMaze game = HexaMazeTest.start(3);
		assertEquals(View.VISIBLE, game.hintButton.getVisibility());
		int third = game.maze.getPath().size() / 3;
		game.hintButton.performClick();
		// The wait allows 1500 ms plus 150 ms per revealed cell; the hint marks the start cell and
		// a third of the path as visited, keeping the level.
		Play.idle(1500 + third * 150);
		assertTrue(game.preferences.getBoolean("hint3", false));
		assertEquals(1 + third, game.visitedCells.size());
		assertEquals(R.drawable.hint_used, shadowOf(game.hintButton.getBackground()).getCreatedFromResId());
		assertEquals(3, game.getLevel());

		game.preferences.putInt("LEVEL_KEY", 4);
		game.startLevel(true);
		Object maze = game.maze;
		// Closing the rewarded video without a reward keeps the same maze, clears busy and logs
		// the cancel with level 4.
		game.rewardListener.onRewardedVideoAdClosed();
		assertEquals(maze, game.maze);
		assertFalse(game.busy);
		assertTrue(ShadowLog.getLogsForTag("Tracker").stream().anyMatch(l -> l.msg.endsWith("Video / RewardedCancel / 4 / 1")));
		Play.idle(100);
		// With the rewarded ad destroyed, tapping the hint still leaves the board playable, and
		// the next swipe moves the piece off the start cell.
		game.getRewardedAd().destroy(game); // no video loaded
		game.hintButton.performClick();
		Play.idle(1000);
		assertNotEquals(game.maze.getStart().row + "." + game.maze.getStart().col, HexaMazeTest.move(game, "down-right", 1200));
	}

	public static class NoAdsGame extends GamesActivityNoAds {
		RelativeLayout adLayout;

		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			DataProvider.initInstance(this, "noads");
			preferences = new PlayerProgress(this, "noads", false);
			// Wired like a full game with banner and interstitial units, so the test shows the
			// no-ads base still yields neither.
			adManager = new DialogCallback(this, "banner-unit", "interstitial-unit");
			adLayout = new RelativeLayout(this);
			setContentView(adLayout);
			adManager.attachBanner(adLayout);
			adManager.loadAds();
		}

		@Override
		public void startLevel(boolean dim) {
			showAdIfReady();
		}

		@Override
		protected int getSoundResource() {
			return -1;
		}

		@Override
		public int resolveSound(SoundId id) {
			return 0;
		}
	}

	@Test
	public void gameOnNoAdsBaseHasNoBannerNorInterstitial() {
		try {
			NoAdsGame game = Robolectric.buildActivity(NoAdsGame.class).setup().get();
			Play.idle(100);
			assertEquals(0, game.adLayout.getChildCount());
			assertEquals(0, game.getAdaptiveValue());
			assertFalse(game.isInterstitialReady());
		} finally {
			// These flags are static and outlive the activity, so they are set back to ads on for
			// later tests.
			GamesActivity.adsEnabled = true;
			GamesActivity.noAdsVersion = false;
		}
	}
}
