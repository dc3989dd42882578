/*
 * Checks the shared score storage against Robolectric's application context. It covers which
 * PlayerProgress values are kept per game and which all games share, how plain and verified score
 * stores hand scores to each other, and how RankFetcher turns a score into rank points from its
 * private thresholds list.
 */
package com.games.common.scores;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Context;

import com.games.common.records.RankFetcher;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ScoresStoreTest {

	Context context = RuntimeEnvironment.getApplication();

	/**
	 * The saved score and plain string keys are expected per game, while the sound setting,
	 * "LEVEL_KEY" and the device id are seen from every game.
	 */
	@Test
	public void progressKeepsPerGameAndSharedKeys() {
		PlayerProgress maze = new PlayerProgress(context, "maze", false);
		PlayerProgress other = new PlayerProgress(context, "other", false);
		maze.setSavedScore(40);
		maze.setSoundEnabled(false);
		maze.putString("key", "a");
		maze.putInt("LEVEL_KEY", 5);
		assertEquals(0, other.getSavedScore());
		assertFalse(other.isSoundEnabled());
		assertEquals("-", other.getString("key", "-"));
		assertEquals(5, other.getInt("LEVEL_KEY", 1));
		assertEquals(maze.getDeviceId(), other.getDeviceId());
	}

	@Test
	public void legacyScoresMigrateBothWaysWithHashCheck() {
		PlayerProgress plain = new PlayerProgress(context, "maze", false);
		plain.setSavedScore(40);
		plain.setTotalSavedScore(300);
		// Opening the verified store takes over the plain 40 and 300 and removes the old plain
		// key, which then reads -1.
		VerifiedScoreStore verified = new VerifiedScoreStore(context, "maze", true);
		assertEquals(40, verified.getSavedScore());
		assertEquals(300, verified.getTotalSavedScore());
		assertEquals(-1, plain.getInt("games.maze.savedScore", -1));

		plain.setSavedScore(25);
		// The two-argument constructor is expected to fold the verified 40 into the plain 25,
		// giving 65, and leave the verified store at 0.
		plain = new PlayerProgress(context, "maze");
		assertEquals(65, plain.getSavedScore());
		assertEquals(0, verified.getSavedScore());
		assertEquals(65, new PlayerProgress(context, "maze").getSavedScore());

		verified.setSavedScore(10);
		// A value written straight under the stored key fails the hash check, so the verified
		// score reads 0, neither 10 nor 99.
		verified.putInt("games.maze.saveds", 99);
		assertEquals(0, verified.getSavedScore());
		assertEquals(65, new PlayerProgress(context, "maze").getSavedScore());
		assertEquals(-1, plain.getInt("games.maze.saveds", -1));
	}

	@Test
	@SuppressWarnings("unchecked")
	public void rankPointsFromThresholdCodes() throws Exception {
		assertEquals(0, RankFetcher.getRankPoints(500));
		// The list is static and reached by reflection; the finally block empties it so later
		// tests meet the empty list, on which 500 gives 0.
		Field field = RankFetcher.class.getDeclaredField("thresholds");
		field.setAccessible(true);
		List<Integer> thresholds = (List<Integer>) field.get(null);
		try {
			for (int i = 1; i <= 3; i++)
				thresholds.add(i * 10);
			assertEquals(2, RankFetcher.getRankPoints(25));
			assertEquals(0, RankFetcher.getRankPoints(0));
			for (int i = 4; i <= 101; i++)
				thresholds.add(i * 10);
			// With 101 thresholds from 10 to 1010, 15 is expected to give 200 points and 25 to
			// give 100.
			assertEquals(200, RankFetcher.getRankPoints(15));
			assertEquals(100, RankFetcher.getRankPoints(25));
		} finally {
			thresholds.clear();
		}
	}
}
