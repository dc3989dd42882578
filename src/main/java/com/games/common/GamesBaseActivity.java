/*
 * Abstract activity that implements the context's message display by setting a score tab on the
 * shared player progress and opening the highscore dialog; subclasses supply an optional message
 * resource and whether an ad shows.
 */
package com.games.common;

import android.app.Activity;

import com.games.common.records.HighscoreDialog;
import com.games.common.scores.PlayerProgress;

public abstract class GamesBaseActivity extends Activity implements
	GameContextHolder {

    public PlayerProgress playerProgress;

    protected abstract int getMessageResId();
    
    protected boolean shouldShowAd() {
        return false;
    }

    /* (non-Javadoc)
     * @see com.games.common.GameContext#showMessage(java.lang.String, boolean, boolean)
     */
    @Override
    public void showMessage(String caption, boolean dontShowSubdialog,
	    boolean storeScoreOnly) {
	playerProgress.setScoreTab(caption);
	String message = null;
	// A resource id of zero means no message, so null is passed to the dialog.
	if (getMessageResId() != 0)
	    message = getResources().getString(getMessageResId());
	HighscoreDialog.showHighscores(shouldShowAd(), storeScoreOnly, message);
    }

}
