/*
 * Repaints pixels that are exactly opaque black and that have enough neighbours, among their
 * eight, that differ from it. Such pixels take u_newColor; every other pixel is copied unchanged.
 * u_threshold sets the count needed, and the Preset builds a filter that repaints in white.
 */
package com.solvelin.TextureEditor.filters;

import android.graphics.Color;
import android.graphics.Rect;
import android.support.annotation.Keep;
import android.support.annotation.NonNull;
import android.support.annotation.StringRes;

import com.solvelin.TextureEditor.filters.abstracts.BinaryFilter;
import com.solvelin.TextureEditor.filters.abstracts.Filter;
import com.solvelin.tengine.programs.vars.uniforms.TUniformInt;

public class ErodeFilter extends BinaryFilter {
	public static final long serialVersionUID = -991408836652920570L;

	/**
	 * neighboursOn starts at 1 and adds one for each of the eight neighbours that is not ON_COLOR,
	 * so it ranges from 1 to 9. With the default threshold 2, a black pixel with at least one
	 * non-black neighbour is repainted. Threshold 1 repaints every black pixel, and 10 or more
	 * repaints none. The == test needs an exact colour match, so near-black pixels count as
	 * differing.
	 */
	private static final String FRAGMENT_SHADER_MOLD = "" +
			"varying vec2 v_coord_uu;\n" +
			"const vec4 TRANSPARENT = vec4(0.0, 0.0, 0.0, 0.0);\n" +
			"const vec4 WHITE       = vec4(1.0, 1.0, 1.0, 1.0);\n" +
			"const vec4 BLACK       = vec4(0.0, 0.0, 0.0, 1.0);\n" +
			"const vec4 RED         = vec4(1.0, 0.0, 0.0, 1.0);\n" +
			"const vec4 GREEN       = vec4(0.0, 1.0, 0.0, 1.0);\n" +
			"const vec4 BLUE        = vec4(0.0, 0.0, 1.0, 1.0);\n" +
			"const vec4 YELLOW      = vec4(1.0, 1.0, 0.0, 1.0);\n" +
			"const vec4 FUCHSIA     = vec4(1.0, 0.0, 1.0, 1.0);\n" +
			"const vec4 AQUA        = vec4(0.0, 1.0, 1.0, 1.0);\n" +
			"const vec4 ORANGE      = vec4(1.0, .65, 0.0, 1.0);\n" +
			"const vec4 PINK        = vec4(1.0, .75, .80, 1.0);\n" +
			"const vec4 VIOLET      = vec4(.93, .51, .93, 1.0);\n" +
			"\n" +
			"const vec4 ON_COLOR = vec4(0., 0., 0., 1.);\n" +
			"\n" +
			"void main() {\n" +
			"    vec2 coordXC_uu = " + FilterProgram.CODE_coordXC_uu("v_coord_uu") + ";\n" +
			"    \n" +
			"    vec4 tc = texture2D(u_texture, coordXC_uu);\n" +
			"    gl_FragColor = tc;\n" +
			"    \n" +
			"    if (tc == ON_COLOR) {\n" +
			"        vec2 offset_u = " + FilterProgram.CODE_coordFromC_u("1.") + ";\n" +
			"        int neighboursOn = 1;\n" +
			"        neighboursOn += texture2D(u_texture, coordXC_uu + vec2(-offset_u.x, -offset_u.y)) != ON_COLOR ? 1 : 0;\n" +
			"        neighboursOn += texture2D(u_texture, coordXC_uu + vec2(         0., -offset_u.y)) != ON_COLOR ? 1 : 0;\n" +
			"        neighboursOn += texture2D(u_texture, coordXC_uu + vec2(+offset_u.x, -offset_u.y)) != ON_COLOR ? 1 : 0;\n" +
			"        neighboursOn += texture2D(u_texture, coordXC_uu + vec2(-offset_u.x,          0.)) != ON_COLOR ? 1 : 0;\n" +
			"        neighboursOn += texture2D(u_texture, coordXC_uu + vec2(+offset_u.x,          0.)) != ON_COLOR ? 1 : 0;\n" +
			"        neighboursOn += texture2D(u_texture, coordXC_uu + vec2(-offset_u.x, +offset_u.y)) != ON_COLOR ? 1 : 0;\n" +
			"        neighboursOn += texture2D(u_texture, coordXC_uu + vec2(         0., +offset_u.y)) != ON_COLOR ? 1 : 0;\n" +
			"        neighboursOn += texture2D(u_texture, coordXC_uu + vec2(+offset_u.x, +offset_u.y)) != ON_COLOR ? 1 : 0;\n" +
			"        if (neighboursOn >= u_threshold)\n" +
			"            gl_FragColor = u_newColor;\n" +
			"    }\n" +
			"}\n";

	/**
	 * The count it is compared against runs from 1 to 9, so 2 means one differing neighbour is
	 * enough.
	 */
	@Keep
	public TUniformInt u_threshold = new TUniformInt(2);

///////////////////////////////////////////////////////////////////////////////
//                                                                           //
//    Constructor                                                            //
//                                                                           //
///////////////////////////////////////////////////////////////////////////////

	@Keep
	public ErodeFilter() {
		super(FRAGMENT_SHADER_MOLD);
	}

	public ErodeFilter(int threshold) {
		this();
		// Pixels that pass the neighbour test become opaque white.
		u_newColor.set(Color.WHITE);
		u_threshold.set(threshold);
	}


///////////////////////////////////////////////////////////////////////////////
//                                                                           //
//    static class Preset                                                    //
//                                                                           //
///////////////////////////////////////////////////////////////////////////////

	public static class Preset extends Filter.PresetBase<ErodeFilter> {
		public static final long serialVersionUID = 4883442737729741675L;

		public Preset(@StringRes int nameResId, @NonNull String shortName,
				final int threshold
		) {
			super(nameResId, shortName,
					new FilterGenerator<ErodeFilter>() {
						private static final long serialVersionUID = 8695665981614500989L;

						@Override
						public ErodeFilter generate(@NonNull Rect trimmedBounds) {
							return new ErodeFilter(threshold);
						}
					});
		}
	}

}
