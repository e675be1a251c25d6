/*
 * Fades an image by multiplying all channels by a factor that depends on each pixel's position
 * along an axis rotated by the given angle. That position can be used as is, replaced by the
 * radial distance, or folded into a sawtooth or triangle wave before a start and width turn it
 * into the factor. The Preset scales start and width by the shorter side of the trimmed bounds.
 */
package com.solvelin.TextureEditor.filters;

import android.graphics.Rect;
import android.support.annotation.Keep;
import android.support.annotation.NonNull;
import android.support.annotation.StringRes;

import com.solvelin.TextureEditor.filters.abstracts.Filter;
import com.solvelin.appsupport.helper.MH;
import com.solvelin.tengine.programs.vars.uniforms.TUniformBool;
import com.solvelin.tengine.programs.vars.uniforms.TUniformFloat;
import com.solvelin.tengine.programs.vars.uniforms.TUniformInt;

public class FadeFilter extends FilterProgram {
	public static final long serialVersionUID = -3843590281317581750L;

	/**
	 * sides 2 uses the distance from the coordinate origin, 3 a sawtooth of period 16, 4 a
	 * triangle wave of period 32 peaking at 16, and any other value the plain rotated x. A
	 * positive width gives a smooth ramp: start 10 and width 20 give a factor of 0.5 at position
	 * 20. A width of 0 or less gives a hard step at start, and invert flips the factor.
	 */
	private static final String FRAGMENT_SHADER_MOLD = "" +
			"varying vec2 v_coord_uu;\n" +
			"\n" +
			"void main() {\n" +
			"    vec2 coordXC_cu = " + FilterProgram.CODE_coordXC_cu("v_coord_uu") + ";\n" +
			"    vec2 coordXC_uu = " + FilterProgram.CODE_coordFromC_u("coordXC_cu") + ";\n" +
			"    \n" +
			"    float c = cos(u_angleRad);\n" +
			"    float s = sin(u_angleRad);\n" +
			"    float nx = (+c * coordXC_cu.x + +s * coordXC_cu.y);\n" +
			"    float ny = (-s * coordXC_cu.x + +c * coordXC_cu.y);\n" +
			"    \n" +
			"    if (u_sides == 2) {\n" +
			"        nx = sqrt(nx * nx + ny * ny);\n" +  // circular
			"    } else if (u_sides == 3) {\n" +
			"        nx = mod(nx, 16.0);\n" +
			"    } else if (u_sides == 4) {\n" +
			"        nx = mod(nx, 32.0);\n" +  // triangular
					"        if (nx > 16.0) nx = 32.0 - nx;\n" +  // else keep as original 'nx' (linear)
			"    }\n" +
			"    float alphaMult = u_fadeWidth_c > 0.0 ? smoothstep(u_fadeStart_c, u_fadeStart_c + u_fadeWidth_c, nx) : step(u_fadeStart_c, nx);\n" +
			"    \n" +
			"    vec4 tc = texture2D(u_texture, coordXC_uu);\n" +
			"    if (u_invert) alphaMult = 1.0 - alphaMult;\n" +
			"    gl_FragColor = tc * alphaMult;\n" +              // premultiply alpha
			"}\n";

	public TUniformFloat u_angleRad = new TUniformFloat();
	public TUniformInt u_sides = new TUniformInt();  // 2=circular, 4=triangular
	public TUniformFloat u_fadeStart_c = new TUniformFloat();
	public TUniformFloat u_fadeWidth_c = new TUniformFloat();
	public TUniformBool u_invert = new TUniformBool();



	@Keep
	private FadeFilter() {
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

	public FadeFilter(float angleDeg, int sides, float fadeStart, float fadeWidth, boolean invert) {
		this();
		// Converted once here, since the shader's cos and sin take radians.
		u_angleRad.set(MH.radFromDeg(angleDeg));
		u_sides.set(sides);
		u_fadeStart_c.set(fadeStart);
		u_fadeWidth_c.set(fadeWidth);
		u_invert.set(invert);
	}


	public static class Preset extends Filter.PresetBase<FadeFilter> {
		public static final long serialVersionUID = 3640184608777149165L;

		public Preset(
				@StringRes int nameResId,
				@NonNull String shortName,
				final float angleDeg, final int sides, final float fadeStart, final float fadeWidth,
				final boolean invert
		) {
			super(nameResId, shortName,
					new FilterGenerator<FadeFilter>() {
						private static final long serialVersionUID = 8204262369335336288L;

						@Override
						public FadeFilter generate(@NonNull Rect trimmedBounds) {
							// For example, bounds of 200 by 100 with fadeStart 0.25 and fadeWidth
							// 0.5 give a start of 25 and a width of 50.
							float min = Math.min(trimmedBounds.width(), trimmedBounds.height());
							return new FadeFilter(angleDeg, sides, min * fadeStart, min * fadeWidth, invert);
						}
					});
		}
	}

}
