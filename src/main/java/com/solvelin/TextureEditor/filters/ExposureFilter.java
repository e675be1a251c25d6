/*
 * Applies a soft exposure curve, 1 - exp(-c * exposure), to each colour channel and leaves alpha
 * unchanged.
 */
package com.solvelin.TextureEditor.filters;

import android.graphics.Rect;
import android.support.annotation.Keep;
import android.support.annotation.NonNull;
import android.support.annotation.StringRes;

import com.solvelin.TextureEditor.filters.abstracts.Filter;
import com.solvelin.tengine.programs.vars.uniforms.TUniformFloat;

public class ExposureFilter extends FilterProgram {
	public static final long serialVersionUID = -5604120257478457037L;

	/**
	 * The curve maps 0 to 0 and never reaches 1. With exposure 1 a channel of 1.0 becomes about
	 * 0.63, with exposure 3 about 0.95, and exposure 0 turns every colour black.
	 */
	private static final String FRAGMENT_SHADER_MOLD = "" +
			"varying vec2 v_coord_uu;\n" +
			"\n" +
			"void main() {\n" +
			"    vec2 coordXC_uu = " + FilterProgram.CODE_coordXC_uu("v_coord_uu") + ";\n" +
			"    \n" +
			"    vec4 tc = texture2D(u_texture, coordXC_uu);\n" +
			"    \n" +
			"    gl_FragColor.rgb = 1.0 - exp(-tc.rgb * u_exposure);\n" +
			"    gl_FragColor.a = tc.a;\n" +
			"}\n";


	public TUniformFloat u_exposure = new TUniformFloat();


	@Keep
	private ExposureFilter() {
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

	/**
	 * The private constructor compiles the shaders; this one then stores the exposure factor.
	 */
	public ExposureFilter(float exposure) {
		this();
		u_exposure.set(exposure);
	}


	public static class Preset extends Filter.PresetBase<ExposureFilter> {
		public static final long serialVersionUID = 8332691093516301126L;

		public Preset(@StringRes int nameResId, @NonNull String shortName, final float exposure) {
			super(nameResId, shortName,
					new FilterGenerator<ExposureFilter>() {
						private static final long serialVersionUID = 5056784183667104776L;

						@Override
						public ExposureFilter generate(@NonNull Rect trimmedBounds) {
							return new ExposureFilter(exposure);
						}
					});
		}
	}

}
