/*
 * Performs a box blur in one shader program that averages evenly spaced samples along a single
 * axis per pass; each pass sets its axis and sample range in uniforms just before it draws.
 * queuePasses turns the stored radii and iteration count into a sequence of passes, alternating
 * horizontal and vertical when both radii are non-zero. Each pass widens its input bounds by the
 * radius unless preserveBounds is set. Samples outside the texture count as transparent, and with
 * premultiplyAlpha the colour is weighted by alpha before averaging and divided back afterwards.
 */
package com.solvelin.TextureEditor.filters;

import android.graphics.Rect;
import android.graphics.RectF;
import android.support.annotation.IntRange;
import android.support.annotation.Keep;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;

import com.solvelin.TextureEditor.filters.abstracts.Filter;
import com.solvelin.TextureEditor.filters.helpers.FilterPass;
import com.solvelin.TextureEditor.filters.helpers.FilterPassQueue;
import com.solvelin.tengine.programs.TProgram;
import com.solvelin.tengine.programs.vars.uniforms.TUniformBool;
import com.solvelin.tengine.programs.vars.uniforms.TUniformFloat;
import com.solvelin.tengine.programs.vars.uniforms.TUniformInt;
import com.solvelin.tengine.programs.vars.uniforms.TUniformVec2;
import com.solvelin.tengine.textures.TStoreTexture;

