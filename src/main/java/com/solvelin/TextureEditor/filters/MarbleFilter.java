/*
 * Builds a GPU displacement filter that warps the image along a Perlin noise field. The fragment
 * mold scales the pixel's canvas position down by u_scale_c and feeds it to perlinNoise2D. The
 * noise value picks an angle, and the texture is sampled at the position moved along that angle by
 * u_amount times u_scale_c. queuePasses enqueues the filter as one soft-distortion pass. Preset
 * converts shares of the bounds into pixel scales when its generator runs.
 */
package com.solvelin.TextureEditor.filters;

import android.graphics.Rect;
import android.support.annotation.Keep;
import android.support.annotation.NonNull;
import android.support.annotation.StringRes;

import com.solvelin.TextureEditor.filters.abstracts.Filter;
import com.solvelin.TextureEditor.filters.helpers.FilterPass;
import com.solvelin.TextureEditor.filters.helpers.FilterPassQueue;
import com.solvelin.tengine.programs.vars.uniforms.TUniformFloat;
import com.solvelin.tengine.programs.vars.uniforms.TUniformVec2;

/**
 * Marble distortion: each pixel shows the pixel at an offset whose direction follows Perlin noise.
 */
public class MarbleFilter extends FilterProgram {
	public static final long serialVersionUID = -7847206700838740097L;

	/**
	 * The noise is sampled at the canvas position divided by u_scale_c (at least 1 pixel). Its
	 * value, moved to 0..1, times u_turbulence turns gives the direction; the offset is u_amount
	 * times u_scale_c long on each axis.
	 */
	private static final String FRAGMENT_SHADER_MOLD =
			"varying vec2 v_coord_uu;\n" +
			"#define M_TAU 6.2831853071795864769252867665590\n" +
			"vec2 mod289(vec2 x) {\n" +
			"    return x - floor(x * (1.0 / 289.0)) * 289.0;\n" +
			"}\n" +
			"vec3 mod289(vec3 x) {\n" +
			"    return x - floor(x * (1.0 / 289.0)) * 289.0;\n" +
			"}\n" +
			"vec4 mod289(vec4 x) {\n" +
			"    return x - floor(x * (1.0 / 289.0)) * 289.0;\n" +
			"}\n" +
			"vec3 permute(vec3 x) {\n" +
			"    return mod289(((x*34.0)+1.0)*x);\n" +
			"}\n" +
			"vec4 permute(vec4 x) {\n" +
			"    return mod289(((x*34.0)+1.0)*x);\n" +
			"}\n" +
			"vec4 taylorInvSqrt(vec4 r) {\n" +
			"    return 1.79284291400159 - 0.85373472095314 * r;\n" +
			"}\n" +
			"vec2 fade(vec2 t) {\n" +
			"    return t*t*t*(t*(t*6.0-15.0)+10.0);\n" +
			"}\n" +
			"float perlinNoise2D(vec2 P) {\n" +
			"    vec4 Pi = floor(P.xyxy) + vec4(0.0, 0.0, 1.0, 1.0);\n" +
			"    vec4 Pf = fract(P.xyxy) - vec4(0.0, 0.0, 1.0, 1.0);\n" +
			"    Pi = mod289(Pi); // To avoid truncation effects in permutation\n" +
			"    vec4 ix = Pi.xzxz;\n" +
			"    vec4 iy = Pi.yyww;\n" +
			"    vec4 fx = Pf.xzxz;\n" +
			"    vec4 fy = Pf.yyww;\n" +
			"    \n" +
			"    vec4 i = permute(permute(ix) + iy);\n" +
			"    \n" +
			"    vec4 gx = fract(i * (1.0 / 41.0)) * 2.0 - 1.0 ;\n" +
			"    vec4 gy = abs(gx) - 0.5 ;\n" +
			"    vec4 tx = floor(gx + 0.5);\n" +
			"    gx = gx - tx;\n" +
			"    \n" +
			"    vec2 g00 = vec2(gx.x,gy.x);\n" +
			"    vec2 g10 = vec2(gx.y,gy.y);\n" +
			"    vec2 g01 = vec2(gx.z,gy.z);\n" +
			"    vec2 g11 = vec2(gx.w,gy.w);\n" +
			"    \n" +
			"    vec4 norm = taylorInvSqrt(vec4(dot(g00, g00), dot(g01, g01), dot(g10, g10), dot(g11, g11)));\n" +
			"    g00 *= norm.x;\n" +
			"    g01 *= norm.y;\n" +
			"    g10 *= norm.z;\n" +
			"    g11 *= norm.w;\n" +
			"    \n" +
			"    float n00 = dot(g00, vec2(fx.x, fy.x));\n" +
			"    float n10 = dot(g10, vec2(fx.y, fy.y));\n" +
			"    float n01 = dot(g01, vec2(fx.z, fy.z));\n" +
			"    float n11 = dot(g11, vec2(fx.w, fy.w));\n" +
			"    \n" +
			"    vec2 fade_xy = fade(Pf.xy);\n" +
			"    vec2 n_x = mix(vec2(n00, n01), vec2(n10, n11), fade_xy.x);\n" +
			"    float n_xy = mix(n_x.x, n_x.y, fade_xy.y);\n" +
			"    return 2.3 * n_xy;\n" +
			"}\n" +
			"\n" +
			"void main() {\n" +
			"    vec2 coordXC_cc = " + CODE_coordXC_cc("v_coord_uu") + ";\n" +
			"    \n" +
			"    float n = perlinNoise2D(coordXC_cc / max(u_scale_c, vec2(1.0)));\n" +
			"    float angle = M_TAU * u_turbulence * (0.5 + 0.5 * n);\n" +
			"    vec2 pos_cc = coordXC_cc + u_amount * u_scale_c * vec2(-sin(angle), cos(angle));\n" +
			"    \n" +
			"    gl_FragColor = texture2D(u_texture, " + CODE_coordFromCc_uu("pos_cc") + ");\n" +
			"}\n";

