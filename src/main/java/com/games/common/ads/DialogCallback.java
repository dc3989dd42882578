package com.games.common.ads;

import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.games.common.GamesActivity;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;

/**
 * A game's ad manager: one banner, and interstitial units tried in the order they were added.
 * Nothing is loaded or shown while the game has ads off or the activity is paused.
 */
public class DialogCallback {
    GamesActivity activity;
    BannerSlot banner;
    InterstitialSlot interstitial;
    boolean paused = false;

    public DialogCallback(GamesActivity activity, String bannerUnitId, String interstitialUnitId) {
        this.activity = activity;
        banner = new BannerSlot("banner", activity, bannerUnitId, null, 60000);
        interstitial = new InterstitialSlot("interstitial", activity, interstitialUnitId, null);
    }

    /**
     * Adds an interstitial unit, tried when the ones before it fail to load.
     */
    public void addAdUnit(String interstitialUnitId) {
        InterstitialSlot last = interstitial;
        while (last.getFallback() != null) last = last.getFallback();
        last.fallback = new InterstitialSlot("interstitial", activity, interstitialUnitId, null);
    }

    public void attachBanner(RelativeLayout layout) {
        if (!activity.isAdsEnabled()) return;
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, activity.getAdaptiveValue());
        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        layout.addView(banner.getAdView(), params);
    }

    public void loadAds() {
        if (!activity.isAdsEnabled() || paused) return;
        banner.getAdView().loadAd(new AdRequest.Builder().build());
        requestInterstitial(interstitial);
    }

    private void requestInterstitial(final InterstitialSlot slot) {
        if (slot == null || paused) return;
        slot.getInterstitial().setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                requestInterstitial(interstitial);
            }
            @Override
            public void onAdFailedToLoad(int errorCode) {
                requestInterstitial(slot.getFallback());
            }
        });
        slot.getInterstitial().loadAd(new AdRequest.Builder().build());
    }

    private InterstitialSlot readySlot() {
        for (InterstitialSlot slot = interstitial; slot != null; slot = slot.getFallback())
            if (slot.getInterstitial().isLoaded()) return slot;
        return null;
    }

    public boolean isInterstitialReady() {
        return activity.isAdsEnabled() && readySlot() != null;
    }

    public void showInterstitial() {
        if (isInterstitialReady() && !paused) readySlot().getInterstitial().show();
    }

    /**
     * A restarted level gets a fresh banner.
     */
    public void onLevelRestart() {
        if (activity.isAdsEnabled() && !paused) banner.getAdView().loadAd(new AdRequest.Builder().build());
    }

    /**
     * Before the next screen, an interstitial is requested again if none is ready.
     */
    public void onScreenTransition() {
        if (activity.isAdsEnabled() && readySlot() == null) requestInterstitial(interstitial);
    }

    public void pause() {
        paused = true;
    }

    public void resume() {
        paused = false;
    }
}
