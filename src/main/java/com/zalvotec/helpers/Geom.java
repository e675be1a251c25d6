package com.zalvotec.helpers;

import android.graphics.Rect;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

/** Geometry helpers */
public class Geom {

	/** The intersection as a new Rect, or null when the rects do not overlap */
	@Nullable
	public static Rect intersect(@NonNull Rect a, @NonNull Rect b) {
		Rect r = new Rect(a);
		return r.intersect(b) ? r : null;
	}
}
