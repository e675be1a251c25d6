/*
 * Reduces an image to two colors. Each texel is unpremultiplied and its average RGB brightness is
 * compared with u_threshold. The rgb then becomes the black or white color, and the texel's alpha
 * is kept and applied again.
 */
package com.solvelin.TextureEditor.filters;

import android.graphics.Rect;
import android.support.annotation.ColorInt;
import android.support.annotation.Keep;
import android.support.annotation.NonNull;
import android.support.annotation.StringRes;

import com.solvelin.TextureEditor.filters.abstracts.Filter;
import com.solvelin.tengine.programs.vars.uniforms.TUniformFloat;
import com.solvelin.tengine.programs.vars.uniforms.TUniformVec4;

public class ThresholdFilter extends FilterProgram
{
	public static final long serialVersionUID = -3879392514913021337L;

	/**
	 * The tiny epsilon in unpremultiply avoids dividing by zero on fully transparent texels, whose
	 * rgb stays 0. b lies in 0..1, so the threshold uses the same range, and b equal to the
	 * threshold picks the white color. Example: threshold 0.5 and texel (0.6, 0.3, 0.3) give b =
	 * 0.4, so rgb becomes u_thresholdBlack.
	 */
	private static final String FRAGMENT_SHADER_MOLD =
			"varying vec2 v_coord_uu;\n" +
			"vec4 unpremultiply(vec4 c) {\n" +
			"    return vec4(c.rgb / (c.a + 0.0000001), c.a);\n" +
			"}\n" +
			"\n" +
			"void main() {\n" +
			"    vec2 coordXC_uu = " + CODE_coordXC_uu("v_coord_uu") + ";\n" +
			"    \n" +
			"    vec4 tc = texture2D(u_texture, coordXC_uu);\n" +
			"    tc = unpremultiply(tc);\n" +
			"    \n" +
			"    gl_FragColor = tc;\n" +
			"    float b = (tc.r+tc.g+tc.b)/3.0;\n" +
			"    float step = b < u_threshold ? 0.0 : 1.0;\n" +
			"    gl_FragColor.rgb = mix(u_thresholdBlack.rgb, u_thresholdWhite.rgb, step);\n" +
			"gl_FragColor.rgb *= gl_FragColor.a;\n" +
			"}\n";


	public TUniformFloat u_threshold = new TUniformFloat();
	/**
	 * Color for texels at or above the threshold; only its rgb is used, and the texel keeps its
	 * own alpha.
	 */
	public TUniformVec4 u_thresholdWhite = new TUniformVec4();
	/**
	 * Color for texels below the threshold, likewise rgb only.
	 */
	public TUniformVec4 u_thresholdBlack = new TUniformVec4();

	@Keep
	private ThresholdFilter() {
		super("varying vec2 v_coord_uu;\n" +
				"\n" +
				"void main() {\n" +
				"    gl_Position = (u_vertexTransform * a_vertexPosition);\n" +
				"    v_coord_uu = a_coord_uu;\n" +
				"}",
				FRAGMENT_SHADER_MOLD);
	}

	public ThresholdFilter(float threshold, @ColorInt int thresholdWhite, @ColorInt int thresholdBlack) {
		this();

		u_threshold.set(threshold);
		u_thresholdWhite.set(thresholdWhite);
		u_thresholdBlack.set(thresholdBlack);
	}

	// endregion instance
	// ==============================================================================================
	// region preset

	public static class Preset extends Filter.PresetBase<ThresholdFilter> {
		public static final long serialVersionUID = 2466657185738579617L;

		public Preset(@StringRes int labelRes, @NonNull final String name, final float threshold, @ColorInt final int thresholdWhite, @ColorInt final int thresholdBlack) {
			super(labelRes, name, new FilterGenerator<ThresholdFilter>() {
				private static final long serialVersionUID = 4640787638205691668L;

				@Override
				public ThresholdFilter generate(@NonNull Rect rect) {
					return new ThresholdFilter(threshold, thresholdWhite, thresholdBlack);
				}
			});
		}
	}

	// endregion
	// ==============================================================================================
}
