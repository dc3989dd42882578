/*
 * Keeps the saved and total saved scores under their own keys, each paired with a hash string
 * stored through putString. A score is returned only when a freshly computed hash matches the
 * stored one. Migration here runs opposite to PlayerProgress, moving plain scores into these
 * checked keys.
 */
package com.games.common.scores;

import android.content.Context;

import com.games.common.util.HashUtil;

import java.security.NoSuchAlgorithmException;

public class VerifiedScoreStore extends PlayerProgress {
	
	public VerifiedScoreStore(Context context, String gameId, boolean migrateScores) {
		// false keeps the parent from migrating into this store while it is being built.
		super(context, gameId, false);
		if (migrateScores) {
			migrateLegacyScores();
		}
	}
	
	@Override
	public int getSavedScore() {
		int score = prefs.getInt("games." + gameId + ".saveds", 0);
		// A zero or negative stored score returns 0 without a hash check. A mismatched or absent
		// hash also gives 0, while an exception from hashing returns the stored score unchecked.
		if (score > 0) {
			try {
				if (HashUtil.computeHash("", "", score, "").equals(getSavedHash()))
					return score;
			} catch (Exception e) {
				return score;
			}
			return 0;
		} else return 0;
	}

	@Override
	public void setSavedScore(int score) {
		// A NoSuchAlgorithmException only prints a trace, leaving the new score stored beside
		// whatever hash was there before.
		prefs.putInt("games." + gameId + ".saveds", score);
		try {
			putString("sh", HashUtil.computeHash("", "", score, ""));
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
	}

	@Override
	public int getTotalSavedScore() {
		int score = prefs.getInt("games." + gameId + ".total.savedts", 0);
		if (score > 0) {
			try {
				if (HashUtil.computeHash("", "", score, "").equals(getTotalSavedHash()))
					return score;
			} catch (Exception e) {
				return score;
			}
			return 0;
		} else return 0;
	}

	@Override
	public void setTotalSavedScore(int totalSavedScore) {
		prefs.putInt("games." + gameId + ".total.savedts", totalSavedScore);
		try {
			putString("sth", HashUtil.computeHash("", "", totalSavedScore, ""));
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
	}

	private void migrateLegacyScores() {

		// Each plain key is removed after copying, so a second run finds -1 and does nothing.
		int oldSaved = prefs.getInt("games." + gameId + ".savedScore", -1);
		if (oldSaved >= 0) {
			setSavedScore(oldSaved);
			prefs.remove("games." + gameId + ".savedScore");
		}

		int oldTotalSaved = prefs.getInt("games." + gameId + ".total.savedScore", -1);
		if (oldTotalSaved >= 0) {
			setTotalSavedScore(oldTotalSaved);
			prefs.remove("games." + gameId + ".total.savedScore");
		}
	}
	
	private String getSavedHash() {
		return getString("sh", null);
	}
	
	private String getTotalSavedHash() {
		return getString("sth", null);
	}

}
