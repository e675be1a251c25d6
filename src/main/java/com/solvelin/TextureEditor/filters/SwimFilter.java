/*
 * Warps an image with a flowing ridged-noise distortion. Each output pixel samples the source at
 * its own position plus two ridged-noise offsets, one per axis. The noise is read in a frame that
 * is rotated, scaled and stretched, and time moves the sample point along the rotated y axis. The
 * public uniforms hold the user parameters, while draw resets the octave count from the resolution
 * just before drawing. Presets give amount and scale as fractions of the target's shorter side and
 * turn them into pixels when generating.
 */
package com.solvelin.TextureEditor.filters;

import android.graphics.Rect;
import android.support.annotation.Keep;
import android.support.annotation.NonNull;
import android.support.annotation.StringRes;

import com.solvelin.TextureEditor.filters.abstracts.Filter;
import com.solvelin.appsupport.helper.MH;
import com.solvelin.tengine.programs.TProgram;
import com.solvelin.tengine.programs.vars.uniforms.TUniformFloat;
import com.solvelin.tengine.programs.vars.uniforms.TUniformInt;

public class SwimFilter extends FilterProgram
{
	public static final long serialVersionUID = 5470399704353184407L;

	/**
	 * texture2DFadeCropped takes pixel coordinates and divides them by size to sample. It scales
	 * alpha by edge weights clamped to 0..1, so alpha ramps from 1 to 0 across a one-pixel band
	 * centred on each image edge. ridgedNoise runs two fixed-bound loops of eight, capping octaves
	 * at 16. Each octave multiplies frequency by lacunarity and amplitude by 0.8. The x and y
	 * offsets sample the noise at points shifted by 0.5 on different axes, so the two
	 * displacements differ.
	 */
	public static final String FRAGMENT_SHADER_MOLD =
			"varying vec2 v_coord_uu;\n" +
			"#define M_TAU 6.2831853071795864769252867665590\n" +
			"#define M_PI 3.1415926535897932384626433832795\n" +
			"#define M_HALF_PI 1.57079632679489661923132169163975\n" +
			"vec4 texture2DFadeCropped(sampler2D texture, vec2 coord, vec2 size) {\n" +
			"    float wX0 = clamp(coord.x + 0.5, 0.0, 1.0);\n" +
			"    float wY0 = clamp(coord.y + 0.5, 0.0, 1.0);\n" +
			"    float wX1 = clamp(size.x - coord.x + 0.5, 0.0, 1.0);\n" +
			"    float wY1 = clamp(size.y - coord.y + 0.5, 0.0, 1.0);\n" +
			"    vec4 c = texture2D(texture, coord / size);\n" +
			"    c.a *= min(min(wX0, wX1), min(wY0, wY1));\n" +
			"    return c;\n" +
			"}\n" +
			"vec4 noiseValue2D_FAST32_hash_2D(vec2 gridcell) {\n" +
			"    // gridcell is assumed to be an integer coordinate\n" +
			"    vec2 OFFSET = vec2(26.0, 161.0);\n" +
			"    float DOMAIN = 71.0;\n" +
			"    float SOMELARGEFLOAT = 951.135664;\n" +
			"    vec4 P = vec4( gridcell.xy, gridcell.xy + 1.0 );\n" +
			"    P = P - floor(P * (1.0 / DOMAIN)) * DOMAIN; // truncate the domain\n" +
			"    P += OFFSET.xyxy;    // offset to interesting part of the noise\n" +
			"    P *= P;              // calculate and return the hash\n" +
			"    return fract(P.xzxz * P.yyww * (1.0 / SOMELARGEFLOAT));\n" +
			"}\n" +
			"vec2 noiseValue2D_interpolation_C2(vec2 x) {\n" + // (6x^5-15x^4+10x^3)
			"    return x * x * x * (x * (x * 6.0 - 15.0) + 10.0);\n" +
			"}\n" +
			"float noiseValue2D(vec2 P) {\n" + // returns interpolated random values of neighboring corners
			"    // establish our grid cell and unit position\n" +
			"    vec2 Pi = floor(P);\n" +
			"    vec2 Pf = P - Pi;\n" +
			"    \n" +
			"    // calculate the hash.\n" +
			"    vec4 hash = noiseValue2D_FAST32_hash_2D(Pi);\n" +
			"    \n" +
			"    // blend the results and return\n" +
			"    vec2 blend = noiseValue2D_interpolation_C2(Pf);\n" +
			"    vec2 res0 = mix(hash.xy, hash.zw, blend.y);\n" +
			"    return mix(res0.x, res0.y, blend.x);\n" +
			"}\n" +
			"float ridgedNoise(vec2 p, int octaves, float frequency, float amplitude, float lacunarity, float persistence, float ridgeOffset) {\n" +
			"    float sum = 0.0;\n" +
			"    for (int i = 0; i < 8; i++) {\n" +
			"        if (i >= octaves) break;\n" +
			"        float h = 0.5 * (ridgeOffset - abs(4.0 * noiseValue2D(p * frequency)));\n" +
			"        sum += h*amplitude;\n" +
			"        frequency *= lacunarity;\n" +
			"        amplitude *= persistence;\n" +
			"    }\n" +
			"    for (int i = 8; i < 16; i++) {\n" +
			"        if (i >= octaves) break;\n" +
			"        float h = 0.5 * (ridgeOffset - abs(4.0 * noiseValue2D(p * frequency)));\n" +
			"        sum += h*amplitude;\n" +
			"        frequency *= lacunarity;\n" +
			"        amplitude *= persistence;\n" +
			"    }\n" +
			"    return sum;\n" +
			"}\n" +
			"\n" +
			"void main() {\n" +
			"    vec2 coordXC_cu = " + CODE_coordXC_cu("v_coord_uu") + ";\n" +
			"    \n" +
			"    float c = cos(u_angleRad);\n" +
			"    float s = sin(u_angleRad);\n" +
			"    float nx = (+c * coordXC_cu.x + +s * coordXC_cu.y);\n" +
			"    float ny = (-s * coordXC_cu.x + +c * coordXC_cu.y);\n" +
			"    \n" +
			"    nx /= u_scale_c;\n" +
			"    ny /= (u_scale_c * u_stretch);\n" +
			"    \n" +
			"    vec2 out_cu;\n" +
			"    out_cu.x = coordXC_cu.x + u_amount_c * ridgedNoise(vec2(nx + 0.5, ny + u_time), u_octaves, u_turbulence, 0.5, u_lacunarity, 0.8, 2.0);\n" +
			"    out_cu.y = coordXC_cu.y + u_amount_c * ridgedNoise(vec2(nx, ny + 0.5 + u_time), u_octaves, u_turbulence, 0.5, u_lacunarity, 0.8, 2.0);\n" +
			"    \n" +
			"    gl_FragColor = texture2DFadeCropped(u_texture, out_cu, u_storeRes_c);\n" +
			"}\n";

