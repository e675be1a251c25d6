/*
 * Wraps one interstitial or rewarded ad from an ads platform in a state machine (PENDING, LOADING,
 * LOADED, ERROR, SHOWING, CLOSED) that decides when to load, show or report it. Callers either
 * preload and later call showIfPreloadedAndAllowedToShow_and_preloadAnother, or call tryToShow
 * with a timeout. Both paths go through load, which marks LOADING, may start a timeout thread and
 * calls loadAd on the main thread. The AdListener installed by setAdListener moves the state on
 * load, failure, open and close, and records clicks and rewards in shared preferences.
 * triggerOnFinish clears the caller's listener, so it gets at most one onInterstitialAdFinished,
 * and a cleared listener blocks further show and load requests.
 */
package com.zalvotec.ads;

import android.app.Activity;
import android.content.SharedPreferences;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.widget.Toast;

import com.solvelin.ads.AdListener;
import com.solvelin.ads.AdType;
import com.solvelin.ads.AdsPlatform;
import com.solvelin.ads.InterstitialAd;
import com.zalvotec.analytics.A;
import com.zalvotec.debug.D;

import java.util.Calendar;
import java.util.Date;

@SuppressWarnings("UnusedParameters")
public class FullscreenAd {
    /**
     * Negative status codes handed to onInterstitialAdFinished; a failed load passes the
     * platform's own error code instead.
     */
    public static final int STATUS_CODE_ERROR_INTERSTITIALS_DISABLED = -6;
    public static final int STATUS_CODE_ERROR_UNKNOWN = -9;
    public static final int STATUS_CODE_SHOWN_AND_CLOSED = -1;
    static final int STATUS_CODE_ERROR_IAP_NO_ADS_PURCHASED = -8;
    static final int STATUS_CODE_ERROR_ALREADY_SHOWING = -7;
    static final int STATUS_CODE_ERROR_OVERWRITTEN = -3;
    static final int STATUS_CODE_ERROR_TOO_SOON = -4;
    private static final int STATUS_CODE_ERROR_TIMEOUT = -2;
    /**
     * Once this many loads have failed in a row, preload starts skipping calls; see the back-off
     * check in preload.
     */
    private static final int MAX_CONSECUTIVE_FAILED_LOADS = 2;
    private static final boolean DEBUG_PRELOADING = false;
    private static final boolean DEBUG_ADMOB_INTERSTITIAL_TIMEOUT = false;
    Activity activity;
    private InterstitialAd ad;
    private AdType adType;
    /**
     * Start time of the latest loadAd call, read by sendLoadTimeEvent; -1 until the first load
     * starts.
     */
    private long loadStartTimeMs = -1;
    private Toast _lastToast;

    private enum State {PENDING, LOADING, LOADED, ERROR, SHOWING, CLOSED}

    @Nullable
    FullscreenAd.FullscreenAdListener fullscreenAdListener;
    /**
     * Volatile because getState and isAdShowing read it without taking the lock that guards every
     * other access.
     */
    private volatile State state = State.PENDING;
    private int consecutiveFailedLoads = 0;
    /**
     * Counts each preload call that gets past the state check; it is never reset, so the back-off
     * only delays early retries.
     */
    private int preloadAttempts = 0;
    /**
     * Whether the ad should be shown as soon as it loads; each load request overwrites it with its
     * own show flag.
     */
    private boolean showOnAdLoaded = false;

    /**
     * Picks a rewarded or an interstitial ad by adType, throws an Error if the platform returns
     * none, and starts loading at once.
     */
    FullscreenAd(@NonNull Activity activity, AdsPlatform adsPlatform, AdType adType, @NonNull FullscreenAdListener fullscreenAdListener) {
        this.activity = activity;
        this.adType = adType;
        this.fullscreenAdListener = fullscreenAdListener;
        if (adType == AdType.Rewarded)
            this.ad = adsPlatform.getNewRewardedAd(activity);
        else
            this.ad = adsPlatform.getNewInterstitialAd(activity);
        if (this.ad == null)
            throw new Error("Invalid ad=null for adType=" + adType);
        preload();
    }

    public InterstitialAd getAd() {
        return ad;
    }

    public State getState() {
        return state;
    }

    /**
     * Also preloads another interstitial
     */
    public synchronized boolean showIfPreloadedAndAllowedToShow_and_preloadAnother() {
        // A null listener means onInterstitialAdFinished has already fired, so this instance shows
        // nothing more.
        if (wasOnFinishAlreadyCalledOnListener()) {
            D.w("onFinish has already been called for this listener, do nothing");
            return false;
        }
        if (state == State.LOADED) {
            // Loading is over, so the listener is replaced with one that holds no timeout thread.
            setAdListener(null);
            if (triggerOnFinishIfAdNotAllowedToShow())
                return false;
            showAd();
            return true;
        } else {
            // Nothing is shown on this call; it only starts loading, if not already loading, so a
            // later call can show the ad.
            preload();
            return false;
        }
    }

