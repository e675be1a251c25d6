/*
 * Builds a light-rays effect. ThresholdPass reduces the source to its bright areas. The
 * superclass's secondary passes then run after it, and the main shader adds the result onto the
 * source. Before each draw, the threshold is copied into the pass, and the pass's hash is folded
 * into the secondary-filter hash.
 */
package com.solvelin.TextureEditor.filters;

import android.graphics.Rect;
import android.support.annotation.Keep;
import android.support.annotation.NonNull;
import android.support.annotation.StringRes;

import com.solvelin.TextureEditor.filters.abstracts.Filter;
import com.solvelin.TextureEditor.filters.abstracts.SplitFilter;
import com.solvelin.TextureEditor.filters.abstracts.SplitMotionBlurFilter;
import com.solvelin.TextureEditor.filters.helpers.FilterPassQueue;
import com.solvelin.appsupport.helper.OH;
import com.solvelin.tengine.programs.vars.uniforms.TUniformBool;
import com.solvelin.tengine.programs.vars.uniforms.TUniformFloat;

public class RaysFilter extends SplitMotionBlurFilter {
	public static final long serialVersionUID = 8093051395842440625L;

	/**
	 * Rays are scaled by u_strength and added to the source colour, or to black when u_raysOnly is
	 * set. Alpha is combined as 1 - (1 - sa)(1 - ra), so sa = 0.5 and ra = 0.5 give 0.75.
	 */
	private static final String	FRAGMENT_SHADER_MOLD =
			"varying vec2 v_coord_uu;\n" +
					"\n" +
					"void main() {\n" +
					"    vec2 coordXC_uu = " + CODE_coordXC_uu("v_coord_uu") + ";\n" +
					"    \n" +
					"    vec4 sc = texture2D(u_sourceTexture, " + CODE_coordFromUu_ss("coordXC_uu") + ");\n" +
					"    vec4 rc = texture2D(u_texture, coordXC_uu);\n" +
					"    \n" +
					"    rc.rgb *= u_strength;\n" +
					"    rc.a *= u_opacity;\n" +
					"    gl_FragColor.rgb = (u_raysOnly ? vec3(0.) : sc.rgb) + rc.rgb;\n" +
					"    gl_FragColor.a = 1. - (1. - sc.a) * (1. - rc.a);\n" +
					"}\n";

	public TUniformFloat		u_opacity = new TUniformFloat();
	public TUniformFloat		u_threshold = new TUniformFloat();
	public TUniformFloat		u_strength = new TUniformFloat();
	public TUniformBool			u_raysOnly = new TUniformBool();

	public ThresholdPass		thresholdPass = new ThresholdPass();

	@Keep
	private RaysFilter() {
		super(FRAGMENT_SHADER_MOLD);
	}

	public RaysFilter(float opacity, float threshold, float strength, boolean raysOnly) {
		super(FRAGMENT_SHADER_MOLD);

		this.thresholdPass = new ThresholdPass();
		this.thresholdPass.u_threshold.set(threshold);

		this.u_opacity.set(opacity);
		this.u_threshold.set(threshold);
		this.u_strength.set(strength);
		this.u_raysOnly.set(raysOnly);
	}

	@Override
	public void draw() {
		// Resyncing here means a change to u_threshold after construction still reaches the pass.
		// It has to happen before super.draw() renders.
		this.thresholdPass.u_threshold.set(this.u_threshold.get());
		super.draw();
	}

	@Override
	protected int _getSecondaryFiltersHash() {
		// Combining the hashes makes the secondary-filter hash change whenever the threshold
		// pass's hash does.
		return OH.hash(super._getSecondaryFiltersHash(), this.thresholdPass.hashCode());
	}

	@Override
	protected void _queueSecondaryPasses(@NonNull FilterPassQueue fpq) {
		// The threshold pass is queued ahead of the superclass's secondary passes.
		this.thresholdPass.queuePasses(fpq);
		super._queueSecondaryPasses(fpq);
	}

	public static class Preset extends Filter.PresetBase<RaysFilter> {
		public static final long serialVersionUID = -4840020608111233112L;

		public Preset(@StringRes int labelRes, @NonNull String key,
					  final float opacity, final float threshold, final float strength, final boolean raysOnly) {
			super(labelRes, key, new FilterProgram.FilterGenerator<RaysFilter>() {
				public static final long serialVersionUID = -6501738139921157453L;
				@Override
				public RaysFilter generate(@NonNull Rect imageRect) {
					// imageRect is ignored, and each call builds a fresh filter from the captured
					// preset values.
					return new RaysFilter(opacity, threshold, strength, raysOnly);
				}
			});
		}
	}

	// Renders the source brightness, with everything below the threshold cut to black
	private static class ThresholdPass extends FilterProgram {
		public static final long serialVersionUID = -6877015304329082297L;

		/**
		 * Brightness is the mean of r, g and b. For example, (0.9, 0.6, 0.3) gives 0.6: with a
		 * threshold of 0.7 the output is black, and with 0.5 it is grey 0.6. Alpha is always 1.
		 */
		private static final String FRAGMENT_SHADER_MOLD =
				"varying vec2 v_coord_uu;\n" +
						"float brightness(vec4 c) {\n" +
						"    return (c.r + c.g + c.b) * 0.333333;\n" +
						"}\n" +
						"float brightness(vec3 c) {\n" +
						"    return (c.r + c.g + c.b) * 0.333333;\n" +
						"}\n" +
						"\n" +
						"void main() {\n" +
						"    vec2 coordXC_uu = " + CODE_coordXC_uu("v_coord_uu") + ";\n" +
						"    \n" +
						"    float b = brightness(texture2D(u_texture, coordXC_uu));\n" +
						"    gl_FragColor = vec4(vec3(b < u_threshold ? 0. : b), 1.);\n" +
						"}\n";

		// -- V A R -- //

		public TUniformFloat u_threshold = new TUniformFloat();

		// -- C O N S T R U C T O R -- //

		@Keep
		private ThresholdPass() {
			// The vertex shader transforms positions by u_vertexTransform and passes texture
			// coordinates through unchanged.
			super("varying vec2 v_coord_uu;\n\nvoid main() {\n    gl_Position = (u_vertexTransform * a_vertexPosition);\n    v_coord_uu = a_coord_uu;\n}",
					FRAGMENT_SHADER_MOLD);
		}
	}
}
