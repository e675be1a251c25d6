package com.solvelin.TextureEditor.filters;

import android.graphics.Rect;
import android.support.annotation.Keep;
import android.support.annotation.NonNull;
import android.support.annotation.StringRes;

import com.solvelin.TextureEditor.filters.abstracts.Filter;
import com.solvelin.TextureEditor.filters.helpers.FilterPassQueue;
import com.solvelin.tengine.programs.vars.uniforms.TUniformVec2;

/**
 * Approximates a Gaussian blur by running the box blur BOX_BLUR_ITERATIONS times. The box radius
 * is derived from sigma each time passes are queued.
 */
@Deprecated
public class GaussianFilter__3PassBoxBlur extends BoxBlurFilter__OLD {

	public static final long serialVersionUID = -7674126048904574601L;
	
	private static final int BOX_BLUR_ITERATIONS = 3;
	@NonNull
	// in pixels; defines Gaussian sigma which BoxBlur approximates
	public TUniformVec2 u_sigma_c = new TUniformVec2();

	@Keep
	GaussianFilter__3PassBoxBlur()
	{
		super();

		u_iterations.set(BOX_BLUR_ITERATIONS);
	}

	public GaussianFilter__3PassBoxBlur(float sigma)
	{
		this();

		u_sigma_c.set(sigma, sigma);
	}


	/**
	 * Get max blur radius in pixels
	 *
	 * @param sigma - sigma px
	 * @return max blur radius px
	 */
	public static float getMaxBlurRadius(float sigma)
	{
		// Each pass can spread by the rounded-up box radius. For sigma 3 that is ceil(2.54) = 3 px
		// per pass, so 9 px over 3 passes.
		float r = (float) Math.ceil(_getBoxRadius(sigma)) * (float) BOX_BLUR_ITERATIONS;
		return r;
	}

	private static float _getBoxRadius(float sigma)
	{
		// Box radius from sigma and the pass count. For example, sigma 3 with 3 passes gives
		// (sqrt(9 * 12 / 3 + 1) - 1) / 2 ≈ 2.54 px.
		float r = ((float) Math.sqrt(sigma * sigma * 12f / (float) BOX_BLUR_ITERATIONS + 1) - 1) / 2f;
		return r;
	}

	public void setSigma(float sigma)
	{
		setSigma(sigma, sigma);
	}

	public void setSigma(float sigmaX, float sigmaY)
	{
		u_sigma_c.set(sigmaX, sigmaY);
	}

	// --- FilterProgram

	@Override
	public void queuePasses(@NonNull FilterPassQueue passQueue)
	{
		// Recomputed from sigma here, so a setSigma call after construction takes effect the next
		// time passes are queued.
		float radX_c = _getBoxRadius(u_sigma_c.getX());
		float radY_c = _getBoxRadius(u_sigma_c.getY());
		
		u_boxRadius_c.set(radX_c, radY_c);
		
		super.queuePasses(passQueue);
	}

	public static class Preset extends Filter.PresetBase <GaussianFilter>
	{
		public static final long serialVersionUID = -5583335953746941389L;

		public Preset(@StringRes int nameRes, @NonNull String name, float sigma)
		{
			super(nameRes, name, new FilterProgram.FilterGenerator<GaussianFilter>()
			{
				private static final long serialVersionUID = 7491717039573807863L;

				@Override
				public GaussianFilter generate(@NonNull Rect bounds_c)
				{
					GaussianFilter filter = new GaussianFilter(sigma);
					return filter;
				}
			});
		}
	}
}
