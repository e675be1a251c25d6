/*
 * Inverts the color of each pixel and keeps its alpha, working on the stored values directly. If
 * colors are stored scaled by alpha, tc.a - tc.rgb equals (1 - color) * alpha. For example, alpha
 * 0.5 with stored red 0.1 (color 0.2) outputs 0.4, which is color 0.8 at that alpha. Preset
 * ignores imageBounds and builds a new filter each time.
 */
package com.solvelin.TextureEditor.filters;

import android.graphics.Rect;
import android.support.annotation.Keep;
import android.support.annotation.NonNull;
import android.support.annotation.StringRes;

import com.solvelin.TextureEditor.filters.abstracts.Filter;

/** Invert filter
 */
public class InvertFilter extends FilterProgram {

	public static final long serialVersionUID = 3241116291092871184L;

	@Keep public InvertFilter() {
		super("varying vec2 v_coord_uu;\n\nvoid main() {\n    gl_Position = (u_vertexTransform * a_vertexPosition);\n    v_coord_uu = a_coord_uu;\n}",
				FRAGMENT_SHADER_MOLD);
	}

	public static class Preset extends Filter.PresetBase<InvertFilter> {

		public static final long serialVersionUID = 5075663177853507512L;

		public Preset(@StringRes int nameRes, @NonNull String description) {
			super(nameRes, description, new FilterGenerator<InvertFilter>() {
				private static final long serialVersionUID = -6374863585491568088L;

				@Override public InvertFilter generate(@NonNull Rect imageBounds) {
					return new InvertFilter();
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
		"    gl_FragColor = vec4(tc.a-tc.rgb, tc.a);\n" +
		"}\n";

}
