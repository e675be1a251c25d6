package com.solvelin.system;

import android.graphics.Point;
import android.graphics.PointF;
import android.support.annotation.NonNull;

@SuppressWarnings("UnusedDeclaration")
public enum ScaleMode {
	FIT, // Fit inside prefered dimensions
	FIT_IF_LARGER, // Fit inside prefered dimension, unless it's smaller (in whic case it's scaled to 1
	FILL, // Fill prefered dimension
	FILL_IF_SMALLER, // Fill prefered dimension, unless it's larger (in whic case it's scaled to 1
	FORCED, // Force the proffered dimension. This acts as ScaleType.FILL with indepentend X/Y scales
	UNSCALED;

	public PointF getScaled(float origW, float origH, float preferedW, float preferedH) {
		float scale = getRatio(origW, origH, preferedW, preferedH);
		return new PointF(origW * scale, origH * scale);
	}
	public Point getScaledRounded(float origW, float origH, float preferedW, float preferedH) {
		float scale = getRatio(origW, origH, preferedW, preferedH);
		return new Point(Math.round(origW * scale), Math.round(origH * scale));
	}

	/**
	 * Example: orig 200x100 into 100x100 gives scaleW 0.5 and scaleH 1. FIT gives 0.5 (100x50),
	 * FILL gives 1 (200x100). A zero original dimension divides to infinity.
	 */
	public float getRatio(float origW, float origH, float preferedW, float preferedH) {
		if(this == UNSCALED)
			return 1;
		// FORCED has two scales; use getRatioXY for it.
		if(this == FORCED)
			throw new IllegalStateException("Forced scale mode does not have a single-dimensional scale value");

		float scaleW = preferedW/origW, scaleH = preferedH/origH;
		return _getRatio(scaleW, scaleH);
	}
	@NonNull
	public PointF getRatioXY(float origW, float origH, float preferedW, float preferedH) {
		if(this == UNSCALED)
			return new PointF(1, 1);

		float scaleW = preferedW/origW, scaleH = preferedH/origH;
		// FORCED keeps X and Y scales independent, so the aspect ratio can change.
		if(this == FORCED)
			return new PointF(scaleW, scaleH);

		float scale = _getRatio(scaleW, scaleH);
		return new PointF(scale, scale);
	}

	private float _getRatio(float scaleW, float scaleH) {
		if(this == FIT)
			return Math.min(scaleW, scaleH);
		if(this == FILL)
			return Math.max(scaleW, scaleH);
		// Capped at 1, so it shrinks but never enlarges.
		if(this == FIT_IF_LARGER)
			return Math.min(Math.min(scaleW, scaleH), 1);
		if(this == FILL_IF_SMALLER)
			return Math.max(Math.max(scaleW, scaleH), 1);

		// FORCED and UNSCALED are handled by callers. A new constant must get a branch here.
		throw new IllegalStateException("Unexpected scale mode: " + this);
	}

}
