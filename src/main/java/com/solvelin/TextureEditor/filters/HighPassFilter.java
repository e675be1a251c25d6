/*
 * Builds a black and white mask by comparing u_texture (c1) with u_sourceTexture (c2) on top of
 * SplitGaussianFilter. The fragment shader unpremultiplies both samples, adding 1e-7 to alpha so
 * that zero alpha cannot divide by zero. It maps their difference into 0 to 1 as (c1 + 1 - c2) / 2
 * and averages the channels. Where that average exceeds 0.5 it outputs black, otherwise white,
 * scaled by c1's alpha. For c1 = 0.6 and c2 = 0.4 the average is 0.6, giving black; equal inputs
 * give 0.4995, giving white.
 */
package com.solvelin.TextureEditor.filters;

import android.graphics.Rect;
import android.support.annotation.Keep;
import android.support.annotation.NonNull;
import android.support.annotation.StringRes;

import com.solvelin.TextureEditor.filters.abstracts.Filter;
import com.solvelin.TextureEditor.filters.abstracts.SplitFilter;
import com.solvelin.TextureEditor.filters.abstracts.SplitGaussianFilter;
import com.solvelin.TextureEditor.filters.helpers.FilterPass;
import com.solvelin.TextureEditor.filters.helpers.FilterPassQueue;
import com.solvelin.appsupport.helper.OH;

/** High pass filter
 */
public class HighPassFilter extends SplitGaussianFilter {

	public static final long serialVersionUID = -3567744064268030130L;

	@Keep private HighPassFilter() {
		super(FRAGMENT_SHADER_MOLD);
	}

	/**
	 * Passes 0f and sigma to the superclass and enables setPreserveBounds on the inherited
	 * gaussian. The private constructor above leaves both of these to the superclass.
	 */
	public HighPassFilter(float sigma) {
		super(FRAGMENT_SHADER_MOLD, 0f, sigma);
		gaussian.setPreserveBounds(true);
	}

	/**
	 * Lets the superclass create and queue the pass, then sets its isHighVariance flag before
	 * returning it.
	 */
	@Override @NonNull protected FilterPass _addSelfPass(@NonNull FilterPassQueue queue) {
		FilterPass pass = super._addSelfPass(queue);
		pass.isHighVariance = true;
		return pass;
	}

	/**
	 * Reports only the X sigma read back from gaussian.
	 */
	@Override public String toString() {
		return OH.format(this, "sigma=%.2f", gaussian.getSigmaX_c());
	}

	/* mold for fragment shader */
	private static final String FRAGMENT_SHADER_MOLD =
		"varying vec2 v_coord_uu;\n" +
		"vec4 premultiply(vec4 c) {\n" +
		"    return vec4(c.rgb * c.a, c.a);\n" +
		"}\n" +
		"vec4 unpremultiply(vec4 c) {\n" +
		"    return vec4(c.rgb / (c.a + 0.0000001), c.a);\n" +
		"}\n" +
		"\n" +
		"void main() {\n" +
		"    vec2 coordXC_uu = " + FilterProgram.CODE_coordXC_uu("v_coord_uu") + ";\n" +
		"    \n" +
		"    vec4 c2 = texture2D(u_sourceTexture, " + SplitFilter.CODE_coordFromUu_ss("coordXC_uu") + ");\n" +
		"    vec4 c1 = texture2D(u_texture, coordXC_uu);\n" +
		"    c1 = unpremultiply(c1);\n" +
		"    c2 = unpremultiply(c2);\n" +
		"    \n" +
		"    c1.rgb = (c1.rgb + 1.0 - c2.rgb) / 2.0;\n" +
		"    float bri = (c1.r + c1.g + c1.b) * 0.333;\n" +
		"    bri = (bri > 0.5 ? 0.0 : 1.0);\n" +
		"    \n" +
		"    gl_FragColor = vec4(vec3(bri * c1.a), c1.a);\n" +
		"}\n";

	public static class Preset extends Filter.PresetBase<HighPassFilter> {

		private static final long serialVersionUID = 7022943163940567252L;

		public Preset(@StringRes int nameRes, @NonNull String description, final float sigma) {
			super(nameRes, description, new FilterProgram.FilterGenerator<HighPassFilter>() {
				private static final long serialVersionUID = -141012477853349102L;

				@Override public HighPassFilter generate(@NonNull Rect imageBounds) {
					return new HighPassFilter(sigma);
				}
			});
		}

	}

}
