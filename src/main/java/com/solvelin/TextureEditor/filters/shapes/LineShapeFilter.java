/*
 * Renders an antialiased line segment with round caps between two points, entirely in the shader.
 * The Java setters write the color, the half-thickness and the endpoints as uniforms. For each
 * pixel, the shader takes the max of two endpoint disc weights and a weight for the band along the
 * segment, then outputs one color premultiplied by alpha.
 */
package com.solvelin.TextureEditor.filters.shapes;

import android.graphics.Color;
import android.support.annotation.ColorInt;

import com.solvelin.TextureEditor.filters.FilterProgram;
import com.solvelin.TextureEditor.filters.shapes.abstracts.ShapeFilter;
import com.solvelin.tengine.programs.vars.uniforms.TUniformFloat;
import com.solvelin.tengine.programs.vars.uniforms.TUniformVec2;
import com.solvelin.tengine.programs.vars.uniforms.TUniformVec4;

public class LineShapeFilter extends ShapeFilter {
    private static final long serialVersionUID = -160672457331433047L;

    /**
     * precisionSafeLength_c and precisionSafeNormalize_c divide by 64 before squaring, so the
     * intermediate sum of squares stays smaller; the length is scaled back afterwards. lineWeight
     * projects the pixel onto the segment axis (u) and its perpendicular (v), measured from the
     * midpoint. wU fades over one pixel past either end and wV fades past the radius, so their min
     * forms the body rectangle while the circleWeight discs supply the caps. Endpoints and radius
     * are multiplied by u_resACR.z to match the units of coordXA_au.
     */
    private static final String FRAGMENT_SHADER_MOLD =
            "varying vec2 v_coord_uu;\n" +
                    "float circleWeight(vec2 coord, float radius) {\n" +
                    "    if (radius < -0.5) return 0.0;\n" +
                    "    if (distance(coord, vec2(0.0)) < 0.5) return 1.0;\n" +
                    "    \n" +
                    "    float k = length(coord / radius) - 1.0;\n" +
                    "    float o = k * length(coord);\n" +
                    "    return clamp(0.5 - o, 0.0, 1.0);\n" +
                    "}\n" +
                    "float precisionSafeLength_c(vec2 p_c) {\n" +
                    "    return length(p_c / 64.) * 64.;\n" +
                    "}\n" +
                    "vec2 precisionSafeNormalize_c(vec2 p_c) {\n" +
                    "    return normalize(p_c / 64.);\n" +
                    "}\n" +
                    "float lineWeight(vec2 coord, vec2 pointA, vec2 pointB, float radius) {\n" +
                    "    vec2 AB = (pointB - pointA);\n" +
                    "    vec2 ABn = precisionSafeNormalize_c(AB);\n" +
                    "    vec2 ABn90cw = vec2(+ABn.y, -ABn.x);\n" +
                    "    \n" +
                    "    vec2 centerCoord = coord - mix(pointA, pointB, 0.5);\n" +
                    "    float u = dot(centerCoord, ABn);\n" +
                    "    float v = dot(centerCoord, ABn90cw);\n" +
                    "    \n" +
                    "    float wU = clamp(0.5 - (abs(u) - precisionSafeLength_c(AB) * 0.5), 0.0, 1.0);\n" +
                    "    float wV = clamp(0.5 - (abs(v) - radius), 0.0, 1.0);\n" +
                    "    return min(wU, wV);\n" +
                    "}\n" +
                    "\n" +
                    "void main() {\n" +
                    "    vec2 coordXA_au = " + FilterProgram.CODE_coordXA_au("v_coord_uu") + ";\n" +
                    "    \n" +
                    "    float strokeRadius_a = u_strokeRadius_c * u_resACR.z;\n" +
                    "    vec2 A_ac = u_A_cc * u_resACR.z;\n" +
                    "    vec2 B_ac = u_B_cc * u_resACR.z;\n" +
                    "    \n" +
                    "    float wA = circleWeight(coordXA_au - A_ac, strokeRadius_a);\n" +
                    "    float wB = circleWeight(coordXA_au - B_ac, strokeRadius_a);\n" +
                    "    float wL = lineWeight(coordXA_au, A_ac, B_ac, strokeRadius_a);\n" +
                    "    float w = max(max(wA, wB), wL);\n" +
                    "    \n" +
                    "    gl_FragColor.rgb = u_strokeColor.rgb;\n" +
                    "    gl_FragColor.a = mix(0.0, u_strokeColor.a, w);\n" +
                    "    gl_FragColor.rgb *= gl_FragColor.a;\n" +
                    "}\n";

    /**
     * One color uniform serves the whole line, so both the fill and stroke setters write it.
     */
    public TUniformVec4 u_strokeColor = new TUniformVec4();
    public TUniformFloat u_strokeRadius_c = new TUniformFloat();
    public TUniformVec2 u_A_cc = new TUniformVec2();
    public TUniformVec2 u_B_cc = new TUniformVec2();


    protected LineShapeFilter() { super("varying vec2 v_coord_uu;\n\nvoid main() {\n    gl_Position = (u_vertexTransform * a_vertexPosition);\n    v_coord_uu = a_coord_uu;\n}", LineShapeFilter.FRAGMENT_SHADER_MOLD); }

    public LineShapeFilter(@ColorInt int strokeCol) {
        this();
        setFillColor(strokeCol);
        setStrokeColor(Color.RED);
    }


    @Override
    public void setFillColor(@ColorInt int col) {
        u_strokeColor.set(col);
    }

    @Override
    public void setStrokeColor(@ColorInt int col) {
        u_strokeColor.set(col);
    }

    /**
     * Stored as half the thickness. A size of 4 gives radius 2, so wV is 1 for |v| up to 1.5 and 0
     * from 2.5 on.
     */
    @Override
    public void setStrokeSize(float c) {
        u_strokeRadius_c.set(c * 0.5f);
    }

    /**
     * Coordinates are stored as given; the shader scales them by u_resACR.z.
     */
    public void setAB(float Ax, float Ay, float Bx, float By) {
        u_A_cc.set(Ax, Ay);
        u_B_cc.set(Bx, By);
    }

}
