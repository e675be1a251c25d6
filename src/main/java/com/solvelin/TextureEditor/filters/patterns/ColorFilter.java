/*
 * Fills every fragment of the output with one uniform color and ignores the coordinate passed by
 * the vertex shader. The private no-argument constructor only builds the shaders, so duplicate()
 * can create a bare instance and copy the field values into it.
 */
package com.solvelin.TextureEditor.filters.patterns;

import android.support.annotation.ColorInt;
import android.support.annotation.NonNull;

import com.solvelin.TextureEditor.filters.FilterProgram;
import com.solvelin.tengine.programs.vars.uniforms.TUniformVec4;

/** Draws a single color to screen/texture */
public class ColorFilter extends FilterProgram {
	private static final long serialVersionUID = -5169406088286463859L;
	
	//
	// Shader sources
	private static final String FRAGMENT_SHADER_MOLD =
	
		"void main() {\n"
		+ "    gl_FragColor = u_color;\n"
		+ "}\n"
		;
	
	//
	// vars
	@NonNull
	private TUniformVec4 u_color = new TUniformVec4();
	
	
	//
	
	private ColorFilter() {
		super("varying vec2 v_coord_uu;\n\nvoid main() {\n    gl_Position = (u_vertexTransform * a_vertexPosition);\n    v_coord_uu = a_coord_uu;\n}", FRAGMENT_SHADER_MOLD);
	}
	
	public ColorFilter(@ColorInt int color) {
		// Chains to the shader-only constructor first, so the color is set on an already built
		// program.
		this();
		
		setColor(color);
	}
	
	//
	
	@Override
	public FilterProgram duplicate() {
		return _duplicateFieldsTo(new ColorFilter());
	}
	
	//
	// Setters
	
	public void setColor(int color) {
		u_color.set(color);
	}
	
	//
	// Overrides FilterProgram
	
	@Override
	public void draw() {
		setResAlias(0, 0, 0, 0);
		super.draw();
	}
	
	@NonNull
	@Override
	public AliasingLevel getFragmentAliasingLevel() {
		return AliasingLevel.CANVAS_VIEW;
	}

}
