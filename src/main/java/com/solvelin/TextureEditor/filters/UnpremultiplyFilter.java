/*
 * Converts premultiplied-alpha texels back to straight alpha by dividing RGB by alpha, leaving
 * alpha itself as sampled. It has no uniforms of its own, so Preset's generator just builds a new
 * instance and ignores the rectangle it is given.
 */
package com.solvelin.TextureEditor.filters;

import android.graphics.Rect;
import android.support.annotation.Keep;
import android.support.annotation.NonNull;
import android.support.annotation.StringRes;

import com.solvelin.TextureEditor.filters.abstracts.Filter;

public class UnpremultiplyFilter extends FilterProgram {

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
		"    gl_FragColor = unpremultiply(tc);\n" +
		"}\n";
	public static final long serialVersionUID = 1400502073614544672L;

	// endregion

	@Keep
	public UnpremultiplyFilter() {
		// The vertex stage applies u_vertexTransform to each position and passes a_coord_uu
		// through for the fragment stage to interpolate.
		super("varying vec2 v_coord_uu;\n" +
				"\n" +
				"void main() {\n" +
				"    gl_Position = (u_vertexTransform * a_vertexPosition);\n" +
				"    v_coord_uu = a_coord_uu;\n" +
				"}", FRAGMENT_SHADER_MOLD);
	}

	// region presets

	public static class Preset extends Filter.PresetBase<UnpremultiplyFilter> {

		public static final long              serialVersionUID = -8905261232208408383L;

		public Preset(@StringRes int titleRes, @NonNull String presetName) {
			super(titleRes, presetName, new FilterGenerator<UnpremultiplyFilter>() {

				public static final long serialVersionUID = -301950515801833623L;

				@Override
				public UnpremultiplyFilter generate(@NonNull Rect resolution) {
					return new UnpremultiplyFilter();
				}
			});
		}
	}

	// endregion
}
