/*
 * Stand-in for the ad network SDK's fullscreen ad (the SDK can't be had). It never has an ad: isLoaded() is false
 * and every loadAd() reports a failure to the listener at once. It never throws.
 */
package com.solvelin.ads;

import android.app.Activity;

public class InterstitialAd {
	/** The network's "no fill" code; anything but 2 ends the load without a retry. */
	public static final int ERROR_CODE_NO_FILL = 3;

	private AdListener adListener;

	public boolean isLoaded() {
		return false;
	}

	public void setAdListener(AdListener adListener) {
		this.adListener = adListener;
	}

	public void loadAd(Activity activity) {
		if (adListener != null)
			adListener.onAdFailedToLoad(ERROR_CODE_NO_FILL);
	}

	/** Never reached, as no ad ever loads. */
	public void show(Activity activity) {
	}

	public String getAdUnitId() {
		return "stand-in ad unit, never loads";
	}
}
