/*
 * Manages fullscreen interstitial and rewarded ads across an ordered list of ad platforms, caching
 * one FullscreenAd per platform class, ad type and screen orientation in a static map. An ad is
 * shown in one of two ways: behind a full-screen progress dialog, where it is preloaded and later
 * platforms are tried in turn on failure, or at once when one is already preloaded. Shown counts,
 * left-app counts and the last show time live in the default SharedPreferences. Outside DEBUG,
 * these set a reshow interval between 60 and 240 minutes that shrinks as the user's click-through
 * rate rises. The single static progress dialog is shared state: only one can be open, and the
 * listener wrappers dismiss it when an ad finishes.
 */
package com.zalvotec.ads;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.WorkerThread;
import android.widget.Toast;

import com.solvelin.ads.AdType;
import com.solvelin.ads.AdsPlatform;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.zalvotec.analytics.A;
import com.zalvotec.debug.D;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.ConcurrentHashMap;

public class AdHelper
{
	public static final boolean DEBUG = false;	// test
	static final boolean DEBUG_ALWAYS_INTERVAL_PASSED = DEBUG && 0 != 0;	// testing test ads
	/**
	 * Both writes and parses the stored show and no-ads timestamps, so values under the *_TIME_KEY
	 * settings must follow this pattern or readers treat them as unknown.
	 */
	static final SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss Z", Locale.ENGLISH);

	/**
	 * Anchor of the interval curve: a user whose CTR equals this value gets
	 * RESHOW_INTERVAL_MINS_AVG_CTR.
	 */
	private static final double INTERSTITIAL_AVG_CTR = 0.0205;
	private static final double RESHOW_INTERVAL_MINS_HIGH_CTR = DEBUG ? 2 : 60;	// 1h
	private static final double RESHOW_INTERVAL_MINS_LOW_CTR = DEBUG ? 2 : 4 * 60;	// 4h
	private static final double RESHOW_INTERVAL_MINS_AVG_CTR = DEBUG ? 2 : 2 * 60;	// 2h
	/**
	 * Number of consecutive misses in showInterstitialAdIfPreloaded that must pile up before
	 * platforms with onlyShowWhenForced are considered.
	 */
	private static final double RESHOW_INTERVAL_PRELOAD_MAX_SKIPS = DEBUG ? 1d : 2d;

	private static final String SETT_INTERSTITIAL_ADS_LEFT_APP_KEY = "interstitial_ads_opened";
	static final String SETT_REWARDED_ADS_REWARDS_KEY = "rewarded_ads_rewards";
	static final String SETT_REWARDED_ADS_SHOWN_KEY = "rewarded_ads_shown";
	private static final String SETT_REWARDED_ADS_LEFT_APP_KEY = "rewarded_ads_opened";
	public static final String SETT_INTERSTITIAL_AD_LAST_SHOW_TIME_KEY = "interstitial_ad_last_show_time";
	public static final String SETT_REWARDED_AD_LAST_SHOW_TIME_KEY = "rewarded_ad_last_show_time";
	public static final String SETT_REWARDED_AD_NO_ADS_END_TIME_KEY = "rewarded_ad_no_ads_end_time";
	static final String SETT_LAST_AD_CLICKS_KEY = "last_ad_clicks";
	static final String SETT_INTERSTITIAL_ADS_PRELOAD_SKIPS_KEY = "interstitial_ads_preload_skips";
	private static final String SETT_INTERSTITIAL_ADS_SHOWN_KEY = "interstitial_ads_shown";
	public static final int REWARD_NO_ADS_DAYS = DEBUG ? 1 : 7;	// 7 days
	/**
	 * At most one dialog at a time; while this is non-null, _startProgressDialog refuses to open
	 * another, and only _dismissProgressDialog clears it.
	 */
	private static LoadingDialog progressDialog;
	/**
	 * Minimum time the progress dialog stays up before the preloaded ad is asked to show.
	 */
	private static long MIN_AD_PROGRESS_VISIBLE_MS = DEBUG ? 10 : 1000;

	/**
	 * Keyed by the string built in getInterstitial; entries are only ever added here, so an ad
	 * object is reused across calls and activities.
	 */
	private static final ConcurrentHashMap<String, FullscreenAd> interstitialAds = new ConcurrentHashMap<>();


