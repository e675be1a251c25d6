/*
 * Draws a texture through a vertex transform: the vertex stage moves each position by
 * u_vertexTransform and forwards a_coords_cl. The fragment stage turns those coordinates into 0..1
 * texture coordinates, flips them on mirrored axes and fades alpha at the edges. It writes
 * premultiplied color. The uniforms and attributes below are marked DrawTime.
 */
package com.solvelin.TextureEditor.filters.tools;

import com.solvelin.TextureEditor.filters.FilterProgram;
import com.solvelin.tengine.programs.TProgram;
import com.solvelin.tengine.programs.vars.attributes.TAttributeVec2;
import com.solvelin.tengine.programs.vars.uniforms.TUniformBVec2;
import com.solvelin.tengine.programs.vars.uniforms.TUniformVec2;

public class TransformFilter extends FilterProgram
{

	private static final long serialVersionUID = 5906320512842036605L;

	private static final String VERTEX_SHADER_MOLD = ""
		+ "varying vec2 v_coords_cl;\n"
		+ "\n"
		+ "void main() {\n"
		+ "    gl_Position = (u_vertexTransform * a_vertexPosition);\n"
		+ "    v_coords_cl = a_coords_cl;\n"
		+ "}";

	/**
	 * Edge weights fade alpha over one pixel at each border: a coordinate of -0.5 gives 0, 0 gives
	 * 0.5 and 0.5 or more gives 1. For example, with u_scaledSize_c = (100, 50) and v_coords_cl =
	 * (25, 50), coord_uu is (0.25, 1.0) and w1.y is 0.5, so that edge pixel ends at half alpha.
	 */
	private static final String FRAGMENT_SHADER_MOLD = ""
		+ "varying vec2 v_coords_cl;\n"
		+ "\n"
		+ "void main() {\n"
		+ "    // get texture color (account for negative-scaling mirroring)\n"
		+ "    vec2 coord_uu = v_coords_cl.xy / u_scaledSize_c;\n"
		+ "    if (u_mirror.x) coord_uu.x = 1.0 - coord_uu.x;\n"
		+ "    if (u_mirror.y) coord_uu.y = 1.0 - coord_uu.y;\n"
		+ "    vec4 c = texture2D(u_texture, coord_uu);\n"

		+ "    \n"

		+ "    // anti-alias weights\n"
		+ "    vec2 w0 = clamp(v_coords_cl + 0.5, 0.0, 1.0);\n"
		+ "    vec2 w1 = clamp(u_scaledSize_c - v_coords_cl + 0.5, 0.0, 1.0);\n"

		+ "    \n"
		+ "    gl_FragColor.rgb = c.rgb;\n"
		+ "    gl_FragColor.a = c.a * w0.x * w0.y * w1.x * w1.y;\n"

		// convert to premultiplied alpha
		+ "    gl_FragColor.rgb *= gl_FragColor.a;\n"

		+ "}";

	// *** uniforms

	@TProgram.DrawTime
	public TUniformVec2 u_scaledSize_c = new TUniformVec2();

	/**
	 * Per-axis flags; on a flagged axis the fragment shader replaces the texture coordinate u with
	 * 1 - u to mirror a negative scale.
	 */
	@TProgram.DrawTime
	public TUniformBVec2 u_mirror = new TUniformBVec2();

	// *** attributes

	@TProgram.DrawTime
	public TAttributeVec2 a_coords_cl = new TAttributeVec2(new float[0], 2);

	public TransformFilter()
	{
		super(VERTEX_SHADER_MOLD, FRAGMENT_SHADER_MOLD);
	}

}
