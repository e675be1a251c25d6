/*
 * Remaps the stored image into a quadrangle given by four corner uniforms. draw() turns the
 * corners into a projective square-to-quadrangle matrix, inverts it by adjugate and uploads the
 * three rows as u_X, u_Y and u_W. The shader then maps each output pixel back through these rows
 * to a sample position. The corners must be set before draw(), which recomputes the rows on every
 * call, and the pass is queued as a soft distortion.
 */
package com.solvelin.TextureEditor.filters;

import android.graphics.Rect;
import android.support.annotation.Keep;
import android.support.annotation.NonNull;
import android.support.annotation.StringRes;

import com.solvelin.TextureEditor.filters.abstracts.Filter;
import com.solvelin.TextureEditor.filters.helpers.FilterPass;
import com.solvelin.TextureEditor.filters.helpers.FilterPassQueue;
import com.solvelin.tengine.programs.TProgram;
import com.solvelin.tengine.programs.vars.uniforms.TUniformVec2;
import com.solvelin.tengine.programs.vars.uniforms.TUniformVec3;
import com.solvelin.tengine.textures.TTexture;

/**
 * Perspective distortion of area quadrangle
 */
public class PerspectiveFilter extends FilterProgram {
    public static final long serialVersionUID = -9039156564796896671L;

    /**
     * Each output pixel is mapped through the projective matrix rows u_X, u_Y, u_W and divided by
     * the w term. It is then scaled by u_res_c and sampled from the stored texture.
     * texture2DFadeCropped fades the premultiplied colour linearly to zero within half a pixel
     * outside the store, e.g. coord.x = -0.25 keeps weight 0.25.
     */
    public static final String FRAGMENT_SHADER_MOLD =
            "varying vec2 v_coord_uu;\n" +
            "#define M_TAU 6.2831853071795864769252867665590\n" +
            "#define M_PI 3.1415926535897932384626433832795\n" +
            "#define M_HALF_PI 1.57079632679489661923132169163975\n" +
            "vec4 texture2DCropped(sampler2D texture, vec2 coord) {\n" +
            "    vec4 tc = texture2D(texture, coord);\n" +
            "    if (coord.x < 0.0 || coord.x > 1.0 || coord.y < 0.0 || coord.y > 1.0)\n" +
            "        return vec4(0.0);\n" +
            "    return tc;\n" +
            "}\n" +
            "vec4 texture2DFadeCropped(sampler2D texture, vec2 coord, vec2 size) {\n" +
            "    float wX0 = clamp(coord.x + 0.5, 0.0, 1.0);\n" +
            "    float wY0 = clamp(coord.y + 0.5, 0.0, 1.0);\n" +
            "    float wX1 = clamp(size.x - coord.x + 0.5, 0.0, 1.0);\n" +
            "    float wY1 = clamp(size.y - coord.y + 0.5, 0.0, 1.0);\n" +
            "    vec4 c = texture2D(texture, coord / size);\n" +
            "    c *= min(min(wX0, wX1), min(wY0, wY1));\n" +
            "    return c;\n" +
            "}\n" +
            "\n" +
            "void main() {\n" +
            "    vec2 coordXC_cu = " + CODE_coordXC_cu("v_coord_uu") + ";\n" +
            "    \n" +
            "    vec3 c_cc = vec3(coordXC_cu, 1.0);\n" +
            "    \n" +
            "    float x = dot(u_X, c_cc);\n" +
            "    float y = dot(u_Y, c_cc);\n" +
            "    float d = dot(u_W, c_cc);\n" +
            "    vec2 out_cc = u_res_c * vec2(x, y) / d;\n" +
            "    gl_FragColor = texture2DFadeCropped(u_texture, out_cc, u_storeRes_c);\n" +
            "}\n";


    // *** Vars ***

    public TUniformVec2 u_TL = new TUniformVec2();
    public TUniformVec2 u_TR = new TUniformVec2();
    public TUniformVec2 u_BL = new TUniformVec2();
    public TUniformVec2 u_BR = new TUniformVec2();

    /**
     * Rows of the inverse matrix, with 1/resX and 1/resY folded into their first two entries;
     * draw() fills them from the corners on each call.
     */
    @TProgram.DrawTime
    private TUniformVec3 u_X = new TUniformVec3();
    @TProgram.DrawTime
    private TUniformVec3 u_Y = new TUniformVec3();
    @TProgram.DrawTime
    private TUniformVec3 u_W = new TUniformVec3();


    // *** Constructors ***

    @Keep
    public PerspectiveFilter() {
        super("varying vec2 v_coord_uu;\n\nvoid main() {\n    gl_Position = (u_vertexTransform * a_vertexPosition);\n    v_coord_uu = a_coord_uu;\n}",
                FRAGMENT_SHADER_MOLD);
    }