	/** Preload and automatically, on ad loaded (if activity not closed), show ad */
	public static void showInterstitialAdWithProgress(final Activity activity,
			@NonNull final ArrayList<AdsPlatform> adsPlatforms,
			@NonNull final AdType adType,
			boolean allowCancel,
			@NonNull final FullscreenAd.FullscreenAdListener listener)
	{
		// If no dialog can be opened (one already open, or the activity finishing), the listener
		// gets -7 and nothing is loaded.
		if (!_startProgressDialog(activity, allowCancel)) {
			listener.onInterstitialAdFinished(-7);
			return;
		}

		AdHelper._runOnMainThread(new Runnable() {
			@Override
			public void run() {
				tryForEachPlatform(activity, adsPlatforms, adType, listener, new OnTryPlatformListener() {
					@Override
					public void onTryPlatform(@NonNull final Activity activity,
							@NonNull AdsPlatform adsPlatform,
							@NonNull final ContextExtFullscreenAdListener listener)
					{
						// Read per attempt and passed to tryToShow, which waits on the load for up
						// to this many ms.
						final int timeoutMs = _getInterstitialLoadProgressTimeoutMs(activity);
						// Null when the cached ad is showing for a different listener; that
						// listener has then already received -7, which ends the platform chain.
						final FullscreenAd fullscreenAd = getInterstitial(activity, adsPlatform, adType, listener);
						if (fullscreenAd != null) {
							fullscreenAd.preload();
							// The sleep runs on a throwaway thread so the UI thread is not
							// blocked; tryToShow is then posted back to the main thread.
							runInNewThread(new Runnable() {
								@Override
								public void run() {
									try {
										/** let user view ad progress */
										Thread.sleep(MIN_AD_PROGRESS_VISIBLE_MS);
										/* auto show when loaded */
										_runOnMainThread(new Runnable() {
											@Override
											public void run() {
												fullscreenAd.tryToShow(timeoutMs);
											}
										});
									} catch (Throwable t) {
										t.printStackTrace();
									}
								}
							});
						}
					}
				});
			}
		});
	}

	/** Show an already preloaded ad from the first platform that has one
	 *  @return true if an ad was shown */
	public static boolean showInterstitialAdIfPreloaded(@NonNull final Activity activity,
			@NonNull final ArrayList<AdsPlatform> adsPlatforms,
			@NonNull final AdType adType,
			@NonNull final FullscreenAd.FullscreenAdListener listener)
	{
		// One wrapper serves every platform tried below, so the progress dialog is made closable
		// whichever platform opens.
		final ContextExtFullscreenAdListener contextExtFullscreenAdListener = new ContextExtFullscreenAdListener(activity, listener);
		/** platforms with onlyShowWhenForced are skipped until enough preload skips accumulated */
		for (AdsPlatform aPlatform : adsPlatforms) {
			// Example outside DEBUG: after zero or one misses such a platform is skipped; once two
			// misses are stored it is eligible.
			if (aPlatform.onlyShowWhenForced() && AdHelper.getAdsPreloadSkips(activity) < RESHOW_INTERVAL_PRELOAD_MAX_SKIPS)
				continue;
			FullscreenAd fullscreenAd = AdHelper.getInterstitial(activity, aPlatform, adType, contextExtFullscreenAdListener);
			// The first platform that shows an ad wins and resets the miss count; later platforms
			// are not touched.
			if (fullscreenAd != null && fullscreenAd.showIfPreloadedAndAllowedToShow_and_preloadAnother()) {
				AdHelper.setAdsPreloadSkips(activity, 0);
				return true;
			}
		}

		// Every call that shows nothing counts as one miss, even when no platform was eligible.
		AdHelper.setAdsPreloadSkips(activity, AdHelper.getAdsPreloadSkips(activity) + 1);
		return false;
	}

	public static void preloadInterstitialAd(@NonNull Activity activity,
			@NonNull AdsPlatform adsPlatform,
			@NonNull AdType adType,
			@NonNull FullscreenAd.FullscreenAdListener listener)
	{
		FullscreenAd fullscreenAd = AdHelper.getInterstitial(activity, adsPlatform, adType, listener);
		if (fullscreenAd != null) {
			fullscreenAd.preload();
		}
	}


