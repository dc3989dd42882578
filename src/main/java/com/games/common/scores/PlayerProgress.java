/*
 * Stores one player's progress and settings as key/value entries in a PrefsStore. Most keys are
 * built as "games.<gameId>.<name>", while a few are shared by every game id: "games.game.*",
 * "games.score.*", "games.bonus.removead" and "games.owned.check". Construction can first fold
 * verified legacy scores from VerifiedScoreStore into the plain keys, then checks the ad state and
 * may set GamesActivity.adsDisabled. Getters return a fixed default when a key is absent and
 * setters write straight through, so instances cache nothing and several instances over one game
 * id see each other's writes.
 */
package com.games.common.scores;

import android.content.Context;

import com.games.common.GamesActivity;
import com.games.common.util.PrefsStore;

import java.util.UUID;

public class PlayerProgress {

	Context context;
	protected PrefsStore prefs;
	protected String gameId;
	
	/**
	 * Same as passing true for migrateScores, so every construction through this form merges
	 * legacy verified scores.
	 */
	public PlayerProgress(Context context, String gameId) {
		this(context, gameId, true);
	}

	/**
	 * prefs must be assigned before the migration and ad checks, since both read it.
	 * VerifiedScoreStore passes false here, so building one inside the migration does not migrate
	 * again.
	 */
	public PlayerProgress(Context context, String gameId, boolean migrateScores) {
		this.context = context;
		this.prefs = new PrefsStore(context);
		this.gameId = gameId;
		if (migrateScores) {
			//migrate
			migrateLegacyScores(context, gameId);
		}
		// isAdFree is true when ads are forced off, were removed, or the click count reached
		// 100000. In that case the static flag is switched on, and it is never switched back here.
		if (isAdFree())
			GamesActivity.adsDisabled = true;
	}

	/**
	 * Creates a random UUID on first use and stores it under a game-independent key, so the same
	 * id is returned for every game id until the preferences are cleared.
	 */
	public String getDeviceId() {
		String id = prefs.getString("user.device.id", null);
		if (id == null) {
			id = UUID.randomUUID().toString();
			prefs.putString("user.device.id", id);
		}
		return id;
	}
	
	/**
	 * Moves scores from the hash-checked keys ".saveds" and ".total.savedts" into the plain keys
	 * by adding them on. The verified getters return only 0 or a positive score, so both branches
	 * always run, and once the legacy key is removed later runs add 0. Example: legacy 40 and
	 * plain 25 give 65. A missing plain key reads as -1 and counts as 0, giving 40.
	 */
	private void migrateLegacyScores(Context context, String gameId) {

		// false stops the verified store from running its own migration, which goes the opposite
		// way.
		VerifiedScoreStore oldStore = new VerifiedScoreStore(context, gameId, false);
		int oldSaved = oldStore.getSavedScore();
		int oldTotalSaved = oldStore.getTotalSavedScore();

		int newSaved = prefs.getInt("games." + gameId + ".savedScore", -1);
		if (oldSaved >= 0) {
			if (newSaved < 0) newSaved = 0;
			setSavedScore(newSaved + oldSaved);
			prefs.remove("games." + gameId + ".saveds");
		}

		int newTotalSaved = prefs.getInt("games." + gameId + ".total.savedScore", -1);
		if (oldTotalSaved >= 0) {
			if (newTotalSaved < 0) newTotalSaved = 0;
			setTotalSavedScore(newTotalSaved + oldTotalSaved);
			prefs.remove("games." + gameId + ".total.savedts");
		}
	}

	public int getSavedScore() {
		return prefs.getInt("games." + gameId + ".savedScore", 0);
	}

	public void setSavedScore(int score) {
		prefs.putInt("games." + gameId + ".savedScore", score);
	}

	public void setHints(int hints) {
		prefs.putInt("games." + gameId + ".hints", hints);
	}

	public int getHints() {
		return prefs.getInt("games." + gameId + ".hints", 0);
	}

	public String getSavedAddon() {
		return prefs.getString("games." + gameId + ".savedAddon", null);
	}

	public int getGlobalSavedScore() {
		return prefs.getInt("games." + gameId + ".globalSavedScore", 0);
	}

	public void setGlobalSavedScore(int savedScore) {
		prefs.putInt("games." + gameId + ".globalSavedScore", savedScore);
	}

	public int getTotalSavedScore() {
		return prefs.getInt("games." + gameId + ".total.savedScore", 0);
	}

	public void setTotalSavedScore(int totalSavedScore) {
		prefs.putInt("games." + gameId + ".total.savedScore", totalSavedScore);
	}

	public int getTotalGlobalSavedScore() {
		return prefs.getInt("games." + gameId + ".total.globalSavedScore", 0);
	}

	public void setTotalGlobalSavedScore(int totalGlobalSavedScore) {
		prefs.putInt("games." + gameId + ".total.globalSavedScore", totalGlobalSavedScore);
	}

	/**
	 * No setter for this key exists in this class.
	 */
	public int getTotalSavedGames() {
		return prefs.getInt("games." + gameId + ".total.savedGames", 0);
	}

