/*
 * Tests AdHelper's interstitial paths with fake platforms and a listener that records callbacks.
 * With a plain AdsPlatform, showInterstitialAdWithProgress must finish with ERROR_CODE_NO_FILL and
 * never reach the open gate, and this must hold twice in a row. With LoadingPlatform an ad loads
 * at once, and showInterstitialAdIfPreloaded shows it only when onInterstitialAdBeforeOpened
 * returns true.
 */
package com.zalvotec.ads;

import android.app.Activity;
import android.os.Looper;

import com.solvelin.ads.AdListener;
import com.solvelin.ads.AdType;
import com.solvelin.ads.AdsPlatform;
import com.solvelin.ads.InterstitialAd;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AdHelperTest {

	/** Records what the ad code tells the caller; answers onInterstitialAdBeforeOpened with allow */
	static class Listener implements FullscreenAd.FullscreenAdListener {
		final boolean allow;
		/**
		 * Counts calls to the open gate, so a test can check that it was reached once or never.
		 */
		int beforeOpened;
		/**
		 * Status codes in the order they were reported; the first entry ends waitForFinish.
		 */
		final List<Integer> finished = new ArrayList<>();

		Listener(boolean allow) {
			this.allow = allow;
		}

		@Override
		public boolean onInterstitialAdBeforeOpened() {
			beforeOpened++;
			return allow;
		}

		@Override
		public void onInterstitialAdOpened() {
		}

		@Override
		public void onInterstitialAdLeftApplication(String adUnitId, int openCount) {
		}

		@Override
		public void onInterstitialAdFinished(int statusCode) {
			finished.add(statusCode);
		}

		@Override
		public void onInterstitialAdRewarded() {
		}
	}

	/** A platform whose ad loads at once and counts its shows, so the gate before showing can be reached */
	public static class LoadingPlatform extends AdsPlatform {
		/**
		 * Counts shows across every ad this platform creates, because each anonymous ad updates
		 * this outer field.
		 */
		int shown;

		@Override
		public InterstitialAd getNewInterstitialAd(Activity activity) {
			return new InterstitialAd() {
				AdListener listener;

				@Override
				public void setAdListener(AdListener adListener) {
					listener = adListener;
				}

				@Override
				public void loadAd(Activity activity) {
					// onAdLoaded is called inside loadAd itself, so setAdListener must come first
					// or this call fails on a null listener.
					listener.onAdLoaded();
				}

				@Override
				public void show(Activity activity) {
					shown++;
				}
			};
		}
	}

	private static void waitForFinish(Listener listener) throws InterruptedException {
		// Pumps the main looper up to 100 times with 50 ms sleeps, about 5 seconds, and returns
		// early once a finish code arrives. It does not fail on timeout; the assertion after it
		// does.
		for (int i = 0; i < 100 && listener.finished.isEmpty(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(50);
		}
	}

	@Test
	public void withTheStandInNetworkTheProgressEndsWithItsFailureAndNoAdIsOpened() throws Exception {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		for (int i = 0; i < 2; i++) {
			// the second request would get -7 (already showing) if the first left its progress dialog
			Listener listener = new Listener(true);
			AdHelper.showInterstitialAdWithProgress(activity, new ArrayList<>(Arrays.asList(new AdsPlatform())), AdType.Interstitial, false, listener);
			waitForFinish(listener);
			assertEquals(Arrays.asList(InterstitialAd.ERROR_CODE_NO_FILL), listener.finished);
			assertEquals(0, listener.beforeOpened);
		}
	}

	@Test
	public void aLoadedAdIsShownOnlyWhenTheCallerAllowsIt() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		LoadingPlatform platform = new LoadingPlatform();
		ArrayList<AdsPlatform> platforms = new ArrayList<>(Arrays.asList((AdsPlatform) platform));

		Listener noAds = new Listener(false);
		// noAds answers false at the gate, which must come back as the no-ads-purchased status
		// with show never called. The same platforms list is reused for the allowed call.
		assertFalse(AdHelper.showInterstitialAdIfPreloaded(activity, platforms, AdType.Interstitial, noAds));
		assertEquals(Arrays.asList(FullscreenAd.STATUS_CODE_ERROR_IAP_NO_ADS_PURCHASED), noAds.finished);
		assertEquals(0, platform.shown);

		Listener allowed = new Listener(true);
		assertTrue(AdHelper.showInterstitialAdIfPreloaded(activity, platforms, AdType.Interstitial, allowed));
		assertEquals(1, allowed.beforeOpened);
		assertEquals(1, platform.shown);
	}
}
