/*
 * Stand-in for the ad network SDK's platform (the SDK can't be had). It hands out ads that never load
 * (InterstitialAd), never null, and offers no ad type to fall back to.
 */
package com.solvelin.ads;

import android.app.Activity;

public class AdsPlatform {
	public InterstitialAd getNewInterstitialAd(Activity activity) {
		return new InterstitialAd();
	}

	public InterstitialAd getNewRewardedAd(Activity activity) {
		return new InterstitialAd();
	}

	public boolean onlyShowWhenForced() {
		return false;
	}

	public boolean hasAdType(AdType adType) {
		return false;
	}
}
