/*
 * Maps each texel's brightness onto a three-color ramp running from the shadow color through the
 * mid color to the highlight color. The shader unpremultiplies the sampled color, averages its RGB
 * into a brightness, blends two of the three uniform colors and premultiplies the result again.
 * Preset stores the three colors and builds a new filter from them whenever generate is called.
 */
package com.solvelin.TextureEditor.filters;

import android.graphics.Rect;
import android.support.annotation.ColorInt;
import android.support.annotation.Keep;
import android.support.annotation.NonNull;
import android.support.annotation.StringRes;

import com.solvelin.TextureEditor.filters.abstracts.Filter;
import com.solvelin.tengine.programs.vars.uniforms.TUniformVec4;

public class TritoneFilter extends FilterProgram {

	// region fields

	private static final String   FRAGMENT_SHADER_MOLD =
		"varying vec2 v_coord_uu;\n" +
		"vec4 unpremultiply(vec4 c) {\n" +
		"    return vec4(c.rgb / (c.a + 0.0000001), c.a);\n" +
		"}\n" +
		"\n" +
		"void main() {\n" +
		"    vec2 coordXC_uu = "+CODE_coordXC_uu("v_coord_uu")+";\n" +
		"    \n" +
		"    vec4 tc = texture2D(u_texture, coordXC_uu);\n" +
		"    tc = unpremultiply(tc);\n" +
		"    \n" +
		"    float b = (tc.r+tc.g+tc.b)/3.0;\n" +
		"    if (b < 0.5) {\n" +
		"        gl_FragColor = mix(u_shadowColor, u_midColor, b*2.0);\n" +
		"    } else {\n" +
		"        gl_FragColor = mix(u_midColor, u_highColor, b*2.0-1.0);\n" +
		"    }\n" +
		"gl_FragColor.rgb *= gl_FragColor.a;\n" +
		"}\n";

	public static final long serialVersionUID = -4896755737409605995L;

	public TUniformVec4 u_shadowColor = new TUniformVec4();
	public TUniformVec4 u_midColor    = new TUniformVec4();
	public TUniformVec4 u_highColor   = new TUniformVec4();

	// endregion

	@Keep
	private TritoneFilter() {
		super("varying vec2 v_coord_uu;\n" +
				"\n" +
				"void main() {\n" +
				"    gl_Position = (u_vertexTransform * a_vertexPosition);\n" +
				"    v_coord_uu = a_coord_uu;\n" +
				"}", FRAGMENT_SHADER_MOLD);
	}

	public TritoneFilter(@ColorInt int shadowColor, @ColorInt int midColor, @ColorInt int highColor) {
		this();
		u_shadowColor.set(shadowColor);
		u_midColor.set(midColor);
		u_highColor.set(highColor);
	}

	// region presets

	public static class Preset extends Filter.PresetBase<TritoneFilter> {

		private static final long              serialVersionUID = -7274741566148294974L;

		public Preset(@StringRes int titleRes, @NonNull String presetName, @ColorInt final int shadowColor, @ColorInt final int midColor,
		              @ColorInt final int highColor) {
			super(titleRes, presetName, new FilterGenerator<TritoneFilter>() {

				private static final long serialVersionUID = 5211925393886762762L;

				@Override
				public TritoneFilter generate(@NonNull Rect resolution) {
					return new TritoneFilter(shadowColor, midColor, highColor);
				}
			});
		}
	}

	// endregion
}
