/*
 * Folds the image around a center point into mirrored sectors. For each output pixel, the fragment
 * shader takes the pixel's angle around u_center_cc and folds it with a triangle wave of period 1
 * into u_sides mirrored sectors. It then folds the pixel's distance back and forth between 0 and a
 * sector-dependent radius, and samples u_texture at the resulting point. Preset converts fractions
 * of the image into the center and radius that the constructor writes into the uniforms.
 */
package com.solvelin.TextureEditor.filters;

import android.graphics.Rect;
import android.support.annotation.Keep;
import android.support.annotation.NonNull;
import android.support.annotation.StringRes;

import com.solvelin.TextureEditor.filters.abstracts.Filter;
import com.solvelin.appsupport.helper.MH;
import com.solvelin.tengine.programs.vars.uniforms.TUniformFloat;
import com.solvelin.tengine.programs.vars.uniforms.TUniformInt;
import com.solvelin.tengine.programs.vars.uniforms.TUniformVec2;

/** Kaleidoscope filter
 */
public class KaleidoscopeFilter extends FilterProgram {

	public static final long serialVersionUID = 6342351288831698039L;

	/**
	 * The angle is scaled by u_sides / (2π) before the triangle wave, so one full turn spans
	 * u_sides periods; for example, 6 sides give 6 mirrored folds.
	 */
	public TUniformInt u_sides = new TUniformInt();
	/**
	 * Both angles are subtracted from the pixel's angle before folding, but only u_angleRad is
	 * added back to the folded angle that picks the sample point.
	 */
	public TUniformFloat u_angleRad = new TUniformFloat();
	public TUniformFloat u_angle2Rad = new TUniformFloat();
	/**
	 * Distances from this center are measured by dividing the offset by 64, taking the length and
	 * multiplying back, which keeps the squared terms inside length 4096 times smaller.
	 */
	public TUniformVec2 u_center_cc = new TUniformVec2();
	/**
	 * The shader divides u_radius_c by the cosine of the folded angle, which lies between 0 and 1,
	 * to get the turning distance, and mirrors distances beyond it inward. With radius 150 and
	 * folded angle 0, a pixel 200 away maps to 150 * triangle(1.333) = 100.
	 */
	public TUniformFloat u_radius_c = new TUniformFloat();

	@Keep public KaleidoscopeFilter() {
		super("varying vec2 v_coord_uu;\n\nvoid main() {\n    gl_Position = (u_vertexTransform * a_vertexPosition);\n    v_coord_uu = a_coord_uu;\n}",
				FRAGMENT_SHADER_MOLD);
	}

	/**
	 * Stores each argument in its uniform; the two degree angles pass through MH.radFromDeg into
	 * the Rad uniforms.
	 */
	public KaleidoscopeFilter(int sides,
			float angleDeg, float angle2Deg,
			float centerX_c, float centerY_c, float radius_c) {
		this();
		u_sides.set(sides);
		u_angleRad.set(MH.radFromDeg(angleDeg));
		u_angle2Rad.set(MH.radFromDeg(angle2Deg));
		u_center_cc.set(centerX_c, centerY_c);
		u_radius_c.set(radius_c);
	}

	public static class Preset extends Filter.PresetBase<KaleidoscopeFilter> {

		public static final long serialVersionUID = 6023511978918709686L;

		public Preset(@StringRes int nameRes, @NonNull String description,
				final int sides, final float angleDeg, final float angle2Deg,
				final float centerX_rw, final float centerY_rw, final float radius_rw) {
			super(nameRes, description, new FilterGenerator<KaleidoscopeFilter>() {
				private static final long serialVersionUID = -1907976280703164840L;

				@Override public KaleidoscopeFilter generate(@NonNull Rect imageBounds) {
					// Scales radius_rw by the shorter image side, so 0.25 on an 800 by 600 image
					// gives 150. The center comes from MH.mix of each fraction with the matching
					// pair of bounds.
					float radius_c = radius_rw * Math.min(imageBounds.width(), imageBounds.height());
					float x_c = MH.mix(centerX_rw, imageBounds.left, imageBounds.right);
					float y_c = MH.mix(centerY_rw, imageBounds.top, imageBounds.bottom);
					return new KaleidoscopeFilter(sides, angleDeg, angle2Deg, x_c, y_c, radius_c);
				}

			});
		}

	}

	/* mold for fragment shader */
	public static final String FRAGMENT_SHADER_MOLD =
		"varying vec2 v_coord_uu;\n" +
		"#define M_TAU 6.2831853071795864769252867665590\n" +
		"#define M_PI 3.1415926535897932384626433832795\n" +
		"#define M_HALF_PI 1.57079632679489661923132169163975\n" +
		"float triangle(float x) {\n" +
		"    float r = fract(x);\n" +
		"    return 2.0 * (r < 0.5 ? r : 1.0 - r);\n" +
		"}\n" +
		"float precisionSafeLength_c(vec2 p_c) {\n" +
		"    return length(p_c / 64.) * 64.;\n" +
		"}\n" +
		"\n" +
		"void main() {\n" +
		"    vec2 coordXC_cc = " + FilterProgram.CODE_coordXC_cc("v_coord_uu") + ";\n" +
		"    \n" +
		"    vec2 d_cX = coordXC_cc - u_center_cc;\n" +
		"    float r_c = precisionSafeLength_c(d_cX);\n" +
		"    \n" +
		"    float theta = atan(d_cX.y, d_cX.x) - u_angleRad - u_angle2Rad;\n" +
		"    theta = triangle(theta / M_PI * float(u_sides) * 0.5);\n" +
		"    \n" +
		"    float rc_c = u_radius_c / cos(theta);\n" +
		"    r_c = rc_c * triangle(r_c / rc_c);\n" +
		"    \n" +
		"    theta += u_angleRad;\n" +
		"    \n" +
		"    vec2 out_cc = u_center_cc + r_c * vec2(cos(theta), sin(theta));\n" +
		"    gl_FragColor = texture2D(u_texture, " + FilterProgram.CODE_coordFromCc_uu("out_cc") + ");\n" +
		"}\n";

}
