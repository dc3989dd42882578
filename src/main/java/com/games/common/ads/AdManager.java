/*
 * Rotates Mobile Ads banners and interstitials through fallback chains of slots driven by
 * AdListener callbacks. startBannerChain builds both chains, or hands off to startTrafficChain
 * when the stored TrafficCPC flag is set, and requests the top slot of each. A failed load asks
 * the slot's fallback, and a failure at the bottom retries the top after a delay. A loaded banner
 * replaces the ViewFlipper content and is refreshed from the top after its timeout plus a growing
 * back-off. The paused flag stops banner scheduling and bottom-of-chain retries. Each Handler is
 * created on the calling thread, so that thread needs a Looper.
 */
package com.games.common.ads;

import android.app.Activity;
import android.os.Handler;
import android.view.View;
import android.widget.ViewFlipper;

import com.games.common.GamesActivity;
import com.games.common.scores.PlayerProgress;
import com.games.common.tracking.Tracker;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

/**
 * Utility class for managing all ads their rotation methods.
 *
 */
public class AdManager {

    /**
     * The numeric suffix of each unit id matches the slot built from it; for example, bannerUnit50
     * feeds slot AD50.
     */
    public static String appId = "YOUR_ADMOB_APP_ID";
    public static String bannerUnit100 = "YOUR_BANNER_UNIT_ID_100";
    public static String bannerUnit50  = "YOUR_BANNER_UNIT_ID_50";
    public static String bannerUnit25  = "YOUR_BANNER_UNIT_ID_25";
    public static String bannerUnit10  = "YOUR_BANNER_UNIT_ID_10";
    public static String bannerUnit0   = "YOUR_BANNER_UNIT_ID_0";
    public static String interstitialUnit200 = "YOUR_INTERSTITIAL_UNIT_ID_200";
    public static String interstitialUnit100 = "YOUR_INTERSTITIAL_UNIT_ID_100";
    public static String interstitialUnit50  = "YOUR_INTERSTITIAL_UNIT_ID_50";
    public static String interstitialUnit20  = "YOUR_INTERSTITIAL_UNIT_ID_20";
    public static String interstitialUnit0   = "YOUR_INTERSTITIAL_UNIT_ID_0";

    // Ad units used when the app was started from an AdWords CPC campaign.
    public static String trafficBannerUnit100 = "YOUR_BANNER_UNIT_ID_100";
    public static String trafficBannerUnit50  = "YOUR_BANNER_UNIT_ID_50";
    public static String trafficBannerUnit25  = "YOUR_BANNER_UNIT_ID_25";
    public static String trafficBannerUnit10  = "YOUR_BANNER_UNIT_ID_10";
    public static String trafficBannerUnit0   = "YOUR_BANNER_UNIT_ID_0";
    public static String trafficInterstitialUnit200 = "YOUR_INTERSTITIAL_UNIT_ID_200";
    public static String trafficInterstitialUnit100 = "YOUR_INTERSTITIAL_UNIT_ID_100";
    public static String trafficInterstitialUnit50  = "YOUR_INTERSTITIAL_UNIT_ID_50";
    public static String trafficInterstitialUnit20  = "YOUR_INTERSTITIAL_UNIT_ID_20";
    public static String trafficInterstitialUnit0   = "YOUR_INTERSTITIAL_UNIT_ID_0";

    /**
     * Unit id of the bottom banner slot ADZero in both the normal chain and the traffic chain.
     */
    public static String trafficBannerEmptyUnit = "";
    public static String trafficInterstitialEmptyUnit = "";


    Activity activity;
    PlayerProgress playerProgress;
    ViewFlipper viewFlipper;
    BannerSlot banner100;
    BannerSlot banner50;
    BannerSlot banner25;
    BannerSlot banner10;
    BannerSlot banner0;
    BannerSlot bannerZero;
    InterstitialSlot interstitial200;
    InterstitialSlot interstitial100;
    InterstitialSlot interstitial50;
    InterstitialSlot interstitial20;
    InterstitialSlot interstitial0;
    AdView currentView;
    /**
     * Null until a chain starts. It then points at the top interstitial and is replaced by
     * whichever slot's ad last loaded.
     */
    InterstitialAd interstitialView = null;
    /**
     * Extra delay added to banner refreshes and bottom-of-chain retries. It grows in steps of
     * 10000 ms and stops growing at 300000 ms.
     */
    int backoffMillis = 0;
    /**
     * Set once the traffic chain is built, which makes shouldDelayForTraffic return false from
     * then on.
     */
    boolean trafficMode = false;
    OpenStateListener openStateListener;
    /**
     * Checked before scheduling banners and before bottom-of-chain retries. In this class only the
     * traffic delay timer clears it.
     */
    boolean paused = false;
    /**
     * True while a banner with a timeout of at least 60000 ms is displayed, and false again when
     * its timeout ends.
     */
    boolean opened = false;

    public AdManager(Activity activity, PlayerProgress playerProgress, ViewFlipper viewFlipper) {
        this.activity = activity;
        this.playerProgress = playerProgress;
        this.viewFlipper = viewFlipper;
    }

