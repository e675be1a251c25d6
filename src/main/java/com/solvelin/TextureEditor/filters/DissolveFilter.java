/*
 * Builds a GPU filter that erases a random share of the pixels, with an optional soft edge. Each
 * pixel gets a hash value from its canvas position. The fragment mold turns that value, density
 * and softness into a weight f. It then multiplies the whole premultiplied sample, colour and
 * alpha together, by the smooth step f*f*(3-2f). Preset keeps density and softness fixed and
 * ignores the bounds.
 */
package com.solvelin.TextureEditor.filters;

import android.graphics.Rect;
import android.support.annotation.Keep;
import android.support.annotation.NonNull;
import android.support.annotation.StringRes;

import com.solvelin.TextureEditor.filters.abstracts.Filter;
import com.solvelin.tengine.programs.vars.uniforms.TUniformFloat;

/**
 * Keeps about a density share of the pixels and erases the others at random. With softness,
 * pixels near the random threshold fade instead of being cut.
 */
public class DissolveFilter extends FilterProgram {
	public static final long serialVersionUID = -4204877678331412131L;

	/**
	 * A pixel keeps its colour when its random value r lies above d = (1 - density) * (1 +
	 * softness); below d - softness it is erased, in between it fades smoothly. Random values are
	 * hashed from the canvas position, so a pixel gets the same one on every render.
	 */
	private static final String FRAGMENT_SHADER_MOLD =
			"varying vec2 v_coord_uu;\n" +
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
			"\n" +
			"void main() {\n" +
			"    vec2 coordXC_cc = " + CODE_coordXC_cc("v_coord_uu") + ";\n" +
			"    vec2 coordXC_uu = " + CODE_coordFromCc_uu("coordXC_cc") + ";\n" +
			"    \n" +
			"    float d = (1.0 - u_density) * (1.0 + u_softness);\n" +
			"    float f = clamp((randUniform(coordXC_cc) - d + u_softness) / max(u_softness, 0.0001), 0.0, 1.0);\n" +
			"    gl_FragColor = texture2D(u_texture, coordXC_uu) * f * f * (3.0 - 2.0 * f);\n" +
			"}\n";

	/**
	 * Share of pixels kept. Scaling d by 1 + softness keeps both ends exact. At 1, d is 0, so f is
	 * at least 1 and every pixel stays. At 0, d - softness is 1, and since the hash stays below 1,
	 * every pixel is erased.
	 */
	public TUniformFloat u_density = new TUniformFloat();
	/**
	 * Width of the fade band, in hash units. At 0 the divisor falls back to 0.0001, which gives an
	 * almost hard cut at r = 1 - density.
	 */
	public TUniformFloat u_softness = new TUniformFloat();

	@Keep
	private DissolveFilter() {
		super("varying vec2 v_coord_uu;\n\nvoid main() {\n    gl_Position = (u_vertexTransform * a_vertexPosition);\n    v_coord_uu = a_coord_uu;\n}",
				FRAGMENT_SHADER_MOLD);
	}

	/**
	 * Example with density 0.7 and softness 0.2: d = 0.3 * 1.2 = 0.36. Hashes of 0.36 or more keep
	 * the pixel, and hashes of 0.16 or less erase it. A hash of 0.26 gives f = 0.1 / 0.2 = 0.5, so
	 * the weight is 0.25 * 2 = 0.5 and the pixel keeps half its colour and alpha.
	 */
	public DissolveFilter(float density, float softness) {
		this();
		u_density.set(density);
		u_softness.set(softness);
	}

	public static class Preset extends Filter.PresetBase<DissolveFilter> {
		public static final long serialVersionUID = -4866740396351314087L;

		public Preset(@StringRes int nameRes, @NonNull String name, final float density, final float softness) {
			super(nameRes, name, new FilterGenerator<DissolveFilter>() {
				public static final long serialVersionUID = 3969976588558477698L;

				@Override
				public DissolveFilter generate(@NonNull Rect bounds) {
					// Bounds are ignored because density and softness are measured against the
					// hash range, not the image size.
					return new DissolveFilter(density, softness);
				}
			});
		}
	}
}
