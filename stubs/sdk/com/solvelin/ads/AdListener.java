/*
 * Stand-in for the ad network SDK's ad callbacks (the SDK can't be had). The stand-in ad only ever calls
 * onAdFailedToLoad.
 */
package com.solvelin.ads;

public interface AdListener {
	void onAdLoaded();

	void onAdFailedToLoad(int errorCode);

	void onAdOpened();

	void onAdLeftApplication();

	void onAdClosed();

	void onRewarded();
}