    /**
     * Current ad view.
     */
    public void setCurrentView(AdView currentView) {
        this.currentView = currentView;
    }
    public AdView getCurrentView() {
        return currentView;
    }

    /**
     * Current interstitial ad object.
     */
    public InterstitialAd getInterstitialView() {
        return interstitialView;
    }

    /**
     * Triggers the banner rotation.
     */
    public void startBannerChain() {

        // With the flag set, the normal chain is never built: the campaign is tracked and the
        // traffic chain takes over.
        if (playerProgress.getBoolean("TrafficCPC", false)) {
            Tracker.getInstance().trackEvent("AdwordsCPC", "cid=" + playerProgress.getString("TrafficCamp", ""), "SmartAds", 0L);
            startTrafficChain();
            return;
        }

        // Slots are built bottom-up because each constructor takes its fallback. Requests move
        // down AD100, AD50, AD25, AD10, AD0, ADZero, and each slot has its own display time, e.g.
        // 160000 ms for AD100.
        bannerZero = new BannerSlot("ADZero", activity, trafficBannerEmptyUnit, null, 10000);
        banner0 = new BannerSlot("AD0", activity, bannerUnit0, bannerZero, 25000);
        banner10 = new BannerSlot("AD10", activity, bannerUnit10, banner0, 40000);
        banner25 = new BannerSlot("AD25", activity, bannerUnit25, banner10, 70000);
        banner50 = new BannerSlot("AD50", activity, bannerUnit50, banner25, 120000);
        banner100 = new BannerSlot("AD100", activity, bannerUnit100, banner50, 160000);

        requestBanner(banner100);
        // The top slot's view goes into the flipper at once; the listener swaps it for whichever
        // slot actually loads.
        viewFlipper.addView(banner100.getAdView());
        currentView = banner100.getAdView();

        interstitial0 = new InterstitialSlot("IN0", activity, interstitialUnit0, null);
        interstitial20 = new InterstitialSlot("IN20", activity, interstitialUnit20 , interstitial0);
        interstitial50 = new InterstitialSlot("IN50", activity, interstitialUnit50, interstitial20);
        interstitial100 = new InterstitialSlot("IN100", activity, interstitialUnit100, interstitial50);
        // Interstitials fall back IN200, IN100, IN50, IN20, IN0 and carry no timeout.
        interstitial200 = new InterstitialSlot("IN200", activity, interstitialUnit200, interstitial100);
        requestInterstitial(interstitial200);
        // This points at IN200 before any ad has loaded; onAdLoaded later repoints it to the slot
        // that loaded.
        interstitialView = interstitial200.getInterstitial();
    }

    /**
     * Triggers the AdWords CPC banner & interstitial rotation.
     */
    public void startTrafficChain() {
        // Set before requestBanner so that its shouldDelayForTraffic check returns false and the
        // traffic banner loads immediately.
        trafficMode = true;
        bannerZero = new BannerSlot("ADZero", activity, trafficBannerEmptyUnit, null, 10000);
        banner0 = new BannerSlot("AD0", activity, trafficBannerUnit0, bannerZero, 25000);
        banner10 = new BannerSlot("AD10", activity, trafficBannerUnit10, banner0, 40000);
        banner25 = new BannerSlot("AD25", activity, trafficBannerUnit25, banner10, 70000);
        banner50 = new BannerSlot("AD50", activity, trafficBannerUnit50, banner25, 120000);
        banner100 = new BannerSlot("AD100", activity, trafficBannerUnit100, banner50, 160000);

        requestBanner(banner100);
        // Clears any view the normal chain placed in the flipper before adding the traffic chain's
        // top banner.
        viewFlipper.removeAllViews();
        viewFlipper.addView(banner100.getAdView());
        currentView = banner100.getAdView();

        interstitial0 = new InterstitialSlot("IN0", activity, trafficInterstitialUnit0, null);
        interstitial20 = new InterstitialSlot("IN20", activity, trafficInterstitialUnit20 , interstitial0);
        interstitial50 = new InterstitialSlot("IN50", activity, trafficInterstitialUnit50, interstitial20);
        interstitial100 = new InterstitialSlot("IN100", activity, trafficInterstitialUnit100, interstitial50);
        interstitial200 = new InterstitialSlot("IN200", activity, trafficInterstitialUnit200, interstitial100);
        requestInterstitial(interstitial200);
        interstitialView = interstitial200.getInterstitial();
    }

