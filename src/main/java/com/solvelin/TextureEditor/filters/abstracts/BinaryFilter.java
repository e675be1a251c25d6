/*
 * Base for filters that pair the standard vertex shader, which only forwards v_coord_uu, with a
 * fragment shader given by the subclass. The filter queues itself once per u_iterations value, so
 * the same program runs that many times in a row.
 */
package com.solvelin.TextureEditor.filters.abstracts;

import android.graphics.Color;
import android.support.annotation.Keep;
import android.support.annotation.NonNull;

import com.solvelin.TextureEditor.filters.FilterProgram;
import com.solvelin.TextureEditor.filters.helpers.FilterPassQueue;
import com.solvelin.tengine.programs.vars.uniforms.TUniformInt;
import com.solvelin.tengine.programs.vars.uniforms.TUniformVec4;

public abstract class BinaryFilter extends FilterProgram {
	public static final long serialVersionUID = -2998042469369356260L;

	private TUniformInt u_iterations = new TUniformInt(1);
	@Keep
	protected TUniformVec4 u_newColor = new TUniformVec4(Color.BLACK);


	@Keep
	public BinaryFilter(@NonNull String fragmentShaderSrc) {
		super("varying vec2 v_coord_uu;\n\nvoid main() {\n    gl_Position = (u_vertexTransform * a_vertexPosition);\n    v_coord_uu = a_coord_uu;\n}",
				fragmentShaderSrc);
	}

	@Override
	public void queuePasses(@NonNull FilterPassQueue queue) {
		// At the default of 1 this adds one pass; a count of 0 or below adds no pass at all.
		for (int i = 0; i < u_iterations.get(); i++)
			queue.add(this);
	}
}
