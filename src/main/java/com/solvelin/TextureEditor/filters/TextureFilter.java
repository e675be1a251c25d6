/*
 * Overlays procedural noise on an image. The shader measures each pixel's position from
 * u_origin_cc, then rotates, scales and stretches it. It evaluates either one Perlin octave or a
 * summed turbulence and maps the result to a 0..1 weight times amount. That weight picks a color
 * between the start and end colors. This color and the source texel meet at the {MARKER_BLEND}
 * placeholder, under the shader variable names returned by _c1Var and _c2Var. Presets ignore the
 * target rectangle.
 */
package com.solvelin.TextureEditor.filters;

import android.graphics.Rect;
import android.support.annotation.ColorInt;
import android.support.annotation.Keep;
import android.support.annotation.NonNull;
import android.support.annotation.StringRes;

import com.solvelin.TextureEditor.filters.abstracts.BlendFilter;
import com.solvelin.TextureEditor.filters.abstracts.Filter;
import com.solvelin.appsupport.helper.MH;
import com.solvelin.tengine.programs.vars.uniforms.TUniformFloat;
import com.solvelin.tengine.programs.vars.uniforms.TUniformVec4;

public class TextureFilter extends BlendFilter
{
	public static final long serialVersionUID = -7491644453294657114L;

	/**
	 * perlinNoise2D is gradient noise over the four surrounding lattice corners. It wraps corner
	 * indices with mod289 so permute keeps float precision, normalises gradients with
	 * taylorInvSqrt, blends with the quintic fade and scales the result by 2.3. turbulence2D sums
	 * abs(noise) at doubling frequencies from 2, each weighted by 1/frequency, while the frequency
	 * stays at or below octaves, for at most six terms. Example: octaves 8 uses frequencies 2, 4
	 * and 8 with weights 1/2, 1/4 and 1/8. Below 2 it adds no term and returns 0.
	 */
	private static final String FRAGMENT_SHADER_MOLD =
			"varying vec2 v_coord_uu;\n" +
			"float gain(float a, float b) {\n" +
			"    float c = (1.0 / b - 2.0) * (1.0 - 2.0 * a);\n" +
			"    if (a < 0.5) return a / (c + 1.0);\n" +
			"    return (c - a) / (c - 1.0);\n" +
			"}\n" +
			"float bias(float a, float b) {\n" +
			"    return a / (1.0 + (1.0 - a) * (1.0 / b - 2.0));\n" +
			"}\n" +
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
			"float precisionSafeUniformNoise2D(vec2 v) {\n" +
			"    vec4 C = vec4(0.211324865405187, 0.366025403784439, -0.577350269189626, 0.024390243902439);\n" +
			"    \n" +
			"    vec2 i  = floor(v + dot(v, C.yy) );\n" +
			"    vec2 x0 = v - i + dot(i, C.xx);\n" +
			"    \n" +
			"    vec2 i1;\n" +
			"    i1 = (x0.x > x0.y) ? vec2(1.0, 0.0) : vec2(0.0, 1.0);\n" +
			"    vec4 x12 = x0.xyxy + C.xxzz;\n" +
			"    x12.xy -= i1;\n" +
			"    \n" +
			"    i = mod289(i); // Avoid truncation effects in permutation\n" +
			"    vec3 p = permute( permute( i.y + vec3(0.0, i1.y, 1.0 )) + i.x + vec3(0.0, i1.x, 1.0 ));\n" +
			"    \n" +
			"    vec3 m = max(0.5 - vec3(dot(x0,x0), dot(x12.xy,x12.xy), dot(x12.zw,x12.zw)), 0.0);\n" +
			"    m = m*m;\n" +
			"    m = m*m;\n" +
			"    \n" +
			"    vec3 x = 2.0 * fract(p * C.www) - 1.0;\n" +
			"    vec3 h = abs(x) - 0.5;\n" +
			"    vec3 ox = floor(x + 0.5);\n" +
			"    vec3 a0 = x - ox;\n" +
			"    \n" +
			"    m *= 1.79284291400159 - 0.85373472095314 * ( a0*a0 + h*h );\n" +
			"    \n" +
			"    vec3 g;\n" +
			"    g.x  = a0.x  * x0.x  + h.x  * x0.y;\n" +
			"    g.yz = a0.yz * x12.xz + h.yz * x12.yw;\n" +
			"    return 130.0 * dot(m, g);\n" +
			"}\n" +
			"float precisionSafeRandUniform2D(vec2 v) {\n" +
			"    float r = precisionSafeUniformNoise2D(v * 10.);\n" +
			"    r = .5 + .5*r;\n" +
			"    return fract(sin(mod(r*18.902, 3.14)+1.) * 40.5453);\n" +
			"}\n" +
			"float randUniform(vec2 v) {\n" +
			"  #ifdef GL_FRAGMENT_PRECISION_HIGH\n" +
			"    return fract(sin(mod(dot(v, vec2(12.9898, 78.233)), 3.14)) * 43758.5453);\n" +
			"  #else\n" +
			"    return precisionSafeRandUniform2D(v);\n" +
			"  #endif\n" +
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
			"float turbulence2D(vec2 p, float octaves) {\n" +
			"    float t = 0.;\n" +
			"    float f = 1.;\n" +
			"    for (float i = 0.; i <= 5.; i++) {\n" +
			"        f *= 2.;\n" +
			"        if (f > octaves) break;\n" +
			"        t += abs(perlinNoise2D(f * p)) / f;\n" +
			"    }\n" +
			"    return t;\n" +
			"}\n" +
			"\n" +
			"void main() {\n" +
			"    vec2 coordXC_cc = " + CODE_coordXC_cc("v_coord_uu") + ";\n" +
			"    vec2 coordXC_uu = " + CODE_coordFromCc_uu("coordXC_cc") + ";\n" +
			"    vec2 coordXC_co = coordXC_cc - u_origin_cc;\n" +
			"    \n" +
			"    float c = cos(u_angleRad);\n" +
			"    float s = sin(u_angleRad);\n" +
			"    float nx = dot(coordXC_co, vec2(+c, +s));\n" +
			"    float ny = dot(coordXC_co, vec2(-s, +c));\n" +
			"    \n" +
			"    nx /= u_scale;\n" +
			"    ny /= (u_scale * u_stretch);\n" +
			"    vec2 pos = vec2(nx, ny);\n" +
			"    \n" +
			"    float f = (u_turbulence == 1.0 ? perlinNoise2D(pos) : turbulence2D(pos, u_turbulence));\n" +
			"    f = (f * 0.5) + 0.5;\n" +
			"    f = gain(f, 0.5);\n" +
			"    f = bias(f, 0.5);\n" +
			"    f *= u_amount;\n" +
			"    \n" +
			"    vec4 tc = texture2D(u_texture, coordXC_uu);\n" +
			"    vec4 fc = mix(u_startColor, u_endColor, f);\n" +
			"{MARKER_BLEND}" +
			"}\n";

