/*
 * Builds a GPU displacement filter that replaces each pixel with a nearby one chosen by a hash of
 * its position. The fragment mold works in canvas pixels. It converts the varying to a canvas
 * position and draws an angle and a distance from two hashes of that position. It then samples the
 * texture at the moved point, converted back to texture units. queuePasses enqueues the filter as
 * one soft-distortion pass. Preset turns a scale relative to the bounds into pixels each time its
 * generator runs.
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

/**
 * Scatters the pixels: each one shows the pixel at a random direction and a random distance of up
 * to u_scale_c canvas pixels from it.
 */
public class DiffuseFilter extends FilterProgram {
	public static final long serialVersionUID = 8174808844415297599L;

	/**
	 * Random values are hashed from the canvas position, so a pixel gets the same offset on every
	 * render.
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
			"    \n" +
			"    float angle = M_TAU * randUniform(coordXC_cc);\n" +
			"    float distance_c = u_scale_c * randUniform(coordXC_cc + vec2(0.37, 0.71));\n" +
			"    vec2 pos_cc = coordXC_cc + distance_c * vec2(sin(angle), cos(angle));\n" +
			"    \n" +
			"    gl_FragColor = texture2D(u_texture, " + CODE_coordFromCc_uu("pos_cc") + ");\n" +
			"}\n";

	/** Largest offset, in canvas pixels */
	public TUniformFloat u_scale_c = new TUniformFloat();

	/**
	 * Sets only the shader sources. The vertex shader places each vertex by u_vertexTransform and
	 * passes a_coord_uu through unchanged. FilterProgram turns the fragment mold into the final
	 * source.
	 */
	@Keep
	private DiffuseFilter() {
		super("varying vec2 v_coord_uu;\n\nvoid main() {\n    gl_Position = (u_vertexTransform * a_vertexPosition);\n    v_coord_uu = a_coord_uu;\n}",
				FRAGMENT_SHADER_MOLD);
	}

	/**
	 * The distance is scale_c times a hash in 0..1. That hash is taken at the position shifted by
	 * (0.37, 0.71), so it differs from the hash that picks the angle. For example, scale_c 3.2 and
	 * a hash of 0.5 move the sample 1.6 pixels along (sin, cos) of the angle. With 0, every pixel
	 * samples itself. randUniform uses the sin hash only when the shader has high fragment
	 * precision; otherwise it uses the noise-based fallback.
	 */
	public DiffuseFilter(float scale_c) {
		this();
		u_scale_c.set(scale_c);
	}

	@Override
	public void queuePasses(@NonNull FilterPassQueue queue) {
		// This program is enqueued as the only pass and marked SOFT, because it moves pixels
		// instead of only recolouring them.
		queue.add(this).distortionLevel = FilterPass.DistortionLevel.SOFT;
	}

	public static class Preset extends Filter.PresetBase<DiffuseFilter> {
		public static final long serialVersionUID = -5042796587348781865L;

		/**
		 * @param scale Largest offset as a share of the shorter side of the bounds
		 */
		public Preset(@StringRes int nameRes, @NonNull String name, final float scale) {
			// The anonymous generator captures only scale. It reads the bounds on each call, so
			// the same preset gives larger offsets on larger areas.
			super(nameRes, name, new FilterGenerator<DiffuseFilter>() {
				public static final long serialVersionUID = 5944285280982694330L;

				@Override
				public DiffuseFilter generate(@NonNull Rect bounds) {
					// e.g. 0.004 of 1000 x 800 bounds gives 3.2 pixels
					return new DiffuseFilter(scale * Math.min(bounds.width(), bounds.height()));
				}
			});
		}
	}
}
