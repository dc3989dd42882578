/*
 * Declares the services a game screen gets from its host: the Android context and typeface, ad,
 * sound, music and network status, feature switches for the offer wall, push adverts, level hints
 * and leaderboard, plus message display and dialog callbacks.
 */
package com.games.common;

import android.content.Context;
import android.graphics.Typeface;

import com.games.common.ads2.DialogCallback;

public interface GameContext {

    Context getContext();

    DialogCallback getGamesManager();

    boolean isAdsEnabled();

    boolean isNetworkAvailable();

    boolean isSoundEnabled();

    boolean isMusicEnabled();

    void setSoundEnabled(boolean isSelected);

    Typeface getTypeface();

    void showMessage(String label, boolean back, boolean forceUpdate);

    com.games.common.callback.DialogCallback getDialogCallback();

    boolean isOfferWallEnabled();

    boolean isPushAdvertEnabled();

    boolean isLevelHintEnabled();

    boolean isLeaderboardEnabled();

}
