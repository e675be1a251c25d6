/*
 * Paints radial rays of u_color around a centre point over the texture. Each fragment's angle
 * around u_center_cc picks its ray and a per-ray random length from the one-row u_rands texture.
 * Its distance against that length sets how strongly the colour replaces the unpremultiplied
 * source. draw() rebuilds the random texture before the inherited draw whenever the ray count
 * differs from the last build, and Preset turns fractions of the target bounds into the centre and
 * radius.
 */
package com.solvelin.TextureEditor.filters;

import android.graphics.Color;
import android.graphics.Rect;
import android.support.annotation.ColorInt;
import android.support.annotation.Keep;
import android.support.annotation.NonNull;
import android.support.annotation.StringRes;

import com.solvelin.TextureEditor.filters.abstracts.Filter;
import com.solvelin.appsupport.helper.MH;
import com.solvelin.tengine.programs.TProgram;
import com.solvelin.tengine.programs.vars.uniforms.TUniformFloat;
import com.solvelin.tengine.programs.vars.uniforms.TUniformInt;
import com.solvelin.tengine.programs.vars.uniforms.TUniformSampler2D;
import com.solvelin.tengine.programs.vars.uniforms.TUniformVec2;
import com.solvelin.tengine.programs.vars.uniforms.TUniformVec4;
import com.solvelin.tengine.textures.TTexture;

import java.util.Random;

public class SparkleFilter extends FilterProgram {

	public static final long serialVersionUID = -3334027409889085475L;
	/**
	 * a maps the angle to 0..1, and a × rays gives each ray one unit of fract; f = 1 - (fract -
	 * 0.5)² runs from 0.75 at ray edges to 1 in the middle. randX keeps reads between the centres
	 * of the first and last of the rays + 1 texels. rand is remapped from 0..1 to -2..2 to scale
	 * the ray length. g = length / distance is raised to 2(1 - amount): amount 1 makes g 1
	 * everywhere, and amount 0.5 leaves it linear. Lengths use values divided by 64, so squaring
	 * large distances stays within shader float precision.
	 */
	private static final String FRAGMENT_SHADER_MOLD =
			"#define M_TAU 6.2831853071795864769252867665590\n"
					+ "#define M_PI 3.1415926535897932384626433832795\n"
					+ "#define M_HALF_PI 1.57079632679489661923132169163975\n"
					+ "varying vec2 v_coord_uu;\n"
					+ "vec4 unpremultiply(vec4 c) {\n"
					+ "    return vec4(c.rgb / (c.a + 0.0000001), c.a);\n"
					+ "}\n"
					+ "float precisionSafeLength_c(vec2 p_c) {\n"
					+ "    return length(p_c / 64.) * 64.;\n"
					+ "}\n"
					+ "\n"
					+ "void main() {\n"
					+ "    vec2 coordXC_cc = " + FilterProgram.CODE_coordXC_cc("v_coord_uu") + ";\n"
					+ "    vec2 coordXC_uu = " + FilterProgram.CODE_coordFromCc_uu("coordXC_cc") + ";\n"
					+ "    \n"
					+ "    vec2 d_cc = coordXC_cc - u_center_cc;\n"
					+ "    float distance_c = precisionSafeLength_c(d_cc);\n"
					+ "    float rays = float(u_rays);\n"
					+ "    \n"
					+ "    float angle = atan(d_cc.y, d_cc.x);\n"
					+ "    float a = (angle + M_PI) / M_TAU;\n"
					+ "    \n"
					+ "    float randXEdge = .5 / (rays + 1.);\n"
					+ "    float randX = mix(randXEdge, 1. - randXEdge, a);\n"
					+ "    float rand = texture2D(u_rands, vec2(randX, 0.)).a;\n"
					+ "    rand = (rand - .5) * 4.;\n"
					+ "    float length_c = u_radius_c * (1. + u_randomnessRatio * rand);\n"
					+ "    float g = length_c / (distance_c + 0.0001);\n"
					+ "    g = pow(g, (1.0 - u_amount) / 0.5);\n"
					+ "    \n"
					+ "    float d = a * rays;\n"
					+ "    float f = fract(d);\n"
					+ "    f -= 0.5;\n"
					+ "    f = 1.0 - f * f;\n"
					+ "    f = clamp(f * g, 0.0, 1.0);\n"
					+ "    \n"
					+ "    vec4 tc = texture2D(u_texture, coordXC_uu);\n"
					+ "    tc = unpremultiply(tc);\n"
					+ "    gl_FragColor = mix(tc, u_color, f);\n"
					+ "gl_FragColor.rgb *= gl_FragColor.a;\n"
					+ "}\n";
	/**
	 * A fixed seed makes the same ray count always produce the same lengths, so redraws match.
	 */
	private static final int SEED = 371;
	public TUniformVec4 u_color = new TUniformVec4();
	public TUniformFloat u_randomnessRatio = new TUniformFloat();
	public TUniformFloat u_amount = new TUniformFloat();
	public TUniformInt u_rays = new TUniformInt();
	public TUniformVec2 u_center_cc = new TUniformVec2();
	public TUniformFloat u_radius_c = new TUniformFloat();
	@TProgram.DrawTime
	private TUniformSampler2D u_rands = new TUniformSampler2D(1);
	/**
	 * Starts at 0, so the first draw builds the texture unless rays is also 0.
	 */
	private int compiledRay;

