package com.games.common.sound;

import android.content.Context;
import android.media.MediaPlayer;

/** Plays the game's looping background music. */
public class MusicPlayer {

	private static MusicPlayer instance;

	private MediaPlayer player;

	public static synchronized MusicPlayer getInstance() {
		if (instance == null)
			instance = new MusicPlayer();
		return instance;
	}

	public void load(Context context, int rawResId) {
		if (player != null)
			player.release();
		player = MediaPlayer.create(context, rawResId);
		if (player != null)
			player.setLooping(true);
	}

	public boolean isMusicAvailable() {
		return player != null;
	}

	public void play() {
		if (player != null && !player.isPlaying())
			player.start();
	}

	/** Pauses and rewinds, so play starts the music again from the beginning. */
	public void stop() {
		if (player != null && player.isPlaying()) {
			player.pause();
			player.seekTo(0);
		}
	}
}