    private boolean wasOnFinishAlreadyCalledOnListener() {
        return fullscreenAdListener == null;
    }

    /**
     * Shows the ad as soon as it is loaded; timeoutMs bounds the wait, and a negative value starts
     * no timeout thread.
     */
    public synchronized void tryToShow(final int timeoutMs) {
        if (wasOnFinishAlreadyCalledOnListener()) {
            D.w("onFinish has already been called for this listener, do nothing");
            return;
        }
        // Any other state except SHOWING, including ERROR and CLOSED, is reset to PENDING so load()
        // requests a fresh ad.
        if (state != State.LOADING && state != State.LOADED && state != State.SHOWING)
            state = State.PENDING;
        load(true, timeoutMs);
    }

    synchronized void preload() {
        preload(true);
    }

    private synchronized void preload(boolean checkIfListenerWasAlreadyBlocked) {
        // Passing false skips the listener check so onAdClosed can preload the next ad after the
        // listener has been cleared.
        if (checkIfListenerWasAlreadyBlocked && wasOnFinishAlreadyCalledOnListener()) {
            D.w("onFinish has already been called for this listener, do nothing");
            return;
        }
        if (state == State.LOADING || state == State.LOADED) {
            return;
        }
        preloadAttempts++;
        // Back-off: with 3 consecutive failures, 3^1.5 is about 5.2, so calls are skipped while
        // preloadAttempts is 5 or less and the sixth call loads.
        if (consecutiveFailedLoads >= MAX_CONSECUTIVE_FAILED_LOADS
                && preloadAttempts < Math.pow(consecutiveFailedLoads, 1.5))
            return;
        // Background loads never show; the timeout comes from AdHelper.
        load(false, AdHelper._getInterstitialLoadProgressTimeoutMs(activity));
    }

