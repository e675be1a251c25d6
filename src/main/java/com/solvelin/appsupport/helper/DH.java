package com.solvelin.appsupport.helper;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;

/** Drawable helpers */
public class DH {

	public static Drawable getDrawable(@NonNull Context context, int resId) {
		return ContextCompat.getDrawable(context, resId);
	}

	/** A copy of the drawable, painted in the color */
	public static Drawable getTintedDrawable(@NonNull Context context, int resId, int color) {
		Drawable d = getDrawable(context, resId).mutate();
		d.setColorFilter(color, PorterDuff.Mode.SRC_IN);
		return d;
	}

	/** Tinted with the color of the theme attribute; untinted when the theme has no such color */
	public static Drawable getAttrTintedDrawable(@NonNull Context context, int resId, int attr) {
		TypedArray a = context.obtainStyledAttributes(new int[]{attr});
		try {
			return a.hasValue(0) ? getTintedDrawable(context, resId, a.getColor(0, 0)) : getDrawable(context, resId);
		} finally {
			a.recycle();
		}
	}

	/** Tinted with the theme's drawableTint color */
	public static Drawable getDrawableTinted(@NonNull Context context, int resId) {
		return getAttrTintedDrawable(context, resId, AH.getResourceId(context, "drawableTint", "attr"));
	}

	/** Tinted with the theme's drawableTintMenuAction color (menu action icons) */
	public static Drawable getDrawableTintedMenuAction(@NonNull Context context, int resId) {
		return getAttrTintedDrawable(context, resId, AH.getResourceId(context, "drawableTintMenuAction", "attr"));
	}

	/**
	 * Color from hue (degrees), saturation and intensity (0..1), HSI model.
	 */
	public static int getColorForHSI(int hue, float saturation, float intensity) {
		double h = ((hue % 360) + 360) % 360;
		int sector = (int) (h / 120);
		h = Math.toRadians(h - sector * 120);
		float min = intensity * (1 - saturation);
		float max = (float) (intensity * (1 + saturation * Math.cos(h) / Math.cos(Math.PI / 3 - h)));
		float mid = 3 * intensity - min - max;
		float r, g, b;
		if (sector == 0) {
			r = max; g = mid; b = min;
		} else if (sector == 1) {
			r = min; g = max; b = mid;
		} else {
			r = mid; g = min; b = max;
		}
		return Color.rgb(_channel(r), _channel(g), _channel(b));
	}

	private static int _channel(float v) {
		return Math.round(Math.max(0, Math.min(1, v)) * 255);
	}
}
