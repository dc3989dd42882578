package com.zenvirex.maze;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class HexaMazeTest {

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
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1600));
		assertEquals(7, game.cellViews.size());
		assertEquals("3.2", game.currentCell.row + "." + game.currentCell.col);
		assertEquals(true, showsText(game.mainLayout, "Stage 1"));
	}
}
