/*
 * Produces a page-curl effect. Each fragment is moved relative to a starting corner and rotated by
 * u_angleRad, so that x runs away from that corner. tx is u_transition times the length of
 * u_res_c. Points below tx become transparent, points beyond 2*tx keep their color, and the strip
 * in between is the curl. Curl points are mirrored about tx to sample the folded-over page, then
 * shaded and merged over the underlying texel using the code from
 * FilterFunctions.CODE_mergeColors.
 */
package com.solvelin.TextureEditor.filters;

import android.graphics.Rect;
import android.support.annotation.Keep;
import android.support.annotation.NonNull;
import android.support.annotation.StringRes;

import com.solvelin.TextureEditor.filters.abstracts.Filter;
import com.solvelin.TextureEditor.filters.helpers.FilterFunctions;
import com.solvelin.appsupport.helper.MH;
import com.solvelin.tengine.programs.vars.uniforms.TUniformFloat;

public class CurlFilter extends FilterProgram {

	public static final long serialVersionUID = 8250820860560742911L;


	/**
	 * precisionSafeLength_c divides by 64 before squaring to keep the squared terms small: a 4096
	 * side squares to about 16.8 million, but 4096/64 = 64 squares to only 4096. The corner offset
	 * switches to the far x or y edge when cos or sin is negative; at 180 degrees, for example, it
	 * starts from x = u_res_c.x. A mirrored point that lands off the page samples its own position
	 * instead.
	 */
	public static final String FRAGMENT_SHADER_MOLD = ""
		+ "varying vec2 v_coord_uu;\n"
		+ "#define M_TAU 6.2831853071795864769252867665590\n"
		+ "#define M_PI 3.1415926535897932384626433832795\n"
		+ "#define M_HALF_PI 1.57079632679489661923132169163975\n"
		+ "float precisionSafeLength_c(vec2 p_c) {\n"
		+ "    return length(p_c / 64.) * 64.;\n"
		+ "}\n"
		+ "\n"
		+ "void main() {\n"
		+ "    vec2 coordXC_cu = " + CODE_coordXC_cu("v_coord_uu") + ";\n"
		+ "    vec2 coordXC_uu = " + CODE_coordFromC_u("coordXC_cu") + ";\n"
		+ "    \n"
		+ "    vec2 p_cu = coordXC_cu;\n"
		+ "    float s = sin(u_angleRad);\n"
		+ "    float c = cos(u_angleRad);\n"
		+ "    \n"
		+ "    float tx = u_transition * precisionSafeLength_c(u_res_c);\n"
		+ "    \n"
		+ "    // Start from the correct corner according to the angle\n"
		+ "    vec2 offset_c = vec2(c < 0.0 ? u_res_c.x : 0.0, s < 0.0 ? u_res_c.y : 0.0);\n"
		+ "    \n"
		+ "    // Transform into un-rotated coordinates\n"
		+ "    p_cu -= offset_c;\n"
		+ "    \n"
		+ "    vec2 q_c = vec2(p_cu.x * c + p_cu.y * s, p_cu.x * -s + p_cu.y * c);\n"
		+ "    \n"
		+ "    bool outside = (q_c.x < tx);\n"
		+ "    bool unfolded = (q_c.x > tx * 2.0);\n"
		+ "    bool onCurl = !(outside || unfolded);\n"
		+ "    \n"
		+ "    q_c.x = (q_c.x > tx * 2.0 ? q_c.x : 2.0 * tx - q_c.x);\n"
		+ "    \n"
		+ "    // Transform back into rotated coordinates\n"
		+ "    p_cu = vec2(q_c.x * c + q_c.y * -s, q_c.x * s + q_c.y * c);\n"
		+ "    p_cu += offset_c;\n"
		+ "    \n"
		+ "    // See if we're off the edge of the page\n"
		+ "    bool offPage = p_cu.x < 0.0 || p_cu.y < 0.0 || p_cu.x >= u_res_c.x || p_cu.y >= u_res_c.y;\n"
		+ "    \n"
		+ "    // If we're off the edge, but in the curl...\n"
		+ "    if (offPage && onCurl) {\n"
		+ "        p_cu = coordXC_cu;\n"
		+ "    }\n"
		+ "    \n"
		+ "    if (outside) {\n"
		+ "        gl_FragColor = vec4(0.0);\n"
		+ "        \n"
		+ "    } else {\n"
		+ "        vec4 ctc = texture2D(u_texture, " + CODE_coordFromC_u("p_cu") + ");\n"
		+ "        // Shade the curl\n"
		+ "        float shade = (!offPage && onCurl) ? 1.9 * (1.0 - cos(exp((q_c.x - tx) / u_radius_c))) : 0.0;\n"
		+ "        ctc.rgb *= (1.0 - shade);\n"
		+ "        \n"
		+ "        if (!offPage && onCurl) {\n"
		+ "            vec4 tc = texture2D(u_texture, coordXC_uu);\n"
		+ FilterFunctions.indent("            ", FilterFunctions.CODE_mergeColors("ctc", "tc", "ctc"))
		+ "        }\n"
		+ "        gl_FragColor = ctc;\n"
		+ "    }\n"
		+ "}\n";


	/**
	 * After mirroring, q_c.x - tx runs from 0 at the fold to -tx at the far side of the curl. The
	 * shade 1.9*(1-cos(exp(...))) is therefore about 1.9*(1-cos 1) ≈ 0.87 at the fold and falls
	 * toward 0 farther away, faster for a smaller u_radius_c. rgb is scaled by one minus the
	 * shade.
	 */
	public TUniformFloat u_transition = new TUniformFloat();
	public TUniformFloat u_angleRad = new TUniformFloat();
	public TUniformFloat u_radius_c = new TUniformFloat();


	@Keep
	public CurlFilter() {
		super("varying vec2 v_coord_uu;\n"
				+ "\n"
				+ "void main() {\n"
				+ "    gl_Position = (u_vertexTransform * a_vertexPosition);\n"
				+ "    v_coord_uu = a_coord_uu;\n"
				+ "}",
			FRAGMENT_SHADER_MOLD);
	}


	public CurlFilter(float transition, float angleDeg, float radius) {
		this();
		u_transition.set(transition);
		u_angleRad.set(MH.radFromDeg(angleDeg));
		u_radius_c.set(radius);
	}


	public static class Preset extends Filter.PresetBase<CurlFilter> {

		public static final long serialVersionUID = -5952850021484298343L;


		public Preset(@StringRes int nameRes, @NonNull String description, final float transition, final float angleDeg, final float radius) {
			super(nameRes,
				description,
				new FilterGenerator<CurlFilter>() {
					public static final long serialVersionUID = 2766390054239162015L;


					@Override
					public CurlFilter generate(@NonNull Rect bitmapRect) {
						// radius is relative to the smaller side of the bitmap
						float min = Math.min((float) bitmapRect.width(), (float) bitmapRect.height());

						// Example: a radius of 0.1 on an 800 by 600 bitmap gives 60. The
						// transition and angle pass through unchanged.
						CurlFilter filter = new CurlFilter(transition, angleDeg, min * radius);
						return filter;
					}
				});
		}
	}
}
