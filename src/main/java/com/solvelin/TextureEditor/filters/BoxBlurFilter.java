/*
 * Blurs the input with a separable box blur built from two one-dimensional convolution passes, one
 * horizontal and one vertical, each holding its own radius uniform. queuePasses repeats the
 * horizontal-then-vertical pair once per iteration and skips any axis whose radius is not above
 * zero, so zero iterations or two non-positive radii queue nothing. Both inner passes read the
 * premultiply setting from the enclosing filter when asked, so changing it later affects them too.
 */
package com.solvelin.TextureEditor.filters;

import android.graphics.Rect;
import android.support.annotation.IntRange;
import android.support.annotation.NonNull;
import android.support.annotation.StringRes;

import com.solvelin.TextureEditor.filters.abstracts.Convolve1DPass;
import com.solvelin.TextureEditor.filters.abstracts.Filter;
import com.solvelin.TextureEditor.filters.helpers.FilterPassQueue;
import com.solvelin.appsupport.helper.OH;
import com.solvelin.tengine.programs.vars.uniforms.TUniformFloat;

import java.io.Serializable;

public class BoxBlurFilter implements Filter, Serializable
	{
	public static final long serialVersionUID = 5248636796058874153L;
	
	
	// =====================================================================================================================
	//
	//	Inner class Pass - defines each most simple box blur pass
	//
	// =====================================================================================================================
	
	private class Pass extends Convolve1DPass
		{
		public static final long serialVersionUID = -6123059230365427370L;
		
		
		// =================================================================================================================
		//	Fields
		// =================================================================================================================
		
		public TUniformFloat u_radius_c = new TUniformFloat();
		
		
		// =================================================================================================================
		//	Convolve1DPass
		// =================================================================================================================
		
		Pass(boolean forY)
			{
			super(forY);
			}
		
		@Override
		protected boolean _getPremultiplyAlpha()
			{
			return BoxBlurFilter.this.premultiplyAlpha;
			}
		
		@Override
		protected float _getRadius()
			{
			return u_radius_c.get();
			}
		
		@Override
		protected int _getMaxSamplings()
			{
			// Returns the same fixed limit whatever the radius.
			return 10;
			}
		
		@Override
		protected double _kernel(int dist_c)
			{
			// The weight is the same at every distance, which is what makes this a box blur rather
			// than a weighted one.
			return 0.5d;
			}
		}
	
	// =====================================================================================================================
	//	Fields
	// =====================================================================================================================
	
	private Pass passX = new Pass(false), passY = new Pass(true);
	/**
	 * Number of horizontal-plus-vertical rounds; repeating a box blur spreads and smooths the
	 * result further.
	 */
	private int iterations;
	private boolean premultiplyAlpha = true;
	
	// =====================================================================================================================
	//	Construct
	// =====================================================================================================================
	
	public BoxBlurFilter(float radiusX_c, float radiusY_c, @IntRange(from = 0) int iterations, boolean premultiplyAlpha)
		{
		this.iterations = iterations;
		this.premultiplyAlpha = premultiplyAlpha;
		// Radii live only in the passes' uniforms, so the getters below read them back from there.
		setRadius(radiusX_c, radiusY_c);
		}
	
	public BoxBlurFilter(float radius_c, @IntRange(from = 0) int iterations, boolean premultiplyAlpha)
		{
		this(radius_c, radius_c, iterations, premultiplyAlpha);
		}
	
	
	// =====================================================================================================================
	//	Getters, SETTEEERS
	// =====================================================================================================================
	
	public int getIterations()
		{
		return iterations;
		}
	
	public void setIterations(int iterations)
		{
		this.iterations = iterations;
		}
	
	public boolean getPremultiplyAlpha()
		{
		return premultiplyAlpha;
		}
	
	public void setPremultiplyAlpha(boolean premultiplyAlpha)
		{
		this.premultiplyAlpha = premultiplyAlpha;
		}
	
	public float getRadiusX_c()
		{
		return passX.u_radius_c.get();
		}
	
	public float getRadiusY_c()
		{
		return passY.u_radius_c.get();
		}
	
	public void setRadius(float radiusX_c, float radiusY_c)
		{
		passX.u_radius_c.set(radiusX_c);
		passY.u_radius_c.set(radiusY_c);
		}
	
	/**
	 * Forwarded to both passes so the two axes treat the bounds alike.
	 */
	public void setPreserveBounds(boolean preserveBounds)
		{
		passX.setPreserveBounds(preserveBounds);
		passY.setPreserveBounds(preserveBounds);
		}
	
	// =====================================================================================================================
	//	Filter
	// =====================================================================================================================
	
	@Override
	public void queuePasses(@NonNull FilterPassQueue queue)
		{
		// Example: iterations 2 with radii 3 and 0 queues passX twice and never passY; with both
		// radii positive it queues X, Y, X, Y.
		for (int iteration = 0; iteration < iterations; iteration++)
			{
			if (passX.u_radius_c.get() > 0)
				passX.queuePasses(queue);
			if (passY.u_radius_c.get() > 0)
				passY.queuePasses(queue);
			}
		}
	
	@Override
	public int hashCode()
		{
		return OH.hash(super.hashCode(), passX.hashCode(), passY.hashCode(), iterations, OH.hash(premultiplyAlpha));
		}
	
	@Override
	public Filter duplicate()
		{
		// The copy gets fresh passes with the same radii, iterations and premultiply flag, so it
		// shares no uniforms with this filter.
		BoxBlurFilter filterCopy = new BoxBlurFilter(passX.u_radius_c.get(), passY.u_radius_c.get(), iterations, premultiplyAlpha);
		return filterCopy;
		}
	
	// =====================================================================================================================
	//	Filter - UNUSED
	// =====================================================================================================================
	
	@Override
	public void offsetLocationVars(float dx_c, float dy_c)
		{
		/* Nothing to do */
		}
	
	// =====================================================================================================================
	//	Statics
	// =====================================================================================================================
	
	static public class Preset extends Filter.PresetBase<BoxBlurFilter>
		{
		private static final long serialVersionUID = -5185314834780548132L;
		
		public Preset(@StringRes int name, @NonNull String id_s, final float radiusX_r, final float radiusY_r, final int iterations)
			{
			super(name, id_s, new FilterProgram.FilterGenerator<BoxBlurFilter>()
			{
			private static final long serialVersionUID = -774030507109599130L;
			
			@Override
			public BoxBlurFilter generate(@NonNull Rect inBounds_c)
				{
				// Passes radiusX_r and radiusY_r to the filter as they are, without using
				// inBounds_c, and always sets premultiplied alpha off.
				return new BoxBlurFilter(radiusX_r, radiusY_r, iterations, false);
				}
			});
			}
		}
	}
