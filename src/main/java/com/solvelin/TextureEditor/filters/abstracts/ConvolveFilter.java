/*
 * Generic 2D convolution whose kernel matrix comes from _getKernel; the default is the 3x3
 * identity. The fragment shader is generated by unrolling one texture read per kernel entry into
 * the {CONVOLUTION} marker. Each read is weighted by a constant or by a raw shader expression, and
 * the reads accumulate into sum, which becomes the output color.
 */
package com.solvelin.TextureEditor.filters.abstracts;

import android.support.annotation.Keep;
import android.support.annotation.NonNull;

import com.solvelin.TextureEditor.filters.FilterProgram;
import com.solvelin.tengine.programs.vars.uniforms.TUniformFloat;
import com.zalvotec.helpers.Str;

public abstract class ConvolveFilter extends FilterProgram {
	private static final long serialVersionUID = 4439929277554116897L;

	private static final String MARKER_CONVOLUTION = "{CONVOLUTION}";
	private static final String FRAGMENT_SHADER_MOLD = ""
			+ "varying vec2 v_coord_uu;\n"
			+ "\nvoid main() {\n"
			+ "    vec2 coordXC_uu = " + CODE_coordXC_uu("v_coord_uu") + ";\n"
			+ "    \n"
			+ MARKER_CONVOLUTION
			+ "    gl_FragColor = sum;\n"
			+ "}\n";


	public TUniformFloat u_amount = new TUniformFloat();


	@Keep
	public ConvolveFilter() {
		super("varying vec2 v_coord_uu;\n\nvoid main() {\n    gl_Position = (u_vertexTransform * a_vertexPosition);\n    v_coord_uu = a_coord_uu;\n}",
				FRAGMENT_SHADER_MOLD);
	}


	/**
	 * @return matrix of numbers or shader expressions
	 */
	protected Object[][] _getKernel() {
		// Only the centre is non-zero, so the generated shader copies each texel unchanged.
		return new Object[][] {
			new Object[] {0, 0, 0},
			new Object[] {0, 1, 0},
			new Object[] {0, 0, 0}
		};
	}

	// SHADER
	
	@Override
	protected @NonNull String _getFragmentShaderSource(@NonNull String fragmentShaderTemplate) {
		Object[][] kernel = _getKernel();
		
		StringBuilder bufSample = new StringBuilder();
		bufSample.append("    vec4 sum = vec4(0.0);\n");
		int h = kernel.length;
		for (int y = 0; y < h; y++)
		{
			int wy = kernel[y].length;
			for (int x = 0; x < wy; x++) {
				Object k = kernel[y][x];
				float kf = _getFloat(k);
				boolean noKNumber = Float.isNaN(kf);
				// Numeric zeros emit no read. Non-numbers (NaN from _getFloat) are pasted as
				// shader expression text through %s.
				if (noKNumber || kf != 0) { // ignore zeros
					// Offsets are relative to each row's own centre by integer division: in a
					// 3-wide row x runs -1..+1, and in a 4-wide row it runs -2..+1.
					bufSample.append(Str.format("    sum += texture2D(u_texture, coordXC_uu + " + CODE_coordFromC_u("vec2(%+.1f, %+.1f)") + ") * " + (noKNumber ? "%s" : "%+.3f") + ";\n",
							(x - wy / 2) * 1f,
							(y - h / 2) * 1f,
							(noKNumber ? k : kf)
						));
				}
			}
		}
		
		String fragmentCode = fragmentShaderTemplate.replace(MARKER_CONVOLUTION, bufSample);
		return super._getFragmentShaderSource(fragmentCode);
	}

	/**
	 * Any non-Number entry becomes NaN, marking it as an expression instead of a weight.
	 */
	private float _getFloat(@NonNull Object o) {
		if (o instanceof Number)
			return ((Number) o).floatValue();
		else
			return Float.NaN;
	}
}
