/*
 * Dithers the image in one pass using error-diffusion weights. Each fragment reads five neighbors:
 * west, east, and the three at +y. It takes the east one, or the west one on serpentine rows, and
 * quantizes its color to u_levels steps. It then adds the quantization error scaled by a weighted
 * blend of the neighbors. With u_colorDither off, the result is reduced to gray. Alpha comes from
 * the chosen neighbor.
 */
package com.solvelin.TextureEditor.filters;

import android.graphics.Rect;
import android.support.annotation.Keep;
import android.support.annotation.NonNull;
import android.support.annotation.StringRes;

import com.solvelin.TextureEditor.filters.abstracts.Filter;
import com.solvelin.tengine.programs.vars.uniforms.TUniformBool;
import com.solvelin.tengine.programs.vars.uniforms.TUniformFloat;

public class DiffusionFilter extends FilterProgram {

	public static final long serialVersionUID = -5920156655089891065L;


	/**
	 * Rows flip when u_serpentine is on and mod(y, 2) > 1. Quantizing with u_levels 2 turns 0.7
	 * into floor(1.4)/1 = 1 and 0.4 into floor(0.8)/1 = 0, leaving errors of -0.3 and 0.4. The
	 * blend uses the Floyd–Steinberg weights 7, 3, 5 and 1 over 16. The 7 goes on the side
	 * opposite the chosen neighbor, and the 3 and 1 swap on flipped rows.
	 */
	private static final String FRAGMENT_SHADER_MOLD = ""
		+ "varying vec2 v_coord_uu;\n"
		+ "float brightness(vec4 c) {\n"
		+ "    return (c.r + c.g + c.b) * 0.333333;\n"
		+ "}\n"
		+ "float brightness(vec3 c) {\n"
		+ "    return (c.r + c.g + c.b) * 0.333333;\n"
		+ "}\n"
		+ "\n"
		+ "void main() {\n"
		+ "    vec2 coordXC_cu = " + CODE_coordXC_cu("v_coord_uu") + ";\n"
		+ "    vec2 coordXC_uu = " + CODE_coordFromC_u("coordXC_cu") + ";\n"
		+ "    \n"
		+ "    vec2 offset_u = " + CODE_coordFromC_u("1.") + ";\n"
		+ "    vec4 cS  = texture2D(u_texture, coordXC_uu + vec2(         0., +offset_u.y));\n"
		+ "    vec4 cW  = texture2D(u_texture, coordXC_uu + vec2(-offset_u.x,          0.));\n"
		+ "    vec4 cE  = texture2D(u_texture, coordXC_uu + vec2(+offset_u.x,          0.));\n"
		+ "    vec4 cSW = texture2D(u_texture, coordXC_uu + vec2(-offset_u.x, +offset_u.y));\n"
		+ "    vec4 cSE = texture2D(u_texture, coordXC_uu + vec2(+offset_u.x, +offset_u.y));\n"
		+ "    \n"
		+ "    bool r = (u_serpentine && mod(coordXC_cu.y, 2.) > 1.);\n"
		+ "    vec4 kc = (r ? cW : cE);\n"
		+ "    vec3 rgb1 = kc.rgb;\n"
		+ "    vec3 rgb2 = floor(rgb1 * u_levels) / (u_levels - 1.);\n"
		+ "    \n"
		+ "    vec3 m = (7.*(r?cE:cW) + (r?3.:1.)*cSW + 5.*cS + (r?1.:3.)*cSE).rgb / 16.;\n"
		+ "    vec3 rgb3 = kc.rgb + (rgb1 - rgb2) * m;\n"
		+ "    gl_FragColor = vec4(u_colorDither ? rgb3 : vec3(brightness(rgb3)), kc.a);\n"
		+ "}\n";


	public TUniformBool u_serpentine = new TUniformBool();
	public TUniformBool u_colorDither = new TUniformBool();
	public TUniformFloat u_levels = new TUniformFloat();


	@Keep
	private DiffusionFilter() {
		super("varying vec2 v_coord_uu;\n"
				+ "\n"
				+ "void main() {\n"
				+ "    gl_Position = (u_vertexTransform * a_vertexPosition);\n"
				+ "    v_coord_uu = a_coord_uu;\n"
				+ "}",
			FRAGMENT_SHADER_MOLD);
	}


	public DiffusionFilter(boolean serpentine, boolean colorDither, float levels) {
		this();
		u_serpentine.set(serpentine);
		u_colorDither.set(colorDither);
		u_levels.set(levels);
	}


	public static class Preset extends Filter.PresetBase<DiffusionFilter> {

		public static final long serialVersionUID = -1655465680933926703L;


		public Preset(@StringRes int nameRes, @NonNull String description,
			final boolean serpentine,
			final boolean colorDither,
			final float levels) {

			super(nameRes,
				description,
				new FilterGenerator<DiffusionFilter>() {
					public static final long serialVersionUID = 3335457013889391807L;


					@Override
					public DiffusionFilter generate(@NonNull Rect bitmapRect) {
						return new DiffusionFilter(serpentine, colorDither, levels);
					}
				});
		}
	}
}
