/*
 * Renders a rectangle covering the u_res_a area, with an optional stroke border and optional
 * elliptical corners, all in the fragment shader. The Java code only writes the fill, stroke,
 * stroke size and corner size uniforms. For each pixel the shader takes the first case that
 * matches: a rounded-corner region, then a stroked body, then a plain fill. The output color is
 * premultiplied by alpha.
 */
package com.solvelin.TextureEditor.filters.shapes;

import android.graphics.Color;
import android.support.annotation.ColorInt;

import com.solvelin.TextureEditor.filters.FilterProgram;
import com.solvelin.TextureEditor.filters.shapes.abstracts.ShapeFilter;
import com.solvelin.tengine.programs.vars.uniforms.TUniformFloat;
import com.solvelin.tengine.programs.vars.uniforms.TUniformVec2;
import com.solvelin.tengine.programs.vars.uniforms.TUniformVec4;

public class RectangleShapeFilter extends ShapeFilter {
    private static final long serialVersionUID = 8866712245839099152L;

    /**
     * In the corner case, cL, cT, cR and cB mark pixels within the rounding size of each edge.
     * Only pixels near two edges at once use a corner ellipse, centered one rounding size in from
     * that corner. Example: u_res_a (100,50), rounding (10,10) and pixel (95,45) give cox 80, coy
     * 30 and cornerCoord (5,5). The stroked body compares each edge distance with the stroke
     * width. With stroke 2, x = 1 gives wX0 0 (stroke color) and x = 3 gives 1 (fill).
     */
    private static final String FRAGMENT_SHADER_MOLD =
            "varying vec2 v_coord_uu;\n" +
                    "float ellipseWeight(vec2 coord, vec2 radii) {\n" +
                    "    if (min(radii.x, radii.y) < -0.5) return 0.0;\n" +
                    "    if (distance(coord, vec2(0.0)) < 0.5) return 1.0;\n" +
                    "    \n" +
                    "    float k = length(coord / radii) - 1.0;\n" +
                    "    float o = k * length(coord);\n" +
                    "    return clamp(0.5 - o, 0.0, 1.0);\n" +
                    "}\n" +
                    "\n" +
                    "void main() {\n" +
                    "    vec2 coordXA_au = " + FilterProgram.CODE_coordXA_au("v_coord_uu") + ";\n" +
                    "    \n" +
                    "    float strokeSize_a = u_strokeSize_c * u_resACR.z;\n" +
                    "    \n" +
                    "    // draw rectangle with stroke and rounded corners\n" +
                    "    if (u_roundnessSize_c.x > 0.0 && u_roundnessSize_c.y > 0.0) {\n" +
                    "        vec2 roundnessSize_a = u_roundnessSize_c * u_resACR.z;\n" +
                    "        bool cL = (coordXA_au.x <             roundnessSize_a.x);\n" +
                    "        bool cT = (coordXA_au.y <             roundnessSize_a.y);\n" +
                    "        bool cR = (coordXA_au.x > u_res_a.x - roundnessSize_a.x);\n" +
                    "        bool cB = (coordXA_au.y > u_res_a.y - roundnessSize_a.y);\n" +
                    "        if ((cL || cR) && (cT || cB)) {\n" +
                    "            float cox = (cL ? 0.0 : u_res_a.x - roundnessSize_a.x * 2.0);\n" +
                    "            float coy = (cT ? 0.0 : u_res_a.y - roundnessSize_a.y * 2.0);\n" +
                    "            vec2 cornerCoord_ao = coordXA_au - vec2(cox, coy) - roundnessSize_a;\n" +
                    "            float iw = ellipseWeight(cornerCoord_ao, roundnessSize_a - strokeSize_a);\n" +
                    "            float ow = ellipseWeight(cornerCoord_ao, roundnessSize_a);\n" +
                    "            vec4 c = mix(u_strokeColor, u_fillColor, iw);\n" +
                    "            gl_FragColor.rgb = c.rgb;\n" +
                    "            gl_FragColor.a = mix(0.0, c.a, ow);\n" +
                    "            gl_FragColor.rgb *= gl_FragColor.a;\n" +
                    "            return;\n" +
                    "        }\n" +
                    "    }\n" +
                    "    \n" +
                    "    // draw rectangle with stroke\n" +
                    "    if (u_strokeSize_c > 0.0) {        " +
                    "float wX0 = clamp(0.5 + (             coordXA_au.x  - strokeSize_a), 0.0, 1.0);\n" +
                    "        float wX1 = clamp(0.5 + ((u_res_a.x - coordXA_au.x) - strokeSize_a), 0.0, 1.0);\n" +
                    "        float wY0 = clamp(0.5 + (             coordXA_au.y  - strokeSize_a), 0.0, 1.0);\n" +
                    "        float wY1 = clamp(0.5 + ((u_res_a.y - coordXA_au.y) - strokeSize_a), 0.0, 1.0);\n" +
                    "        \n" +
                    "        float w = min(min(wX0, wX1), min(wY0, wY1));\n" +
                    "        gl_FragColor = mix(u_strokeColor, u_fillColor, w);\n" +
                    "        gl_FragColor.rgb *= gl_FragColor.a;\n" +
                    "        return;\n" +
                    "    }\n" +
                    "    \n" +
                    "    // draw rectangle\n" +
                    "    gl_FragColor = u_fillColor;\n" +
                    "    gl_FragColor.rgb *= gl_FragColor.a;\n" +
                    "}\n";

    private TUniformVec4 u_fillColor = new TUniformVec4();
    private TUniformVec4 u_strokeColor = new TUniformVec4();
    private TUniformFloat u_strokeSize_c = new TUniformFloat();
    /**
     * Corner rounding size. It applies only when both components are positive, so a zero on either
     * axis gives square corners. Unlike the color and stroke uniforms, which go through setters,
     * it is public.
     */
    public TUniformVec2 u_roundnessSize_c = new TUniformVec2();


    /**
     * This constructor is reachable only through the color constructor, so every instance starts
     * with a fill color and a red stroke.
     */
    private RectangleShapeFilter() { super("varying vec2 v_coord_uu;\n\nvoid main() {\n    gl_Position = (u_vertexTransform * a_vertexPosition);\n    v_coord_uu = a_coord_uu;\n}", RectangleShapeFilter.FRAGMENT_SHADER_MOLD); }

    public RectangleShapeFilter(@ColorInt int fillCol) {
        this();
        setFillColor(fillCol);
        setStrokeColor(Color.RED);
    }


    @Override
    public void setFillColor(@ColorInt int col) {
        u_fillColor.set(col);
    }

    @Override
    public void setStrokeColor(@ColorInt int col) {
        u_strokeColor.set(col);
    }

    /**
     * A positive size switches the shader's body to the stroked branch. A size of 0 or less skips
     * the border band there and fills the whole body with the fill color.
     */
    @Override
    public void setStrokeSize(float c) {
        u_strokeSize_c.set(c);
    }

}
