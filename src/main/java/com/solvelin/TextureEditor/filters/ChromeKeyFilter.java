/*
 * Builds a GPU filter that clears pixels close in colour to one background colour. The public
 * constructor fills four uniforms that the fragment mold reads, and Preset keeps fixed arguments
 * in a generator that builds a new filter on each call. The mold first undoes premultiplied alpha
 * on each sample, then compares it with the uniform colour in HSV.
 */
package com.solvelin.TextureEditor.filters;

import android.graphics.Rect;
import android.support.annotation.ColorInt;
import android.support.annotation.Keep;
import android.support.annotation.NonNull;
import android.support.annotation.StringRes;

import com.solvelin.TextureEditor.filters.abstracts.Filter;
import com.solvelin.tengine.programs.vars.uniforms.TUniformFloat;
import com.solvelin.tengine.programs.vars.uniforms.TUniformVec4;

/**
 * Erases (makes transparent) the pixels whose hue, saturation and brightness all lie within the
 * tolerances of those of u_backColor. Hue distances go around the hue circle, so 0.95 and 0.05
 * are 0.1 apart.
 */
public class ChromeKeyFilter extends FilterProgram {
	public static final long serialVersionUID = 8459223859282733444L;

	/**
	 * The sample's rgb is divided by its alpha plus a tiny term, so a fully transparent pixel does
	 * not divide by zero. The back colour is converted as given. A pixel becomes vec4(0.0) only
	 * when all three distances are strictly below their tolerances, so a tolerance of 0 on any
	 * component keeps every pixel. After the wrap step the hue distance is never more than 0.5.
	 */
	private static final String FRAGMENT_SHADER_MOLD =
			"varying vec2 v_coord_uu;\n" +
			"vec3 rgb2hsv(vec3 c) {\n" +
			"    vec4 p = mix(vec4(c.bg, -1.0, 2.0 / 3.0), vec4(c.gb, 0.0, -1.0 / 3.0), step(c.b, c.g));\n" +
			"    vec4 q = mix(vec4(p.xyw, c.r), vec4(c.r, p.yzx), step(p.x, c.r));\n" +
			"    float d = q.x - min(q.w, q.y);\n" +
			"    return vec3(abs(q.z + (q.w - q.y) / (6.0 * d + 0.0001)), d / (q.x + 0.0001), q.x);\n" +
			"}\n" +
			"\n" +
			"void main() {\n" +
			"    vec2 coordXC_uu = " + CODE_coordXC_uu("v_coord_uu") + ";\n" +
			"    \n" +
			"    vec4 tc = texture2D(u_texture, coordXC_uu);\n" +
			"    vec3 d = abs(rgb2hsv(tc.rgb / (tc.a + 0.0000001)) - rgb2hsv(u_backColor.rgb));\n" +
			"    d.x = min(d.x, 1.0 - d.x);\n" +
			"    \n" +
			"    if (all(lessThan(d, vec3(u_hTolerance, u_sTolerance, u_vTolerance))))\n" +
			"        gl_FragColor = vec4(0.0);\n" +
			"    else\n" +
			"        gl_FragColor = tc;\n" +
			"}\n";

	public TUniformFloat u_hTolerance = new TUniformFloat();
	public TUniformFloat u_sTolerance = new TUniformFloat();
	public TUniformFloat u_vTolerance = new TUniformFloat();
	/** The colour to erase; only its rgb counts */
	public TUniformVec4 u_backColor = new TUniformVec4();

	/**
	 * Sets only the shader sources and leaves the uniforms unset.
	 */
	@Keep
	private ChromeKeyFilter() {
		super("varying vec2 v_coord_uu;\n\nvoid main() {\n    gl_Position = (u_vertexTransform * a_vertexPosition);\n    v_coord_uu = a_coord_uu;\n}",
				FRAGMENT_SHADER_MOLD);
	}

	/**
	 * Tolerances are passed to the shader unchanged, with no clamping. They are compared with
	 * absolute differences of HSV components in 0..1.
	 */
	public ChromeKeyFilter(float hTolerance, float sTolerance, float vTolerance, @ColorInt int backColor) {
		this();
		u_hTolerance.set(hTolerance);
		u_sTolerance.set(sTolerance);
		u_vTolerance.set(vTolerance);
		u_backColor.set(backColor);
	}

	public static class Preset extends Filter.PresetBase<ChromeKeyFilter> {
		public static final long serialVersionUID = 1116596336868400283L;

		public Preset(@StringRes int nameRes, @NonNull String name, final float hTolerance, final float sTolerance,
				final float vTolerance, @ColorInt final int backColor) {
			// The generator ignores bounds because no value here depends on the image size. Each
			// call builds a fresh filter from the captured arguments.
			super(nameRes, name, new FilterGenerator<ChromeKeyFilter>() {
				public static final long serialVersionUID = -365422922913393686L;

				@Override
				public ChromeKeyFilter generate(@NonNull Rect bounds) {
					return new ChromeKeyFilter(hTolerance, sTolerance, vTolerance, backColor);
				}
			});
		}
	}
}
