package com.games.common.device;

import android.content.Context;
import android.os.Vibrator;

import com.games.common.scores.PlayerProgress;

/** Short vibrations, when the device has a vibrator and the player has vibration on. */
public class VibrationController {

	private static VibrationController instance;

	private Vibrator vibrator;
	private PlayerProgress progress;

	public static synchronized VibrationController getInstance() {
		if (instance == null)
			instance = new VibrationController();
		return instance;
	}

	public void init(Context context) {
		vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
		// the vibration setting is shared by every game id
		progress = new PlayerProgress(context.getApplicationContext(), "games", false);
	}

	public boolean isEnabled() {
		return progress.isVibrationEnabled();
	}

	public boolean hasVibrator() {
		return vibrator != null && vibrator.hasVibrator();
	}

	public void vibrate() {
		if (isEnabled() && hasVibrator())
			vibrator.vibrate(50);
	}
}
