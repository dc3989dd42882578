package com.zenvirex.maze;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.games.server.GameServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.time.Duration;

/**
 * Starts the game as Android does, with the game server stand-in on 127.0.0.1, and plays the
 * moves given in -Dmoves (up, down, up-left, down-left, up-right, down-right) as swipes,
 * saving a PNG of the screen after the splash and after each move. Run by the README.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class Play {

	@Test
	public void play() throws Exception {
		GameServer server = startServer();
		HexaMaze game = Robolectric.buildActivity(HexaMaze.class).setup().get();
		idle(1700);
		save(game, 0);
		String[] moves = System.getProperty("moves", "").split("[ ,]+");
		int n = 0;
		for (String move : moves) {
			if (move.isEmpty()) continue;
			swipe(game, move);
			idle(3000);
			save(game, ++n);
		}
		stopServer(server);
	}

	/** Starts the game server stand-in on 127.0.0.1 and points the game at it. */
	public static GameServer startServer() throws java.io.IOException {
		GameServer server = new GameServer(0);
		server.start();
		System.setProperty("games.server", server.getAddress());
		return server;
	}

	/** Stops the stand-in and points the game at a port where nothing answers. */
	public static void stopServer(GameServer server) {
		server.stop();
		System.setProperty("games.server", "127.0.0.1:9");
	}

	/** Swipes the board in the named direction (up, down, up-left, ...) past the game's threshold. */
	public static void swipe(HexaMaze game, String move) {
		int t = game.displayMetrics.widthPixels / 11;
		int dx = move.endsWith("left") ? -t / 2 : move.endsWith("right") ? t / 2 : 0;
		int dy = (move.startsWith("up") ? -1 : 1) * (dx == 0 ? t : t * 3 / 4);
		View v = game.mainLayout;
		long now = SystemClock.uptimeMillis();
		float x = v.getWidth() / 2f, y = v.getHeight() / 2f;
		v.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_MOVE, x + dx, y + dy, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(now, now + 60, MotionEvent.ACTION_UP, x + dx, y + dy, 0));
	}

	/** Runs the main looper for the given game time, letting background work (network) go on. */
	public static void idle(long millis) {
		for (long t = 0; t < millis; t += 100) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			try {
				Thread.sleep(5);
			} catch (InterruptedException e) {
				return;
			}
		}
	}

	/** Runs the main looper until the condition holds, for at most 10 s of real time. */
	public static boolean waitFor(java.util.function.BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 10000;
		while (!condition.getAsBoolean() && System.currentTimeMillis() < end)
			idle(100);
		return condition.getAsBoolean();
	}

	static void save(HexaMaze game, int step) throws Exception {
		game.mainLayout.clearDisappearingChildren(); // falling cells have finished their animation by now
		View root = game.getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		String file = "target/screen-" + step + ".png";
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("move " + step + ": Stage " + game.getLevel() + ", " + game.visitedCells.size() + "/"
				+ game.cellViews.size() + " cells visited, screen saved to " + file);
	}
}
