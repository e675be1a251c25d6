/*
 * Bends a texture as if seen through a glass sphere. Inside the circle of u_radius_c around
 * u_center_cc, the fragment shader treats the disc as a hemisphere of that radius. It refracts
 * separately in the x–z and y–z planes with u_refractionIndex and samples at the shifted
 * coordinate; outside the circle it samples in place. queuePasses adds one pass at the incoming
 * bounds, marked SOFT, and Preset converts fractions of the target bounds into the centre and
 * radius.
 */
package com.solvelin.TextureEditor.filters;

import android.graphics.Rect;
import android.support.annotation.Keep;
import android.support.annotation.NonNull;
import android.support.annotation.StringRes;

import com.solvelin.TextureEditor.filters.abstracts.Filter;
import com.solvelin.TextureEditor.filters.helpers.FilterPass;
import com.solvelin.TextureEditor.filters.helpers.FilterPassQueue;
import com.solvelin.appsupport.helper.MH;
import com.solvelin.tengine.programs.vars.uniforms.TUniformFloat;
import com.solvelin.tengine.programs.vars.uniforms.TUniformVec2;

public class SphereFilter extends FilterProgram {
	public static final long serialVersionUID = 3988413716537239964L;
	/**
	 * z_c is the sphere's height above the fragment, the leg sqrt(r² - |d|²). In each plane angle1
	 * is the incidence angle and asin(sin(angle1)/n) the refracted one by Snell's law. Their
	 * difference is the deviation, which shifts the sample by tan(deviation) × z_c. At the centre
	 * the incidence is 0, and with n = 1 the refracted angle equals angle1, so both cases leave
	 * the coordinate unchanged. asinSafe uses asin(x) = π/2 - acos(x), and samples outside 0..1
	 * come back transparent.
	 */
	public static final String FRAGMENT_SHADER_MOLD =
			"varying vec2 v_coord_uu;\n"
					+ "#define M_TAU 6.2831853071795864769252867665590\n"
					+ "#define M_PI 3.1415926535897932384626433832795\n"
					+ "#define M_HALF_PI 1.57079632679489661923132169163975\n"
					+ "float precisionSafeLength_c(vec2 p_c) {\n"
					+ "    return length(p_c / 64.) * 64.;\n"
					+ "}\n"
					+ "float precisionSafeCathetiLength_c(float hypotenuse_c, float catheti_c) {\n"
					+ "    hypotenuse_c /= 64.;\n"
					+ "    catheti_c /= 64.;\n"
					+ "    return sqrt(hypotenuse_c * hypotenuse_c - catheti_c * catheti_c) * 64.;\n"
					+ "}\n"
					+ "vec4 texture2DCropped(sampler2D texture, vec2 coord) {\n"
					+ "    vec4 tc = texture2D(texture, coord);\n"
					+ "    if (coord.x < 0.0 || coord.x > 1.0 || coord.y < 0.0 || coord.y > 1.0)\n"
					+ "        return vec4(0.0);\n"
					+ "    return tc;\n"
					+ "}\n"
					+ "float asinSafe(float angle) {\n"
					+ "    return M_PI * .5 - acos(angle);\n"
					+ "}\n"
					+ "\n"
					+ "void main() {\n"
					+ "    vec2 coordXC_cc = " + FilterProgram.CODE_coordXC_cc("v_coord_uu") + ";\n"
					+ "    \n"
					+ "    vec2 d_c = coordXC_cc - u_center_cc;\n"
					+ "    vec2 out_cc;\n"
					+ "    if (precisionSafeLength_c(d_c) > u_radius_c) {\n"
					+ "        out_cc = coordXC_cc;\n"
					+ "        \n"
					+ "    } else {\n"
					+ "        float z_c = precisionSafeCathetiLength_c(u_radius_c, precisionSafeLength_c(d_c));\n"
					+ "        float angle1, angle2;\n"
					+ "        \n"
					+ "        float xAngle = acos(d_c.x / precisionSafeLength_c(vec2(d_c.x, z_c)));\n"
					+ "        angle1 = M_HALF_PI - xAngle;\n"
					+ "        angle2 = asinSafe(sin(angle1) / u_refractionIndex);\n"
					+ "        angle2 = M_HALF_PI - xAngle - angle2;\n"
					+ "        out_cc.x = coordXC_cc.x - tan(angle2) * z_c;\n"
					+ "        \n"
					+ "        float yAngle = acos(d_c.y / precisionSafeLength_c(vec2(d_c.y, z_c)));\n"
					+ "        angle1 = M_HALF_PI - yAngle;\n"
					+ "        angle2 = asinSafe(sin(angle1) / u_refractionIndex);\n"
					+ "        angle2 = M_HALF_PI - yAngle - angle2;\n"
					+ "        out_cc.y = coordXC_cc.y - tan(angle2) * z_c;\n"
					+ "    }\n"
					+ "    \n"
					+ "    gl_FragColor = texture2DCropped(u_texture, " + FilterProgram.CODE_coordFromCc_uu("out_cc") + ");\n"
					+ "}\n";
	public TUniformFloat u_refractionIndex = new TUniformFloat();
	public TUniformFloat u_radius_c = new TUniformFloat();
	public TUniformVec2 u_center_cc = new TUniformVec2();

	@SuppressWarnings("unused")
	@Keep
	public SphereFilter() {
		super("varying vec2 v_coord_uu;\n\nvoid main() {\n    gl_Position = (u_vertexTransform * a_vertexPosition);\n    v_coord_uu = a_coord_uu;\n}",
				FRAGMENT_SHADER_MOLD);
	}

	public SphereFilter(float refractionIndex, float radius, float center_cc_x, float center_cc_y) {

		this();

		u_refractionIndex.set(refractionIndex);
		u_radius_c.set(radius);
		u_center_cc.set(center_cc_x, center_cc_y);
	}

	@Override
	public void queuePasses(@NonNull FilterPassQueue queue) {
		// queue.add(this) keeps the incoming bounds, so no margin is added, unlike ShearFilter.
		FilterPass pass = queue.add(this);
		pass.distortionLevel = FilterPass.DistortionLevel.SOFT;
	}

	public static class Preset extends Filter.PresetBase<SphereFilter> {

		public static final long serialVersionUID = -1979024454221674722L;

		/**
		 * @param radius_ss        fraction of the bounds min size
		 * @param center_ss_x      fraction of the bounds width
		 * @param center_ss_y      fraction of the bounds height
		 */
		public Preset(@StringRes int labelRes, @NonNull String name,
				final float refractionIndex, final float radius_ss,
				final float center_ss_x, final float center_ss_y) {
			super(labelRes, name, new FilterGenerator<SphereFilter>() {
				public static final long serialVersionUID = -5547529748152934759L;

				@NonNull
				@Override
				public SphereFilter generate(@NonNull Rect toCreateBounds_cc) {
					// Centre fractions place the point across the bounds, and the radius scales
					// the shorter side: bounds of 300 × 600 with radius_ss 0.5 give 150.
					float minSize = Math.min((float) toCreateBounds_cc.width(), (float) toCreateBounds_cc.height());
					float center_cc_x = MH.mix(center_ss_x, toCreateBounds_cc.left, toCreateBounds_cc.right);
					float center_cc_y = MH.mix(center_ss_y, toCreateBounds_cc.top, toCreateBounds_cc.bottom);
					float radius_c = radius_ss * minSize;
					return new SphereFilter(refractionIndex, radius_c, center_cc_x, center_cc_y);
				}
			});
		}
	}
}
