package com.solvelin.TextureEditor.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.zalvotec.analytics.A;

public class ImagesUtils {

	private static final String SETT_NON_ORGANIC_REPORTED_KEY = "non_organic_install_reported";

	/**
	 * Reports a non-organic install (see PictureEditorReport). The flag is kept in the settings, so
	 * it is reported once per install, not once per process.
	 */
	public static void report(Context context) {
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
		if (settings.getBoolean(SETT_NON_ORGANIC_REPORTED_KEY, false))
			return;
		settings.edit().putBoolean(SETT_NON_ORGANIC_REPORTED_KEY, true).apply();
		A.sendDebugEvent("install", "non-organic");
	}
}
