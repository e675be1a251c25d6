/*
 * Removes isolated specks. Each fragment averages its eight neighbors, one offset step away in
 * each direction. It outputs that average only when the brightness gap between the average and the
 * center exceeds 0.75, and otherwise keeps the center texel. The filter has no uniforms of its
 * own, so the Preset generator just builds a new instance on each call.
 */
package com.solvelin.TextureEditor.filters;

import android.graphics.Rect;
import android.support.annotation.Keep;
import android.support.annotation.NonNull;
import android.support.annotation.StringRes;

import com.solvelin.TextureEditor.filters.abstracts.Filter;

public class DespeckleFilter extends FilterProgram {

	public static final long serialVersionUID = -1387778237192339041L;


	/**
	 * The offset comes from CODE_coordFromC_u("1.") and is added once per axis. Brightness is the
	 * channel sum times 0.333, so a white center reads 0.999. Beside neighbors averaging 0.1 per
	 * channel (brightness about 0.1), the gap is about 0.9, so the average replaces the center,
	 * alpha included. A gap of 0.5 keeps the center.
	 */
	private static final String FRAGMENT_SHADER_MOLD = ""
		+ "varying vec2 v_coord_uu;\n"
		+ "vec4 premultiply(vec4 c) {\n"
		+ "    return vec4(c.rgb * c.a, c.a);\n"
		+ "}\n"
		+ "vec4 unpremultiply(vec4 c) {\n"
		+ "    return vec4(c.rgb / (c.a + 0.0000001), c.a);\n"
		+ "}\n"
		+ "\n"
		+ "void main() {\n"
		+ "    vec2 coordXC_uu = " + CODE_coordXC_uu("v_coord_uu") + ";\n"
		+ "    \n"
		+ "    vec2 offset_u = " + CODE_coordFromC_u("1.") + ";\n"
		+ "    vec4 sc = (\n"
		+ "            texture2D(u_texture, coordXC_uu + vec2(-offset_u.x, -offset_u.y)) +\n"
		+ "            texture2D(u_texture, coordXC_uu + vec2(         0., -offset_u.y)) +\n"
		+ "            texture2D(u_texture, coordXC_uu + vec2(+offset_u.x, -offset_u.y)) +\n"
		+ "            texture2D(u_texture, coordXC_uu + vec2(-offset_u.x,          0.)) +\n"
		+ "            texture2D(u_texture, coordXC_uu + vec2(+offset_u.x,          0.)) +\n"
		+ "            texture2D(u_texture, coordXC_uu + vec2(-offset_u.x, +offset_u.y)) +\n"
		+ "            texture2D(u_texture, coordXC_uu + vec2(         0., +offset_u.y)) +\n"
		+ "            texture2D(u_texture, coordXC_uu + vec2(+offset_u.x, +offset_u.y))\n"
		+ "    ) / 8.0;\n"
		+ "    vec4 cc = texture2D(u_texture, coordXC_uu);\n"
		+ "    \n"
		+ "    float bsc = (sc.r + sc.g + sc.b) * 0.333;\n"
		+ "    float bcc = (cc.r + cc.g + cc.b) * 0.333;\n"
		+ "    gl_FragColor = abs(bsc - bcc) > 0.75 ? sc : cc;\n"
		+ "}\n";


	@Keep
	public DespeckleFilter() {
		super("varying vec2 v_coord_uu;\n"
				+ "\n"
				+ "void main() {\n"
				+ "    gl_Position = (u_vertexTransform * a_vertexPosition);\n"
				+ "    v_coord_uu = a_coord_uu;\n"
				+ "}",
			FRAGMENT_SHADER_MOLD);
	}


	public static class Preset extends Filter.PresetBase<DespeckleFilter> {

		public static final long serialVersionUID = 7654168386690396068L;


		public Preset(@StringRes int nameRes, @NonNull String description) {
			super(nameRes,
				description,
				new FilterGenerator<DespeckleFilter>() {
					private static final long serialVersionUID = -2591405751871359753L;


					@Override
					public DespeckleFilter generate(@NonNull Rect bitmapRect) {
						return new DespeckleFilter();
					}
				});
		}
	}
}