	/** try each platform only once */
	private static void tryForEachPlatform(@NonNull final Activity activity,
			@NonNull ArrayList<AdsPlatform> adsPlatforms,
			@NonNull final AdType adType,
			@NonNull FullscreenAd.FullscreenAdListener listener,
			final OnTryPlatformListener onTryPlatformListener)
	{
		// The copy keeps the caller's list intact; each platform is removed from it once, so no
		// platform is tried twice. An empty list makes remove(0) throw.
		final ArrayList<AdsPlatform> backupPlatforms = new ArrayList<>(adsPlatforms);
		final AdsPlatform initialAdsPlatform = backupPlatforms.remove(0);
		// This single listener is handed to every attempt and passes itself on, so the chain state
		// lives in backupPlatforms.
		ContextExtFullscreenAdListener contextExtFullscreenAdListener = new ContextExtFullscreenAdListener(activity, listener) {
			@Override
			public void onInterstitialAdFinished(int status) {
				final AdsPlatform adNext;
				// The six listed statuses end the chain at once; any other status moves on to the
				// next platform.
				if (status != -1 && status != -7 && status != -3 && status != -4 && status != -6 && status != -8) {
					/** take forward the first remaining one that has requested AdType */
					AdsPlatform candidate = null;
					// Platforms lacking adType are dropped without a try; if none remains,
					// candidate stays null and the status is forwarded.
					while (backupPlatforms.size() > 0 && candidate == null) {
						candidate = backupPlatforms.remove(0);
						if (!candidate.hasAdType(adType))
							candidate = null;
					}
					adNext = candidate;
				} else {
					adNext = null;
				}
				if (adNext != null) {
					/* error, make a try with next networks */
					D.w("failed to show ad from previous platform; trying adsPlatform=" + adNext);
					onTryPlatformListener.onTryPlatform(activity, adNext, this);
				} else {
					// Reached only when the chain ends, so the progress dialog stays up across
					// retries and is dismissed just once here.
					super.onInterstitialAdFinished(status);
				}
			}
		};
		onTryPlatformListener.onTryPlatform(activity, initialAdsPlatform, contextExtFullscreenAdListener);
	}

	@Nullable
	private static FullscreenAd getInterstitial(@NonNull Activity activity, @NonNull AdsPlatform adsPlatform, @NonNull AdType adType, @NonNull FullscreenAd.FullscreenAdListener fullscreenAdListener) {
		int orientation = activity.getResources().getConfiguration().orientation;

		// Orientation is part of the key, so portrait and landscape each keep their own cached ad
		// per platform and type.
		String idx = adsPlatform.getClass().getSimpleName() + '_' + adType + '_' + orientation;

		FullscreenAd interstitial = interstitialAds.get(idx);

		if (interstitial != null) {
			// A cached ad bound to another listener either blocks this request, if it is showing,
			// or has its old listener finished with -3 before being taken over.
			if (interstitial.fullscreenAdListener != null && interstitial.fullscreenAdListener != fullscreenAdListener) {
				if (interstitial.isAdShowing()) {
					/* ad currently showing */
					fullscreenAdListener.onInterstitialAdFinished(-7);
					return null;
				}
				interstitial.triggerOnFinish(-3);
			}
			// Rebinding the activity and listener lets the cached ad report to the newest caller.
			interstitial.fullscreenAdListener = fullscreenAdListener;
			interstitial.activity = activity;
			return interstitial;
		} else {
			/* create and cache a new ad */
			FullscreenAd temp = new FullscreenAd(activity, adsPlatform, adType, fullscreenAdListener);
			interstitialAds.put(idx, temp);
			return temp;
		}
	}


	static int _getInterstitialLoadProgressTimeoutMs(Context context) {
		return context.getResources().getInteger(R.integer.ads_interstitial_load_progress_timeout_ms);
	}

	static void _runOnMainThread(Runnable runnable) {
		final Looper mainLooper = Looper.getMainLooper();
		// Runs inline when already on the main thread, so callers must not assume the runnable
		// runs later.
		if (Looper.myLooper() == mainLooper) {
			runnable.run();
		} else {
			new Handler(mainLooper).post(runnable);
		}
	}

