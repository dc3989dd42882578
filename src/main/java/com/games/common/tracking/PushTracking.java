package com.games.common.tracking;

/** Tracks a shown push notification by its type. */
public class PushTracking {

	public static void trackPush(Tracker.PushType type) {
		Tracker.getInstance().trackEvent("Push", "Shown", type.name(), 1);
	}
}
