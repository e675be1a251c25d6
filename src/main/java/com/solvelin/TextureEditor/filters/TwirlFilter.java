/*
 * Swirls the image inside a circle by rotating each sampling position around a center, with the
 * rotation angle falling off toward the rim. The four-value constructor stores the center, the
 * radius and an angle converted by MH.radFromDeg into uniforms that the fragment shader reads.
 * queuePasses adds this program as one pass tagged with strong distortion. Preset scales its
 * relative values to the rectangle handed to generate.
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

public class TwirlFilter extends FilterProgram {

	// region fields

	public static final String FRAGMENT_SHADER_MOLD =
		"varying vec2 v_coord_uu;\n" +
		"float precisionSafeLength_c(vec2 p_c) {\n" +
		"    return length(p_c / 64.) * 64.;\n" +
		"}\n" +
		"\n" +
		"void main() {\n" +
		"    vec2 coordXA_ac = "+CODE_coordXA_ac("v_coord_uu")+";\n" +
		"    vec2 u_center_ac = u_center_cc * u_resACR.xy;\n" +
		"    float u_radius_a = u_radius_c * u_resACR.z;\n" +
		"    \n" +
		"    vec2 pos_ac = coordXA_ac;\n" +
		"    float dist_a = precisionSafeLength_c(u_center_ac - pos_ac);\n" +
		"    if (dist_a < u_radius_a) {\n" +
		"        pos_ac -= u_center_ac;\n" +
		"        float percent = (u_radius_a - dist_a) / u_radius_a;\n" +
		"        float theta = percent * percent * u_angle;\n" +
		"        float s = sin(theta);\n" +
		"        float c = cos(theta);\n" +
		"        pos_ac = vec2(dot(pos_ac, vec2(c, -s)), dot(pos_ac, vec2(s, c)));\n" +
		"        pos_ac += u_center_ac;\n" +
		"    }\n" +
		"    \n" +
		"    gl_FragColor = texture2D(u_texture, "+CODE_coordFromAc_uu("pos_ac")+");\n" +
		"}\n";
	public static final long   serialVersionUID = 1575042769294358219L;

    public TUniformVec2  u_center_cc = new TUniformVec2();        // cc
    public TUniformFloat u_radius_c  = new TUniformFloat();     // c
	public TUniformFloat u_angle     = new TUniformFloat();         // rad

	// endregion

	@Keep
	public TwirlFilter() {
		super("varying vec2 v_coord_uu;\n" +
				"\n" +
				"void main() {\n" +
				"    gl_Position = (u_vertexTransform * a_vertexPosition);\n" +
				"    v_coord_uu = a_coord_uu;\n" +
				"}", FRAGMENT_SHADER_MOLD);
	}

	public TwirlFilter(float centerX_cc, float centerY_cc, float radius_c, float angle_deg) {
		this();
        u_center_cc.set(centerX_cc, centerY_cc);
        u_radius_c.set(radius_c);
        u_angle.set(MH.radFromDeg(angle_deg));
	}

	@Override
	public void queuePasses(@NonNull FilterPassQueue filterPassQueue) {
		filterPassQueue.add(this).distortionLevel = FilterPass.DistortionLevel.STRONG;
	}

	// region presets

	public static class Preset extends Filter.PresetBase<TwirlFilter> {

		public static final long              serialVersionUID = 1239255305473305734L;

		public Preset(@StringRes int titleRes, @NonNull String presetName, final float centerX, final float centerY, final float radius,
		              final float angle_deg) {
			super(titleRes, presetName, new FilterGenerator<TwirlFilter>() {

				private static final long serialVersionUID = -1907976280703164840L;

				@Override
				public TwirlFilter generate(@NonNull Rect appliedArea) {
					// The radius is relative to the shorter side of the area: a 200 by 100 area
					// with radius 0.3 gives 30. The center comes from passing centerX and centerY
					// to MH.mix together with the area's horizontal and vertical edges.
					float atCc = (float) Math.min(appliedArea.width(), appliedArea.height());
					float radCc = MH.mix(centerX, appliedArea.left, appliedArea.right);
					float radCc1 = MH.mix(centerY, appliedArea.top, appliedArea.bottom);
					return new TwirlFilter(radCc, radCc1, atCc * radius, angle_deg);
				}
			});
		}
	}

	// endregion
}