	/**
	 * Multiplies the final 0..1 noise weight: 0 leaves fc at the start color and 1 allows the full
	 * start-to-end range.
	 */
	public TUniformFloat u_amount = new TUniformFloat();
	/**
	 * Noise cell size in the same units as coordXC_co; larger values give coarser texture.
	 */
	public TUniformFloat u_scale = new TUniformFloat();
	/**
	 * Extra divisor on the rotated y axis only, so values above 1 elongate the pattern along that
	 * axis.
	 */
	public TUniformFloat u_stretch = new TUniformFloat();
	/**
	 * Rotation of the noise frame about u_origin_cc, converted from degrees in the constructor.
	 */
	public TUniformFloat u_angleRad = new TUniformFloat();
	/**
	 * Exactly 1.0 selects a single Perlin octave. Any other value becomes the top frequency passed
	 * to turbulence2D, which yields 0 below 2.
	 */
	public TUniformFloat u_turbulence = new TUniformFloat();
	/**
	 * Color at weight 0, mixed toward u_endColor as the weight grows.
	 */
	public TUniformVec4 u_startColor = new TUniformVec4();
	public TUniformVec4 u_endColor = new TUniformVec4();

	@Keep
	private TextureFilter() {
		super(FRAGMENT_SHADER_MOLD);
	}

	/**
	 * blendOperation is handed to the BlendFilter constructor together with the shader; the angle
	 * is stored in radians for the shader's cos and sin.
	 */
	public TextureFilter(float amount, @NonNull BlendOperation blendOperation, float scale, float stretch, float angle_deg, float turbulence, @ColorInt int startColor, @ColorInt int endColor) {
		super(FRAGMENT_SHADER_MOLD, blendOperation);

		u_amount.set(amount);
		u_scale.set(scale);
		u_stretch.set(stretch);
		u_angleRad.set(MH.radFromDeg(angle_deg));
		u_turbulence.set(turbulence);
		u_startColor.set(startColor);
		u_endColor.set(endColor);
	}

	@NonNull
	@Override
	protected String _c1Var() { return "tc"; }

	@NonNull
	@Override
	protected String _c2Var() { return "fc"; }

	// endregion instance
	// ==============================================================================================
	// region preset

	public static class Preset extends Filter.PresetBase<TextureFilter> {
		public static final long serialVersionUID = -797607821015161297L;

		public Preset(@StringRes int labelRes, @NonNull final String name, final float amount, @NonNull final BlendOperation blendOperation, final float scale, final float stretch, final float angle_deg, final float turbulence, @ColorInt final int startColor, @ColorInt final int endColor) {
			super(labelRes, name, new FilterGenerator<TextureFilter>() {
				public static final long serialVersionUID = -2389127180569973436L;

				@Override
				public TextureFilter generate(@NonNull Rect rect) {
					return new TextureFilter(amount, blendOperation, scale, stretch, angle_deg, turbulence, startColor, endColor);
				}
			});
		}
	}

	// endregion
	// ==============================================================================================
}
