/*
 * Links one Mobile Ads interstitial, created for its unit id, to the next slot to try when a load
 * fails. AdManager chains these from IN200 down to IN0, whose fallback is null. The loaded flag
 * records that a listener was attached, not that an ad loaded.
 */
package com.games.common.ads;

import android.app.Activity;

import com.google.android.gms.ads.InterstitialAd;

/**
 * Interstitial ad link that keeps references to the ad view and fallback slot.
 */
public class InterstitialSlot {
    InterstitialSlot fallback;
    Activity activity;
    String adUnitId;
    InterstitialAd interstitial;
    String name;
    boolean loaded = false;

    InterstitialSlot(String name, Activity activity, String adUnitId, InterstitialSlot fallback) {
        this.name = name;
        this.activity = activity;
        this.adUnitId = adUnitId;
        this.fallback = fallback;

        interstitial = new InterstitialAd(activity);
        interstitial.setAdUnitId(adUnitId);
    }
    protected InterstitialAd getInterstitial() {
        return interstitial;
    }
    public void markLoaded() {
        loaded = true;
    }
    public boolean isLoaded() {
        return loaded;
    }
    public InterstitialSlot getFallback() {
        return fallback;
    }

}
