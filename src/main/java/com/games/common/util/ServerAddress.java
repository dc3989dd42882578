package com.games.common.util;

/**
 * The game server's address: the system property "games.server" (host[:port]), else the address the game names.
 */
public class ServerAddress {

	public static String url(String path) {
		return "http://" + System.getProperty("games.server", "203.0.113.10") + path;
	}
}
