/*
 * Pinches and twirls a disc of the image on the GPU. Pixels within u_radius_c of u_center_cc
 * sample from a point scaled along their radius and rotated about the centre, while pixels outside
 * the disc or exactly at its centre sample in place. Both the scaling and the rotation fade to
 * nothing at the disc's rim, so the warped area joins the untouched image without a seam. Presets
 * give the centre as fractions of the target rect and the radius as a fraction of its shorter
 * side.
 */
package com.solvelin.TextureEditor.filters;

import android.graphics.Rect;
import android.support.annotation.Keep;
import android.support.annotation.NonNull;
import android.support.annotation.StringRes;

import com.solvelin.TextureEditor.filters.abstracts.Filter;
import com.solvelin.TextureEditor.filters.helpers.FilterPass;
import com.solvelin.TextureEditor.filters.helpers.FilterPassQueue;
import com.solvelin.appsupport.helper.MH;
import com.solvelin.tengine.programs.vars.uniforms.TUniformFloat;
import com.solvelin.tengine.programs.vars.uniforms.TUniformVec2;

/**
 * Pinch/twirl filter
 */
public class PinchFilter extends FilterProgram {
    public static final long serialVersionUID = -3375926405089331891L;

    /**
     * precisionSafeLength_c divides by 64 before squaring so large pixel offsets stay within
     * low-precision float range: 300 becomes 4.6875, whose square is about 22 rather than 90000.
     * The radial scale t = sin(π/2·d)^(-amount) is about 1.414 for amount 1 and d = 0.5, and
     * exactly 1 at d = 1. The twirl angle uses (1 - d)², so it is full at the centre and zero at
     * the rim. Distance 0 is excluded because sin(0) = 0 would leave pow undefined.
     */
    public static final String FRAGMENT_SHADER_MOLD =
            "varying vec2 v_coord_uu;\n" +
            "#define M_TAU 6.2831853071795864769252867665590\n" +
            "#define M_PI 3.1415926535897932384626433832795\n" +
            "#define M_HALF_PI 1.57079632679489661923132169163975\n" +
            "vec4 texture2DFadeCropped(sampler2D texture, vec2 coord, vec2 size) {\n" +
            "    float wX0 = clamp(coord.x + 0.5, 0.0, 1.0);\n" +
            "    float wY0 = clamp(coord.y + 0.5, 0.0, 1.0);\n" +
            "    float wX1 = clamp(size.x - coord.x + 0.5, 0.0, 1.0);\n" +
            "    float wY1 = clamp(size.y - coord.y + 0.5, 0.0, 1.0);\n" +
            "    vec4 c = texture2D(texture, coord / size);\n" +
            "    c *= min(min(wX0, wX1), min(wY0, wY1));\n" +
            "    return c;\n" +
            "}\n" +
            "float precisionSafeLength_c(vec2 p_c) {\n" +
            "    return length(p_c / 64.) * 64.;\n" +
            "}\n" +
            "\n" +
            "void main() {\n" +
            "    vec2 coordXC_cc = " + CODE_coordXC_cc("v_coord_uu") + ";\n" +
            "    \n" +
            "    vec2 d_cX = coordXC_cc - u_center_cc;\n" +
            "    float distance_c = precisionSafeLength_c(d_cX);\n" +
            "    \n" +
            "    vec2 out_cc;\n" +
            "    if (distance_c > u_radius_c || distance_c == 0.0) {\n" +
            "        out_cc = coordXC_cc;\n" +
            "        \n" +
            "    } else {\n" +
            "        float d = distance_c / u_radius_c;\n" +
            "        float t = pow(sin(M_PI * 0.5 * d), -u_amount);\n" +
            "        \n" +
            "        d_cX *= t;\n" +
            "        \n" +
            "        float e = 1.0 - d;\n" +
            "        float a = u_angleRad * e * e;\n" +
            "        \n" +
            "        float s = sin(a);\n" +
            "        float c = cos(a);\n" +
            "        \n" +
            "        out_cc = u_center_cc + vec2(c * d_cX.x - s * d_cX.y, s * d_cX.x + c * d_cX.y);\n" +
            "    }\n" +
            "    \n" +
            "    gl_FragColor = texture2DFadeCropped(u_texture, out_cc - u_loc_cc, u_storeRes_c);\n" +
            "}\n";


    // *** Vars ***

    public TUniformFloat u_angleRad = new TUniformFloat();
    public TUniformVec2 u_center_cc = new TUniformVec2();
    public TUniformFloat u_radius_c = new TUniformFloat();
    public TUniformFloat u_amount = new TUniformFloat();


    // *** Constructors ***

    @Keep
    public PinchFilter() {
        super("varying vec2 v_coord_uu;\n\nvoid main() {\n    gl_Position = (u_vertexTransform * a_vertexPosition);\n    v_coord_uu = a_coord_uu;\n}",
                FRAGMENT_SHADER_MOLD);
    }

    /**
     * Takes the twirl angle in degrees and stores it as radians for the shader's sin and cos.
     */
    public PinchFilter(float angle_deg, float center_cc_x, float center_cc_y, float radius_c, float amount) {
        this();
        u_angleRad.set(MH.radFromDeg(angle_deg));
        u_center_cc.set(center_cc_x, center_cc_y);
        u_radius_c.set(radius_c);
        u_amount.set(amount);
    }


    // *** Filter implementation ***

    @Override
    public void queuePasses(@NonNull FilterPassQueue passQueue) {
        FilterPass pass = passQueue.add(this);
        pass.distortionLevel = FilterPass.DistortionLevel.SOFT;
    }


    // *** Presets ***

    public static class Preset extends Filter.PresetBase<PinchFilter> {
        public static final long serialVersionUID = -1465780166385192282L;

        public Preset(@StringRes int titleRes, @NonNull String descr, final float angle_deg, final float center_xx_frac, final float center_yy_frac, final float radius_c, final float amount) {
            super(titleRes, descr, new FilterGenerator<PinchFilter>() {
                public static final long serialVersionUID = 1285786474894456311L;

                @Override
                public @NonNull PinchFilter generate(@NonNull Rect res) {
                    // The radius fraction scales by the rect's shorter side, so 0.25 on an 800×600
                    // rect gives 150. The centre fractions are interpolated between the rect's
                    // left/right and top/bottom edges with MH.mix.
                    float resC = Math.min((float) res.width(), (float) res.height());
                    float center_cc_x = MH.mix(center_xx_frac, res.left, res.right);
                    float center_cc_y = MH.mix(center_yy_frac, res.top, res.bottom);
                    return new PinchFilter(angle_deg, center_cc_x, center_cc_y, resC * radius_c, amount);
                }
            });
        }
    }
}