@Deprecated
public class BoxBlurFilter__OLD extends FilterProgram
	{
	public static final long serialVersionUID = 1941606021837831436L;
	
	
	// =====================================================================================================================
	//	Constants
	// =====================================================================================================================
	
	/** coordC_u = coordC_c * alpha + MIN_STEP_C  ==>  coordC_u += MIN_STEP_C  (x2, x3, x4, ...)  ==> a = 256 should be enough :) */
	private static final float MIN_STEP_C = 1f / 256;
	
	
	// =====================================================================================================================
	//	Program fields
	// =====================================================================================================================
	
	private static final String FRAGMENT_SHADER_MOLD = ""
		+ "vec4 texture2DCropped(sampler2D texture, vec2 coord) {\n"
		+ "    vec4 tc = texture2D(texture, coord);\n"
		+ "    if (coord.x < 0.0 || coord.x > 1.0 || coord.y < 0.0 || coord.y > 1.0)\n"
		+ "        return vec4(0.0);\n"
		+ "    return tc;\n"
		+ "}\n"
		+ "varying vec2 v_coord_uu;\n"
		+ "\n"
		+ "void main() {\n"
		+ "    vec2 coordXC_cu = " + CODE_coordXC_cu("v_coord_uu") + ";\n"
		+ "    \n"
		+ "    vec4 sum = vec4(0.0);\n"
		+ "    for (float i = u_iStart; i <= u_iEnd; i += u_iInc) {\n"
		+ "        vec2 offsetCoord_uu = " + CODE_coordFromCc_uu("coordXC_cu + u_offsetDir_cc * i") + ";\n"
		+ "        vec4 c = texture2DCropped(u_texture, offsetCoord_uu);\n"
		+ "        if (u_premultiplyAlpha)\n"
		+ "            c.rgb *= c.a;\n"
		+ "        sum += c;\n"
		+ "    }\n"
		+ "    sum /= u_iCount;\n"
		+ "    if (u_premultiplyAlpha && sum.a > 0.0)\n"
		+ "        sum.rgb /= sum.a;\n"
		+ "    \n"
		+ "    gl_FragColor = sum;\n"
		+ "}\n";
	
	
	public TUniformVec2 u_boxRadius_c = new TUniformVec2();
	public TUniformInt u_iterations = new TUniformInt();
	public TUniformBool u_premultiplyAlpha = new TUniformBool(true);
	
	/**
	 * These draw-time uniforms are filled per pass by the PreDrawListener, so the same program
	 * serves both axes with different loop bounds.
	 */
	@TProgram.DrawTime
	private TUniformFloat u_iStart = new TUniformFloat(), u_iEnd = new TUniformFloat(), u_iInc = new TUniformFloat(), u_iCount = new TUniformFloat();
	@TProgram.DrawTime
	private TUniformVec2 u_offsetDir_cc = new TUniformVec2();
	
	/**
	 * When true, passes keep the previous output bounds instead of growing them by the radius.
	 */
	private boolean preserveBounds = false;
	
	/** FOR UNSERIALIZING only !!! */
	@Keep
	public BoxBlurFilter__OLD()
		{
		super(""
			+ "varying vec2 v_coord_uu;\n"
			+ "\n"
			+ "void main() {\n"
			+ "    gl_Position = (u_vertexTransform * a_vertexPosition);\n"
			+ "    v_coord_uu = a_coord_uu;\n"
			+ "}", FRAGMENT_SHADER_MOLD);
		}
	
	public BoxBlurFilter__OLD(float boxRadiusX_c, float boxRadiusY_c, @IntRange(from = 0) int iterations, boolean premultiplyAlpha)
		{
		this();
		u_boxRadius_c.set(boxRadiusX_c, boxRadiusY_c);
		u_iterations.set(iterations);
		u_premultiplyAlpha.set(premultiplyAlpha);
		}
	
	
	// =====================================================================================================================
	//	Others
	// =====================================================================================================================
	
	public void setPreserveBounds(boolean preserveBounds)
		{
		this.preserveBounds = preserveBounds;
		}
	
	// =====================================================================================================================
	//	Filter
	// =====================================================================================================================
	
	@Override
	public void queuePasses(@NonNull FilterPassQueue queue)
		{
		int iterations = u_iterations.get();
		// _getSafeRadius_c takes the absolute value and zeroes radii below MIN_STEP_C, so a
		// negative radius blurs like a positive one.
		float radiusX_c = _getSafeRadius_c(u_boxRadius_c.getX()), radiusY_c = _getSafeRadius_c(u_boxRadius_c.getY());
		
		if (iterations < 1 || radiusX_c <= 0 && radiusY_c <= 0)
			return;
		
		// Only one axis is queued when the other radius is zero; for example, radii (3, 0) with 2
		// iterations gives two horizontal passes.
		if (radiusY_c == 0)        // optimize
			{
			for (int iteration = 0; iteration < iterations; iteration++)
				_queuePass(queue, true);
			}
		else if (radiusX_c == 0)    // optimize
			{
			for (int iteration = 0; iteration < iterations; iteration++)
				_queuePass(queue, false);
			}
		else    // both radii are greater than zero
			{
			for (int iteration = 0; iteration < iterations; iteration++)
				{
				_queuePass(queue, true);
				_queuePass(queue, false);
				}
			}
		}
	
	private void _queuePass(@NonNull FilterPassQueue queue, final boolean xNotY)
		{
		// The stored radius for this axis, captured by the listener below and also used for the
		// bounds and the isSlow flag.
		final float radius_c = xNotY ? u_boxRadius_c.getX() : u_boxRadius_c.getY();
		
		// Starts from the previous pass's output bounds, so each pass grows the area on its own
		// axis; for example, a 0..100 span with radius 5 becomes -5..105.
		RectF inBounds = new RectF(queue.getLastOutBounds_cc());
		if (!preserveBounds)
			{
			if (xNotY)
				{
				inBounds.left -= radius_c;
				inBounds.right += radius_c;
				}
			else
				{
				inBounds.top -= radius_c;
				inBounds.bottom += radius_c;
				}
			}
		
		FilterPass pass = new FilterPass(this, inBounds, new FilterPass.PreDrawListener()
		{
		@Override
		public void run(@NonNull FilterPass pass, @Nullable TStoreTexture inTexture, @NonNull RectF outBounds)
			{
			// Samples run from -radius to +radius in iCount equal steps, giving iCount + 1
			// samples. For example, radius 3.5 gives iCount 6 and a step of 7/6, about 1.167, with
			// samples at -3.5, -2.33 and so on up to 3.5, and u_iCount 7.
			int iCount = Math.max(((int) radius_c) * 2, 1);
			u_iStart.set(-radius_c);
			// Half a MIN_STEP_C is added to the end so that float rounding in the shader loop does
			// not drop the last sample at +radius.
			u_iEnd.set(radius_c + MIN_STEP_C / 2f);
			if (radius_c > 0)
				{
				u_iInc.set(radius_c * 2 / (float) iCount);    // -- divide the radius interval into equal parts
				u_iCount.set(iCount + 1);
				}
			else // optimize
				{
				// A zero radius leaves a single sample at offset 0: start 0, end 1/512, step 1.
				u_iInc.set(1);
				u_iCount.set(1);
				}
			
			// Throws when the step is below MIN_STEP_C or the range is empty, so the shader loop
			// never runs with such bounds; for example, radius 0.001 gives a step of 0.002 and
			// throws.
			if (u_iInc.get() < MIN_STEP_C || u_iStart.get() >= u_iEnd.get())
				throw new IllegalStateException();
			
			if (xNotY)
				u_offsetDir_cc.set(1, 0);
			else
				u_offsetDir_cc.set(0, 1);
			}
		});
		// A radius of 4 or more means at least 9 samples per fragment ((int)4 * 2 + 1), so such
		// passes are flagged slow.
		pass.isSlow = radius_c >= 4;
		queue.add(pass);
		}
	
	private float _getSafeRadius_c(float unsafeRadius_c)
		{
		// For example, -2 becomes 2, and 0.003, which is below 1/256 (about 0.0039), becomes 0.
		float safeRadius_c = Math.abs(unsafeRadius_c);
		if (safeRadius_c < MIN_STEP_C)
			safeRadius_c = 0;
		return safeRadius_c;
		}
	
	// =====================================================================================================================
	//	Statics
	// =====================================================================================================================
	
	static public class Preset extends Filter.PresetBase<BoxBlurFilter__OLD>
		{
		private static final long serialVersionUID = -5185314834780548132L;
		
		public Preset(@StringRes int name, @NonNull String id_s, final float radiusX_r, final float radiusY_r, final int iterations)
			{
			super(name, id_s, new FilterProgram.FilterGenerator<BoxBlurFilter__OLD>()
			{
			private static final long serialVersionUID = -774030507109599130L;
			
			@Override
			public BoxBlurFilter__OLD generate(@NonNull Rect inBounds_c)
				{
				// Radii are used as given, without using inBounds_c; premultiplied alpha is always
				// off for preset filters.
				return new BoxBlurFilter__OLD(radiusX_r, radiusY_r, iterations, false);
				}
			});
			}
		}
	}