	/**
	 * Displacement strength in pixels, multiplied by each axis's ridged-noise value; presets pass
	 * a fraction of the shorter side times that side.
	 */
	public TUniformFloat u_amount_c = new TUniformFloat();
	/**
	 * Noise feature size in pixels: the rotated coordinates are divided by it, and along the
	 * rotated y axis also by u_stretch.
	 */
	public TUniformFloat u_scale_c = new TUniformFloat();
	public TUniformFloat u_stretch = new TUniformFloat();
	public TUniformFloat u_angleRad = new TUniformFloat();
	/**
	 * Passed to ridgedNoise as the starting frequency, not as an octave count.
	 */
	public TUniformFloat u_turbulence = new TUniformFloat();
	/**
	 * Added to the rotated, scaled y sample coordinate, so changing it slides the noise field
	 * along that axis.
	 */
	public TUniformFloat u_time = new TUniformFloat();
	@TProgram.DrawTime
	private TUniformFloat u_lacunarity = new TUniformFloat(1.2f);
	@TProgram.DrawTime
	private TUniformInt u_octaves = new TUniformInt(7);

	@Keep
	public SwimFilter() {
		super("varying vec2 v_coord_uu;\n" +
				"\n" +
				"void main() {\n" +
				"    gl_Position = (u_vertexTransform * a_vertexPosition);\n" +
				"    v_coord_uu = a_coord_uu;\n" +
				"}",
				FRAGMENT_SHADER_MOLD);
	}

	public SwimFilter(float amount, float scale, float stretch, float angle_deg, float turbulence, float time) {
		this();

		u_amount_c.set(amount);
		u_scale_c.set(scale);
		u_stretch.set(stretch);
		// Kept in radians because the shader feeds it straight to cos and sin.
		u_angleRad.set(MH.radFromDeg(angle_deg));
		u_turbulence.set(turbulence);
		u_time.set(time);
	}

	@Override
	public void draw() {
		// Octaves grow with the log of u_res_c's maximum. Example: 1024 with lacunarity 1.2 gives
		// ln 1024 × 0.2 / ln 1.2 ≈ 6.93 × 0.2 / 0.182 ≈ 7.6, truncated to 7. The shader's loops
		// stop at 16 regardless of the value.
		u_octaves.set((int) (Math.log(u_res_c.getMax()) * 0.2 / Math.log(u_lacunarity.get())));

		super.draw();
	}

	@SuppressWarnings("UnusedDeclaration")
	public static class Preset extends Filter.PresetBase<SwimFilter> {
		public static final long serialVersionUID = 7355120457183872611L;

		public Preset(@StringRes int labelRes, @NonNull final String name, final float amount, final float scale, final float stretch, final float angle_deg, final float turbulence, final float time) {
			super(labelRes, name, new FilterGenerator<SwimFilter>() {
				public static final long serialVersionUID = -7829008589369560703L;

				@Override
				public SwimFilter generate(@NonNull Rect rect) {
					// Example: an 800×600 rect gives 600, so amount 0.02 and scale 0.1 become 12
					// and 60 pixels. Stretch, angle, turbulence and time pass through unscaled.
					float res_c = Math.min(rect.width(), rect.height());
					return new SwimFilter(res_c * amount, res_c * scale, stretch, angle_deg, turbulence, time);
				}
			});
		}
	}

	// endregion
	// ==============================================================================================
}
