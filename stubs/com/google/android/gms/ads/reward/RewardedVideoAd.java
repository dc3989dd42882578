/*
 * Stand-in for the Google Mobile Ads SDK's RewardedVideoAd.
 * A load succeeds (posted on the main looper) unless the ad unit id is missing (failed, code 3);
 * show() plays the video through: opened, started, completed, rewarded, closed.
 */
package com.google.android.gms.ads.reward;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.AdRequest;

public class RewardedVideoAd {

	private RewardedVideoAdListener listener;
	private boolean loaded = false;

	public void setRewardedVideoAdListener(RewardedVideoAdListener listener) {
		this.listener = listener;
	}

	public boolean isLoaded() {
		return loaded;
	}

	public void destroy(Context context) {
		listener = null;
		loaded = false;
	}

	public void loadAd(String adUnitId, AdRequest request) {
		final boolean ok = adUnitId != null && adUnitId.length() > 0;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				loaded = ok;
				if (listener == null)
					return;
				if (ok)
					listener.onRewardedVideoAdLoaded();
				else
					listener.onRewardedVideoAdFailedToLoad(3);
			}
		});
	}

	public void show() {
		if (!loaded)
			return;
		loaded = false;
		RewardedVideoAdListener l = listener;
		if (l == null)
			return;
		l.onRewardedVideoAdOpened();
		l.onRewardedVideoStarted();
		l.onRewardedVideoCompleted();
		// the reward configured for the ad unit; the SDK's test ads give 10 coins
		l.onRewarded(new RewardItem("coins", 10));
		l.onRewardedVideoAdClosed();
	}
}
