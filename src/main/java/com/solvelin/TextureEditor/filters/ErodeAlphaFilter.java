/*
 * Turns an image's alpha into a soft-edged mask. A nested Gaussian blur pass runs first; then this
 * shader applies a smoothed threshold to the blurred alpha and writes the result to all four
 * channels, discarding colour.
 */
package com.solvelin.TextureEditor.filters;

import android.graphics.Rect;
import android.support.annotation.Keep;
import android.support.annotation.NonNull;
import android.support.annotation.StringRes;

import com.solvelin.TextureEditor.filters.abstracts.Filter;
import com.solvelin.TextureEditor.filters.helpers.FilterPassQueue;
import com.solvelin.appsupport.helper.OH;
import com.solvelin.tengine.programs.vars.uniforms.TUniformFloat;

public class ErodeAlphaFilter extends FilterProgram {
	public static final long serialVersionUID = 3896411551018033001L;


	/**
	 * The ramp runs from threshold - softness/2 to threshold + softness/2. For example, threshold
	 * 0.5 and softness 0.2 map alpha of 0.4 or less to 0, alpha of 0.6 or more to 1, and alpha 0.5
	 * to 0.5.
	 */
	private static final String FRAGMENT_SHADER_MOLD = "" +
			"varying vec2 v_coord_uu;\n" +
			"\n" +
			"void main() {\n" +
			"    vec2 coordXC_uu = " + FilterProgram.CODE_coordXC_uu("v_coord_uu") + ";\n" +
			"    \n" +
			"    vec4 tc = texture2D(u_texture, coordXC_uu);\n" +
			"    \n" +
			"    float lt = u_threshold - u_softness * 0.5;\n" +
			"    float ut = u_threshold + u_softness * 0.5;\n" +
			"    float a = smoothstep(lt, ut, tc.a);\n" +
			"    \n" +
			"    gl_FragColor = vec4(vec3(a), a);\n" +
			"}\n";

	public TUniformFloat u_threshold = new TUniformFloat();
	public TUniformFloat u_softness = new TUniformFloat();

	/**
	 * The three-argument constructor sets the sigma of this blur, which runs before this program's
	 * own pass.
	 */
	public GaussianFilter gaussian = new GaussianFilter();


	@Keep
	private ErodeAlphaFilter() {
		super(
				"" +
						"varying vec2 v_coord_uu;\n" +
						"\n" +
						"void main() {\n" +
						"    gl_Position = (u_vertexTransform * a_vertexPosition);\n" +
						"    v_coord_uu = a_coord_uu;\n" +
						"}",
				FRAGMENT_SHADER_MOLD
		);
	}

	public ErodeAlphaFilter(float sigma, float threshold, float softness) {
		this();
		gaussian.setSigma(sigma);
		u_threshold.set(threshold);
		u_softness.set(softness);
	}


	@Override
	public void queuePasses(@NonNull FilterPassQueue q) {
		gaussian.queuePasses(q);
		super.queuePasses(q);
	}

	@Override
	public int getHash(boolean deep) {
		return OH.hash(super.getHash(deep), gaussian.hashCode());
	}



///////////////////////////////////////////////////////////////////////////////
//                                                                           //
//    static class Preset                                                    //
//                                                                           //
///////////////////////////////////////////////////////////////////////////////

	public static class Preset extends Filter.PresetBase<ErodeAlphaFilter> {
		public static final long serialVersionUID = -8316681244268653695L;

		public Preset(@StringRes int nameResId, @NonNull String shortName,
				final float radius_c, final float threshold, final float softness
		) {
			super(nameResId, shortName,
					new FilterGenerator<ErodeAlphaFilter>() {
						public static final long serialVersionUID = 3378295227529105409L;

						@Override
						public ErodeAlphaFilter generate(@NonNull Rect trimmedBounds) {
							// The preset's radius_c becomes the blur sigma; trimmedBounds is not
							// used.
							return new ErodeAlphaFilter(radius_c, threshold, softness);
						}
					});
		}
	}

}
