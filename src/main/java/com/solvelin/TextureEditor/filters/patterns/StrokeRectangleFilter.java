package com.solvelin.TextureEditor.filters.patterns;

import android.support.annotation.ColorInt;
import android.support.annotation.NonNull;

import com.solvelin.TextureEditor.filters.FilterProgram;
import com.solvelin.tengine.programs.vars.uniforms.TUniformVec2;
import com.solvelin.tengine.programs.vars.uniforms.TUniformVec4;

/** Draws a rectangle filled with fillColor and stroked with strokeColor */
public class StrokeRectangleFilter extends FilterProgram {
	private static final long serialVersionUID = 8866912245832099152L;
	
	
	//
	// Shader sources
	private static final String FRAGMENT_SHADER_MOLD =

	"varying vec2 v_coord_uu;\n"

+ "\n"
+ "void main() {\n"
// inside/outside: color
+ "    gl_FragColor = (v_coord_uu.x < u_strokeSize_u.x || v_coord_uu.x > 1.0 - u_strokeSize_u.x\n"
+ "                 || v_coord_uu.y < u_strokeSize_u.y || v_coord_uu.y > 1.0 - u_strokeSize_u.y\n"
+ "                  ? u_strokeColor : u_fillColor);\n"
+ "}\n"
;

	//
	// vars
	@NonNull
	private TUniformVec4 u_fillColor = new TUniformVec4(), u_strokeColor = new TUniformVec4();
	/**
	 * With the 0.5 default, every fragment except those exactly on the center lines gets the
	 * stroke color, until setStrokeSize() is called.
	 */
	@NonNull
	private TUniformVec2 u_strokeSize_u = new TUniformVec2(0.5f, 0.5f);

	
	public StrokeRectangleFilter() {
		super("varying vec2 v_coord_uu;\n\nvoid main() {\n    gl_Position = (u_vertexTransform * a_vertexPosition);\n    v_coord_uu = a_coord_uu;\n}", FRAGMENT_SHADER_MOLD);
	}
	
	//
	// Setters

	public void setColors(@ColorInt int fillColor, @ColorInt int strokeColor) {
		// The constructor sets no colors; both stay at their TUniformVec4() initial values until
		// this is called.
		u_fillColor.set(fillColor);
		u_strokeColor.set(strokeColor);
	}

	/**
	 * @param strokeSize_x_u 0..1 of the image width, applied on the left and on the right; 0.5 leaves no fill visible
	 * @param strokeSize_y_u 0..1 of the image height, applied on the top and on the bottom; 0.5 leaves no fill visible
	 */
	public void setStrokeSize(float strokeSize_x_u, float strokeSize_y_u) {
		// For example, (0.1, 0.05) on a 200x100 target gives 20 px bands on the left and right and
		// 5 px bands on the top and bottom. Values of 0.5 or more leave no fill.
		u_strokeSize_u.set(strokeSize_x_u, strokeSize_y_u);
	}
	
	//
	// Overrides FilterProgram
	
	@Override
	public void draw() {
		setResAlias(0, 0, 0, 0);
		super.draw();
	}
	
}
