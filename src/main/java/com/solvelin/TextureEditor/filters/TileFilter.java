/*
 * Tiles the input texture across the output by multiplying the interpolated coordinate by u_count
 * and wrapping it, either repeating each tile or reflecting every other one. The constructor with
 * arguments fills the two uniforms after the private constructor builds the shader program. Preset
 * captures count and mirror in a generator that builds a fresh filter on each call.
 */
package com.solvelin.TextureEditor.filters;

import android.graphics.Rect;
import android.support.annotation.Keep;
import android.support.annotation.NonNull;
import android.support.annotation.StringRes;

import com.solvelin.TextureEditor.filters.abstracts.Filter;
import com.solvelin.tengine.programs.vars.uniforms.TUniformBool;
import com.solvelin.tengine.programs.vars.uniforms.TUniformFloat;

public class TileFilter extends FilterProgram {

	/**
	 * With mirror on, the coordinate is taken mod 2 and any part above 1 is reflected, which flips
	 * alternate tiles. For v 0.4 and count 3 the scaled coordinate is 1.2. Mirroring turns that
	 * into 0.8, while plain mod 1 repeating gives 0.2.
	 */
	private static final String   FRAGMENT_SHADER_MOLD =
		"varying vec2 v_coord_uu;\n" +

		"\n" +
		"void main() {\n" +
		"    vec2 coord_tt = v_coord_uu * u_count;\n" +
		"    if (u_mirror) {\n" +
		"        coord_tt = mod(coord_tt, 2.);\n" +
		"        if (coord_tt.x > 1.) coord_tt.x = (2. - coord_tt.x);\n" +
		"        if (coord_tt.y > 1.) coord_tt.y = (2. - coord_tt.y);\n" +
		"    } else {\n" +
		"        coord_tt = mod(coord_tt, 1.);\n" +
		"    }\n" +
		"    gl_FragColor = texture2D(u_texture, coord_tt);\n" +
		"}\n";
	public static final long serialVersionUID = -7110870709727336576L;

	public TUniformFloat  u_count  = new TUniformFloat();
	public TUniformBool   u_mirror = new TUniformBool();

	@Keep
	private TileFilter() {
		super("varying vec2 v_coord_uu;\n" +
				"\n" +
				"void main() {\n" +
				"    gl_Position = (u_vertexTransform * a_vertexPosition);\n" +
				"    v_coord_uu = a_coord_uu;\n" +
				"}", FRAGMENT_SHADER_MOLD);
	}

	public TileFilter(float count, boolean mirror) {
		this();
		u_count.set(count);
		u_mirror.set(mirror);
	}

	// region drawing and helpers

	@Override
	public void draw() {
		super.draw();
	}

	// endregion

	// region presets

	public static class Preset extends Filter.PresetBase<TileFilter> {

		public static final long              serialVersionUID = 8521084466270606892L;

		public Preset(@StringRes int titleRes, @NonNull String presetName, final float count, final boolean mirror) {
			super(titleRes, presetName, new FilterGenerator<TileFilter>() {

				public static final long serialVersionUID = -5665443315874393058L;

				@Override
				public TileFilter generate(@NonNull Rect appliedArea) {
					// The applied area is not used, so every call yields a filter with the same
					// count and mirror.
					return new TileFilter(count, mirror);
				}
			});
		}
	}

	// endregion
}
