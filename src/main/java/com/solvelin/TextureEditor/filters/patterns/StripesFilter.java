/*
 * Paints diagonal stripes in two alternating colors, with the stripe width given in one unit and
 * converted inside the fragment shader by multiplying with u_resACR.z. The constructor sets both
 * colors and the width through private setters, so within this class they stay as built.
 */
package com.solvelin.TextureEditor.filters.patterns;

import android.support.annotation.NonNull;

import com.solvelin.TextureEditor.filters.FilterProgram;
import com.solvelin.tengine.programs.vars.uniforms.TUniformFloat;
import com.solvelin.tengine.programs.vars.uniforms.TUniformVec4;

/** Draws diagonal stripes alternating between two colors */
public class StripesFilter extends FilterProgram {
	private static final long serialVersionUID = -32794862619926766L;

	//
	// Shader sources
	private static final String FRAGMENT_SHADER_MOLD =
			
			"varying vec2 v_coord_uu;\n" // coord passed from the vertex shader
			
		  + "\n"
		  + "void main() {\n"
		  + "    vec2 coordXA_au = " + CODE_coordXA_au("v_coord_uu") + ";\n"
		  + "    float u_stripeSize_a = u_stripeSize_c * u_resACR.z;\n"
		  + "    \n"
		  + "    float m = mod(coordXA_au.x + coordXA_au.y, u_stripeSize_a * 2.0);\n"
		  + "    gl_FragColor = (m < u_stripeSize_a ? u_color1 : u_color2);\n"
		  + "}\n"
		  ;
	
	//
	// vars
	@NonNull
	private TUniformVec4 u_color1 = new TUniformVec4(), u_color2 = new TUniformVec4();
	/**
	 * Stripe width before the shader multiplies it by u_resACR.z; if that product is 10, the sum x
	 * + y of the converted coordinate is taken mod 20, so sums below 10 get color1 and sums from
	 * 10 up to 20 get color2.
	 */
	@NonNull
	private TUniformFloat u_stripeSize_c = new TUniformFloat();
	
	//
	
	public StripesFilter(int allColor1, int allColor2, float stripeSize) {
		super("varying vec2 v_coord_uu;\n\nvoid main() {\n    gl_Position = (u_vertexTransform * a_vertexPosition);\n    v_coord_uu = a_coord_uu;\n}", FRAGMENT_SHADER_MOLD);
		
		setColor1(allColor1);
		setColor2(allColor2);
		setStripeSize(stripeSize);
	}
	
	//
	// Setters
	
	private void setColor1(int allColor) {
		u_color1.set(allColor);
	}
	
	private void setColor2(int allColor) {
		u_color2.set(allColor);
	}
	
	private void setStripeSize(float stripeSize_c) {
		u_stripeSize_c.set(stripeSize_c);
	}
	
}
