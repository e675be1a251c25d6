/*
 * Turns each pixel of u_texture gray using one of six channel mixes and keeps its alpha. The
 * chosen Composition's id goes into the u_composition uniform, and the fragment shader tests that
 * uniform against the same ids spliced into its source, so the Java and GLSL numbering cannot
 * drift apart. Preset captures one Composition and builds a new filter from it on each generate
 * call, ignoring imageBounds.
 */
package com.solvelin.TextureEditor.filters;

import android.graphics.Rect;
import android.support.annotation.Keep;
import android.support.annotation.NonNull;
import android.support.annotation.StringRes;

import com.solvelin.TextureEditor.R;
import com.solvelin.TextureEditor.filters.abstracts.Filter;
import com.solvelin.tengine.programs.vars.uniforms.TUniformInt;

/** Grayscale filters which remove saturation from image
 */
public class GrayscaleFilter extends FilterProgram {

	public static final long serialVersionUID = -8151137514067551310L;

	public TUniformInt u_composition = new TUniformInt();

	@Keep private GrayscaleFilter() {
		super("varying vec2 v_coord_uu;\n\nvoid main() {\n    gl_Position = (u_vertexTransform * a_vertexPosition);\n    v_coord_uu = a_coord_uu;\n}",
				FRAGMENT_SHADER_MOLD);
	}

	public GrayscaleFilter(@NonNull Composition composition) {
		this();
		u_composition.set(composition.id);
	}

	public enum Composition implements LabeledIdEnum {
		/**
		 * EQUAL has no shader branch of its own: it and any unmatched id fall to the last branch,
		 * which weights r, g and b by 0.333, 0.334 and 0.333.
		 */
		EQUAL(0, R.string.t_Equal),
		/**
		 * INTENSITY weights r, g and b by 0.211, 0.715 and 0.074, and NTSC_LUMA by 0.301, 0.590
		 * and 0.109, so pure red becomes 0.211 or 0.301. Each mix sums to 1, so a color scaled by
		 * alpha gives its gray scaled by the same alpha.
		 */
		INTENSITY(1, R.string.t_Intensity),
		NTSC_LUMA(2, R.string.t_Ntsc_Luma),
		/**
		 * FROM_RED, FROM_GREEN and FROM_BLUE copy that single channel into all three outputs.
		 */
		FROM_RED(3, R.string.t_From_Red),
		FROM_GREEN(4, R.string.t_From_Green),
		FROM_BLUE(5, R.string.t_From_Blue);

		private int id;
		private int labelRes;

		Composition(int id, @StringRes int labelRes) {
			this.id = id;
			this.labelRes = labelRes;
		}

		/**
		 * Indexes values() directly, so it relies on each id equaling its constant's ordinal; an
		 * id outside 0 to 5 throws ArrayIndexOutOfBoundsException.
		 */
		public static Composition getById(int id) {
			return Composition.values()[id];
		}

		@Override @StringRes public int getLabelRes() {
			return labelRes;
		}

		@Override public int getId() {
			return id;
		}
	}

	/* mold for fragment shader */
	private static final String FRAGMENT_SHADER_MOLD =
		"varying vec2 v_coord_uu;\n" +
		"\n" +
		"void main() {\n" +
		"    vec2 coordXC_uu = " + FilterProgram.CODE_coordXC_uu("v_coord_uu") + ";\n" +
		"    \n" +
		"    vec4 tc = texture2D(u_texture, coordXC_uu);\n" +
		"    \n" +
		"    float gray;\n" +
		"    if (u_composition == " + Composition.INTENSITY.id + ") {\n" +
		"        gray = tc.r * 0.211 + tc.g * 0.715 + tc.b * 0.074;\n" +
		"        \n" +
		"    } else if (u_composition == " + Composition.NTSC_LUMA.id + ") {\n" +
		"        gray = tc.r * 0.301 + tc.g * 0.590 + tc.b * 0.109;\n" +
		"        \n" +
		"    } else if (u_composition == " + Composition.FROM_RED.id + ") {\n" +
		"        gray = tc.r;\n" +
		"        \n" +
		"    } else if (u_composition == " + Composition.FROM_GREEN.id + ") {\n" +
		"        gray = tc.g;\n" +
		"        \n" +
		"    } else if (u_composition == " + Composition.FROM_BLUE.id + ") {\n" +
		"        gray = tc.b;\n" +
		"        \n" +
		"    } else {\n" +
		"        gray = tc.r * 0.333 + tc.g * 0.334 + tc.b * 0.333;\n" +
		"        \n" +
		"    }\n" +
		"    \n" +
		"    gl_FragColor = vec4(gray, gray, gray, tc.a);\n" +
		"}\n";

	public static class Preset extends Filter.PresetBase<GrayscaleFilter> {

		private static final long serialVersionUID = 3849892487478968095L;

		public Preset(@StringRes int nameRes, @NonNull String description, @NonNull final Composition composition) {
			super(nameRes, description, new FilterGenerator<GrayscaleFilter>() {
				private static final long serialVersionUID = -6322574881935368723L;

				@Override public GrayscaleFilter generate(@NonNull Rect imageBounds) {
					return new GrayscaleFilter(composition);
				}
			});
		}

	}

}
