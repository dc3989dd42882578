/*
 * Base activity for a game: fills in screen metrics on create, then after the game's own onCreate
 * counts a game start, loads looping music and may start the record-push service. It answers the
 * dialog callbacks for the game, taking ad visibility from static flags, sound and music switches
 * from the player progress, offer-wall pages from the games manager and hint availability from the
 * rewarded ad. Interstitial and rewarded calls go straight to the ad manager and rewarded ad the
 * subclass sets, and the screen-size answers read metrics filled in onCreate, so they need it to
 * have run.
 */
package com.games.common;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;

import com.games.common.activity.DataProvider;
import com.games.common.callback.DialogCallback;
import com.games.common.scores.PlayerProgress;
import com.games.common.sound.MusicPlayer;
import com.games.common.sound.SoundEffects;
import com.games.common.sound.SoundId;
import com.games.common.tracking.Tracker;
import com.games.common.util.NetworkCheckTask;
import com.games.notification.RecordPush;
import com.games.notification.RecordPushO;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.reward.RewardedVideoAd;

import java.util.List;

/**
 * Base of a game's activity: the game's progress, ad manager, rewarded video, sounds and the
 * dialogs' callbacks. The game sets adManager and preferences in its onCreate.
 */
public abstract class GamesActivity extends GamesBaseActivity implements DialogCallback {

    public static boolean created = false;
    /**
     * These flags are static, shared by every instance in the process; isAdsEnabled needs
     * adsEnabled true and both adsDisabled and noAdsVersion false.
     */
    public static boolean adsDisabled = false;
    public static boolean forceNoAds = false;
    public static boolean noAdsVersion = false;
    public static boolean adsEnabled = true;
    public static boolean dialogShown = false;

    public com.games.common.ads.DialogCallback adManager;
    public PlayerProgress preferences;
    public DisplayMetrics displayMetrics;
    public RewardedVideoAd rewardedAd;
    protected Typeface boldTypeface;
    protected boolean resumed = false;
    /**
     * Made per activity with an empty page list, so isOfferWallEnabled is false until pages are
     * added.
     */
    com.games.common.ads2.DialogCallback gamesManager = new com.games.common.ads2.DialogCallback();

    public abstract void startLevel(boolean dim);

    protected abstract int getSoundResource();

    public abstract int resolveSound(SoundId id);

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        boldTypeface = Typeface.DEFAULT_BOLD;
        Tracker.init(this);
    }

    /**
     * Runs once the game's onCreate has set its progress and session: counts the game start and
     * schedules the daily record push.
     */
    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // preferences must be non-null by now, since it is copied to the base field and
        // dereferenced at once; otherwise this throws a NullPointerException.
        playerProgress = preferences;
        preferences.incrementGameStarts();
        // A resource id of 0 or less means the game has no music, so nothing is loaded.
        if (getSoundResource() > 0)
            MusicPlayer.getInstance().load(this, getSoundResource());
        if (preferences.isPushEnabled()) {
            // API 26 and later use the O variant of the push service; the extras carry the session
            // id and the concrete activity class name.
            Intent push = new Intent(this, Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? RecordPushO.class : RecordPush.class);
            push.putExtra("gamename", DataProvider.getInstance().getSessionId());
            push.putExtra("classname", getClass().getName());
            startService(push);
        }
    }

    public int getAdaptiveValue() {
        // Banner height in pixels: 50 density-independent pixels times density, so density 2.0
        // gives 100; 0 whenever ads are off.
        return isAdsEnabled() ? (int) (50 * displayMetrics.density) : 0;
    }

    public void showAdIfReady() {
        // The ad manager itself checks that ads are on, that it is not paused, and that some unit
        // in its fallback chain is loaded.
        adManager.showInterstitial();
    }

    public boolean isInterstitialReady() {
        return adManager.isInterstitialReady();
    }

    public void loadRewardedAd(String adUnitId) {
        // rewardedAd must be set by the game first, as for resumeRewarded; isLevelHintEnabled
        // reports whether it is.
        rewardedAd.loadAd(adUnitId, new AdRequest.Builder().build());
    }

    public RewardedVideoAd getRewardedAd() {
        return rewardedAd;
    }

    public void resumeRewarded() {
        rewardedAd.show();
    }

    public Context getDialogContext() {
        return this;
    }

    public Typeface getDefaultTypeface() {
        return Typeface.DEFAULT;
    }

    /**
     * Shrinks the view briefly when it is pressed; its click listener still gets the touch.
     */
    public void animateButton(View button) {
        button.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Only the press starts the animation; release and cancel leave it to run out.
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    // Shrinks to 90% around the view's centre over 100 ms, then the single
                    // reversed repeat brings it back, about 200 ms in all.
                    ScaleAnimation press = new ScaleAnimation(1f, 0.9f, 1f, 0.9f,
                            Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                    press.setDuration(100);
                    press.setRepeatMode(Animation.REVERSE);
                    press.setRepeatCount(1);
                    v.startAnimation(press);
                }
                return false;
            }
        });
    }

    @Override
    protected int getMessageResId() {
        return 0;
    }

    @Override
    public int playSound(SoundId id) {
        // The effect is chosen by enum ordinal, so reordering SoundId changes which sound plays;
        // the return value is the game's own id for that sound.
        SoundEffects.getInstance().playSound(id.ordinal());
        return resolveSound(id);
    }

    @Override
    public Context getContext() {
        return this;
    }

    @Override
    public com.games.common.ads2.DialogCallback getGamesManager() {
        return gamesManager;
    }

    @Override
    public boolean isAdsEnabled() {
        return adsEnabled && !adsDisabled && !noAdsVersion;
    }

    @Override
    public boolean isNetworkAvailable() {
        return NetworkCheckTask.isOnline(this);
    }

    @Override
    public boolean isSoundEnabled() {
        return preferences.isSoundEnabled();
    }

    @Override
    public boolean isMusicEnabled() {
        return preferences.isMusicEnabled();
    }

    @Override
    public void setSoundEnabled(boolean isSelected) {
        preferences.setSoundEnabled(isSelected);
    }

    @Override
    public Typeface getTypeface() {
        return boldTypeface;
    }

    @Override
    public DialogCallback getDialogCallback() {
        return this;
    }

    @Override
    public boolean isOfferWallEnabled() {
        // True only once the games manager holds at least one page view.
        return !gamesManager.getPages().isEmpty();
    }

    @Override
    public boolean isPushAdvertEnabled() {
        return true;
    }

    @Override
    public boolean isLevelHintEnabled() {
        return rewardedAd != null;
    }

    @Override
    public boolean isLeaderboardEnabled() {
        return true;
    }

    @Override
    public boolean isDialogEnabled() {
        return true;
    }

    @Override
    public void onDialogShown() {
        dialogShown = true;
    }

    @Override
    public void onDialogDismissed() {
        dialogShown = false;
    }

    @Override
    public List<View> getMenuViews() {
        return gamesManager.getPages();
    }

    @Override
    public boolean useCustomButtonLayout() {
        return false;
    }

    @Override
    public boolean isCompactButtonLayout() {
        // Width in physical pixels: 480 or more keeps the normal layout, 320 gives the compact
        // one.
        return displayMetrics.widthPixels < 480;
    }
}
