package com.games.common.ads;

import android.app.Activity;

import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

/**
 * Banner ad link that keeps references to the ad view and fallback slot.
 * Separate timeout is assigned to each link of the chain.
 */
public class BannerSlot {
    BannerSlot fallback;
    Activity activity;
    String adUnitId;
    AdView adView;
    String name;
    boolean loaded = false;
    long timeoutMillis;

    BannerSlot(String name, Activity activity, String adUnitId, BannerSlot fallback, long timeoutMillis) {
        this.name = name;
        this.activity = activity;
        this.adUnitId = adUnitId;
        this.fallback = fallback;
        this.timeoutMillis = timeoutMillis;

        adView = new AdView(activity);
        adView.setAdUnitId(adUnitId);
        adView.setAdSize(AdSize.SMART_BANNER);
    }
    protected AdView getAdView() {
        return adView;
    }
    public void markLoaded() {
        loaded = true;
    }
    public boolean isLoaded() {
        return loaded;
    }
    public BannerSlot getFallback() {
        return fallback;
    }
    public String getName() {
        return name;
    }
    public long getTimeoutMillis() {
        return timeoutMillis;
    }
}