    /**
     * Corners come in the order TL, TR, BR, BL; draw() maps them from the unit-square points
     * (0,0), (1,0), (1,1) and (0,1) respectively.
     */
    public PerspectiveFilter(float TL_cc_x, float TL_cc_y, float TR_cc_x, float TR_cc_y, float BR_cc_x, float BR_cc_y, float BL_cc_x, float BL_cc_y) {
        this();
        u_TL.set(TL_cc_x, TL_cc_y);
        u_TR.set(TR_cc_x, TR_cc_y);
        u_BL.set(BL_cc_x, BL_cc_y);
        u_BR.set(BR_cc_x, BR_cc_y);
    }


    // *** Filter implementation ***

    @Override
    public void draw() {
        float xt = u_TL.getX(), yt = u_TL.getY();
        float xtr = u_TR.getX(), ytr = u_TR.getY();
        float xbr = u_BR.getX(), ybr = u_BR.getY();
        float xb = u_BL.getX(), yb = u_BL.getY();

        float dxTop = xtr - xbr;
        float dyTop = ytr - ybr;
        float dxBottom = xb - xbr;
        float dyBottom = yb - ybr;
        // dx and dy measure how far the quadrangle is from a parallelogram: both are zero exactly
        // when TL - TR equals BL - BR.
        float dx = xt - xtr + xbr - xb;
        float dy = yt - ytr + ybr - yb;

        // The forward map is X = l·u + m·v + xt, Y = c·u + f·v + yt, W = g·u + h·v + 1, and the
        // point lands at (X/W, Y/W).
        float l, m, g, h, c, f;
        // In the parallelogram case the map is affine, with no perspective terms. For example,
        // corners (0,0), (1,0), (1,1), (0,1) give dx = dy = 0, l = 1, m = 0, c = 0 and f = 1: the
        // identity with offset (xt, yt) = (0,0).
        if (dx == 0.f && dy == 0.f) {
            g = h = 0;
            l = xtr - xt;
            m = xbr - xtr;
            f = ybr - ytr;
            c = ytr - yt;

        } else {
            // In the perspective case, g and h solve a 2×2 system by Cramer's rule, with det0
            // taken from the edge vectors TR - BR and BL - BR. The remaining coefficients make u =
            // 1 land on TR and v = 1 land on BL after dividing by 1 + g·u + h·v.
            float det0 = dxTop * dyBottom - dxBottom * dyTop;
            g = (dx * dyBottom - dxBottom * dy) / det0;
            h = (dxTop * dy - dx * dyTop) / det0;

            c = ytr * g + (ytr - yt);
            l = xtr * g + (xtr - xt);
            m = xb - xt + xb * h;
            f = yb - yt + yb * h;
        }

        // Adjugate of the unit-square-to-quadrangle mapping (its inverse up to scale)
        float A = f * 1 - yt * h;
        float B = xt * h - m * 1;
        float C = m * yt - xt * f;
        float D = yt * g - c * 1;
        float E = 1 * l - xt * g;
        float F = xt * c - yt * l;
        float G = c * h - f * g;
        float H = g * m - h * l;
        float K = l * f - m * c;

        float resX = u_res_c.getX();
        float resY = u_res_c.getY();

        // Dividing the first two entries by the resolution makes the shader's dot product see the
        // coordinate divided by u_res_c without a per-pixel division. The adjugate's overall scale
        // is irrelevant because the shader divides by the W row.
        u_X.set(A / resX, B / resY, C);
        u_Y.set(D / resX, E / resY, F);
        u_W.set(G / resX, H / resY, K);

        // Use linear texture interpolation
        TTexture tex = u_texture.get();
        // Set before super.draw() so this draw samples with linear filtering; with no texture
        // bound the step is skipped.
        if (tex != null)
            tex.setProperties(TTexture.Interpolation.LINEAR, TTexture.Interpolation.LINEAR, true);

        super.draw();
    }


    @Override
    public void queuePasses(@NonNull FilterPassQueue passQueue) {
        FilterPass pass = passQueue.add(this);
        pass.distortionLevel = FilterPass.DistortionLevel.SOFT;
    }


    // *** Presets ***

    public static class Preset extends Filter.PresetBase<PerspectiveFilter> {
        public static final long serialVersionUID = 1040167319415748332L;

        public Preset(@StringRes int titleRes, @NonNull String descr, final float TL_cc_x, final float TL_cc_y, final float TR_cc_x, final float TR_cc_y, final float BD_cc_x, final float BD_cc_y, final float BL_cc_x, final float BL_cc_y) {
            super(titleRes, descr, new FilterGenerator<PerspectiveFilter>() {
                public static final long serialVersionUID = 616981044990899103L;

                @Override
                public @NonNull PerspectiveFilter generate(@NonNull Rect res) {
                    // The BD_cc arguments fill the bottom-right corner; the rect is not used.
                    return new PerspectiveFilter(TL_cc_x, TL_cc_y, TR_cc_x, TR_cc_y, BD_cc_x, BD_cc_y, BL_cc_x, BL_cc_y);
                }
            });
        }
    }
}
