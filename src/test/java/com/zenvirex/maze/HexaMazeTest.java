/*
 * Plays HexaMaze through Robolectric as a player would. Swipes in six directions move a piece over
 * hexagonal cells, cells it leaves fall off the board, visiting every cell finishes a level and
 * running out of moves rebuilds it. The static helpers start a level past the splash, swipe and
 * read the piece's cell as "row.col", find views by text or background resource, and reach the
 * private SoundPool of SoundEffects. AdsTest and StatsTest reuse them.
 */
package com.zenvirex.maze;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.media.SoundPool;
import android.os.Looper;
import android.os.Vibrator;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.games.common.ads.DialogCallback;
import com.games.common.scores.PlayerProgress;
import com.games.common.sound.SoundEffects;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowSoundPool;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class HexaMazeTest {

	/**
	 * Depth-first search of the view tree for a TextView whose text equals the given string
	 * exactly.
	 */
	public static boolean showsText(View v, String text) {
		if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) return true;
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				if (showsText(((ViewGroup) v).getChildAt(i), text)) return true;
		return false;
	}

	@Test
	public void launchShowsLevelOneAfterSplash() {
		HexaMaze game = Robolectric.buildActivity(HexaMaze.class).setup().get();
		// 1600 ms lets the splash end; level 1 then has 7 cells with the piece on 3.2.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1600));
		assertEquals(7, game.cellViews.size());
		assertEquals("3.2", game.currentCell.row + "." + game.currentCell.col);
		assertEquals(true, showsText(game.mainLayout, "Stage 1"));
	}

	/**
	 * Starts the game at the level given, as Android does, past the splash. Vsync is paused so
	 * that running animations do not move the clock on by themselves.
	 */
	static HexaMaze start(int level) {
		ShadowChoreographer.setPaused(true);
		// The level is stored before the activity is built, so the game opens on it.
		new PlayerProgress(RuntimeEnvironment.getApplication(), "hexamaze", false).putInt("LEVEL_KEY", level);
		HexaMaze game = Robolectric.buildActivity(HexaMaze.class).setup().get();
		Play.idle(1700);
		return game;
	}

	/** Swipes (up, down, up-left, ...) and returns the cell the piece then stands on. */
	static String move(HexaMaze game, String move, long millis) {
		Play.swipe(game, move);
		Play.idle(millis);
		return game.currentCell.row + "." + game.currentCell.col;
	}

	/**
	 * The pool is a private field of the SoundEffects singleton, read by reflection so its shadow
	 * can report played resources.
	 */
	static ShadowSoundPool sounds() throws Exception {
		Field pool = SoundEffects.class.getDeclaredField("pool");
		pool.setAccessible(true);
		return shadowOf((SoundPool) pool.get(SoundEffects.getInstance()));
	}

	/**
	 * Only direct children are searched; the first whose background came from the given resource
	 * is returned, or null.
	 */
	static View withBackground(ViewGroup group, int drawable) {
		for (int i = 0; i < group.getChildCount(); i++)
			if (group.getChildAt(i).getBackground() != null
					&& shadowOf(group.getChildAt(i).getBackground()).getCreatedFromResId() == drawable)
				return group.getChildAt(i);
		return null;
	}

	@Test
	public void swipesMoveThePieceInSixDirections() {
		HexaMaze game = start(2);
		View start = game.cellViews.get("0.2");
		// From 0.2 one down-right swipe reaches 1.4, sets 2 in the grid at the start cell, removes
		// its view, gives the new cell the maze tile and vibrates 50 ms.
		assertEquals("1.4", move(game, "down-right", 1200));
		assertEquals(2, game.maze.getGrid()[0][2]);
		assertEquals(-1, game.mainLayout.indexOfChild(start));
		assertEquals(game.maze.getTileId(), shadowOf(game.cellViews.get("1.4").getBackground()).getCreatedFromResId());
		assertEquals(50, shadowOf((Vibrator) game.getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds());
		// the last two stop before cells fallen earlier
		String cells = "";
		for (String m : new String[] { "down", "down-left", "up-left", "up-right", "up" })
			cells += move(game, m, 1200) + " ";
		assertEquals("3.4 4.1 4.0 2.3 1.3 ", cells);
		// Thirteen visited cells after six swipes means a swipe can carry the piece over several
		// cells.
		assertEquals(13, game.visitedCells.size());
	}

	@Test
	public void visitingAllCellsFinishesTheLevel() throws Exception {
		HexaMaze game = start(1);
		int[] colours = ((GradientDrawable) game.backgroundAnimation.getFrame(0)).getColors();
		move(game, "up-right", 1200);
		move(game, "up-left", 1200);
		// 450 ms is short enough to still catch the done message before the next level replaces
		// it.
		move(game, "down-left", 450);
		assertTrue(showsText(game.mainLayout, "Stage 1 done!"));
		assertTrue(sounds().wasResourcePlayed(R.raw.level_ok));
		// A second later level 2 is built with 16 cells and a new background gradient.
		Play.idle(1000);
		assertEquals(2, game.getLevel());
		assertEquals(16, game.cellViews.size());
		assertTrue(showsText(game.mainLayout, "Stage 2"));
		assertFalse(Arrays.equals(colours, ((GradientDrawable) game.backgroundAnimation.getFrame(0)).getColors()));
	}

	@Test
	public void deadEndFailsAndRebuildsTheLevel() throws Exception {
		HexaMaze game = start(4);
		move(game, "down-right", 1200);
		// On level 4 these two swipes leave no move, so the level fails and is rebuilt with every
		// path cell, the piece on the start and one cell visited.
		move(game, "up", 450);
		assertTrue(showsText(game.mainLayout, "No moves left. Try again!"));
		assertTrue(sounds().wasResourcePlayed(R.raw.level_bad));
		Play.idle(1000);
		assertEquals(4, game.getLevel());
		assertEquals(1, game.visitedCells.size());
		assertEquals(game.maze.getStart(), game.currentCell);
		assertEquals(game.maze.getPath().size(), game.cellViews.size());
	}

	@Test
	public void restartButtonAndBackKeyRebuildTheLevel() {
		HexaMaze game = start(2);
		final int[] restarts = { 0 };
		// Counts onLevelRestart calls, so the restart button and the back key can each be seen to
		// report one.
		game.adManager = new DialogCallback(game, "b", "i") {
			@Override
			public void onLevelRestart() {
				restarts[0]++;
			}
		};
		View restart = withBackground(game.mainLayout, R.drawable.restart);
		assertEquals(View.VISIBLE, restart.getVisibility());
		move(game, "down-right", 1200);
		restart.performClick();
		Play.idle(100);
		// The black screen covers the rebuild; 600 ms later the piece is back on 0.2 with one
		// visited cell and all 16 cells.
		assertEquals(View.VISIBLE, game.blackScreen.getVisibility());
		Play.idle(600);
		assertEquals("0.2 1", game.currentCell.row + "." + game.currentCell.col + " " + game.visitedCells.size());
		assertEquals(16, game.cellViews.size());
		move(game, "down-right", 1200);
		game.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		Play.idle(700);
		assertEquals("0.2 1", game.currentCell.row + "." + game.currentCell.col + " " + game.visitedCells.size());
		assertEquals(2, restarts[0]);
		// Keys other than back, such as volume up, are not consumed.
		assertFalse(game.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP)));
	}

	@Test
	public void levelOneShowsTheHandHintAfterEachMove() {
		HexaMaze game = start(1);
		// Level 1 hides the hint and restart buttons, and the hand shows the way instead.
		assertEquals(View.INVISIBLE, game.hintButton.getVisibility());
		assertEquals(View.INVISIBLE, withBackground(game.mainLayout, R.drawable.restart).getVisibility());
		String places = "";
		// null checks the hand before any move; each later swipe must move it to new margins.
		for (String m : new String[] { null, "up-right", "up-left" }) {
			if (m != null) move(game, m, 1200);
			assertTrue(game.mainLayout.indexOfChild(game.handView) >= 0);
			RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) game.handView.getLayoutParams();
			places += lp.leftMargin + "," + lp.topMargin + " ";
		}
		String[] p = places.split(" ");
		assertNotEquals(p[0], p[1]);
		assertNotEquals(p[1], p[2]);
	}

	@Test
	public void settingsSilenceSoundAndVibrationAndEventsAreTracked() throws Exception {
		HexaMaze game = start(1);
		game.preferences.setSoundEnabled(false);
		game.preferences.setVibrationEnabled(false);
		// Clearing the log makes the level-complete event the first "Tracker" entry.
		ShadowLog.clear();
		move(game, "up-right", 1200);
		move(game, "up-left", 1200);
		move(game, "down-left", 1200);
		assertEquals(2, game.getLevel());
		// With both settings off nothing vibrates and level_ok is not played, yet the level still
		// completes and is tracked.
		assertEquals(0, shadowOf((Vibrator) game.getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds());
		assertFalse(sounds().wasResourcePlayed(R.raw.level_ok));
		assertTrue(ShadowLog.getLogsForTag("Tracker").get(0).msg.endsWith("LevelComplete / 1 /  / 1"));
	}
}
