/*
 * Local stand-in for the analytics service (no analytics server is available): it keeps the calls the
 * app makes and writes each event to the log through com.zalvotec.debug.D; nothing is sent anywhere.
 */
package com.zalvotec.analytics;

import android.app.Activity;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.zalvotec.debug.D;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/** Analytics (local stand-in: events go to the log) */
public class A {
	@Nullable
	private static Boolean on = null;

	/** null until activityStart was called, then TRUE */
	@Nullable
	public static Boolean isOn() {
		return on;
	}

	public static void activityStart(@NonNull Activity activity) {
		on = Boolean.TRUE;
		D.i("A: activityStart " + activity.getClass().getSimpleName());
	}

	// ========== EVENTS ==========

	public static void sendBehaviorEvent(String action, String label) {
		sendBehaviorEvent(action, label, false, 1f);
	}

	public static void sendBehaviorEvent(String action, String label, boolean nonInteraction, float samplingRatio) {
		_log("behavior", action, label, nonInteraction, samplingRatio);
	}

	public static void sendDebugEvent(String action, String label) {
		sendDebugEvent(action, label, false, 1f);
	}

	public static void sendDebugEvent(String action, String label, boolean nonInteraction, float samplingRatio) {
		_log("debug", action, label, nonInteraction, samplingRatio);
	}

	public static void sendAdEvent(String action, String label, boolean nonInteraction, float samplingRatio) {
		_log("ad", action, label, nonInteraction, samplingRatio);
	}

	public static void sendAdWarningEvent(String message) {
		_log("ad warning", message, "", false, 1f);
	}

	public static void sendScreen(String screenName) {
		D.i("A: screen " + screenName);
	}

	public static void updateScreenSuffix(String key, String suffix) {
		D.i("A: screen suffix " + key + "=" + suffix);
	}

	public static void sendException(Throwable e, boolean includeCurrentActivityOnly) {
		D.e("A: exception", e);
	}

	public static void sendCustomException(Throwable e, boolean fatal) {
		D.e("A: custom exception" + (fatal ? " (fatal)" : ""), e);
	}

	private static void _log(String category, String action, String label, boolean nonInteraction, float samplingRatio) {
		D.i("A: " + category + " event [" + action + "] " + label + (nonInteraction ? " (non-interaction)" : "") + ", sampling=" + samplingRatio);
	}

	// ========== USER PROPERTIES ==========

	public static void setUserProperty(String name, String value) {
		D.i("A: user property " + name + "=" + value);
	}

	/** Sets the value floored to a power of 2 (0, 1, 2, 4, 8...), so the property has few distinct values */
	public static void setUserPropertyFlooredExponentially(String name, int value) {
		setUserProperty(name, String.valueOf(value <= 0 ? 0 : Integer.highestOneBit(value)));
	}

	// ========== INFO ==========

	@NonNull
	public static String getCountry() {
		return Locale.getDefault().getCountry();
	}

	/** The device's time zone id, e.g. "Europe/Prague" */
	@NonNull
	public static String getRegion() {
		return TimeZone.getDefault().getID();
	}

	@NonNull
	public static String getDevice() {
		return Build.MANUFACTURER + " " + Build.MODEL;
	}

	/** Today as yyyy-MM-dd, local time */
	@NonNull
	public static String getLocalDate() {
		return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date());
	}

	@NonNull
	public static String YN(boolean value) {
		return value ? "Y" : "N";
	}

	/** The 1-2-5 step range holding the value, e.g. "200-500" for 321 */
	@NonNull
	public static String getHumanReadableRange(long value) {
		if (value < 0)
			return "<0";
		long low = 0, high = 1;
		for (int i = 0; value >= high; i++) {
			low = high;
			high = (i % 3 == 1) ? high * 5 / 2 : high * 2;
		}
		return low + "-" + high;
	}
}