	public static int getAdsShown(@NonNull Context context, AdType adType) {
		return getSettings(context).getInt(adType == AdType.Rewarded ? SETT_REWARDED_ADS_SHOWN_KEY : SETT_INTERSTITIAL_ADS_SHOWN_KEY, 0);
	}
	static int getAdsLeftApp(@NonNull Context context, AdType adType) {
		return getSettings(context).getInt(adType == AdType.Rewarded ? SETT_REWARDED_ADS_LEFT_APP_KEY : SETT_INTERSTITIAL_ADS_LEFT_APP_KEY, 0);
	}
	private static int getAdsPreloadSkips(@NonNull Context context) {
		return getSettings(context).getInt(SETT_INTERSTITIAL_ADS_PRELOAD_SKIPS_KEY, 0);
	}
	private static void setAdsPreloadSkips(@NonNull Context context, int skips) {
		getSettings(context).edit().putInt(SETT_INTERSTITIAL_ADS_PRELOAD_SKIPS_KEY, skips).apply();
	}
	@NonNull
	public static String getInterstitialAdStats(@NonNull Context context) {
		return getAdsLeftApp(context, AdType.Interstitial) + "/" + getAdsShown(context, AdType.Interstitial);
	}
	private static void runInNewThread(Runnable runnable) {
		new Thread(runnable).start();
	}
	@WorkerThread
	private static String getAdvertisingId(Context context) {
		try {
			AdvertisingIdClient.Info adInfo = AdvertisingIdClient.getAdvertisingIdInfo(context);
			return adInfo.getId();
		} catch (Throwable t) {
			D.w("e=" + t);
			return null;
		}
	}

	/** min 60min max 240min */
	public static boolean interstitialAdReshowIntervalPassed(@NonNull Context context) {
		// Minutes to whole seconds, truncating: an interval of 120.0 gives 7200.
		final int intervalSeconds = (int) (getInterstitialAdReshowInterval(context) * 60);
		final Boolean isTimeSinceInterstitialShownCalendarCheckOrNullOnError = AdHelper.isTimeSinceLastInterstitialShown(context, Calendar.SECOND, intervalSeconds);
		// A null result, meaning no stored show time or a failed read, counts as passed, so the
		// very first interstitial is never held back.
		final boolean intervalPassed = isTimeSinceInterstitialShownCalendarCheckOrNullOnError == null // error permits ads
				|| isTimeSinceInterstitialShownCalendarCheckOrNullOnError;

		return AdHelper.DEBUG_ALWAYS_INTERVAL_PASSED || intervalPassed;
	}

	/**
	 * Interval in minutes: LOW_CTR at zero user CTR, AVG_CTR at the average CTR,
	 * decreasing towards HIGH_CTR as the user CTR approaches 1.
	 */
	private static double getInterstitialAdReshowInterval(@NonNull Context context) {
		double iari = 0;
		{	// interval calc
			final double iTopY = RESHOW_INTERVAL_MINS_HIGH_CTR;
			final double iBottomY = RESHOW_INTERVAL_MINS_LOW_CTR;
			final double xTopX = INTERSTITIAL_AVG_CTR;
			final double xMid = getUserCTRMid(context);

			// The exponent makes the curve hit the average interval at the average CTR:
			// ln((120-240)/(60-240)) / ln(0.0205) = ln(0.667)/ln(0.0205) ≈ 0.104.
			final double exponent = Math.log((RESHOW_INTERVAL_MINS_AVG_CTR - iBottomY) / (iTopY - iBottomY)) / Math.log(xTopX);
			// Example: CTR 0 gives 240, CTR 0.0205 gives 0.667*(-180)+240 = 120, and CTR 1 gives
			// -180+240 = 60 minutes.
			iari = Math.pow(xMid, exponent) * (iTopY - iBottomY) + iBottomY;
		}
		// Values outside the range are reported and then clamped.
		if (iari < RESHOW_INTERVAL_MINS_HIGH_CTR || iari > RESHOW_INTERVAL_MINS_LOW_CTR) {
			A.sendDebugEvent("ittAdReshowInterval error", "iari=" + iari + ", AId=" + D.getAndroidId(context));
		}
		return limit(RESHOW_INTERVAL_MINS_HIGH_CTR, iari, RESHOW_INTERVAL_MINS_LOW_CTR);

	}

