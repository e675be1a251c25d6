/*
 * Swaps opacity and transparency: each output alpha is 1 minus the input alpha. The color is
 * divided by alpha (black where alpha is 0) and then multiplied by the new alpha. A texel with
 * alpha 0.25 and stored red 0.2 has color 0.8, so it becomes red 0.6 at alpha 0.75. Fully opaque
 * texels become fully transparent. Preset ignores imageBounds and builds a new filter on each
 * call.
 */
package com.solvelin.TextureEditor.filters;

import android.graphics.Rect;
import android.support.annotation.Keep;
import android.support.annotation.NonNull;
import android.support.annotation.StringRes;

import com.solvelin.TextureEditor.filters.abstracts.Filter;

/** Invert alpha filter
 */
public class InvertAlphaFilter extends FilterProgram {

	public static final long serialVersionUID = 4157793785283755035L;

	@Keep public InvertAlphaFilter() {
		super("varying vec2 v_coord_uu;\n\nvoid main() {\n    gl_Position = (u_vertexTransform * a_vertexPosition);\n    v_coord_uu = a_coord_uu;\n}",
				FRAGMENT_SHADER_MOLD);
	}

	public static class Preset extends Filter.PresetBase<InvertAlphaFilter> {

		public static final long serialVersionUID = 2177193657037282013L;

		public Preset(@StringRes int nameRes, @NonNull String description) {
			super(nameRes, description, new FilterGenerator<InvertAlphaFilter>() {
				public static final long serialVersionUID = 3576766646261089683L;

				@Override public InvertAlphaFilter generate(@NonNull Rect imageBounds) {
					return new InvertAlphaFilter();
				}
			});
		}

	}

	/* mold for fragment shader */
	private static final String FRAGMENT_SHADER_MOLD =
		"varying vec2 v_coord_uu;\n" +
		"\n" +
		"void main() {\n" +
		"    vec2 coordXC_uu = " + FilterProgram.CODE_coordXC_uu("v_coord_uu") + ";\n" +
		"    \n" +
		"    vec4 tc = texture2D(u_texture, coordXC_uu);\n" +
		"    gl_FragColor = vec4((tc.a > 0. ? tc.rgb/tc.a : vec3(0.))*(1.-tc.a), 1.-tc.a);\n" +
		"}\n";

}
