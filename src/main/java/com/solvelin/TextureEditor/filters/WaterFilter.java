/*
 * Ripples the image with concentric sine waves that shift sampling positions along the line from a
 * center and fade to nothing at a radius. The constructor with values fills five uniforms read by
 * the fragment shader. queuePasses adds this program as a single pass tagged with strong
 * distortion. Preset keeps wavelength, phase and radius relative to the area passed to generate
 * and derives the center from that area's edges.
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

public class WaterFilter extends FilterProgram {

	// region fields

	public static final String   FRAGMENT_SHADER_MOLD =
		"varying vec2 v_coord_uu;\n" +
		"#define M_TAU 6.2831853071795864769252867665590\n" +
		"#define M_PI 3.1415926535897932384626433832795\n" +
		"#define M_HALF_PI 1.57079632679489661923132169163975\n" +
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
		"void main() {\n" +
		"    vec2 coordXC_cc = "+CODE_coordXC_cc("v_coord_uu")+";\n" +
		"    \n" +
		"    vec2 d_c = coordXC_cc - u_center_cc;\n" +
		"    float distance_c = length(d_c);\n" +
		"    \n" +
		"    vec2 out_cc;\n" +
		"    if (distance_c > u_radius_c) {\n" +
		"        out_cc = coordXC_cc;\n" +
		"        \n" +
		"    } else {\n" +
		"        float amount = u_amplitude * sin(distance_c / u_wavelength_c * M_TAU - u_phase_c);\n" +
		"        amount *= (1.0 - distance_c / u_radius_c);\n" +
		"        if (distance_c != 0.0)\n" +
		"            amount *= u_wavelength_c / distance_c;\n" +
		"        out_cc = coordXC_cc + d_c * amount;\n" +
		"    }\n" +
		"    \n" +
		"    gl_FragColor = texture2D(u_texture, "+CODE_coordFromCc_uu("out_cc")+");\n" +
		"}\n";
	public static final long serialVersionUID = 7933458126953326151L;

	public TUniformFloat u_wavelength_c = new TUniformFloat();     // c
	public TUniformFloat u_amplitude    = new TUniformFloat();        // unitless
	public TUniformFloat u_phase_c      = new TUniformFloat();         // c
	public TUniformVec2  u_center_cc    = new TUniformVec2();         // cc
	public TUniformFloat u_radius_c     = new TUniformFloat();             // c

	// endregion

	@Keep
	public WaterFilter() {
		super("varying vec2 v_coord_uu;\n" +
				"\n" +
				"void main() {\n" +
				"    gl_Position = (u_vertexTransform * a_vertexPosition);\n" +
				"    v_coord_uu = a_coord_uu;\n" +
				"}", FRAGMENT_SHADER_MOLD);
	}

	/**
	 * The phase is subtracted inside the sine as is, so a change of about 6.28 in u_phase_c moves
	 * the ripple through one full cycle.
	 */
	public WaterFilter(float wavelength_c, float amplitude, float phase_c, float centerX_cc, float centerY_cc, float radius_c) {
		this();
		u_wavelength_c.set(wavelength_c);
		u_amplitude.set(amplitude);
		u_phase_c.set(phase_c);
		u_center_cc.set(centerX_cc, centerY_cc);
		u_radius_c.set(radius_c);
	}

	@Override
	public void queuePasses(@NonNull FilterPassQueue filterPassQueue) {
		filterPassQueue.add(this).distortionLevel = FilterPass.DistortionLevel.STRONG;
	}

	// region presets

	public static class Preset extends Filter.PresetBase<WaterFilter> {
		public static final long              serialVersionUID = 1259680206673634041L;

		public Preset(@StringRes int titleRes, @NonNull String presetName, final float wavelength, final float amplitude, final float phase,
		              final float centerX, final float centerY, final float radius) {
			super(titleRes, presetName, new FilterGenerator<WaterFilter>() {

				public static final long serialVersionUID = 8051545745758229560L;

				@Override
				public WaterFilter generate(@NonNull Rect appliedArea) {
					// Wavelength, phase and radius are multiplied by the shorter side of the area,
					// while amplitude is passed through unchanged. For example, a 400 by 300 area
					// with wavelength 0.05 yields 15.
					float atCc = (float) Math.min(appliedArea.width(), appliedArea.height());
					float radCc = MH.mix(centerX, appliedArea.left, appliedArea.right);
					float radCc1 = MH.mix(centerY, appliedArea.top, appliedArea.bottom);

					return new WaterFilter(atCc * wavelength, amplitude, atCc * phase, radCc, radCc1, atCc * radius);
				}
			});
		}
	}

	// endregion
}
