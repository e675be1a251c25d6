/*
 * Renders an antialiased ellipse that fills the u_res_a area, with an optional stroke ring and an
 * optional angular cut. The Java setters only write uniforms. For each pixel, the fragment shader
 * combines an outer edge weight, an inner stroke weight and a sweep weight, then writes color
 * premultiplied by alpha.
 */
package com.solvelin.TextureEditor.filters.shapes;

import android.graphics.PointF;
import android.support.annotation.ColorInt;

import com.solvelin.TextureEditor.filters.FilterProgram;
import com.solvelin.TextureEditor.filters.shapes.abstracts.ShapeFilter;
import com.solvelin.tengine.programs.vars.uniforms.TUniformFloat;
import com.solvelin.tengine.programs.vars.uniforms.TUniformInt;
import com.solvelin.tengine.programs.vars.uniforms.TUniformVec2;
import com.solvelin.tengine.programs.vars.uniforms.TUniformVec4;
import com.zalvotec.debug.D;

public class EllipseShapeFilter extends ShapeFilter {
    private static final long serialVersionUID = 9099175125413953719L;

    /**
     * ellipseWeight returns about 1 inside the ellipse and 0 outside, with a one-pixel ramp
     * between. k is how far the pixel lies past the edge in normalized ellipse units, and
     * k*length(coord) turns that into an approximate pixel distance. For radii (10,10), coord
     * (10,0) gives 0.5 and coord (11,0) gives 0. Radii below -0.5 give 0, so a stroke thicker than
     * the radius leaves no fill. The inner ellipse is evaluated only when the stroke size is
     * positive; otherwise iw is 1 and the fill color covers everything.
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
                    "    vec2 oRadii_a = u_res_a * 0.5;\n" +
                    "    vec2 coord_ao = coordXA_au - oRadii_a;\n" +
                    "    float ow = ellipseWeight(coord_ao, oRadii_a);\n" +
                    "    float iw = (u_strokeSize_c > 0.0 ? ellipseWeight(coord_ao, oRadii_a - vec2(strokeSize_a)) : 1.0);\n" +
                    "    \n" +
                    "    float sw;\n" +
                    "    if (u_sweepMode == 0) {\n" +
                    "        sw = 1.0;\n" +
                    "    } else if (u_sweepMode == 3) {\n" +
                    "        sw = 0.0;\n" +
                    "    } else {\n" +
                    "        float wA = clamp(dot(coord_ao, u_sweepADir) + 0.5, 0.0, 1.0);\n" +
                    "        float wB = clamp(dot(coord_ao, u_sweepBDir) + 0.5, 0.0, 1.0);\n" +
                    "        sw = (u_sweepMode == 1 ? max(wA, wB) : min(wA, wB));\n" +
                    "    }\n" +
                    "    \n" +
                    "    vec4 ic = mix(u_strokeColor, u_fillColor, iw);\n" +
                    "    gl_FragColor.rgb = ic.rgb;\n" +
                    "    gl_FragColor.a = mix(0.0, ic.a, min(ow, sw));\n" +
                    "    gl_FragColor.rgb *= gl_FragColor.a;\n" +
                    "}\n";
    /**
     * In the shader, NONE keeps sw at 1 so the whole ellipse shows, and COMPLETE sets sw to 0 so
     * alpha is zero everywhere. UNION takes the max of the two half-plane weights and INTERSECT
     * takes the min.
     */
    private static final int SWEEP_MODE_NONE = 0;
    private static final int SWEEP_MODE_UNION = 1;
    private static final int SWEEP_MODE_INTERSECT = 2;
    private static final int SWEEP_MODE_COMPLETE = 3;

    public TUniformVec4 u_fillColor = new TUniformVec4();
    public TUniformVec4 u_strokeColor = new TUniformVec4();
    public TUniformFloat u_strokeSize_c = new TUniformFloat();

    public TUniformInt u_sweepMode = new TUniformInt(SWEEP_MODE_NONE);
    public TUniformVec2 u_sweepADir = new TUniformVec2();
    public TUniformVec2 u_sweepBDir = new TUniformVec2();


    protected EllipseShapeFilter() { super("varying vec2 v_coord_uu;\n\nvoid main() {\n    gl_Position = (u_vertexTransform * a_vertexPosition);\n    v_coord_uu = a_coord_uu;\n}", EllipseShapeFilter.FRAGMENT_SHADER_MOLD); }

    public EllipseShapeFilter(@ColorInt int fillCol) {
        this();
        setFillColor(fillCol);
    }


    @Override
    public void draw() {
        // A missing size is only logged; drawing still goes ahead.
        if (u_res_c.getArea() == 0)
            D.e("Ellipse requires resolution information to render correctly");
        if (u_res_a.getArea() == 0)
            D.e("Ellipse requires aliasing information to render correctly");
        super.draw();
    }


    @Override
    public void setFillColor(@ColorInt int col) {
        u_fillColor.set(col);
    }

    @Override
    public void setStrokeColor(@ColorInt int col) {
        u_strokeColor.set(col);
    }

    @Override
    public void setStrokeSize(float c) {
        u_strokeSize_c.set(c);
    }


    /**
     * Each direction defines a half-plane with a one-pixel soft edge in the shader. Sweeps up to
     * 180 degrees use the union of the two half-planes and larger ones use their intersection.
     * Example: start 0 with sweep 90 gives A = (0,-1), and B, taken from 270 degrees, = (-1,0). A
     * sweep of 0 or less, or 360 or more, selects NONE or COMPLETE and zeroes both directions.
     */
    public void setEllipseSweepRange(float startAngle, float sweepAngle) {
        if (sweepAngle > 0 && sweepAngle < 360) {
            u_sweepMode.set(sweepAngle <= 180 ? SWEEP_MODE_UNION : SWEEP_MODE_INTERSECT);
            u_sweepADir.set(_getDir(startAngle));
            u_sweepBDir.set(_getDir(startAngle + 180 + sweepAngle));
        } else {
            u_sweepMode.set(sweepAngle <= 0 ? SWEEP_MODE_NONE : SWEEP_MODE_COMPLETE);
            u_sweepADir.set(0, 0);
            u_sweepBDir.set(0, 0);
        }
    }

    /**
     * Degrees are converted so that 0 maps to (0,-1) and 90 maps to (1,0).
     */
    protected PointF _getDir(float angle) {
        angle = (float) (angle * Math.PI / 180);
        return new PointF((float) Math.sin(angle), (float) -Math.cos(angle));
    }

}
