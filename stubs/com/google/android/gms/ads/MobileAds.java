/*
 * Stand-in for the Google Mobile Ads SDK's MobileAds: initialize(Context, appId) takes the app id,
 * getRewardedVideoAdInstance(Context) hands out the one rewarded video ad. Nothing is fetched.
 */
package com.google.android.gms.ads;

import android.content.Context;

import com.google.android.gms.ads.reward.RewardedVideoAd;

public class MobileAds {

	private static String appId;
	private static RewardedVideoAd rewardedVideoAd;

	public static void initialize(Context context, String applicationId) {
		appId = applicationId;
	}

	public static synchronized RewardedVideoAd getRewardedVideoAdInstance(Context context) {
		if (rewardedVideoAd == null)
			rewardedVideoAd = new RewardedVideoAd();
		return rewardedVideoAd;
	}
}
