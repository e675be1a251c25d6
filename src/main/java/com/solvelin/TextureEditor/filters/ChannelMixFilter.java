/*
 * Mixes each RGB channel with a blend of the other two in a fragment shader, with six float
 * uniforms as the weights, while alpha passes through from the sampled texel. The public
 * constructor runs the @Keep no-arg constructor, which installs the vertex and fragment shader
 * sources, and only then fills the uniforms. Preset stores the six values so its generator can
 * build a fresh filter on demand.
 */
package com.solvelin.TextureEditor.filters;

import android.graphics.Rect;
import android.support.annotation.Keep;
import android.support.annotation.NonNull;
import android.support.annotation.StringRes;

import com.solvelin.TextureEditor.filters.abstracts.Filter;
import com.solvelin.tengine.programs.vars.uniforms.TUniformFloat;

public class ChannelMixFilter extends FilterProgram {
	private static final long serialVersionUID = 3241116291092871184L;
	
	//language=GLSL
	private final static String FRAGMENT_SHADER_MOLD =
			"varying vec2 v_coord_uu;\n\n" +
			"void main() {\n" +
			"    vec2 coordXC_uu = " + FilterProgram.CODE_coordXC_uu("v_coord_uu") + ";\n" +
			"    vec4 tc = texture2D(u_texture, coordXC_uu);\n" +
			"    \n" +
			"    gl_FragColor = tc;\n" +
			"    gl_FragColor.r = (u_intoR * (u_blueGreen * tc.g + (1.0 - u_blueGreen) * tc.b)  + (1.0 - u_intoR) * tc.r);\n" +
			"    gl_FragColor.g = (u_intoG * (u_redBlue * tc.b + (1.0 - u_redBlue) * tc.r) + (1.0 - u_intoG) * tc.g);\n" +
			"    gl_FragColor.b = (u_intoB * (u_greenRed * tc.r + (1.0 - u_greenRed) * tc.g) + (1.0 - u_intoB) * tc.b);\n" +
			"}\n";
	
	/**
	 * Field names match the uniform identifiers the fragment shader reads; each intoX is the share
	 * of channel X replaced by the blend of the other two channels.
	 */
	public TUniformFloat u_intoB = new TUniformFloat();
	public TUniformFloat u_intoG = new TUniformFloat();
	public TUniformFloat u_intoR = new TUniformFloat();
	public TUniformFloat u_greenRed = new TUniformFloat();
	public TUniformFloat u_redBlue = new TUniformFloat();
	public TUniformFloat u_blueGreen = new TUniformFloat();
	
	/**
	 * Worked example for red: intoR 1, blueGreen 0.5, g 0.2, b 0.6 gives r = 0.5*0.2 + 0.5*0.6 =
	 * 0.4, while intoR 0 leaves red as it was.
	 */
	public ChannelMixFilter(float blueGreen, float redBlue, float greenRed, float intoR, float intoG, float intoB) {
		this();
		u_blueGreen.set(blueGreen);
		u_redBlue.set(redBlue);
		u_greenRed.set(greenRed);
		u_intoR.set(intoR);
		u_intoG.set(intoG);
		u_intoB.set(intoB);
	}
	
	@Keep
	private ChannelMixFilter() {
		// The vertex shader only transforms the vertex position and forwards a_coord_uu to the
		// fragment stage as v_coord_uu.
		super("varying vec2 v_coord_uu;\n\nvoid main() {\n    gl_Position = (u_vertexTransform * a_vertexPosition);\n    v_coord_uu = a_coord_uu;\n}",
				FRAGMENT_SHADER_MOLD);
	}
	
	public static class Preset extends Filter.PresetBase<ChannelMixFilter> {
		private static final long serialVersionUID = 3574385103023301209L;
		
		public Preset(@StringRes int nameRes, @NonNull String name,
		              final float blueGreen, final float redBlue, final float greenRed,
		              final float intoR, final float intoG, final float intoB) {
			super(nameRes, name, new FilterProgram.FilterGenerator<ChannelMixFilter>() {
				private static final long serialVersionUID = -5867529040872936054L;
				
				@Override
				public ChannelMixFilter generate(@NonNull Rect destinationSize) {
					// destinationSize is not used; every call builds a new filter from the
					// captured weights.
					return new ChannelMixFilter(blueGreen, redBlue, greenRed,
							intoR, intoG, intoB);
				}
			});
		}
	}
}
