/*
 * Stand-in for the Google Mobile Ads SDK's InterstitialAd: a load succeeds (onAdLoaded posted on the
 * main looper) unless the ad unit id is missing (onAdFailedToLoad(3)); show() opens and closes it.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class InterstitialAd {

	private String adUnitId;
	private AdListener adListener;
	private boolean loaded = false;

	public InterstitialAd(Context context) {
	}

	public void setAdUnitId(String adUnitId) {
		this.adUnitId = adUnitId;
	}

	public void setAdListener(AdListener adListener) {
		this.adListener = adListener;
	}

	public void loadAd(AdRequest request) {
		final boolean ok = adUnitId != null && adUnitId.length() > 0;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				loaded = ok;
				if (adListener == null)
					return;
				if (ok)
					adListener.onAdLoaded();
				else
					adListener.onAdFailedToLoad(3);
			}
		});
	}

	public boolean isLoaded() {
		return loaded;
	}

	public void show() {
		if (!loaded)
			return;
		loaded = false;
		if (adListener != null) {
			adListener.onAdOpened();
			adListener.onAdClosed();
		}
	}
}
