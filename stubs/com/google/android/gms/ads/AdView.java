/*
 * Stand-in for the Google Mobile Ads SDK's AdView: an empty view of the ad size; a load succeeds
 * (onAdLoaded posted on the main looper) unless the ad unit id is missing (onAdFailedToLoad(3)).
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;

public class AdView extends FrameLayout {

	private String adUnitId;
	private AdListener adListener;

	public AdView(Context context) {
		super(context);
	}

	public void setAdUnitId(String adUnitId) {
		this.adUnitId = adUnitId;
	}

	public void setAdSize(AdSize adSize) {
		float density = getResources().getDisplayMetrics().density;
		setMinimumWidth((int) (adSize.getWidth() * density));
		setMinimumHeight((int) (adSize.getHeight() * density));
	}

	public void setAdListener(AdListener adListener) {
		this.adListener = adListener;
	}

	public void loadAd(AdRequest request) {
		final boolean ok = adUnitId != null && adUnitId.length() > 0;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				if (adListener == null)
					return;
				if (ok)
					adListener.onAdLoaded();
				else
					adListener.onAdFailedToLoad(3);
			}
		});
	}
}