    /**
     * Configures ad listener for the banner slot.
     */
    private void configureBannerListener(final BannerSlot slot) {
        slot.getAdView().setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                // While GamesActivity.created is set or the player is ad-free, a load changes
                // nothing and schedules no refresh.
                if (GamesActivity.created || playerProgress.isAdFree()) {
                    return;
                }

                viewFlipper.removeAllViews();
                viewFlipper.setVisibility(View.VISIBLE);
                viewFlipper.addView(slot.getAdView());
                currentView = slot.getAdView();
                // Only slots with a display time of 60000 ms or more mark the banner as opened;
                // for example, AD25 at 70000 does, and AD10 at 40000 does not.
                setOpened(slot.getTimeoutMillis() >= 60000);

                // Loading ADZero or AD0, whose fallback is ADZero, grows the back-off. For
                // example, three AD0 loads starting from zero leave backoffMillis at 30000, so the
                // next refresh waits 25000 + 30000 = 55000 ms.
                if (slot.getFallback() == null || slot.getFallback().getName().equals("ADZero")) {
                    if (backoffMillis < 300000) backoffMillis += 10000;
                } else {
                    // A slot above the bottom of the chain loaded, so the back-off starts from zero again
                    backoffMillis = 0;
                }

                // When the display time ends, the whole chain restarts at AD100; scheduleBanner
                // drops the request if ads are paused.
                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        setOpened(false);
                        scheduleBanner(banner100);
                    }
                }, slot.getTimeoutMillis() + backoffMillis);
            }
            @Override
            public void onAdLeftApplication() {
                super.onAdLeftApplication();
                // Leaving the app and failing to load both report the open state as closed; only
                // onAdOpened reports it as open.
                if (openStateListener != null) openStateListener.onOpenChanged(false);
            }
            @Override
            public void onAdOpened() {
                super.onAdOpened();
                if (openStateListener != null) openStateListener.onOpenChanged(true);
            }
            @Override
            public void onAdFailedToLoad(int errorCode) {
                if (openStateListener != null) openStateListener.onOpenChanged(false);
                // At the bottom slot the retry of AD100 waits backoffMillis + 10000 ms, and the
                // back-off grows only afterwards. For example, with a back-off of 0 the retry
                // waits 10000 ms and the back-off becomes 10000. While paused, nothing is retried.
                if (slot.getFallback() == null) {
                    if (!paused) {
                        new Handler().postDelayed(new Runnable() {
                            public void run() {
                                scheduleBanner(banner100);
                            }
                        }, backoffMillis + 10000);
                        if (backoffMillis < 300000) backoffMillis += 10000;
                    }
                } else {
                    // Every slot above the bottom passes the failure straight to its fallback with
                    // no delay.
                    requestBanner(slot.getFallback());
                }
            }
        });
        // The flag records that the listener is attached, not that an ad has loaded, so each slot
        // gets its listener only once.
        slot.markLoaded();
    }

    /**
     * Starts requesting the banner.
     */
    private void requestBanner(final BannerSlot slot) {
        // While the traffic delay is pending, no banner is requested; the delayed
        // startTrafficChain rebuilds the chain instead.
        if (shouldDelayForTraffic()) return;
        if (slot == null) return;
        if (!slot.isLoaded()) configureBannerListener(slot);
        slot.getAdView().loadAd(new AdRequest.Builder().build());
    }

    /**
     * Starts requesting the banner if not paused.
     */
    public void scheduleBanner(final BannerSlot slot) {
        // Posting defers the request to a later pass of the current thread's message loop instead
        // of running it inside the caller.
        if (!paused)
            new Handler().post(new Runnable() {
                public void run() {
                    requestBanner(slot);
                }});
    }

    /**
     * Starts requesting the interstitial.
     */
    private void requestInterstitial(InterstitialSlot slot) {
        if (slot == null) return;
        if (!slot.isLoaded()) configureInterstitialListener(slot);
        slot.getInterstitial().loadAd(new AdRequest.Builder().build());
    }

    /**
     * Configures ad listener for the interstitial slot.
     */
    private void configureInterstitialListener(final InterstitialSlot slot) {
        slot.getInterstitial().setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                // This uses the same gate as banners, but the loaded interstitial is only recorded
                // here; showing it is left to callers of getInterstitialView.
                if (!GamesActivity.created && !playerProgress.isAdFree()) interstitialView = slot.getInterstitial();
            }
            @Override
            public void onAdClosed() {
                super.onAdClosed();
                // Closing any interstitial starts a fresh load from the top of the chain, IN200.
                requestInterstitial(interstitial200);
            }
            @Override
            public void onAdFailedToLoad(int errorCode) {
                // At IN0 the top slot is retried after a fixed 10000 ms with no back-off, unless
                // ads are paused.
                if (slot.getFallback() == null) {
                    if (!paused) {
                        new Handler().postDelayed(new Runnable() {
                            public void run() {
                                requestInterstitial(interstitial200);
                            }
                        }, 10000);
                    }
                } else {
                    requestInterstitial(slot.getFallback());
                }
            }
        });
        slot.markLoaded();
    }


    public void pauseAds() {
        paused = true;
    }

    /**
     * Returns true and starts the timer if the app was started from AdWords CPC ad
     * For 20 seconds.
     */
    public boolean shouldDelayForTraffic() {
        // Until trafficMode is set, each call made while the flag is set pauses ads and posts its
        // own 20000 ms timer, which unpauses ads and starts the traffic chain.
        if (!trafficMode && playerProgress.getBoolean("TrafficCPC", false)) {
            pauseAds();
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    paused = false;
                    startTrafficChain();
                }
            }, 20000);
            return true;
        }
        return false;
    }

    void setOpened(boolean opened) {
        this.opened = opened;
    }
}
