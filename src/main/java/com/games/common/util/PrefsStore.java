package com.games.common.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Key/value store on the shared "games" preferences file. Writes are applied at once, so every
 * instance (and every PlayerProgress over it) sees them.
 */
public class PrefsStore {

	private final SharedPreferences prefs;

	public PrefsStore(Context context) {
		prefs = context.getSharedPreferences("games", Context.MODE_PRIVATE);
	}

	public String getString(String key, String defValue) {
		return prefs.getString(key, defValue);
	}

	public void putString(String key, String value) {
		prefs.edit().putString(key, value).apply();
	}

	public int getInt(String key, int defValue) {
		return prefs.getInt(key, defValue);
	}

	public void putInt(String key, int value) {
		prefs.edit().putInt(key, value).apply();
	}

	public boolean getBoolean(String key, boolean defValue) {
		return prefs.getBoolean(key, defValue);
	}

	public void putBoolean(String key, boolean value) {
		prefs.edit().putBoolean(key, value).apply();
	}

	public void remove(String key) {
		prefs.edit().remove(key).apply();
	}
}