	@SuppressWarnings("unused")
	@Keep
	private SparkleFilter() {
		super("varying vec2 v_coord_uu;\n\nvoid main() {\n    gl_Position = (u_vertexTransform * a_vertexPosition);\n    v_coord_uu = a_coord_uu;\n}",
				FRAGMENT_SHADER_MOLD);
	}

	public SparkleFilter(@ColorInt int sparkleColor, float randomnessRatio, float amount, int rays, float center_cc_x, float center_cc_y, float radius_c) {

		this();

		u_color.set(sparkleColor);
		u_randomnessRatio.set(randomnessRatio);
		u_amount.set(amount);
		u_rays.set(rays);
		u_center_cc.set(center_cc_x, center_cc_y);
		u_radius_c.set(radius_c);
	}

	@Override
	public void draw() {

		int rays = u_rays.get();

		// rebuild the per-ray random length texture only when the ray count changes
		if (compiledRay != rays) {
			Random r = new Random(SEED);
			// One extra texel repeats the first value, so linear filtering blends the last ray
			// back into the first where the angle wraps.
			int[] pixels = new int[rays + 1];
			for (int i = 0; i < rays; i++) {
				// Encodes a gaussian sample g as 255(0.5 + g/4), clamped to 0..255, which the
				// shader's (a - 0.5) × 4 turns back into g; g = 1 gives 191, and samples beyond ±2
				// clamp.
				int a = Math.max(0, Math.min(255, (int) Math.floor(255f * (.5f + (float) r.nextGaussian() / 4))));
				// The value goes in alpha because the shader reads only .a from u_rands.
				pixels[i] = Color.argb(a, 0, 0, 0);
			}
			pixels[rays] = pixels[0];

			TTexture randTex = new TTexture(pixels, false);
			randTex.setName("SFrl");
			randTex.setProperties(TTexture.Interpolation.LINEAR, TTexture.Interpolation.LINEAR, false);
			u_rands.set(randTex);

			compiledRay = rays;
		}

		super.draw();
	}

	public static class Preset extends Filter.PresetBase<SparkleFilter> {

		public static final long serialVersionUID = 4077934158169749509L;

		/**
		 * @param center_ss_x     fraction of the bounds width
		 * @param center_ss_y     fraction of the bounds height
		 * @param radius_ss       fraction of the bounds min size
		 */
		public Preset(@StringRes int labelRes, @NonNull String name,
				@ColorInt final int shineColor,
				final float randomnessRatio, final float amount, final int rays,
				final float center_ss_x, final float center_ss_y,
				final float radius_ss) {
			super(labelRes, name, new FilterGenerator<SparkleFilter>() {
				private static final long serialVersionUID = 6608737859085499068L;

				@NonNull
				@Override
				public SparkleFilter generate(@NonNull Rect toCreateBounds_cc) {
					// Centre fractions place the point across the bounds, and the radius is a
					// fraction of the shorter side: bounds of 400 × 200 with radius_ss 0.25 give
					// 50.
					float minSize = Math.min(toCreateBounds_cc.width(), toCreateBounds_cc.height());
					float center_cc_x = MH.mix(center_ss_x, toCreateBounds_cc.left, toCreateBounds_cc.right);
					float center_cc_y = MH.mix(center_ss_y, toCreateBounds_cc.top, toCreateBounds_cc.bottom);
					float radius_c = radius_ss * minSize;

					return new SparkleFilter(shineColor, randomnessRatio, amount, rays, center_cc_x, center_cc_y, radius_c);
				}
			});
		}
	}
}
