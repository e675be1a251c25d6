/*
 * Grows regions of a target color. A fragment whose color is not within u_toleration of
 * u_targetColor on every rgb channel counts how many of its eight neighbors match. It becomes
 * u_newColor once that count reaches u_threshold. The shader is handed to BinaryFilter. Threshold,
 * target color and tolerance are uniform fields here, and a Preset fixes only the threshold.
 */
package com.solvelin.TextureEditor.filters;

import android.graphics.Rect;
import android.support.annotation.Keep;
import android.support.annotation.NonNull;
import android.support.annotation.StringRes;

import com.solvelin.TextureEditor.filters.abstracts.BinaryFilter;
import com.solvelin.TextureEditor.filters.abstracts.Filter;
import com.solvelin.tengine.programs.vars.uniforms.TUniformFloat;
import com.solvelin.tengine.programs.vars.uniforms.TUniformInt;
import com.solvelin.tengine.programs.vars.uniforms.TUniformVec3;

public class DilateFilter extends BinaryFilter {

	public static final long serialVersionUID = -536216696493814470L;


	/**
	 * The counter starts at 1, not 0, so a threshold of t needs t - 1 matching neighbors. The
	 * default of 2 recolors a texel next to a single match, 4 needs three matches, and 1 or less
	 * recolors every non-matching texel. Alpha is not compared, and a texel that already matches
	 * is left unchanged.
	 */
	private static final String FRAGMENT_SHADER_MOLD = ""
		+ "varying vec2 v_coord_uu;\n"
		+ "\n"
		+ "bool matchColor(vec4 c) {\n"
		+ "    return abs(u_targetColor.r - c.r) <= u_toleration\n"
		+ "        && abs(u_targetColor.g - c.g) <= u_toleration\n"
		+ "        && abs(u_targetColor.b - c.b) <= u_toleration;\n"
		+ "}\n"
		+ "\n"
		+ "void main() {\n"
		+ "    vec2 coordXC_uu = " + FilterProgram.CODE_coordXC_uu("v_coord_uu") + ";\n"
		+ "    \n"
		+ "    vec4 tc = texture2D(u_texture, coordXC_uu);\n"
		+ "    gl_FragColor = tc;\n"
		+ "    \n"
		+ "    if (!matchColor(tc)) {\n"
		+ "        vec2 offset_u = " + FilterProgram.CODE_coordFromC_u("1.") + ";\n"
		+ "        int neighboursOn = 1;\n"
		+ "        neighboursOn += matchColor(texture2D(u_texture, coordXC_uu + vec2(-offset_u.x, -offset_u.y))) ? 1 : 0;\n"
		+ "        neighboursOn += matchColor(texture2D(u_texture, coordXC_uu + vec2(         0., -offset_u.y))) ? 1 : 0;\n"
		+ "        neighboursOn += matchColor(texture2D(u_texture, coordXC_uu + vec2(+offset_u.x, -offset_u.y))) ? 1 : 0;\n"
		+ "        neighboursOn += matchColor(texture2D(u_texture, coordXC_uu + vec2(-offset_u.x,          0.))) ? 1 : 0;\n"
		+ "        neighboursOn += matchColor(texture2D(u_texture, coordXC_uu + vec2(+offset_u.x,          0.))) ? 1 : 0;\n"
		+ "        neighboursOn += matchColor(texture2D(u_texture, coordXC_uu + vec2(-offset_u.x, +offset_u.y))) ? 1 : 0;\n"
		+ "        neighboursOn += matchColor(texture2D(u_texture, coordXC_uu + vec2(         0., +offset_u.y))) ? 1 : 0;\n"
		+ "        neighboursOn += matchColor(texture2D(u_texture, coordXC_uu + vec2(+offset_u.x, +offset_u.y))) ? 1 : 0;\n"
		+ "        if (neighboursOn >= u_threshold)\n"
		+ "            gl_FragColor = u_newColor;\n"
		+ "    }\n"
		+ "}\n";


	@Keep
	public TUniformInt u_threshold = new TUniformInt(2);
	@Keep
	private TUniformVec3 u_targetColor = new TUniformVec3(-16777216);
	/**
	 * Each rgb channel may differ from the target by up to 0.3 and still match, since the
	 * comparison is inclusive.
	 */
	@Keep
	private TUniformFloat u_toleration = new TUniformFloat(0.3f);


	@Keep
	public DilateFilter() {
		super(FRAGMENT_SHADER_MOLD);
	}


	public DilateFilter(int threshold) {
		this();
		u_threshold.set(threshold);
	}


	public static class Preset extends Filter.PresetBase<DilateFilter> {

		public static final long serialVersionUID = -1455425402788318187L;


		public Preset(@StringRes int nameRes, @NonNull String description, final int threshold) {
			super(nameRes,
				description,
				new FilterProgram.FilterGenerator<DilateFilter>() {
					private static final long serialVersionUID = 8695665981614500989L;


					@Override
					public DilateFilter generate(@NonNull Rect bitmapRect) {
						// bitmapRect is not used; each call returns a new filter with the preset's
						// threshold.
						return new DilateFilter(threshold);
					}
				});
		}
	}
}
