package com.zenvirex.maze;

import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.GradientDrawable;

/** Colours the gradient frames of the background animation by level. */
public class BackgroundPalette {

	private static final int[][] PALETTES = {
		{ 0xFF1A2A6C, 0xFF3A7BD5 },
		{ 0xFF0F5132, 0xFF34A853 },
		{ 0xFF4A148C, 0xFFAB47BC },
		{ 0xFF7F1D1D, 0xFFE65100 },
		{ 0xFF004D40, 0xFF26A69A },
		{ 0xFF263238, 0xFF607D8B },
	};

	/** Frame i takes palette (level + i), so the frames still differ from each other. */
	public static void apply(AnimationDrawable animation, int level) {
		for (int i = 0; i < animation.getNumberOfFrames(); i++)
			((GradientDrawable) animation.getFrame(i).mutate()).setColors(PALETTES[(level + i) % PALETTES.length]);
	}
}
