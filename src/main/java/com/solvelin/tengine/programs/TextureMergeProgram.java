/*
 * Draws two textures into one output so that each sits at its own location and size. The vertex
 * shader maps the output texture coordinate into each texture's space, and the fragment shader
 * samples both, giving transparent black outside a texture, then merges the two colours into
 * gl_FragColor. TProgram finds the u_ fields by their prefix and declares them in the shaders
 * whose mold names them.
 */
package com.solvelin.tengine.programs;

import com.solvelin.TextureEditor.filters.helpers.FilterFunctions;
import com.solvelin.tengine.programs.vars.uniforms.TUniformSampler2D;
import com.solvelin.tengine.programs.vars.uniforms.TUniformVec2;

public class TextureMergeProgram extends TProgram {

  /**
   * The vertex transform is not applied. Example: aboveLoc (0.25,0.25), aboveSize (0.5,0.5) maps
   * output coordinate 0.5 to (0.5-0.25)/0.5 = 0.5, the texture's centre, and 0.0 to -0.5, which is
   * outside.
   */
  private static final String VERTEX_SHADER_MOLD =
          VAR_v_coord_uu.replace("v_coord_uu", "v_coord_uu0") +
          VAR_v_coord_uu.replace("v_coord_uu", "v_coord_uu1") + "\n" +
          "void main() {\n" +
          "    gl_Position = a_vertexPosition;\n" +
          "    v_coord_uu0 = (a_coord_uu - u_aboveLoc) / u_aboveSize;\n" +
          "    v_coord_uu1 = (a_coord_uu - u_belowLoc) / u_belowSize;\n" +
          "}";

  private static final long serialVersionUID = -5224933712779716909L;

  /**
   * Returns transparent black outside [0,1], whatever the texture's wrap mode, so uncovered output
   * areas add nothing.
   */
  private static final String TEXTURE2D_CROPPED_FUNCTION = "vec4 texture2DCropped(sampler2D texture, vec2 coord) {\n" +
                                                           "    vec4 tc = texture2D(texture, coord);\n" +
                                                           "    if (coord.x < 0.0 || coord.x > 1.0 || coord.y < 0.0 || coord.y > 1.0)\n" +
                                                           "        return vec4(0.0);\n" +
                                                           "    return tc;\n" +
                                                           "}\n";

  private static final String FRAGMENT_SHADER_MOLD = VAR_v_coord_uu +
                                                     TEXTURE2D_CROPPED_FUNCTION + "\n" +
                                                     VAR_v_coord_uu.replace("v_coord_uu", "v_coord_uu0") +
                                                     VAR_v_coord_uu.replace("v_coord_uu", "v_coord_uu1") + "\n" +
                                                     "void main() {\n" +
                                                     "     vec4 ac = texture2DCropped(u_aboveTexture, v_coord_uu0);\n" +
                                                     "     vec4 bc = texture2DCropped(u_belowTexture, v_coord_uu1);\n" +
                                                     "     \n" +
                                                     FilterFunctions.indent("     ", FilterFunctions.CODE_mergeColors("ac", "bc", "gl_FragColor")) +
                                                     "}";

  // Locations and sizes of the above and below textures in the output's texture coordinates

  public TUniformVec2 u_aboveLoc = new TUniformVec2(0, 0), u_belowLoc = new TUniformVec2(0, 0);
  /**
   * Location 0 and size 1 give an identity mapping, so by default each texture covers the whole
   * output.
   */
  public TUniformVec2 u_aboveSize = new TUniformVec2(1, 1), u_belowSize = new TUniformVec2(1, 1);
  /**
   * The shader builder expects declared samplers to use slots 0, 1, … in getVars order and logs an
   * error otherwise.
   */
  public TUniformSampler2D u_aboveTexture = new TUniformSampler2D(0), u_belowTexture = new TUniformSampler2D(1);


  /**
   * duplicate() also creates copies through this no-argument constructor via reflection.
   */
  public TextureMergeProgram() {
    super(VERTEX_SHADER_MOLD, FRAGMENT_SHADER_MOLD);
  }


}
