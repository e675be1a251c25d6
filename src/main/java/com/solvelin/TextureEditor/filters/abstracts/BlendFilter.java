package com.solvelin.TextureEditor.filters.abstracts;

import android.support.annotation.NonNull;
import android.support.annotation.StringRes;

import com.solvelin.TextureEditor.R;
import com.solvelin.TextureEditor.filters.FilterProgram;
import com.solvelin.TextureEditor.filters.helpers.FilterFunctions;
import com.solvelin.tengine.programs.vars.uniforms.TUniformInt;

/**
 * A filter whose fragment mold computes two colours, the shader locals named by _c1Var() and
 * _c2Var(), and then has the placeholder {MARKER_BLEND}. The placeholder becomes code that paints
 * c1 onto c2 with the operation chosen by u_operation and writes gl_FragColor.
 */
public abstract class BlendFilter extends FilterProgram {
	public static final long serialVersionUID = -2132949625271338989L;

	private static final String MARKER_BLEND = "{MARKER_BLEND}";

	/** BlendOperation.id */
	public TUniformInt u_operation = new TUniformInt();

	protected BlendFilter(@NonNull String fragmentMold) {
		super("varying vec2 v_coord_uu;\n\nvoid main() {\n    gl_Position = (u_vertexTransform * a_vertexPosition);\n    v_coord_uu = a_coord_uu;\n}",
				fragmentMold);
	}

	protected BlendFilter(@NonNull String fragmentMold, @NonNull BlendOperation operation) {
		this(fragmentMold);
		u_operation.set(operation.getId());
	}

	/** Name of the shader local with the colour painted on top */
	@NonNull
	protected abstract String _c1Var();

	/** Name of the shader local with the colour below */
	@NonNull
	protected abstract String _c2Var();

	@NonNull
	@Override
	protected String _getFragmentShaderSource(@NonNull String mold) {
		StringBuilder code = new StringBuilder();
		// Texture samples are premultiplied, the blend code takes straight colours.
		for (String var : new String[]{_c1Var(), _c2Var()})
			if (mold.contains(var + " = texture2D("))
				code.append(var).append(" = vec4(").append(var).append(".rgb / (").append(var).append(".a + 0.0000001), ")
						.append(var).append(".a);\n");

		for (BlendOperation op : BlendOperation.values())
			code.append(op.getId() == 0 ? "if" : "} else if").append(" (u_operation == ").append(op.getId()).append(") {\n")
					.append(FilterFunctions.indent("    ", FilterFunctions.CODE_blendOperation(op, _c1Var(), _c2Var(), "-", "gl_FragColor")));
		code.append("}\n");

		return super._getFragmentShaderSource(mold.replace(MARKER_BLEND, FilterFunctions.indent("    ", code.toString())));
	}

	public enum BlendOperation implements LabeledIdEnum {
		NORMAL(0, R.string.t_Normal),
		MIN(1, R.string.t_Minimum),
		MAX(2, R.string.t_Maximum),
		ADD(3, R.string.t_Add),
		AVERAGE(4, R.string.t_Average),
		SCREEN(5, R.string.t_Screen),
		OVERLAY(6, R.string.t_Overlay),
		HUE(7, R.string.t_Hue),
		SATURATION(8, R.string.t_Saturation),
		VALUE(9, R.string.t_Value),
		COLOR(10, R.string.t_Color),
		EXCHANGE(11, R.string.t_Exchange);

		private int id;
		@StringRes
		private int labelRes;

		/**
		 * getById indexes values() with the id, so ids must stay equal to the declaration order.
		 */
		BlendOperation(int id, @StringRes int labelRes) {
			this.id = id;
			this.labelRes = labelRes;
		}

		@NonNull
		public static BlendOperation getById(int id) {
			return values()[id];
		}

		@Override
		@StringRes
		public int getLabelRes() {
			return labelRes;
		}

		@Override
		public int getId() {
			return id;
		}
	}
}
