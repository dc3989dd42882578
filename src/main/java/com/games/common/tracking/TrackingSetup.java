package com.games.common.tracking;

import com.games.common.scores.PlayerProgress;

/** Tracks the app start of a player, identified by the device id. */
public class TrackingSetup {

	public static void init(PlayerProgress progress) {
		Tracker.getInstance().trackEvent("App", "Start", progress.getDeviceId(), progress.getGameStarts());
	}
}
