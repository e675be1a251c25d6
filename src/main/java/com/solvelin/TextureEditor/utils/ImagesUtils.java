package com.solvelin.TextureEditor.utils;

import android.content.Context;

import com.solvelin.appsupport.helper.AH;
import com.zalvotec.analytics.A;

public class ImagesUtils {

	private static final String SETT_NON_ORGANIC_REPORTED_KEY = "non_organic_install_reported";

	/**
	 * Reports a non-organic install (see PictureEditorReport). The flag is kept in the settings, so
	 * it is reported once per install, not once per process.
	 */
	public static void report(Context context) {
		if (AH.setOneTimeSetting(context, SETT_NON_ORGANIC_REPORTED_KEY))
			A.sendDebugEvent("install", "non-organic");
	}
}
