/*
 * Applies brightness, contrast and saturation changes to every texel on the GPU. The fragment
 * shader unpremultiplies each sample, adjusts it, then premultiplies it again. It reads
 * u_brightness, u_contrast and u_saturation, which match the names of the three float fields. A
 * Preset stores three floats, and its generator builds a fresh filter from them on each call,
 * ignoring the bitmap bounds.
 */
package com.solvelin.TextureEditor.filters;

import android.graphics.Rect;
import android.support.annotation.Keep;
import android.support.annotation.NonNull;
import android.support.annotation.StringRes;

import com.solvelin.TextureEditor.filters.abstracts.Filter;
import com.solvelin.tengine.programs.vars.uniforms.TUniformFloat;

public class CorrectFilter extends FilterProgram {

	private static final long serialVersionUID = -1796539164191180255L;


	/**
	 * The order of steps matters: brightness scales rgb first, contrast then stretches around 0.5,
	 * and saturation last pushes each channel away from the channel mean. Example: 0.6 with
	 * contrast 1.5 gives 0.1*1.5+0.5 = 0.65. The rgb (0.9, 0.6, 0.3) has mean 0.6, so saturation 0
	 * gives gray 0.6 and saturation 2 gives (1.2, 0.6, 0.0). The tiny term in unpremultiply keeps
	 * alpha 0 from dividing by zero.
	 */
	private static final String FRAGMENT_SHADER_MOLD = ""
		+ "varying vec2 v_coord_uu;\n"
		+ "vec4 premultiply(vec4 c) {\n"
		+ "    return vec4(c.rgb * c.a, c.a);\n"
		+ "}\n"
		+ "vec4 unpremultiply(vec4 c) {\n"
		+ "    return vec4(c.rgb / (c.a + 0.0000001), c.a);\n"
		+ "}\n"
		+ "\n"
		+ "void main() {\n"
		+ "    vec2 coordXC_uu = " + CODE_coordXC_uu("v_coord_uu") + ";\n"
		+ "    vec4 c = texture2D(u_texture, coordXC_uu);\n"
		+ "    c = unpremultiply(c);\n"
		+ "    \n"
		+ "    // apply brightness\n"
		+ "    c.rgb *= u_brightness;\n"
		+ "    \n"
		+ "    // apply contrast\n"
		+ "    c.rgb = (c.rgb - vec3(0.5)) * u_contrast + vec3(0.5);\n"
		+ "    \n"
		+ "    // apply saturation\n"
		+ "    float v = (c.r + c.g + c.b) / 3.0;\n"
		+ "    c.rgb = v + (c.rgb - v) * u_saturation;\n"
		+ "    \n"
		+ "    c = premultiply(c);\n"
		+ "    gl_FragColor = c;\n"
		+ "}";


	public TUniformFloat u_brightness = new TUniformFloat();
	public TUniformFloat u_contrast = new TUniformFloat();
	public TUniformFloat u_saturation = new TUniformFloat();


	@Keep
	public CorrectFilter() {
		super("varying vec2 v_coord_uu;\n"
				+ "\n"
				+ "void main() {\n"
				+ "    gl_Position = (u_vertexTransform * a_vertexPosition);\n"
				+ "    v_coord_uu = a_coord_uu;\n"
				+ "}",
			FRAGMENT_SHADER_MOLD);
	}


	/**
	 * Private, and called only from the Preset generator; this() builds the shader program before
	 * the uniforms are set.
	 */
	private CorrectFilter(float brightness, float contrast, float saturation) {
		this();
		u_brightness.set(brightness);
		u_contrast.set(contrast);
		u_saturation.set(saturation);
	}


	public static class Preset extends Filter.PresetBase<CorrectFilter> {
		private static final long serialVersionUID = -2521830494422229998L;


		public Preset(@StringRes int nameRes, @NonNull String description, final float brightness, final float contrast, final float saturation) {
			super(nameRes,
				description,
				new FilterGenerator<CorrectFilter>() {
					private static final long serialVersionUID = -447453600341667111L;


					@Override
					public CorrectFilter generate(@NonNull Rect bitmapRect) {
						return new CorrectFilter(brightness, contrast, saturation);
					}
				});
		}
	}
}
