package com.games.common.sound;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;

import com.games.common.GamesActivity;

/**
 * Loads the host's sound for each SoundId into a SoundPool and plays them while the host has
 * sound enabled.
 */
public class SoundEffects {

	private static SoundEffects instance;

	private GamesActivity host;
	private SoundPool pool;
	private final int[] poolIds = new int[SoundId.values().length];

	public static synchronized SoundEffects getInstance() {
		if (instance == null)
			instance = new SoundEffects();
		return instance;
	}

	public void setHostAndReload(GamesActivity host) {
		this.host = host;
		release();
		load(host);
	}

	private void load(Context context) {
		pool = new SoundPool(poolIds.length, AudioManager.STREAM_MUSIC, 0);
		for (SoundId id : SoundId.values()) {
			int resId = host.resolveSound(id);
			poolIds[id.ordinal()] = resId > 0 ? pool.load(context, resId, 1) : 0;
		}
	}

	/** index is a SoundId ordinal. */
	public void playSound(int index) {
		if (pool != null && poolIds[index] != 0 && host.isSoundEnabled())
			pool.play(poolIds[index], 1f, 1f, 1, 0, 1f);
	}

	public void release() {
		if (pool != null) {
			pool.release();
			pool = null;
		}
	}

	/** Reloads the sounds after release. */
	public void resume(Context context) {
		if (pool == null && host != null)
			load(context);
	}

	public boolean isSoundAvailable() {
		if (pool != null)
			for (int id : poolIds)
				if (id != 0)
					return true;
		return false;
	}
}
