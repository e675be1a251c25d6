/*
 * Builds a GPU filter that shifts the hue, saturation and value of every pixel. The fragment mold
 * undoes premultiplied alpha, converts to HSV and applies the three uniforms. It then converts
 * back and premultiplies again by the unchanged alpha. Preset captures the three factors and
 * ignores the bounds.
 */
package com.solvelin.TextureEditor.filters;

import android.graphics.Rect;
import android.support.annotation.Keep;
import android.support.annotation.NonNull;
import android.support.annotation.StringRes;

import com.solvelin.TextureEditor.filters.abstracts.Filter;
import com.solvelin.tengine.programs.vars.uniforms.TUniformFloat;

/**
 * Adds the factors to the hue, saturation and value of each pixel. The hue wraps around (0.9 +
 * 0.2 gives 0.1), saturation and value are clamped to 0..1.
 */
public class HSVAdjustFilter extends FilterProgram {
	public static final long serialVersionUID = -494965593036492149L;

	/**
	 * The tiny term added to alpha keeps transparent pixels finite, and they are multiplied by
	 * alpha 0 again at the end. fract also wraps negative hues: 0.05 with u_hFactor -0.1 gives
	 * fract(-0.05) = 0.95. Saturation 0.8 with u_sFactor 0.5 clamps to 1.
	 */
	private static final String FRAGMENT_SHADER_MOLD =
			"varying vec2 v_coord_uu;\n" +
			"vec3 rgb2hsv(vec3 c) {\n" +
			"    vec4 p = mix(vec4(c.bg, -1.0, 2.0 / 3.0), vec4(c.gb, 0.0, -1.0 / 3.0), step(c.b, c.g));\n" +
			"    vec4 q = mix(vec4(p.xyw, c.r), vec4(c.r, p.yzx), step(p.x, c.r));\n" +
			"    float d = q.x - min(q.w, q.y);\n" +
			"    return vec3(abs(q.z + (q.w - q.y) / (6.0 * d + 0.0001)), d / (q.x + 0.0001), q.x);\n" +
			"}\n" +
			"vec3 hsv2rgb(vec3 c) {\n" +
			"    return c.z * mix(vec3(1.0), clamp(abs(fract(c.xxx + vec3(1.0, 2.0 / 3.0, 1.0 / 3.0)) * 6.0 - 3.0) - 1.0, 0.0, 1.0), c.y);\n" +
			"}\n" +
			"\n" +
			"void main() {\n" +
			"    vec2 coordXC_uu = " + CODE_coordXC_uu("v_coord_uu") + ";\n" +
			"    \n" +
			"    vec4 tc = texture2D(u_texture, coordXC_uu);\n" +
			"    vec3 hsv = rgb2hsv(tc.rgb / (tc.a + 0.0000001));\n" +
			"    hsv.x = fract(hsv.x + u_hFactor);\n" +
			"    hsv.yz = clamp(hsv.yz + vec2(u_sFactor, u_vFactor), 0.0, 1.0);\n" +
			"    gl_FragColor = vec4(hsv2rgb(hsv) * tc.a, tc.a);\n" +
			"}\n";

	/**
	 * Each factor is an offset added to its component. A factor of 0 leaves that component
	 * unchanged.
	 */
	public TUniformFloat u_hFactor = new TUniformFloat();
	public TUniformFloat u_sFactor = new TUniformFloat();
	public TUniformFloat u_vFactor = new TUniformFloat();

	@Keep
	private HSVAdjustFilter() {
		super("varying vec2 v_coord_uu;\n\nvoid main() {\n    gl_Position = (u_vertexTransform * a_vertexPosition);\n    v_coord_uu = a_coord_uu;\n}",
				FRAGMENT_SHADER_MOLD);
	}

	/**
	 * Factors reach the shader unchanged. A hue factor of 1 is a full turn, and its result equals
	 * that of 0.
	 */
	public HSVAdjustFilter(float hFactor, float sFactor, float vFactor) {
		this();
		u_hFactor.set(hFactor);
		u_sFactor.set(sFactor);
		u_vFactor.set(vFactor);
	}

	public static class Preset extends Filter.PresetBase<HSVAdjustFilter> {
		public static final long serialVersionUID = 4982812348506924201L;

		public Preset(@StringRes int nameRes, @NonNull String name, final float hFactor, final float sFactor, final float vFactor) {
			super(nameRes, name, new FilterGenerator<HSVAdjustFilter>() {
				public static final long serialVersionUID = -1618849861030896648L;

				@Override
				public HSVAdjustFilter generate(@NonNull Rect bounds) {
					return new HSVAdjustFilter(hFactor, sFactor, vFactor);
				}
			});
		}
	}
}