	/** Noise cell size and largest offset, in canvas pixels */
	public TUniformVec2 u_scale_c = new TUniformVec2();
	/**
	 * Offset length in units of u_scale_c on each axis. With scale (40, 20) and amount 0.5, a
	 * pixel moves by up to 20 pixels horizontally and 10 vertically. The exact step is those
	 * lengths times (-sin, cos) of the angle.
	 */
	public TUniformFloat u_amount = new TUniformFloat();
	/**
	 * Number of turns the noise range spans. Noise near 0 maps to half of it, so turbulence 1
	 * gives angle pi and direction (0, -1). Larger values make neighbouring pixels point further
	 * apart.
	 */
	public TUniformFloat u_turbulence = new TUniformFloat();

	/**
	 * Sets only the shader sources and leaves the uniforms unset.
	 */
	@Keep
	private MarbleFilter() {
		super("varying vec2 v_coord_uu;\n\nvoid main() {\n    gl_Position = (u_vertexTransform * a_vertexPosition);\n    v_coord_uu = a_coord_uu;\n}",
				FRAGMENT_SHADER_MOLD);
	}

	/**
	 * The noise divisor is raised to at least 1 pixel per axis, so a zero scale does not divide by
	 * zero. The offset still uses the raw scale, so a zero scale moves nothing on that axis.
	 */
	public MarbleFilter(float scaleX_c, float scaleY_c, float amount, float turbulence) {
		this();
		u_scale_c.set(scaleX_c, scaleY_c);
		u_amount.set(amount);
		u_turbulence.set(turbulence);
	}

	@Override
	public void queuePasses(@NonNull FilterPassQueue queue) {
		// This program is enqueued as the only pass and marked SOFT, because it moves pixels
		// instead of only recolouring them.
		queue.add(this).distortionLevel = FilterPass.DistortionLevel.SOFT;
	}

	public static class Preset extends Filter.PresetBase<MarbleFilter> {
		public static final long serialVersionUID = 8793290451297636596L;

		/**
		 * @param scaleX Scale as a share of the bounds width
		 * @param scaleY Scale as a share of the bounds height
		 */
		public Preset(@StringRes int nameRes, @NonNull String name, final float scaleX, final float scaleY, final float amount,
				final float turbulence) {
			super(nameRes, name, new FilterGenerator<MarbleFilter>() {
				public static final long serialVersionUID = -7348503127917024430L;

				@Override
				public MarbleFilter generate(@NonNull Rect bounds) {
					// Example with 1000 x 800 bounds and both shares at 0.05: the scale becomes
					// (50, 40) pixels. Non-square bounds therefore stretch the noise cells to
					// match.
					return new MarbleFilter(scaleX * bounds.width(), scaleY * bounds.height(), amount, turbulence);
				}
			});
		}
	}
}
