/*
 * Holds one process-wide pair of game callbacks and session id. initInstance must run before
 * getInstance, which otherwise throws IllegalStateException. Each initInstance call replaces the
 * previous instance, and nothing here clears it.
 */
package com.games.common.activity;

import com.games.common.GameContext;

public class DataProvider {

	private GameContext callbacks;
	private String sessionId;
	static DataProvider instance;
	
	private DataProvider(GameContext callbacks, String sessionId) {
		this.callbacks = callbacks;
		this.sessionId = sessionId;
	}
	public static DataProvider getInstance() {
		if (instance == null) 
			throw new IllegalStateException("Data provider not instanciated. Call initInstance from your main activity.");
		return instance;
	}
	public static void initInstance(GameContext callbacks, String sessionId) {
		instance = new DataProvider(callbacks, sessionId);
	}
	
	public String getSessionId() {
		return sessionId;
	}

	public GameContext getCallbacks() {
		return callbacks;
	}
}
