/*
 * Adds a star-shaped glint to bright areas. A threshold pass turns its input into a grey
 * brightness mask, with pixels below the threshold set to black, and is queued ahead of the passes
 * inherited from SplitGaussianFilter. The final shader then works on each pixel whose mask red
 * exceeds u_threshold: it adds the mask at that pixel and at eight neighbours u_length_c pixels
 * away, scaled by amount, onto the source colour, or onto black when u_glintOnly is set. The same
 * threshold value is stored both in the pass and in the final shader.
 */
package com.solvelin.TextureEditor.filters;

import android.graphics.Rect;
import android.support.annotation.Keep;
import android.support.annotation.NonNull;
import android.support.annotation.StringRes;

import com.solvelin.TextureEditor.filters.abstracts.Filter;
import com.solvelin.TextureEditor.filters.abstracts.SplitFilter;
import com.solvelin.TextureEditor.filters.abstracts.SplitGaussianFilter;
import com.solvelin.TextureEditor.filters.helpers.FilterPassQueue;
import com.solvelin.appsupport.helper.OH;
import com.solvelin.tengine.programs.vars.uniforms.TUniformBool;
import com.solvelin.tengine.programs.vars.uniforms.TUniformFloat;

/**
 * Each of the nine taps is added with weight half of amount, so with amount 1 and every tap at 0.8
 * a channel gains 9 × 0.5 × 0.8 = 3.6.
 */
public class GlintFilter extends SplitGaussianFilter
{
	public static final long serialVersionUID = -2674603567920962703L;
	
	//@formatter:off
	private static final String FRAGMENT_SHADER_MOLD = ""
		+ "varying vec2 v_coord_uu;\n"
		+ "\n"
		+ "void main() {\n"
		+ "    vec2 coordXC_uu = " + FilterProgram.CODE_coordXC_uu("v_coord_uu") + ";\n"
		+ "    \n"
		+ "    vec4 sc = texture2D(u_sourceTexture, " + SplitFilter.CODE_coordFromUu_ss("coordXC_uu") + ");\n"
		+ "    vec4 mc = texture2D(u_texture, coordXC_uu);\n"
		+ "    \n"
		+ "    vec4 c = (u_glintOnly ? vec4(0., 0., 0., sc.a) : sc);\n"
		+ "    if (mc.r > u_threshold) {\n"
		+ "        vec2 offset_u = " + FilterProgram.CODE_coordFromC_u("u_length_c") + ";\n"
		+ "        vec4 mcN  = texture2D(u_texture, coordXC_uu + vec2(         0., -offset_u.y));\n"
		+ "        vec4 mcS  = texture2D(u_texture, coordXC_uu + vec2(         0., +offset_u.y));\n"
		+ "        vec4 mcW  = texture2D(u_texture, coordXC_uu + vec2(-offset_u.x,          0.));\n"
		+ "        vec4 mcE  = texture2D(u_texture, coordXC_uu + vec2(+offset_u.x,          0.));\n"
		+ "        vec4 mcNW = texture2D(u_texture, coordXC_uu + vec2(-offset_u.x, -offset_u.y));\n"
		+ "        vec4 mcNE = texture2D(u_texture, coordXC_uu + vec2(+offset_u.x, -offset_u.y));\n"
		+ "        vec4 mcSW = texture2D(u_texture, coordXC_uu + vec2(-offset_u.x, +offset_u.y));\n"
		+ "        vec4 mcSE = texture2D(u_texture, coordXC_uu + vec2(+offset_u.x, +offset_u.y));\n"
		+ "        \n"
		+ "        float a = .5 * u_amount;\n"
		+ "        c.rgb += a * mc.rgb;\n"
		+ "        c.rgb += a * mcN.rgb;\n"
		+ "        c.rgb += a * mcS.rgb;\n"
		+ "        c.rgb += a * mcW.rgb;\n"
		+ "        c.rgb += a * mcE.rgb;\n"
		+ "        c.rgb += a * mcNW.rgb;\n"
		+ "        c.rgb += a * mcNE.rgb;\n"
		+ "        c.rgb += a * mcSW.rgb;\n"
		+ "        c.rgb += a * mcSE.rgb;\n"
		+ "    }\n"
		+ "    \n"
		+ "    gl_FragColor = c;\n"
		+ "}\n"
		+ ""
		;
	//@formatter:on
	
