/*
 * Fills the output with a two-color checkerboard computed per fragment: the vertex shader passes
 * the coordinate through unchanged, and the fragment shader picks a color from which square that
 * coordinate falls in. The constructor loads the three uniforms through the public setters, which
 * can be called again later to change the pattern.
 */
package com.solvelin.TextureEditor.filters.patterns;

import android.support.annotation.NonNull;

import com.solvelin.TextureEditor.filters.FilterProgram;
import com.solvelin.tengine.programs.vars.uniforms.TUniformVec2;
import com.solvelin.tengine.programs.vars.uniforms.TUniformVec4;

public class CheckersFilter extends FilterProgram {
	private static final long serialVersionUID = 8074740012087141420L;

	//
	// Shader sources
	private static final String FRAGMENT_SHADER_MOLD =

"varying vec2 v_coord_uu;\n" // coord passed from the vertex shader

+ "\n"

+ "void main() {\n"
+ "    vec2 m = mod(v_coord_uu, u_squareSize * 2.0);\n"
+ "    gl_FragColor = (m.x < u_squareSize.x && m.y < u_squareSize.y\n"
+ "                 || m.x >= u_squareSize.x && m.y >= u_squareSize.y\n"
+ "                 ? u_color1 : u_color2);\n"
+ "}\n"
;

	//
	// vars
	@NonNull
	private TUniformVec4 u_color1 = new TUniformVec4(), u_color2 = new TUniformVec4();
	/**
	 * Size of one square in the units of v_coord_uu; with (0.25, 0.25) the coordinate is taken mod
	 * 0.5, so (0.3, 0.3) has both parts at or above 0.25 and gets color1, while (0.1, 0.3) mixes
	 * halves and gets color2.
	 */
	@NonNull
	private TUniformVec2 u_squareSize = new TUniformVec2();

	
	public CheckersFilter(int color1, int color2, float squareSize_x, float squareSize_y) {
		super("varying vec2 v_coord_uu;\n\nvoid main() {\n    gl_Position = (u_vertexTransform * a_vertexPosition);\n    v_coord_uu = a_coord_uu;\n}", FRAGMENT_SHADER_MOLD);
		
		setColor1(color1);
		setColor2(color2);
		setSquareSize(squareSize_x, squareSize_y);
	}

	//
	// Setters
	
	public void setColor1(int color1) {
		u_color1.set(color1);
	}
	
	public void setColor2(int color2) {
		u_color2.set(color2);
	}

	public void setSquareSize(float squareSize_x, float squareSize_y) {
		u_squareSize.set(squareSize_x, squareSize_y);
	}

	//
	// Overrides FilterProgram

	@NonNull
	@Override
	public AliasingLevel getFragmentAliasingLevel() {
		return AliasingLevel.CANVAS_VIEW;
	}
	
}
