/*
 * Sharpens by pushing each channel of the source image away from the matching channel of u_texture
 * wherever the two differ by at least a threshold. It builds on SplitGaussianFilter, handing it
 * the fragment shader plus amount and 2.0f, while the threshold lives in this class's own uniform.
 * Preset captures threshold and amount and builds a new filter on every generate call.
 */
package com.solvelin.TextureEditor.filters;

import android.graphics.Rect;
import android.support.annotation.Keep;
import android.support.annotation.NonNull;
import android.support.annotation.StringRes;

import com.solvelin.TextureEditor.filters.abstracts.Filter;
import com.solvelin.TextureEditor.filters.abstracts.SplitFilter;
import com.solvelin.TextureEditor.filters.abstracts.SplitGaussianFilter;
import com.solvelin.tengine.programs.vars.uniforms.TUniformFloat;

public class UnsharpFilter extends SplitGaussianFilter {

	// region fields

	private static final String FRAGMENT_SHADER_MOLD =
		"varying vec2 v_coord_uu;\n" +
		"vec4 unpremultiply(vec4 c) {\n" +
		"    return vec4(c.rgb / (c.a + 0.0000001), c.a);\n" +
		"}\n" +
		"\n" +
		"void main() {\n" +
		"    vec2 coordXC_uu = "+FilterProgram.CODE_coordXC_uu("v_coord_uu")+";\n" +
		"    \n" +
		"    vec4 c1 = texture2D(u_sourceTexture, "+SplitFilter.CODE_coordFromUu_ss("coordXC_uu")+");\n" +
		"    vec4 c2 = texture2D(u_texture, coordXC_uu);\n" +
		"    c1 = unpremultiply(c1);\n" +
		"    c2 = unpremultiply(c2);\n" +
		"    float a = 4.0 * u_amount + 1.0;\n" +
		"    \n" +
		"    gl_FragColor = c1;\n" +
		"    if (abs(c1.r - c2.r) >= u_threshold) gl_FragColor.r = (a * (c1.r - c2.r) + c2.r);\n" +
		"    if (abs(c1.g - c2.g) >= u_threshold) gl_FragColor.g = (a * (c1.g - c2.g) + c2.g);\n" +
		"    if (abs(c1.b - c2.b) >= u_threshold) gl_FragColor.b = (a * (c1.b - c2.b) + c2.b);\n" +
		"gl_FragColor.rgb *= gl_FragColor.a;\n" +
		"}\n";
	public static final long serialVersionUID = 5423242758063721229L;

	public TUniformFloat u_threshold = new TUniformFloat();

	// endregion

	@Keep
	private UnsharpFilter() {
		super(FRAGMENT_SHADER_MOLD);
	}

	public UnsharpFilter(float threshold, float amount) {
		super(FRAGMENT_SHADER_MOLD, amount, 2.0f);
		u_threshold.set(threshold);
		gaussian.setPreserveBounds(true);
	}

	// region presets

	public static class Preset extends Filter.PresetBase<UnsharpFilter> {

		public static final long serialVersionUID = -2171869071005082540L;

		public Preset(@StringRes int titleRes, @NonNull String presetName, final float threshold, final float amount) {
			super(titleRes, presetName, new FilterProgram.FilterGenerator<UnsharpFilter>() {

				private static final long serialVersionUID = -5631464615071399257L;

				@Override
				public UnsharpFilter generate(@NonNull Rect resolution) {
					return new UnsharpFilter(threshold, amount);
				}
			});
		}
	}

	// endregion
}