	@NonNull
	public TUniformFloat u_threshold = new TUniformFloat();
	/**
	 * Tap distance in pixels. The shader converts it to texture units and samples the mask
	 * straight up, down, left and right, and on the four diagonals, at that distance.
	 */
	@NonNull
	public TUniformFloat u_length_c = new TUniformFloat();
	/**
	 * When true the output starts from black with the source alpha, so only the added glint colour
	 * remains.
	 */
	@NonNull
	public TUniformBool u_glintOnly = new TUniformBool();
	
	@NonNull
	public ThresholdPass thresholdPass = new ThresholdPass();
	
	@Keep
	private GlintFilter()
	{
		super(FRAGMENT_SHADER_MOLD);
	}
	
	public GlintFilter(float threshold, float amount, float length_c, float blur_c, boolean glintOnly)
	{
		super(FRAGMENT_SHADER_MOLD, amount, blur_c);
		
		gaussian.setPreserveBounds(true);
		
		// The pass gets its own copy of the threshold, which decides what enters the mask;
		// u_threshold below decides where the glint is drawn.
		thresholdPass = new ThresholdPass();
		thresholdPass.u_threshold.set(threshold);
		
		u_threshold.set(threshold);
		u_length_c.set(length_c);
		u_glintOnly.set(glintOnly);
	}
	
	// --- FilterProgram
	
	@Override
	protected int _getSecondaryFiltersHash()
	{
		// Folds the threshold pass into the inherited hash, so a change to that pass yields a
		// different value.
		int h = OH.hash(super._getSecondaryFiltersHash(), thresholdPass.hashCode());
		return h;
	}
	
	@Override
	protected void _queueSecondaryPasses(@NonNull FilterPassQueue passQueue)
	{
		// The threshold pass is queued before the inherited secondary passes, so it comes first in
		// the queue.
		thresholdPass.queuePasses(passQueue);
		
		super._queueSecondaryPasses(passQueue);
	}
	
	// --- class
	
	public static class Preset extends Filter.PresetBase <GlintFilter>
	{
		public static final long serialVersionUID = 1973739005822370779L;
		
		public Preset(@StringRes int nameRes, @NonNull String name, final float threshold, final float amount, final float length_c,
				final float blur_c, final boolean glintOnly)
		{
			super(nameRes, name, new FilterProgram.FilterGenerator <GlintFilter>()
			{
				public static final long serialVersionUID = 4057996533497108095L;
				
				@Override
				public GlintFilter generate(@NonNull Rect bounds_c)
				{
					// Each call builds a new filter from the captured values; the bounds are not
					// used.
					GlintFilter filter = new GlintFilter(threshold, amount, length_c, blur_c, glintOnly);
					return filter;
				}
			});
		}
	}
	
	/**
	 * Brightness is the plain average of red, green and blue. For example, (0.9, 0.6, 0.3) gives
	 * 0.6, which with threshold 0.5 stays as opaque grey 0.6, while anything under 0.5 becomes
	 * opaque black.
	 */
	private static class ThresholdPass extends FilterProgram
	{
		public static final long serialVersionUID = -2694084144737340988L;
		
		//@formatter:off
		private static final String FRAGMENT_SHADER_MOLD = ""
			+ "varying vec2 v_coord_uu;\n"
			+ "float brightness(vec4 c) {\n" // TODO luma ?
			+ "    return (c.r + c.g + c.b) * 0.333333;\n"
			+ "}\n"
			+ "float brightness(vec3 c) {\n"
			+ "    return (c.r + c.g + c.b) * 0.333333;\n"
			+ "}\n"
			+ "\n"
			+ "void main() {\n"
			+ "    vec2 coordXC_uu = " + FilterProgram.CODE_coordXC_uu("v_coord_uu") + ";\n"
			+ "    \n"
			+ "    float b = brightness(texture2D(u_texture, coordXC_uu));\n"
			+ "    gl_FragColor = vec4(vec3(b < u_threshold ? 0. : b), 1.0);\n"
			+ "}\n"
			+ "";
		//@formatter:on
		
		@NonNull
		public TUniformFloat u_threshold = new TUniformFloat();
		
		@Keep
		private ThresholdPass()
		{
			// The vertex stage passes the coordinate through and transforms the position by
			// u_vertexTransform.
			super("varying vec2 v_coord_uu;\n\nvoid main() {\n    gl_Position = (u_vertexTransform * a_vertexPosition);\n    v_coord_uu = a_coord_uu;\n}",
					FRAGMENT_SHADER_MOLD);
		}
	}
}
