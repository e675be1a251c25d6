/*
 * Supplies SplitFilter's secondary result by queuing the passes of an embedded MotionBlurFilter
 * ahead of the self pass. The direction constructor sets only the move angle, leaving the other
 * default arguments as they are.
 */
package com.solvelin.TextureEditor.filters.abstracts;

import android.support.annotation.Keep;
import android.support.annotation.NonNull;

import com.solvelin.TextureEditor.filters.MotionBlurFilter;
import com.solvelin.TextureEditor.filters.helpers.FilterPassQueue;
import com.solvelin.tengine.programs.TProgram;

/**
 * Split filter whose secondary result is a motion blur of the layer.
 */
public abstract class SplitMotionBlurFilter extends SplitFilter {
	public static final long serialVersionUID = -7737869334966322416L;


	// ARGS
	@TProgram.DrawTime
	public MotionBlurFilter motionBlur = new MotionBlurFilter(50f, -45f, 0f, 0f);


	@Keep
	protected SplitMotionBlurFilter(@NonNull String fragmentShaderSrc) {
		super(fragmentShaderSrc);
	}

	public SplitMotionBlurFilter(@NonNull String fragmentShaderSrc, float offsetDirection) {
		this(fragmentShaderSrc);
		// Replaces the default move angle of -45 given at construction.
		motionBlur.u_moveAngleDeg.set(offsetDirection);
	}


	// ABSTRACT

	@Override
	protected int _getSecondaryFiltersHash() {
		return motionBlur.hashCode();
	}

	@Override
	protected void _queueSecondaryPasses(@NonNull FilterPassQueue queue) {
		motionBlur.queuePasses(queue);
	}
}
