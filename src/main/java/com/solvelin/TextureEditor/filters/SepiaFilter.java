package com.solvelin.TextureEditor.filters;

import android.graphics.Rect;
import android.support.annotation.Keep;
import android.support.annotation.NonNull;
import android.support.annotation.StringRes;

import com.solvelin.TextureEditor.R;
import com.solvelin.TextureEditor.filters.abstracts.Filter;
import com.solvelin.tengine.programs.vars.uniforms.TUniformInt;

/**
 * Tones the image sepia-like in one of four styles and keeps the original alpha.
 */
public class SepiaFilter extends FilterProgram {
	// -- C O N S T A N T S -- //

	public static final long serialVersionUID = -8151137514067551310L;

	/**
	 * Toning works on unpremultiplied colour, and the result is premultiplied again at the end.
	 * The non-soft styles add a fixed tint to the luma; for GREEN_MAJORED it is 0.117 × (0.88,
	 * 2.45, 1.43) ≈ (0.103, 0.287, 0.167). TOP_SEPIA and any other unmatched id take the last
	 * branch. Results are not clamped: white under SOFT gives red 1.351.
	 */
	private static final String FRAGMENT_SHADER_MOLD =
			"varying vec2 v_coord_uu;\n" +
			"vec4 unpremultiply(vec4 c) {\n" +
			"    return vec4(c.rgb / (c.a + 0.0000001), c.a);\n" +
			"}\n" +
			"\n" +
			"void main() {\n" +
			"    vec2 coordXC_uu = " + CODE_coordXC_uu("v_coord_uu") + ";\n" +
			"    \n" +
			"    vec4 tc = texture2D(u_texture, coordXC_uu);\n" +
			"    tc = unpremultiply(tc);\n" +
			"    \n" +
			"    gl_FragColor = tc;\n" +
			"    if (u_toning == " + Toning.SOFT.id + ") {\n" +
			"        gl_FragColor.r = dot(tc.rgb, vec3(0.393, 0.769, 0.189));\n" +
			"        gl_FragColor.g = dot(tc.rgb, vec3(0.349, 0.686, 0.168));\n" +
			"        gl_FragColor.b = dot(tc.rgb, vec3(0.272, 0.534, 0.131));\n" +
			"        \n" +
			"    } else {\n" +
			"        float depth = 0.117;\n" +
			"        float grayscale = tc.r * 0.3 + tc.g * 0.59 + tc.b * 0.11;\n" +
			"        if (u_toning == " + Toning.GREEN_MAJORED.id + ") {\n" +
			"            gl_FragColor.rgb = grayscale + depth * vec3(0.88, 2.45, 1.43);\n" +
			"        } else if (u_toning == " + Toning.BLUE_MAJORED.id + ") {\n" +
			"            gl_FragColor.rgb = grayscale + depth * vec3(1.20, 0.87, 2.10);\n" +
			"        } else {\n" +
			"            gl_FragColor.rgb = grayscale + depth * vec3(1.50, 0.60, 0.12);\n" +
			"        }\n" +
			"    }\n" +
			"gl_FragColor.rgb *= gl_FragColor.a;\n" +
			"}\n";

	// -- V A R S -- //

	public TUniformInt	u_toning = new TUniformInt(Toning.SOFT.id);

	// -- C O N S T R U C T O R -- //

	@Keep
	private SepiaFilter() {
		// Leaves u_toning at its SOFT default.
		super("varying vec2 v_coord_uu;\n\nvoid main() {\n    gl_Position = (u_vertexTransform * a_vertexPosition);\n    v_coord_uu = a_coord_uu;\n}",
				FRAGMENT_SHADER_MOLD);
	}

	public SepiaFilter(@NonNull Toning toning) {
		this();
		u_toning.set(toning.id);
	}

	// -- S T A T I C -- P R E S E T -- //

	public static class Preset extends Filter.PresetBase<SepiaFilter> {
		// -- C O N S T A N T S -- //

		private static final long serialVersionUID = 3849892487478968095L;

		// -- C O N S T R U C T O R -- //

		public Preset(@StringRes int labelRes, @NonNull String key, @NonNull final Toning toning) {
			super(labelRes, key, new FilterGenerator<SepiaFilter>() {
				private static final long serialVersionUID = 1738946199442420449L;

				@Override
				public SepiaFilter generate(@NonNull Rect imageRect) {
					return new SepiaFilter(toning);
				}
			});
		}
	}

	// -- S T A I C -- T O N I N G -- //

	public enum Toning implements LabeledIdEnum {
		/**
		 * The ids are inlined into the shader source, and getById indexes by position, so each id
		 * must match its declaration order.
		 */
		SOFT(0, R.string.Soft),
		BLUE_MAJORED(1, R.string.Blue_Majored),
		TOP_SEPIA(2, R.string.t_Top),
		GREEN_MAJORED(3, R.string.Green_Majored);

		// -- V A R S -- //

		private int id;

		private int	labelRes;

		// -- C O N S T R U C T O R -- //

		Toning(int id, @StringRes int labelRes) {
			this.id = id;

			this.labelRes = labelRes;
		}

		// -- G E T -- BY -- I D -- //

		public static Toning getById(int id) {
			// Throws ArrayIndexOutOfBoundsException for ids outside 0..3.
			return values()[id];
		}

		// -- L A B E L I D E N U M -- //

		@Override
		@StringRes
		public int getLabelRes() {
			return this.labelRes;
		}

		@Override
		public int getId() {
			return this.id;
		}
	}
}
