/*
 * Blends the source with repeated transformed copies of itself. Per fragment, the shader applies
 * u_inverseMatrix to the coordinate once per iteration and reads the source there, getting
 * transparent outside 0..1. It fades each copy's alpha from start to end and merges it onto the
 * running color. The iteration count is pasted into the loop bounds, so it also serves as the mold
 * hash, and matrices can be refreshed per draw through the _updateMatrix hook.
 */
package com.solvelin.TextureEditor.filters.abstracts;

import android.graphics.Matrix;
import android.support.annotation.Keep;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.Size;

import com.solvelin.TextureEditor.filters.FilterProgram;
import com.solvelin.TextureEditor.filters.helpers.FilterFunctions;
import com.solvelin.tengine.programs.TProgram;
import com.solvelin.tengine.programs.vars.uniforms.TUniformBool;
import com.solvelin.tengine.programs.vars.uniforms.TUniformFloat;
import com.solvelin.tengine.programs.vars.uniforms.TUniformInt;
import com.solvelin.tengine.programs.vars.uniforms.TUniformMat3;
import com.solvelin.tengine.textures.TTexture;

/**
 * Filter does repeated transformation of the original image to blend it.
 */
public class TransformedMergeFilter extends FilterProgram {
	public static final long serialVersionUID = 4402988433798263578L;

	private static final String MARKER_iterations = "{iterations}";
	/**
	 * With u_startAtMiddle and 6 iterations, three forward steps come first, so the copies fall at
	 * M^2 down to M^-3 around the original. The alpha for copy i is mix(start, end, (i+1)/n): the
	 * last copy gets exactly endAlpha and startAlpha itself is never used.
	 */
	private static final String FRAGMENT_SHADER_MOLD = ""
			+ "varying vec2 v_coord_uu;\n"
			+ "vec4 texture2DCropped(sampler2D texture, vec2 coord) {\n"
			+ "    vec4 tc = texture2D(texture, coord);\n"
			+ "    if (coord.x < 0.0 || coord.x > 1.0 || coord.y < 0.0 || coord.y > 1.0)\n"
			+ "        return vec4(0.0);\n"
			+ "    return tc;\n"
			+ "}\n"
			+ "\nvoid main() {\n"
			+ "    vec2 coordXC_uu = " + CODE_coordXC_uu("v_coord_uu") + ";\n"
			+ "    \n"
			+ "    vec4 mc = texture2D(u_texture, coordXC_uu);\n"
			+ "    vec3 tc_uu = vec3(coordXC_uu, 1.0);\n"
			+ "    \n"
			+ "    // start at half-way back step, so the steps fall around the untransformed position\n"
			+ "    if (u_startAtMiddle) {\n"
			+ "        for (int i=0; i<"+ MARKER_iterations +" / 2; i++) {\n"
			+ "            tc_uu = u_matrix * tc_uu;\n"
			+ "        }\n"
			+ "    }\n"
			+ "    \n"
			+ "    // add overlays\n"
			+ "    for (int i=0; i<"+ MARKER_iterations +"; i++) {\n"
			+ "        tc_uu = u_inverseMatrix * tc_uu;\n"
			+ "        vec4 oc = texture2DCropped(u_texture, tc_uu.xy);\n"
			+ "        float a = mix(u_startAlpha, u_endAlpha, float(i + 1) / float(u_iterations));\n"
			+ "        oc.a *= a;\n"
			+ "        oc.rgb *= a;\n"
			+ "        \n"
			+ FilterFunctions.indent("        ", FilterFunctions.CODE_mergeColors("oc", "mc", "mc"))
			+ "    }\n"
			+ "    \n"
			+ "    gl_FragColor = mc;\n"
			+ "}\n";


	public TUniformBool u_startAtMiddle = new TUniformBool();
	public TUniformFloat
			u_startAlpha = new TUniformFloat(),
			u_endAlpha = new TUniformFloat();
	public TUniformInt u_iterations = new TUniformInt();

	@TProgram.DrawTime
	public TUniformMat3 u_matrix = new TUniformMat3(),
						u_inverseMatrix = new TUniformMat3();


	@Keep
	protected TransformedMergeFilter() {
		super("varying vec2 v_coord_uu;\n\nvoid main() {\n    gl_Position = (u_vertexTransform * a_vertexPosition);\n    v_coord_uu = a_coord_uu;\n}",
				FRAGMENT_SHADER_MOLD);
	}

	/**
	 * A null matrix skips _setMatrix, so both matrix uniforms keep their initial values.
	 */
	public TransformedMergeFilter(@Nullable Matrix matrix, boolean startAtMiddle, float startAlpha, float endAlpha, @Size(min = 0)int iterations) {
		this();
		if (matrix != null)
			_setMatrix(matrix);
		u_startAtMiddle.set(startAtMiddle);
		u_startAlpha.set(startAlpha);
		u_endAlpha.set(endAlpha);
		u_iterations.set(iterations);
	}

	// DRAWING

	@Override
	public void draw() {
		// Linear interpolation, because the transformed coordinates fall between texels.
		TTexture tex = u_texture.get();
		if (tex != null)
			tex.setProperties(TTexture.Interpolation.LINEAR, TTexture.Interpolation.LINEAR, true);
		// Runs before super.draw so an override can set the matrices for this very draw.
		_updateMatrix();
		super.draw();
	}

	protected void _updateMatrix() {
	}

	// SHADER

	@Override
	protected @NonNull String _getFragmentShaderSource(@NonNull String fragmentShaderTemplate) {
		// GLSL ES loop bounds must be constant expressions, so the count is substituted as literal
		// text.
		String fragmentCode = fragmentShaderTemplate.replace(MARKER_iterations, "" + u_iterations.get());
		return super._getFragmentShaderSource(fragmentCode);
	}

	@Override
	protected int _getFragmentMoldContentHash() {
		// A new iteration count changes this hash, so the source is regenerated with new loop
		// bounds.
		return u_iterations.get(); // shader source depends on the iteration count
	}


	// HELPERS

	protected void _setMatrix(@NonNull Matrix matrix) {
		Matrix inverseMatrix = new Matrix();
		// The inverse drives the per-copy coordinate walk, and the forward matrix drives the
		// start-at-middle pre-walk.
		matrix.invert(inverseMatrix);

		u_matrix.set(matrix); // dynamic
		u_inverseMatrix.set(inverseMatrix); // dynamic
	}

}
