package com.solvelin.TextureEditor.filters;

import android.graphics.Rect;
import android.support.annotation.Keep;
import android.support.annotation.NonNull;
import android.support.annotation.StringRes;

import com.solvelin.TextureEditor.filters.abstracts.Filter;
import com.solvelin.tengine.programs.vars.uniforms.TUniformFloat;

/**
 * Multiplies the RGB channels by u_scale and leaves alpha unchanged. For example, scale 0.5 turns
 * (0.8, 0.4, 0.2) into (0.4, 0.2, 0.1). The shader does not clamp, so scales above 1 can push
 * channels past 1.
 */
public class RescaleFilter extends FilterProgram {
	public static final long serialVersionUID = 1444130905016507767L;

	private static final String	FRAGMENT_SHADER_MOLD =
			"varying vec2 v_coord_uu;\n" +
			"\n" +
			"void main() {\n" +
			"    vec2 coordXC_uu = " + CODE_coordXC_uu("v_coord_uu") + ";\n" +
			"    \n" +
			"    vec4 tc = texture2D(u_texture, coordXC_uu);\n" +
			"    gl_FragColor = vec4(tc.rgb * u_scale, tc.a);\n" +
			"}\n";

	public TUniformFloat u_scale = new TUniformFloat();

	@Keep
	private RescaleFilter() {
		super("varying vec2 v_coord_uu;\n\nvoid main() {\n    gl_Position = (u_vertexTransform * a_vertexPosition);\n    v_coord_uu = a_coord_uu;\n}",
				FRAGMENT_SHADER_MOLD);
	}

	public RescaleFilter(float scale) {
		// Reuse the private constructor so the shader sources stay in one place.
		this();

		this.u_scale.set(scale);
	}

	// -- S T A T I C -- P R E S E T -- //

	public static class Preset extends Filter.PresetBase<RescaleFilter> {
		// -- C O N S T A N T S -- //

		public static final long serialVersionUID = 889504915303200200L;

		// -- C O N S T R U C T O R -- //

		public Preset(@StringRes int labelRes, @NonNull String key, final float scale) {
			super(labelRes, key, new FilterGenerator<RescaleFilter>() {
				public static final long serialVersionUID = 2914654058201908491L;

				@Override
				public RescaleFilter generate(@NonNull Rect imageRect) {
					return new RescaleFilter(scale);
				}
			});
		}
	}
}
