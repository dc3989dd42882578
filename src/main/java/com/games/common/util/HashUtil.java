package com.games.common.util;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * SHA-1 hex digests with a fixed salt: the signature of level requests and the check of stored scores.
 */
public class HashUtil {

	private static final String SALT = "hx7Maze#salt";

	public static String sha1Salted(String text) {
		try {
			return sha1(text + SALT);
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}

	public static String computeHash(String prefix, String key, int value, String suffix) throws NoSuchAlgorithmException {
		return sha1(prefix + key + value + suffix + SALT);
	}

	private static String sha1(String text) throws NoSuchAlgorithmException {
		StringBuilder hex = new StringBuilder();
		for (byte b : MessageDigest.getInstance("SHA-1").digest(text.getBytes(java.nio.charset.StandardCharsets.UTF_8)))
			hex.append(String.format("%02x", b));
		return hex.toString();
	}
}
