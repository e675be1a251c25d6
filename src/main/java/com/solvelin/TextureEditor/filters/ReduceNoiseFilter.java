package com.solvelin.TextureEditor.filters;

import android.graphics.Rect;
import android.support.annotation.Keep;
import android.support.annotation.NonNull;
import android.support.annotation.StringRes;

import com.solvelin.TextureEditor.filters.abstracts.Filter;

/**
 * Removes isolated outliers by comparing each pixel with its eight direct neighbours. A colour
 * channel is kept only if it lies within the neighbours' min..max range for that channel.
 */
public class ReduceNoiseFilter extends FilterProgram {
	public static final long serialVersionUID = -1387778237192339041L;

	/**
	 * Colours are compared premultiplied, as the texture holds them, so transparent neighbours
	 * count as dark. An out-of-range channel is replaced by
	 * `sc`, which is built from the neighbours' maxima; alpha always comes from the centre pixel.
	 */
	private static final String	FRAGMENT_SHADER_MOLD =
			"varying vec2 v_coord_uu;\n" +
			"vec4 premultiply(vec4 c) {\n" +
			"    return vec4(c.rgb * c.a, c.a);\n" +
			"}\n" +
			"vec4 unpremultiply(vec4 c) {\n" +
			"    return vec4(c.rgb / (c.a + 0.0000001), c.a);\n" +
			"}\n" +
			"\n" +
			"void main() {\n" +
			"    vec2 coordXC_uu = " + CODE_coordXC_uu("v_coord_uu") + ";\n" +
			"    \n" +
			"    vec2 offset_u = " + CODE_coordFromC_u("1.") + ";\n" +
			"    vec4 scBB = texture2D(u_texture, coordXC_uu + vec2(-offset_u.x, -offset_u.y));\n" +
			"    vec4 sc0B = texture2D(u_texture, coordXC_uu + vec2(         0., -offset_u.y));\n" +
			"    vec4 scAB = texture2D(u_texture, coordXC_uu + vec2(+offset_u.x, -offset_u.y));\n" +
			"    vec4 scB0 = texture2D(u_texture, coordXC_uu + vec2(-offset_u.x,          0.));\n" +
			"    vec4 scA0 = texture2D(u_texture, coordXC_uu + vec2(+offset_u.x,          0.));\n" +
			"    vec4 scBA = texture2D(u_texture, coordXC_uu + vec2(-offset_u.x, +offset_u.y));\n" +
			"    vec4 sc0A = texture2D(u_texture, coordXC_uu + vec2(         0., +offset_u.y));\n" +
			"    vec4 scAA = texture2D(u_texture, coordXC_uu + vec2(+offset_u.x, +offset_u.y));\n" +
			"    \n" +
			"    vec4 scMin = min(" +
			"        min(min(scBB, sc0B), min(scAB, scB0))," +
			"        min(min(scA0, scBA), min(sc0A, scAA))" +
			"    );\n" +
			"    vec4 scMax = max(" +
			"        max(max(scBB, sc0B), max(scAB, scB0))," +
			"        max(max(scA0, scBA), max(sc0A, scAA))" +
			"    );\n" +
			"    vec4 sc = max(" +
			"        max(max(scBB, sc0B), max(scAB, scB0))," +
			"        max(max(scA0, scBA), max(sc0A, scAA))" +
			"    );\n" +
			"    \n" +
			"    vec4 cc = texture2D(u_texture, coordXC_uu);\n" +
			"    \n" +
			"    float r = (scMin.r <= cc.r && cc.r <= scMax.r ? cc.r : sc.r);\n" +
			"    float g = (scMin.g <= cc.g && cc.g <= scMax.g ? cc.g : sc.g);\n" +
			"    float b = (scMin.b <= cc.b && cc.b <= scMax.b ? cc.b : sc.b);\n" +
			"    gl_FragColor = vec4(r, g, b, cc.a);\n" +
			"}\n";

	// -- C O N S T R U C T O R -- //

	@Keep
	public ReduceNoiseFilter() {
		// The vertex shader passes the texture coordinate through unchanged.
		super("varying vec2 v_coord_uu;\n\nvoid main() {\n    gl_Position = (u_vertexTransform * a_vertexPosition);\n    v_coord_uu = a_coord_uu;\n}",
				FRAGMENT_SHADER_MOLD);
	}

	// -- S T A T I C -- P R E S E T -- //

	public static class Preset extends Filter.PresetBase<ReduceNoiseFilter> {
		// -- C O N S T A N T S -- //

		public static final long serialVersionUID = -6227234043296729913L;

		// -- C O N S T R U C T O R -- //

		public Preset(@StringRes int labelRes, @NonNull String key) {
			super(labelRes, key, new FilterGenerator<ReduceNoiseFilter>() {
				private static final long serialVersionUID = 8695665981614500989L;

				@Override
				public ReduceNoiseFilter generate(@NonNull Rect imageRect) {
					// The image rectangle is ignored; this filter takes no parameters.
					return new ReduceNoiseFilter();
				}
			});
		}
	}
}
