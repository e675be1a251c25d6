/*
 * Builds a BlendFilter that paints the image over a bilinear gradient between four colours. The
 * mold computes the pixel's canvas position, the sample tc and the gradient colour fc. It leaves
 * {MARKER_BLEND} for BlendFilter, which replaces it with a branch for each operation, chosen at
 * run time by u_operation. _c1Var and _c2Var tell BlendFilter which local goes on top. Preset
 * captures the colours and the operation and ignores the bounds.
 */
package com.solvelin.TextureEditor.filters;

import android.graphics.Rect;
import android.support.annotation.ColorInt;
import android.support.annotation.Keep;
import android.support.annotation.NonNull;
import android.support.annotation.StringRes;

import com.solvelin.TextureEditor.filters.abstracts.BlendFilter;
import com.solvelin.TextureEditor.filters.abstracts.Filter;
import com.solvelin.tengine.programs.vars.uniforms.TUniformVec4;

/**
 * Blends the image (tc) onto a gradient between four corner colours (fc) through the BlendFilter
 * operation. The gradient is bilinear over the filtered area, NW at its top left.
 */
public class FourColorFilter extends BlendFilter {
	public static final long serialVersionUID = -6574316288249893199L;

	/**
	 * f is the position divided by u_res_c and clamped to 0..1. For example, a pixel at (250, 100)
	 * in a 500 x 400 area gets f = (0.5, 0.25). Its fc is the midpoint of NW and NE, moved a
	 * quarter of the way toward the midpoint of SW and SE.
	 */
	private static final String FRAGMENT_SHADER_MOLD =
			"varying vec2 v_coord_uu;\n" +
			"\n" +
			"void main() {\n" +
			"    vec2 coordXC_cu = " + CODE_coordXC_cu("v_coord_uu") + ";\n" +
			"    vec2 coordXC_uu = " + CODE_coordFromC_u("coordXC_cu") + ";\n" +
			"    vec2 f = clamp(coordXC_cu / u_res_c, 0.0, 1.0);\n" +
			"    \n" +
			"    vec4 tc = texture2D(u_texture, coordXC_uu);\n" +
			"    vec4 fc = mix(mix(u_colorNW, u_colorNE, f.x), mix(u_colorSW, u_colorSE, f.x), f.y);\n" +
			"{MARKER_BLEND}" +
			"}\n";

	/**
	 * Each colour is mixed per component, alpha included, so a corner colour can also fade the
	 * gradient out.
	 */
	public TUniformVec4 u_colorNW = new TUniformVec4();
	public TUniformVec4 u_colorNE = new TUniformVec4();
	public TUniformVec4 u_colorSW = new TUniformVec4();
	public TUniformVec4 u_colorSE = new TUniformVec4();

	/**
	 * Leaves u_operation unset.
	 */
	@Keep
	private FourColorFilter() {
		super(FRAGMENT_SHADER_MOLD);
	}

	public FourColorFilter(@ColorInt int colorNW, @ColorInt int colorNE, @ColorInt int colorSW, @ColorInt int colorSE,
			@NonNull BlendOperation operation) {
		super(FRAGMENT_SHADER_MOLD, operation);
		u_colorNW.set(colorNW);
		u_colorNE.set(colorNE);
		u_colorSW.set(colorSW);
		u_colorSE.set(colorSE);
	}

	/**
	 * Only tc is read with texture2D, so only tc gets the premultiplied-to-straight conversion
	 * before blending. fc is used as mixed.
	 */
	@NonNull
	@Override
	protected String _c1Var() {
		return "tc";
	}

	@NonNull
	@Override
	protected String _c2Var() {
		return "fc";
	}

	public static class Preset extends Filter.PresetBase<FourColorFilter> {
		public static final long serialVersionUID = -5632824608669558894L;

		public Preset(@StringRes int nameRes, @NonNull String name, @ColorInt final int colorNW, @ColorInt final int colorNE,
				@ColorInt final int colorSW, @ColorInt final int colorSE, @NonNull final BlendOperation operation) {
			super(nameRes, name, new FilterGenerator<FourColorFilter>() {
				public static final long serialVersionUID = 4230837153788133335L;

				@Override
				public FourColorFilter generate(@NonNull Rect bounds) {
					return new FourColorFilter(colorNW, colorNE, colorSW, colorSE, operation);
				}
			});
		}
	}
}