	/** @return null if no show time is stored or on error */
	private static Boolean isTimeSinceLastInterstitialShown(Context context, int t, int v) {
		try {
			final SharedPreferences settings = getSettings(context);
			// Without a stored time the method falls through and returns null.
			if (settings.contains(SETT_INTERSTITIAL_AD_LAST_SHOW_TIME_KEY)) {
				final String ad_last_show_time_str = settings.getString(SETT_INTERSTITIAL_AD_LAST_SHOW_TIME_KEY, null);
				if (ad_last_show_time_str == null)
					return null;

				final Date ad_last_show_time = DATE_FORMAT.parse(ad_last_show_time_str);
				final Date ad_last_show_time_plus = addTime(ad_last_show_time, t, v);
				final Date now = new Date();
				// Strictly after: a check made at exactly the boundary instant still reports
				// false.
				return now.after(ad_last_show_time_plus);
			}
		} catch (Throwable e) {
			A.sendDebugEvent("AdHelper.isTimeSinceLastInterstitialShown() error", e.getMessage());
		}
		return null;
	}

	/**
	 * Called when an ad opens; the stored timestamp is what interstitialAdReshowIntervalPassed
	 * measures from.
	 */
	static void updateAndLogAdLastShowTime(Context context, AdType adType) {
		int adsShownInt = getAdsShown(context, adType) + 1;
		if (adType == AdType.Rewarded) {
			getSettings(context).edit()
					.putString(SETT_REWARDED_AD_LAST_SHOW_TIME_KEY, AdHelper.DATE_FORMAT.format(new Date()))
					.putInt(SETT_REWARDED_ADS_SHOWN_KEY, adsShownInt)
					.apply();

			sendAdEvent("rewarded", "opened");
			A.setUserPropertyFlooredExponentially("rw_ads_shown", adsShownInt);
		} else {
			getSettings(context).edit()
					.putString(SETT_INTERSTITIAL_AD_LAST_SHOW_TIME_KEY, AdHelper.DATE_FORMAT.format(new Date()))
					.putInt(SETT_INTERSTITIAL_ADS_SHOWN_KEY, adsShownInt)
					.apply();

			sendAdEvent("interstitial", "opened");
			A.setUserPropertyFlooredExponentially("itt_ads_shown", adsShownInt);
			// The count was just incremented, so 1 marks the first interstitial ever opened.
			if (adsShownInt == 1)	/* first interstitial ad opened */
				A.sendAdEvent("first ad opened", "opened", false, 1.0f);
		}
		A.setUserProperty("country", A.getCountry());
	}

	private static double getUserCTRMid(Context context) {
		double interstitialAdsShown = getAdsShown(context, AdType.Interstitial);
		double interstitialAdsLeftApp = getAdsLeftApp(context, AdType.Interstitial);
		final double ctr = interstitialAdsLeftApp / interstitialAdsShown;
		if (ctr < 0 || ctr > 1 || interstitialAdsLeftApp > interstitialAdsShown) {
			A.sendDebugEvent("userCTRMid error", "shown=" + interstitialAdsShown + ", opened=" + interstitialAdsLeftApp + ", AId=" + D.getAndroidId(context));
		}

		// Clamping keeps the ratio in 0..1, which the curve in getInterstitialAdReshowInterval
		// expects.
		double result = limit(0d, ctr, 1d);
		return interstitialAdsShown == 0  ? INTERSTITIAL_AVG_CTR : result;
	}