	public String getScoreName() {
		return prefs.getString("games.score.name", "");
	}

	public boolean isBonusOpen() {
		return prefs.getBoolean("games." + gameId + ".bonusOpen3", false);
	}

	public void setBonusOpen(boolean open) {
		prefs.putBoolean("games." + gameId + ".bonusOpen3", open);
	}

	public void setScoreName(String name) {
		prefs.putString("games.score.name", name);
	}

	public void setScoreTab(String tab) {
		prefs.putString("games.score.tab", tab);
	}

	public String getScoreTab() {
		return prefs.getString("games.score.tab", "classic");
	}

	public boolean isVibrationEnabled() {
		return prefs.getBoolean("games.game.canVibrate", true);
	}

	public void setVibrationEnabled(boolean v) {
		prefs.putBoolean("games.game.canVibrate", v);
	}

	public boolean isPopupEnabled() {
		return prefs.getBoolean("games.game.canShowPopup", true);
	}

	public void setPopupEnabled(boolean v) {
		prefs.putBoolean("games.game.canShowPopup", v);
	}

	public void setSoundEnabled(boolean v) {
		prefs.putBoolean("games.game.canSound", v);
	}

	public boolean isSoundEnabled() {
		return prefs.getBoolean("games.game.canSound", true);
	}

	public boolean isVideoOffered() {
		return prefs.getBoolean("games.game.videoOffer", false);
	}

	public void setVideoOffered(boolean v) {
		prefs.putBoolean("games.game.videoOffer", v);
	}

	public boolean isPushEnabled() {
		return prefs.getBoolean("games.game.pushNotif", true);
	}

	public void setPushEnabled(boolean v) {
		prefs.putBoolean("games.game.pushNotif", v);
	}

	public boolean isHintShown() {
		return prefs.getBoolean("games.game.showHint", false);
	}

	public void setHintShown(boolean v) {
		prefs.putBoolean("games.game.showHint", v);
	}

	public int getAdClicks() {
		return prefs.getInt("games." + gameId + ".adclicks", 0);
	}

	/**
	 * Returns true when ads should be suppressed. The static force flag wins; otherwise the stored
	 * removal flag or at least 100000 recorded ad clicks decide.
	 */
	public boolean isAdFree() {
		if (GamesActivity.forceNoAds)
			return true;
		return (isAdRemoved() || getAdClicks() >= 100000);
	}

	/**
	 * Unlike getString and putString, the int and boolean accessors use the key exactly as given,
	 * with no game id prefix.
	 */
	public int getInt(String key, int defValue) {
		return prefs.getInt(key, defValue);
	}
	
	public void putInt(String key, int i) {
		prefs.putInt(key, i);
	}
	
	public boolean getBoolean(String key, boolean defValue) {
		return prefs.getBoolean(key, defValue);
	}
	
	public void putBoolean(String key, boolean b) {
		prefs.putBoolean(key, b);
	}

	/**
	 * The key gets the "games.<gameId>." prefix, so "sh" becomes a per-game entry;
	 * VerifiedScoreStore keeps its hashes this way.
	 */
	public String getString(String key, String defValue) {
		return prefs.getString("games." + gameId + "." + key, defValue);
	}

	public void putString(String key, String s) {
		prefs.putString("games." + gameId + "." + key, s);
	}

	/**
	 * Global flag shared by all game ids, read only through isAdFree.
	 */
	public void setAdRemoved(boolean v) {
		prefs.putBoolean("games.bonus.removead", v);
	}

	private boolean isAdRemoved() {
		return prefs.getBoolean("games.bonus.removead", false);
	}

	/**
	 * Counts from 0 when the key is absent, so the first call stores 1.
	 */
	public void incrementGameStarts() {
		prefs.putInt("games." + gameId + ".gamestarts",
				prefs.getInt("games." + gameId + ".gamestarts", 0) + 1);
	}

	public int getGameStarts() {
		return prefs.getInt("games." + gameId + ".gamestarts", 0);
	}

	/**
	 * Counter with no getter in this class; it starts from 0 like the game-start count.
	 */
	public void incrementStartAdShows() {
		prefs.putInt("games." + gameId + ".startadshow",
				prefs.getInt("games." + gameId + ".startadshow", 0) + 1);
	}

	public int getSavedPosition() {
		return prefs.getInt("games." + gameId + ".savedPosition", 0);
	}

	public void setSavedPosition(int pos) {
		prefs.putInt("games." + gameId + ".savedPosition", pos);
	}

	public boolean isOwnedChecked() {
		return prefs.getBoolean("games.owned.check", false);
	}

	public void markOwnedChecked() {
		prefs.putBoolean("games.owned.check", true);
	}

	public void setMusicEnabled(boolean v) {
		prefs.putBoolean("games.game.canPlayMusic", v);
	}

	public boolean isMusicEnabled() {
		return prefs.getBoolean("games.game.canPlayMusic", true);
	}

	public boolean isInitialized() {
		return prefs.getBoolean("games." + gameId + ".initialized", false);
	}

	public void setInitialized(boolean v) {
		prefs.putBoolean("games." + gameId + ".initialized", v);
	}
}
