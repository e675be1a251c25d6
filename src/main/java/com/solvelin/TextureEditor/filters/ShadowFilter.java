/*
 * Composites a tinted, offset copy of a texture's alpha under the original pixels, or in their
 * place. The constructor hands sigma to the inherited gaussian and stores the offset, opacity,
 * colour and mode flags in uniforms. The fragment shader reads the original colour from
 * u_sourceTexture and the shadow alpha from u_texture at the fragment minus the offset.
 * _addSelfPass picks the output rectangle and widens it when margins are requested, so the
 * shifted, spread shadow is not cut off, and Preset captures fixed parameters to build filters
 * later.
 */
package com.solvelin.TextureEditor.filters;

import android.graphics.Rect;
import android.graphics.RectF;
import android.support.annotation.ColorInt;
import android.support.annotation.Keep;
import android.support.annotation.NonNull;
import android.support.annotation.StringRes;

import com.solvelin.TextureEditor.filters.abstracts.Filter;
import com.solvelin.TextureEditor.filters.abstracts.SplitFilter;
import com.solvelin.TextureEditor.filters.abstracts.SplitGaussianFilter;
import com.solvelin.TextureEditor.filters.helpers.FilterFunctions;
import com.solvelin.TextureEditor.filters.helpers.FilterPass;
import com.solvelin.TextureEditor.filters.helpers.FilterPassQueue;
import com.solvelin.tengine.programs.vars.uniforms.TUniformBool;
import com.solvelin.tengine.programs.vars.uniforms.TUniformFloat;
import com.solvelin.tengine.programs.vars.uniforms.TUniformVec2;
import com.solvelin.tengine.programs.vars.uniforms.TUniformVec4;

public class ShadowFilter extends SplitGaussianFilter {

	public static final long serialVersionUID = -2601320780029037759L;
	/**
	 * Sampling u_texture at coordXC_cc - u_offset_c moves the shadow by +u_offset_c. Only the
	 * sampled alpha survives: rgb comes from u_shadowColor and alpha is u_shadowColor.a × sampled
	 * alpha × u_opacity, so opacity 0.5 over a fully opaque texel with an opaque colour gives
	 * alpha 0.5. Reads outside 0..1 return transparent black, so the shadow never smears edge
	 * texels.
	 */
	private static final String FRAGMENT_SHADER_MOLD =
			"vec4 texture2DCropped(sampler2D texture, vec2 coord) {\n"
					+ "    vec4 tc = texture2D(texture, coord);\n"
					+ "    if (coord.x < 0.0 || coord.x > 1.0 || coord.y < 0.0 || coord.y > 1.0)\n"
					+ "        return vec4(0.0);\n"
					+ "    return tc;\n"
					+ "}\n"
					+ "varying vec2 v_coord_uu;\n"
					+ "\n"
					+ "void main() {\n"
					+ "    vec2 coordXC_cc = " + FilterProgram.CODE_coordXC_cc("v_coord_uu") + ";\n"
					+ "    vec2 coordXC_uu = " + FilterProgram.CODE_coordFromCc_uu("coordXC_cc") + ";\n"
					+ "    \n"
					+ "    vec4 oc = texture2DCropped(u_sourceTexture, " + SplitFilter.CODE_coordFromUu_ss("coordXC_uu") + ");\n"
					+ "    vec4 bc = texture2DCropped(u_texture, " + FilterProgram.CODE_coordFromCc_uu("coordXC_cc - u_offset_c") + ");\n"
					+ "    \n"
					+ "    bc = vec4(u_shadowColor.rgb, u_shadowColor.a * bc.a * u_opacity);\n"
					+ "    if (u_shadowOnly) {\n"
					+ "        gl_FragColor = bc;\n"
					+ "    } else {\n"
					+ FilterFunctions.indent("        ", FilterFunctions.CODE_mergeColors("oc", "bc", "gl_FragColor"))
					+ "    }\n"
					+ "}\n";
	public TUniformVec2 u_offset_c = new TUniformVec2();
	public TUniformFloat u_opacity = new TUniformFloat();
	public TUniformVec4 u_shadowColor = new TUniformVec4();
	public TUniformBool u_shadowOnly = new TUniformBool();
	/**
	 * Read on the CPU in _addSelfPass to choose the output bounds; the shader shown does not use
	 * it.
	 */
	public TUniformBool u_addMargins = new TUniformBool();

	@Keep
	@SuppressWarnings("unused")
	private ShadowFilter() {
		super(FRAGMENT_SHADER_MOLD);
	}

	public ShadowFilter(float sigma, float offsetX_c, float offsetY_c,
			float opacity, @ColorInt int shadowColor,
			boolean shadowOnly, boolean addMargins) {

		super(FRAGMENT_SHADER_MOLD, 0, 2);

		gaussian.setSigma(sigma);
		u_offset_c.set(offsetX_c, offsetY_c);
		u_opacity.set(opacity);
		u_shadowColor.set(shadowColor);
		u_shadowOnly.set(shadowOnly);
		u_addMargins.set(addMargins);
	}

	@NonNull
	@Override
	protected FilterPass _addSelfPass(@NonNull FilterPassQueue queue) {
		RectF outBounds_cc = queue.getLastOutBounds_cc();
		if (u_addMargins.get()) {
			// The larger sigma sets one radius for both axes, so the margin covers the wider
			// spread.
			float filterRadius_c = GaussianFilter.getMaxBlurRadius(Math.max(gaussian.getSigmaX_c(), gaussian.getSigmaY_c()));

			// Copies the rectangle so the queue's stored bounds are left untouched.
			outBounds_cc = new RectF(outBounds_cc);
			// Each side grows by the radius minus the offset pointing away from it, never by a
			// negative amount: radius 10 with offset x 4 adds 6 on the left and 14 on the right,
			// while offset x 15 adds 0 on the left and 25 on the right.
			outBounds_cc.left -= Math.max(filterRadius_c - u_offset_c.getX(), 0);
			outBounds_cc.top -= Math.max(filterRadius_c - u_offset_c.getY(), 0);
			outBounds_cc.right += Math.max(filterRadius_c + u_offset_c.getX(), 0);
			outBounds_cc.bottom += Math.max(filterRadius_c + u_offset_c.getY(), 0);
		}

		FilterPass pass = new FilterPass(this, outBounds_cc);
		queue.add(pass);

		return pass;
	}

	public static class Preset extends Filter.PresetBase<ShadowFilter> {

		public static final long serialVersionUID = 3677237798182976804L;

		public Preset(@StringRes int labelRes, @NonNull String name,
				final float sigma, final float offsetX_c, final float offsetY_c,
				final float opacity, @ColorInt final int shadowColor,
				final boolean shadowOnly, final boolean addMargins) {
			// The generator ignores toCreateBounds_cc, so every filter it builds uses the captured
			// values unchanged.
			super(labelRes, name, new FilterGenerator<ShadowFilter>() {
				@Override
				public ShadowFilter generate(@NonNull Rect toCreateBounds_cc) {
					float _sigma = sigma;

					float _offsetX_c = offsetX_c;
					float _offsetY_c = offsetY_c;

					return new ShadowFilter(_sigma, _offsetX_c, _offsetY_c, opacity, shadowColor, shadowOnly, addMargins);
				}
			});
		}
	}
}
