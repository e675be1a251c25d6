/*
 * Remaps each color channel linearly from [u_low, u_high] onto [u_lowOut, u_highOut] and keeps
 * alpha. The shader unpremultiplies (adding 1e-7 to alpha) and applies lowOut + (highOut - lowOut)
 * * (c - low) / (high - low). It then multiplies the result by alpha again. With low 0.2, high
 * 0.8, lowOut 0 and highOut 1, a channel of 0.5 stays 0.5 and 0.2 becomes 0. Channels outside
 * [low, high] continue along the same line.
 */
package com.solvelin.TextureEditor.filters;

import android.graphics.Rect;
import android.support.annotation.Keep;
import android.support.annotation.NonNull;
import android.support.annotation.StringRes;

import com.solvelin.TextureEditor.filters.abstracts.Filter;
import com.solvelin.tengine.programs.vars.uniforms.TUniformFloat;

/** Levels filter
 */
public class LevelsFilter extends FilterProgram {

	public static final long serialVersionUID = 7524589411612660179L;

	/**
	 * When u_low equals u_high, the shader raises high by 0.0039 so the divisor is never zero. For
	 * example, with both at 0.5, a channel of 0.6 becomes lowOut + (highOut - lowOut) * 25.6.
	 */
	public TUniformFloat u_low = new TUniformFloat();
	public TUniformFloat u_high = new TUniformFloat();
	public TUniformFloat u_lowOut = new TUniformFloat();
	public TUniformFloat u_highOut = new TUniformFloat();

	@Keep private LevelsFilter() {
		super("varying vec2 v_coord_uu;\n\nvoid main() {\n    gl_Position = (u_vertexTransform * a_vertexPosition);\n    v_coord_uu = a_coord_uu;\n}",
				FRAGMENT_SHADER_MOLD);
	}

	/**
	 * Stores the four levels exactly as given, with nothing reordering them, so a high below low
	 * makes the remapping slope negative and flips the tones.
	 */
	public LevelsFilter(float low, float high, float lowOut, float highOut) {
		this();
		u_low.set(low);
		u_high.set(high);
		u_lowOut.set(lowOut);
		u_highOut.set(highOut);
	}

	public static class Preset extends Filter.PresetBase<LevelsFilter> {

		public static final long serialVersionUID = -2602390394633919444L;

		public Preset(@StringRes int nameRes, @NonNull String description,
				final float lowLevel, final float highLevel, final float lowOutputLevel, final float highOutputLevel) {
			super(nameRes, description, new FilterGenerator<LevelsFilter>() {
				private static final long serialVersionUID = 7441818355198619628L;

				@Override public LevelsFilter generate(@NonNull Rect imageBounds) {
					return new LevelsFilter(lowLevel, highLevel, lowOutputLevel, highOutputLevel);
				}
			});
		}

	}

	/* mold for fragment shader */
	private static final String FRAGMENT_SHADER_MOLD =
		"varying vec2 v_coord_uu;\n" +
		"vec4 unpremultiply(vec4 c) {\n" +
		"    return vec4(c.rgb / (c.a + 0.0000001), c.a);\n" +
		"}\n" +
		"\n" +
		"void main() {\n" +
		"    vec2 coordXC_uu = " + FilterProgram.CODE_coordXC_uu("v_coord_uu") + ";\n" +
		"    \n" +
		"    vec4 tc = texture2D(u_texture, coordXC_uu);\n" +
		"    tc = unpremultiply(tc);\n" +
		"    \n" +
		"    float high = (u_low == u_high) ? u_high + 0.0039 : u_high;\n" +
		"    gl_FragColor.rgb = u_lowOut + (u_highOut - u_lowOut) * (tc.rgb - u_low) / (high - u_low);\n" +
		"    gl_FragColor.a = tc.a;\n" +
		"gl_FragColor.rgb *= gl_FragColor.a;\n" +
		"}\n";

}
