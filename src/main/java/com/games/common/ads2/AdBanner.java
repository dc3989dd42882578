/*
 * Loads a Google Mobile Ads banner into a horizontal, centred layout and tracks whether it has
 * loaded. loadBanner builds the container and view on the calling thread, starts the request on
 * the UI thread and calls back at once. The listener later sets the loaded flag, which isLoaded
 * and canRecordImpression read.
 */
package com.games.common.ads2;

import android.app.Activity;
import android.app.Dialog;
import android.util.Log;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.games.common.scores.PlayerProgress;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import java.util.Vector;

public class AdBanner {
	String adTitle = null;
	String adDescription = null;
	Vector<String> adHistory = null;
	String nativeAdId = null;
	String adCaption = null;
	String adActionText = null;
	Dialog adDialog = null;
	ImageView adImage = null;
	LinearLayout adContainer = null;

	boolean adLoaded = false;

	public interface LoadCallback {
		public void onBannerReady();
	}

	public AdBanner() {
		reset();
	}

	private void reset() {
		adTitle = null;
		adDescription = null;
		adHistory = null;
		nativeAdId = null;
		adCaption = null;
		adActionText = null;
		adDialog = null;
		adImage = null;
		adContainer = null;
		adLoaded = false;
	}

	public void loadBanner(final Activity activity, LoadCallback callback, int width, final String adUnitId, boolean bigBanner) {
		
		adLoaded = false;
		
		// Screens 480 pixels wide or narrower get no banner and no callback, and the container
		// keeps its previous value.
		if (width <= 480) {
			adLoaded = false;
			return;
		}
		
		adContainer = new LinearLayout(activity);

		adContainer.setOrientation(LinearLayout.HORIZONTAL);
		adContainer.setGravity(Gravity.CENTER);

		final AdView adView = new AdView(activity);
		final AdRequest adRequest = new AdRequest.Builder().build();
        adView.setAdUnitId(adUnitId);
		final AdListener adListener = new AdListener(){
		    
		    @Override
		    public void onAdLoaded() {
		        adLoaded = true;
		        super.onAdLoaded();
		        Log.v("Ads", "Loaded");
		    }
		    
		    @Override
		    public void onAdLeftApplication() {
		        super.onAdLeftApplication();
		        Log.v("Ads", "not Loaded");
		    }
		    
		    @Override
		    public void onAdFailedToLoad(int errorCode) {
		        super.onAdFailedToLoad(errorCode);
		    };
		    
		};
		// FULL_BANNER is the wider standard size and is picked when bigBanner is set.
		if (bigBanner)
	        adView.setAdSize(AdSize.FULL_BANNER);
		else
		    adView.setAdSize(AdSize.BANNER);
		// Attaching the listener and starting the request run on the UI thread; any exception
		// there is swallowed, so the loaded flag stays false.
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				try {
					adView.setAdListener(adListener);
					adView.loadAd(adRequest);
				} catch (Exception e) {

				}
			}
		});
		adContainer.removeAllViews();
		adContainer.addView(adView);
		// The callback fires before the ad has loaded, so isLoaded may still be false when it
		// runs.
		callback.onBannerReady();
	}

	/**
	 * Returns false only when an ad has loaded, a native ad id is set and the progress holds no
	 * impression flag for that id; every other case returns true.
	 */
	public boolean canRecordImpression(PlayerProgress progress) {
		if (!adLoaded)
			return true;
		if (nativeAdId == null)
			return true;
		if (progress.getBoolean("nativead_impression_" + nativeAdId, false))
			return true;
		return false;
	}

	public boolean isLoaded() {
		return adLoaded;
	}
}