	static SharedPreferences getSettings(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context);
	}

	/**
	 * field is a Calendar field constant, such as Calendar.SECOND, and value may be negative.
	 */
	static Date addTime(Date start, int field, int value) {
		final Calendar ad_last_show_time_plus_cal = Calendar.getInstance();
		ad_last_show_time_plus_cal.setTime(start);
		ad_last_show_time_plus_cal.add(field, value);
		return ad_last_show_time_plus_cal.getTime();
	}

	/**
	 * Returns null for a null input or an unparsable string, reporting only the parse failure.
	 */
	public static Date getDateSafe(String dateStr) {
		if (dateStr == null)
			return null;
		try {
			return AdHelper.DATE_FORMAT.parse(dateStr);
		} catch (ParseException e) {
			D.e("e=" + e);
			A.sendCustomException(new Error("getDateSafe error parsing " + dateStr), false);
			return null;
		}
	}

	/**
	 * Milliseconds until the stored no-ads end time; 0 when it is absent, unreadable or already
	 * past.
	 */
	public static long getRemainingRewardedNoAdsTime(SharedPreferences sett) {
		final Date endTime = getDateSafe(sett.getString(SETT_REWARDED_AD_NO_ADS_END_TIME_KEY, null));
		if (endTime != null) {
			long millisLeftNumber = endTime.getTime() - new Date().getTime();
			if (millisLeftNumber > 0)
				return millisLeftNumber;
		}
		return 0;
	}


	/**
	 * Adds the progress-dialog handling to every listener used here: it unlocks closing when an ad
	 * opens and dismisses the dialog when the ad finishes.
	 */
	private static class ContextExtFullscreenAdListener extends FullscreenAd.ExtFullscreenAdListener {
		@NonNull
		Context context;

		ContextExtFullscreenAdListener(@NonNull Context context, @NonNull FullscreenAd.FullscreenAdListener listener) {
			super(listener);
			this.context = context;
		}

		@Override
		public void onInterstitialAdOpened() {
			if (progressDialog != null) {
				// Lets the user close the dialog once the ad has opened.
				progressDialog.setCanClose();
			}
			super.onInterstitialAdOpened();
		}

		@Override
		public void onInterstitialAdLeftApplication(String adapterName, int statusCode) {
			super.onInterstitialAdLeftApplication(adapterName, statusCode);
		}

		@Override
		public void onInterstitialAdFinished(int status) {
			// Dismisses only a dialog that is still showing, so a dialog the user already
			// cancelled is not dismissed twice.
			AdHelper.dismissProgressDialogIfIsShowingOnly();
			super.onInterstitialAdFinished(status);
		}
	}

	private static boolean _startProgressDialog(@NonNull Activity activity, boolean allowCancel) {
		try {
			if (progressDialog != null) {
				D.e("ERROR: Ad progress dialog already shown!!");
				Toast.makeText(activity, "Progress dialog already shown", Toast.LENGTH_LONG).show();
				return false;
			}
			// Showing a dialog on a finishing activity would fail, so the request is refused.
			if (activity.isFinishing())
				return false;

			// The cancel runnable dismisses without the showing check, so cancelling always clears
			// progressDialog.
			progressDialog = new LoadingDialog(activity,
					android.R.style.Theme_NoTitleBar_Fullscreen,
					true,
					allowCancel,
					new Runnable() {
						@Override
						public void run() {
							_dismissProgressDialog(false);
						}
					});

			progressDialog.show();
			return true;
		} catch (Throwable t) {
			A.sendDebugEvent("AdHelper._startProgressDialog() error", "e=" + D.getExceptionInfo(t));
			t.printStackTrace();
			return false;
		}
	}

	private static void dismissProgressDialogIfIsShowingOnly() {
		_dismissProgressDialog(true);
	}

	private static void _dismissProgressDialog(boolean onlyIfShowing) {
		// With onlyIfShowing and a dialog that is not showing, nothing happens and the field stays
		// set.
		if (progressDialog != null && (!onlyIfShowing || progressDialog.isShowing())) {
			try {
				//noinspection deprecation
				progressDialog.dismiss();
			} catch (Throwable t) {
				// Dismissing a dialog whose window is gone throws this IllegalArgumentException;
				// it is not reported, though the trace is still printed.
				boolean isIgnoredError = t instanceof IllegalArgumentException &&
						t.getMessage() != null && t.getMessage().contains("not attached to window manager");

				if (!DEBUG && !isIgnoredError) {
					A.sendDebugEvent("AdHelper._dismissProgressDialog() error", "e=" + D.getExceptionInfo(t));
				}
				t.printStackTrace();
			}
			// Cleared even when dismiss threw, so a later _startProgressDialog is not blocked.
			progressDialog = null;
		}
	}

	/**
	 * Iteration 0 is the first left-app report for an ad: it increments the stored count and sends
	 * events. Later iterations only report repeat clicks.
	 */
	static void logAdLeftApp(Context context, AdType adType, @NonNull String adapterNameOrFullAdapterName, int iteration) {
		if (iteration == 0) { // on 1st treatment of adLeftApp
			int adsLeftApp = getAdsLeftApp(context, adType) + 1;
			getSettings(context).edit()
					.putInt(adType == AdType.Rewarded ? SETT_REWARDED_ADS_LEFT_APP_KEY : SETT_INTERSTITIAL_ADS_LEFT_APP_KEY, adsLeftApp)
					.apply();
			A.setUserPropertyFlooredExponentially(adType == AdType.Rewarded ? "rw_ads_opened" : "itt_ads_opened", adsLeftApp);
			A.setUserProperty("country", A.getCountry());

			final String androidId = D.getAndroidId(context);

			// AdvertisingIdClient refuses main-thread calls; the exception is caught there and the
			// id becomes null.
			final String advertisingId = AdHelper.getAdvertisingId(context);
			final int adsShown = AdHelper.getAdsShown(context, adType);
			final int adsLeftApp_ = AdHelper.getAdsLeftApp(context, adType);
			final boolean moreThanOneAdShown = adsShown > 1;

			if (adType == AdType.Rewarded) {
				sendAdEvent("rewarded", "left app");
				// Names of 28 characters or more lose their first 28: a 40-character name is sent
				// as its last 12 characters.
				A.sendAdEvent("rw_leftapp", A.YN(moreThanOneAdShown) + "," + (adapterNameOrFullAdapterName.length() < 28 ? adapterNameOrFullAdapterName : adapterNameOrFullAdapterName.substring(28)) + "," + advertisingId + "," + androidId + "," + A.getRegion() + "," + A.getDevice(), true, 1.0f);
			} else {
				if (!moreThanOneAdShown)
					A.sendAdEvent("first ad opened", "leftapp, interstitialAdsShown=" + adsShown, false, 1.0f);

				sendAdEvent("interstitial", "left app");
				A.sendAdEvent("itt_leftapp_4", androidId + "," + A.getLocalDate() + "," + A.getRegion() + "," + adsLeftApp_ + "/" + adsShown, true, 1.0f);
				A.sendAdEvent("itt_leftapp_5", A.YN(moreThanOneAdShown) + "," + (adapterNameOrFullAdapterName.length() < 28 ? adapterNameOrFullAdapterName : adapterNameOrFullAdapterName.substring(28)) + "," + advertisingId + "," + androidId + "," + A.getRegion() + "," + A.getDevice(), true, 1.0f);
			}
		} else {
			// Reports the stored last-ad-clicks count, which this method only reads.
			A.setUserPropertyFlooredExponentially(adType == AdType.Rewarded ? "rw_last_ad_clicks" : "itt_last_ad_clicks", getSettings(context).getInt(SETT_LAST_AD_CLICKS_KEY, 0));

			// An event is sent only once the same ad has passed its fifth iteration.
			if (iteration > 5)
				A.sendAdEvent("sameAdClicks", D.getAndroidId(context) + "," + A.getRegion() + "," + A.getDevice(), false, 1.0f);
		}
	}


	/**
	 * Same as sendFrequentAdEvent except it passes 0.1f instead of 0.01f.
	 */
	static void sendAdEvent(String type, String id) {
		A.sendAdEvent(type, id, false, 0.1f);
	}

	static void sendFrequentAdEvent(String type, String id) {
		A.sendAdEvent(type, id, false, 0.01f);
	}

	/**
	 * Clamps fx into limitX..limitY; NaN fails both comparisons and is returned unchanged.
	 */
	private static double limit(double limitX, double fx, double limitY) {
		if (fx < limitX)
			return limitX;
		else if (fx > limitY)
			return limitY;
		else
			return fx;
	}

	/**
	 * Starts one attempt on one platform; tryForEachPlatform calls it first with the initial
	 * platform and again from its listener for each fallback.
	 */
	interface OnTryPlatformListener {
		void onTryPlatform(@NonNull final Activity activity,
				@NonNull AdsPlatform adsPlatform,
				@NonNull final ContextExtFullscreenAdListener listener);
	}
}
