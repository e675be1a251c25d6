/*
 * Turns an image into a two-tone stamp. A nested Gaussian filter blurs the source first. Then each
 * texel's summed RGB brightness is mapped between a dark and a light color, with a ramp whose
 * width comes from softness. queuePasses works out the draw-time thresholds, queues the blur
 * passes and then queues this program's own pass. Presets build filters from fixed values and
 * ignore the target rectangle.
 */
package com.solvelin.TextureEditor.filters;

import android.graphics.Rect;
import android.support.annotation.ColorInt;
import android.support.annotation.Keep;
import android.support.annotation.NonNull;
import android.support.annotation.StringRes;

import com.solvelin.TextureEditor.filters.abstracts.Filter;
import com.solvelin.TextureEditor.filters.helpers.FilterPassQueue;
import com.solvelin.appsupport.helper.OH;
import com.solvelin.tengine.programs.TProgram;
import com.solvelin.tengine.programs.vars.uniforms.TUniformFloat;
import com.solvelin.tengine.programs.vars.uniforms.TUniformVec4;

public class StampFilter extends FilterProgram
{
	private static final long serialVersionUID = -2473661363355463688L;

	/**
	 * l is r+g+b, so it runs from 0 to 3, which is why both thresholds carry a factor of 3. When
	 * softness is zero or negative the upper bound is not above the lower one, and a hard step
	 * replaces smoothstep. The mixed rgb is premultiplied again by the texel's own alpha.
	 */
	private static final String FRAGMENT_SHADER_MOLD =
			"varying vec2 v_coord_uu;\n" +
			"\n" +
			"void main() {\n" +
			"    vec2 coordXC_uu = " + CODE_coordXC_uu("v_coord_uu") + ";\n" +
			"    \n" +
			"    vec4 tc = texture2D(u_texture, coordXC_uu);\n" +
			"    \n" +
			"    float l = tc.r + tc.g + tc.b;\n" +
			"    float f = u_upperThreshold3 > u_lowerThreshold3 ? smoothstep(u_lowerThreshold3, u_upperThreshold3, l) : step(u_lowerThreshold3, l);\n" +
			"    gl_FragColor = vec4(mix(u_darkColor.rgb, u_lightColor.rgb, f), tc.a);\n" +
			"gl_FragColor.rgb *= gl_FragColor.a;\n" +
			"}\n";

	public TUniformFloat u_threshold = new TUniformFloat();
	public TUniformFloat u_softness = new TUniformFloat();
	public TUniformVec4 u_lightColor = new TUniformVec4();
	public TUniformVec4 u_darkColor = new TUniformVec4();
	@TProgram.DrawTime
	private TUniformFloat u_lowerThreshold3 = new TUniformFloat();
	@TProgram.DrawTime
	private TUniformFloat u_upperThreshold3 = new TUniformFloat();
	public GaussianFilter gaussian;

	@SuppressWarnings("UnusedDeclaration")
	@Keep
	private StampFilter() {
		super("varying vec2 v_coord_uu;\n" +
				"\n" +
				"void main() {\n" +
				"    gl_Position = (u_vertexTransform * a_vertexPosition);\n" +
				"    v_coord_uu = a_coord_uu;\n" +
				"}",
				FRAGMENT_SHADER_MOLD);
	}

	/**
	 * sigma goes to a new GaussianFilter used as the pre-blur; the other values fill the uniforms
	 * directly.
	 */
	public StampFilter(float threshold, float sigma, float softness, @ColorInt int lightColor, @ColorInt int darkColor) {
		this();

		u_threshold.set(threshold);
		gaussian = new GaussianFilter(sigma);
		u_softness.set(softness);
		u_lightColor.set(lightColor);
		u_darkColor.set(darkColor);
	}

	@Override
	public void queuePasses(@NonNull FilterPassQueue queue) {
		// Example: threshold 0.5 and softness 0.2 give 3*(0.5-0.1)=1.2 and 3*(0.5+0.1)=1.8, so a
		// texel with l=1.5 lands halfway between the dark and light colors.
		u_lowerThreshold3.set(3 * (u_threshold.get() - u_softness.get() * 0.5f));
		u_upperThreshold3.set(3 * (u_threshold.get() + u_softness.get() * 0.5f));

		// The blur passes go into the queue ahead of this program's own pass.
		gaussian.queuePasses(queue);
		super.queuePasses(queue);
	}

	@Override
	public int getHash(boolean strict) {
		// Mixes the nested Gaussian's hashCode into this program's own hash.
		return OH.hash(super.getHash(strict), gaussian.hashCode());
	}

	// endregion instance
	// ==============================================================================================
	// region preset

	public static class Preset extends Filter.PresetBase<StampFilter> {
		public static final long serialVersionUID = -7583973375077056515L;

		public Preset(@StringRes int labelRes, @NonNull final String name, final float threshold, final float sigma, final float softness, @ColorInt final int lightColor, @ColorInt final int darkColor) {
			super(labelRes, name, new FilterGenerator<StampFilter>() {
				private static final long serialVersionUID = 5997643918660337630L;

				@Override
				public StampFilter generate(@NonNull Rect rect) {
					return new StampFilter(threshold, sigma, softness, lightColor, darkColor);
				}
			});
		}
	}

	// endregion
	// ==============================================================================================
}