    private synchronized void load(final boolean show, final int timeoutMs) {
        // Resyncs the state if the platform already reports a loaded ad.
        if(state != State.LOADED && ad.isLoaded()) {
            D.w("Invalid state: ad.isLoaded()=" + ad.isLoaded() + ", but state=" + state);
            A.sendAdWarningEvent("state is not LOADED when ad isLoaded");
            state = State.LOADED;
        }
        if (state == State.LOADED) {
            if (show) {
                // Showing is posted to the main thread, so it runs after this method returns.
                AdHelper._runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        showOnAdLoaded = false;
                        setAdListener(null);
                        if (triggerOnFinishIfAdNotAllowedToShow())
                            return;
                        showAd();
                        AdHelper.sendAdEvent("preloaded", "shown");
                    }
                });
            }
            return;
        } else if (state == State.SHOWING) {
            A.sendDebugEvent("itt_load_while_showing", "s=" + show + ",t=" + D.getTrace());
            return;
        }
        // A load is already in flight; only the show flag is updated, and the latest caller's flag
        // wins.
        if (state == State.LOADING) {
            showOnAdLoaded = show;
            return;
        }

        state = State.LOADING;

        // Sleeps timeoutMs, then, under the same lock, reports STATUS_CODE_ERROR_TIMEOUT only if
        // the load is still pending; onAdLoaded or a final failure interrupts it first.
        final Thread timeoutMonitorThread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Thread.sleep(timeoutMs);
                    synchronized (FullscreenAd.this) {
                        if (state == State.LOADING) {
                            D.w("ad loading timed out! triggerOnFinish with STATUS_CODE_ERROR_TIMEOUT");
                            A.sendAdEvent("loading_timed_out", ad.getAdUnitId(), false, 1.0F);
                            state = State.ERROR;
                            triggerOnFinish(STATUS_CODE_ERROR_TIMEOUT);
                        }
                    }
                } catch (InterruptedException e) {
                    // interrupted once the load has finished
                }
            }
        });

        // A negative timeout starts no thread; the retry in onAdFailedToLoad passes -1 this way.
        if (timeoutMs >= 0)
            timeoutMonitorThread.start();

        final Thread fTimeoutMonitorThread = timeoutMonitorThread;

        AdHelper._runOnMainThread(new Runnable() {
            @Override
            public void run() {
                // Set on the main thread when this runnable runs, not when load returns.
                showOnAdLoaded = show;
                setAdListener(fTimeoutMonitorThread);
                try {
                    loadStartTimeMs = System.currentTimeMillis();
                    debugPreloading("[interstitial preload STARTED for {SO}: {AC}]");

                    if (ad.isLoaded()) {
                        D.w("Invalid state: ad.isLoaded()=" + ad.isLoaded());
                        A.sendAdWarningEvent("loadAd called when ad isLoaded");
                    }

                    ad.loadAd(activity);
                } catch (Throwable e) {
                    D.e("e=" + e);
                    e.printStackTrace();
                    Toast.makeText(activity, "Google Play Services is outdated. Please update it from the Play Store.", Toast.LENGTH_LONG).show();
                    debugPreloading("[interstitial load error: " + e.getMessage() + "]");
                }
            }
        });
    }

    /**
     * Returns true after finishing with STATUS_CODE_ERROR_IAP_NO_ADS_PURCHASED when
     * onInterstitialAdBeforeOpened returns false, or returns true while the activity is finishing.
     * Only true with a live activity, or no listener at all, lets the ad show.
     */
    private boolean triggerOnFinishIfAdNotAllowedToShow() {
        if (fullscreenAdListener != null) {
            boolean preventShowing = fullscreenAdListener.onInterstitialAdBeforeOpened();
            if ((preventShowing && activity.isFinishing()) || !preventShowing) {
                triggerOnFinish(STATUS_CODE_ERROR_IAP_NO_ADS_PURCHASED);
                return true;
            }
        }
        return false;
    }

    /**
     * Each call installs a new AdListener in place of the previous one; the given thread is
     * interrupted when that load succeeds or fails for good.
     */
    private void setAdListener(@Nullable final Thread _timeoutMonitorThread) {
        final Thread timeoutMonitorThread = _timeoutMonitorThread;

        ad.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                // A success resets the failure streak and the stored click counter.
                synchronized (FullscreenAd.this) {
                    consecutiveFailedLoads = 0;
                    SharedPreferences p = AdHelper.getSettings(activity);
                    p.edit().putInt("last_ad_clicks", 0).apply();

                    sendLoadTimeEvent("success");
                    debugPreloading("[interstitial preload SUCCESS for {SO}: {AC}]");

                    // A success after a timeout (ERROR) only marks the ad LOADED for a later show;
                    // the caller already got the timeout.
                    if (state == State.LOADING || state == State.LOADED) {
                        state = State.LOADED;
                        if (timeoutMonitorThread != null)
                            timeoutMonitorThread.interrupt();

                        if (triggerOnFinishIfAdNotAllowedToShow())
                            return;

                        if (showOnAdLoaded)
                            showAd();
                    } else if (state == State.ERROR)
                        state = State.LOADED;
                }
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                synchronized (FullscreenAd.this) {
                    consecutiveFailedLoads++;
                    // Retries only when the streak is still below the limit and the error code is
                    // 2. For example, a first failure with code 2 gives a count of 1 and a retry,
                    // but a second failure gives 2 and finishes with the error code.
                    boolean preload = consecutiveFailedLoads < MAX_CONSECUTIVE_FAILED_LOADS && errorCode == 2;

                    if (state == State.LOADING || state == State.LOADED) {
                        state = State.ERROR;
                        if (!preload) {
                            if (timeoutMonitorThread != null)
                                timeoutMonitorThread.interrupt();
                            triggerOnFinish(errorCode);
                        }
                    }
                    if (preload) {
                        // Retries with no timeout when a show is pending, otherwise as a
                        // background preload.
                        if (showOnAdLoaded && !wasOnFinishAlreadyCalledOnListener())
                            load(true, -1);
                        else
                            preload();
                    }

                    sendLoadTimeEvent("fail");
                    sendLoadTimeEvent("fail code " + errorCode);
                    debugPreloading("[interstitial preload FAILED for {SO}: {AC}, cons-fails=" + consecutiveFailedLoads + "]");
                }
            }

            @Override
            public void onAdOpened() {
                // Opening records the last show time for this ad type.
                AdHelper.updateAndLogAdLastShowTime(activity, adType);
                if (fullscreenAdListener != null)
                    fullscreenAdListener.onInterstitialAdOpened();
            }

            @Override
            public void onAdLeftApplication() {
                SharedPreferences p = AdHelper.getSettings(activity);
                // Stored click count since the last successful load; the value before the
                // increment is what gets logged and passed on.
                int clicks = p.getInt("last_ad_clicks", 0);
                p.edit().putInt("last_ad_clicks", clicks + 1).apply();
                AdHelper.logAdLeftApp(activity, adType, ad.getAdUnitId(), clicks);
                if (fullscreenAdListener != null)
                    fullscreenAdListener.onInterstitialAdLeftApplication(ad.getAdUnitId(), clicks);
            }

            @Override
            public void onAdClosed() {
                // Finishes the listener with STATUS_CODE_SHOWN_AND_CLOSED; only interstitials
                // preload another ad afterwards.
                triggerOnFinish(STATUS_CODE_SHOWN_AND_CLOSED);
                state = State.CLOSED;
                if (adType == AdType.Interstitial) {
                    preload(false);
                }
                if (adType == AdType.Rewarded) {
                    AdHelper.sendAdEvent("rewarded", "closed");
                } else {
                    AdHelper.sendAdEvent("interstitial", "closed");
                }
            }

            @Override
            public void onRewarded() {
                // Extends the no-ads period by 7 days from the later of now and the stored end
                // date. An end date 3 days ahead becomes 10 days ahead; a missing or past one
                // becomes now plus 7 days.
                SharedPreferences p = AdHelper.getSettings(activity);
                int rewardsCount = AdHelper.getSettings(activity).getInt("rewarded_ads_rewards", 0) + 1;
                String rewardEndDateStr = p.getString("rewarded_ad_no_ads_end_time", null);
                Date lastRewardedAdEndDate = AdHelper.getDateSafe(rewardEndDateStr);
                Date date = new Date();
                if (lastRewardedAdEndDate == null || lastRewardedAdEndDate.compareTo(date) < 0)
                    lastRewardedAdEndDate = date;
                Date newRewardEndDate = AdHelper.addTime(lastRewardedAdEndDate, Calendar.DAY_OF_MONTH, 7);
                String newRewardEndDateStr = AdHelper.DATE_FORMAT.format(newRewardEndDate);
                p.edit().putInt("rewarded_ads_rewards", rewardsCount).putString("rewarded_ad_no_ads_end_time", newRewardEndDateStr).apply();
                AdHelper.sendAdEvent("rewarded", "rewarded");
                if (fullscreenAdListener != null)
                    fullscreenAdListener.onInterstitialAdRewarded();
            }
        });
    }

    /**
     * Clears the field before calling back, so calls made from inside onInterstitialAdFinished
     * already see the listener as spent; a second call only logs and reports a debug event.
     */
    void triggerOnFinish(final int statusCode) {
        if (fullscreenAdListener != null) {
            final FullscreenAdListener listener = fullscreenAdListener;
            fullscreenAdListener = null;
            listener.onInterstitialAdFinished(statusCode);
        } else {
            D.printCallers();
            D.e("INVALID STATE: fullscreenAdListener is null when triggerOnFinish called with statusCode=" + statusCode);
            A.sendDebugEvent("triggerOnFinish fullscreenAdListener=null", "statusCode=" + statusCode);
        }
    }

    private void showAd() {
        // Marked SHOWING before show so load calls made meanwhile return early.
        state = State.SHOWING;
        ad.show(activity);
    }

    private void sendLoadTimeEvent(String action) {
        // Reports time since loadStartTimeMs, grouped into a readable range by
        // A.getHumanReadableRange.
        AdHelper.sendFrequentAdEvent("interstitial " + ("load " + action + " time"),
                A.getHumanReadableRange(System.currentTimeMillis() - loadStartTimeMs) + "ms");
    }

    private void debugPreloading(String msg) {
        // preloading debug output is disabled
    }

    boolean isAdShowing() {
        return state == State.SHOWING;
    }

    /**
     * Forwards every callback to the wrapped listener, so subclasses override only the callbacks
     * they need.
     */
    @SuppressWarnings("ConstantConditions")
    public static class ExtFullscreenAdListener implements FullscreenAdListener {
        @NonNull
        FullscreenAdListener fullscreenAdListener;

        protected ExtFullscreenAdListener(@NonNull FullscreenAdListener fullscreenAdListener) {
            this.fullscreenAdListener = fullscreenAdListener;
        }

        @Override
        public boolean onInterstitialAdBeforeOpened() {
            return fullscreenAdListener.onInterstitialAdBeforeOpened();
        }

        @Override
        public void onInterstitialAdOpened() {
            fullscreenAdListener.onInterstitialAdOpened();
        }

        @Override
        public void onInterstitialAdLeftApplication(String adUnitId, int clicks) {
            fullscreenAdListener.onInterstitialAdLeftApplication(adUnitId, clicks);
        }

        @Override
        public void onInterstitialAdFinished(int statusCode) {
            fullscreenAdListener.onInterstitialAdFinished(statusCode);
        }

        @Override
        public void onInterstitialAdRewarded() {
            fullscreenAdListener.onInterstitialAdRewarded();
        }
    }

    public interface FullscreenAdListener {
        /**
         * Returning true allows the ad to open; see triggerOnFinishIfAdNotAllowedToShow.
         */
        boolean onInterstitialAdBeforeOpened();

        void onInterstitialAdOpened();

        void onInterstitialAdLeftApplication(String adUnitId, int openCount);

        /**
         * Called at most once per FullscreenAd, with one of the status codes above or a platform
         * load error code.
         */
        void onInterstitialAdFinished(int statusCode);

        void onInterstitialAdRewarded();
    }
}
