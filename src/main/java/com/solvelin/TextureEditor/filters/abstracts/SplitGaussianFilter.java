/*
 * Supplies SplitFilter's secondary result by queuing the passes of an embedded GaussianFilter,
 * sigma 2 by default, ahead of the self pass. The amount/radius constructor sets u_amount and the
 * blur sigma.
 */
package com.solvelin.TextureEditor.filters.abstracts;

import android.support.annotation.Keep;
import android.support.annotation.NonNull;

import com.solvelin.TextureEditor.filters.GaussianFilter;
import com.solvelin.TextureEditor.filters.helpers.FilterPassQueue;
import com.solvelin.tengine.programs.TProgram;
import com.solvelin.tengine.programs.vars.uniforms.TUniformFloat;

/**
 * Split filter whose secondary result is a gaussian blur of the layer.
 */
public abstract class SplitGaussianFilter extends SplitFilter {
	public static final long serialVersionUID = -7737869334966322416L;


	public TUniformFloat u_amount = new TUniformFloat();

	// ARGS
	@TProgram.DrawTime
	public GaussianFilter gaussian = new GaussianFilter(2f);


	@Keep
	protected SplitGaussianFilter(@NonNull String fragmentShaderSrc) {
		super(fragmentShaderSrc);
	}

	public SplitGaussianFilter(@NonNull String fragmentShaderSrc, float amount, float blurRadius) {
		this(fragmentShaderSrc);
		u_amount.set(amount);
		gaussian.setSigma(blurRadius);
	}


	// SETUP

	@Override
	protected int _getSecondaryFiltersHash() {
		// The gaussian object's hashCode feeds SplitFilter's combined hash.
		return gaussian.hashCode();
	}

	@Override
	protected void _queueSecondaryPasses(@NonNull FilterPassQueue queue) {
		gaussian.queuePasses(queue);
	}
}
