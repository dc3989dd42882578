/*
 * Writes every event as one info line under the "Tracker" log tag, prefixed by the package name
 * that init stores on the shared instance. sendEvent and trackAction both route through
 * trackEvent, and until init runs the prefix is empty.
 */
package com.games.common.tracking;

import android.content.Context;
import android.util.Log;

/** Records game events in the log; no analytics service is contacted. */
public class Tracker {

	public static class Category {
		public static final String FEATURE = "Feature";
	}

	public static class Feature {
		public static final String UPDATE = "Update";
	}

	public static class Action {
		public static final String ACCEPT = "Accept";
	}

	public enum PushType {
		RECORD, INFO
	}

	private static Tracker instance;

	private String app = "";

	public static synchronized Tracker getInstance() {
		if (instance == null)
			instance = new Tracker();
		return instance;
	}

	/** Names the application in the logged events. */
	public static void init(Context context) {
		// Stored on the singleton, so events from any caller carry this name from now on.
		getInstance().app = context.getPackageName();
	}

	public void trackEvent(String category, String action, String label, long value) {
		Log.i("Tracker", app + ": " + category + " / " + action + " / " + label + " / " + value);
	}

	public void sendEvent(String category, String action, String label, long value) {
		trackEvent(category, action, label, value);
	}

	public void trackAction(String action) {
		trackEvent("Action", action, "", 1);
	}
}
