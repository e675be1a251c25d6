/*
 * Renders a woven grid on the GPU: threads of a set width run along both axes, separated by gaps,
 * and a fixed checker order picks which thread lies on top at each crossing, while pixels between
 * threads come out transparent. The private constructor gives the base class a pass-through vertex
 * shader and the fragment mold. The public constructor then sets the uniform fields the shader
 * reads. Preset turns fractional settings into lengths from the target bounds.
 */
package com.solvelin.TextureEditor.filters;

import android.graphics.Rect;
import android.support.annotation.ColorInt;
import android.support.annotation.Keep;
import android.support.annotation.NonNull;
import android.support.annotation.StringRes;

import com.solvelin.TextureEditor.filters.abstracts.Filter;
import com.solvelin.tengine.programs.vars.uniforms.TUniformBool;
import com.solvelin.tengine.programs.vars.uniforms.TUniformVec2;
import com.solvelin.tengine.programs.vars.uniforms.TUniformVec4;

public class WeaveFilter extends FilterProgram {

    /**
     * Per axis the pattern repeats every u_size_c + u_gap_c: n is the position in that period and
     * inX/inY mark the thread band, so a pixel in both bands is a crossing, in one a bare thread,
     * in neither transparent. Adding u_size_c + u_gap_c / 2 puts u_origin_cc mid-gap: with size 8
     * and gap 4, n there is 10, past the band. GLSL mod is floored, so ixc and iyr stay in 0..3
     * even left of the origin. matrix is true where column and row parity differ, e.g. column 1,
     * row 2, and then lrgbX shows at the crossing.
     */
    private static final String FRAGMENT_SHADER_MOLD = "" +
            "#define M_TAU 6.2831853071795864769252867665590\n" +
            "#define M_PI 3.1415926535897932384626433832795\n" +
            "#define M_HALF_PI 1.57079632679489661923132169163975\n" +
            "bool xor(bool a, bool b) {\n" +
            "    if (a) return !b;\n" +
            "    return b;\n" +
            "}\n" +
            "varying vec2 v_coord_uu;\n" +
            "\n" +
            "const vec4 TRANSPARENT = vec4(0.0, 0.0, 0.0, 0.0);\n" +
            "const vec4 BLACK       = vec4(0.0, 0.0, 0.0, 1.0);\n" +
            "const float cols = 4.0;\n" +
            "const float rows = 4.0;\n" +
            "\n" +
            "bool matrix(int ixc, int iyr) {\n" +
            "    bool evenX = (ixc == 0 || ixc == 2);\n" +
            "    bool evenY = (iyr == 0 || iyr == 2);\n" +
            "    return xor(evenX, evenY);\n" +
            "}\n" +
            "\n" +
            "void main() {\n" +
            "    vec2 coordXC_cc = " + FilterProgram.CODE_coordXC_cc("v_coord_uu") + ";\n" +
            "    vec2 coordXC_uu = " + FilterProgram.CODE_coordFromCc_uu("coordXC_cc") + ";\n" +
            "    \n" +
            "    vec2 c_co = coordXC_cc - u_origin_cc + u_size_c + u_gap_c / 2.0;\n" +
            "    vec2 n = mod(c_co, u_size_c + u_gap_c);\n" +
            "    vec2 i = vec2(c_co / (u_size_c + u_gap_c));\n" +
            "    bool inX = (n.x < u_size_c.x);\n" +
            "    bool inY = (n.y < u_size_c.y);\n" +
            "    \n" +
            "    vec2 d;\n" +
            "    if (u_roundThreads) {\n" +
            "        d = abs(u_size_c / 2.0 - n) / u_size_c / 2.0;\n" +
            "    } else {\n" +
            "        d = vec2(0., 0.);\n" +
            "    }\n" +
            "    \n" +
            "    vec2 c;\n" +
            "    if (u_shadeCrossings) {\n" +
            "        c = smoothstep(u_size_c / 2.0, u_size_c / 2.0 + u_gap_c, abs(u_size_c / 2.0 - n));\n" +
            "    }\n" +
            "    \n" +

            "    vec4 lrgbX;\n" +
            "    vec4 lrgbY;\n" +
            "    if (u_useImageColors) {\n" +
            "        vec4 tc = texture2D(u_texture, coordXC_uu);\n" +
                    "        lrgbX = tc;\n" +
                    "        lrgbY = tc;\n" +
            "    } else {\n" +
            "        lrgbX = u_xColor;\n" +
            "        lrgbY = u_yColor;\n" +
            "    }\n" +
            "    \n" +

            "    int ixc = int(mod(i.x, cols));\n" +
            "    int iyr = int(mod(i.y, rows));\n" +
            "    bool m = matrix(ixc, iyr);\n" +
            "    vec4 v;\n" +
            "    if (inX && inY) {\n" +
            "        v = (m ? lrgbX : lrgbY);\n" +
            "        v = mix(v, BLACK, 2.0 * (m ? d.x : d.y));\n" +
            "    } else if (inX) {\n" +
            "        if (u_shadeCrossings) {\n" +
            "            int iyr1 = int(mod(i.y + 1.0, rows));\n" +
            "            if (m != matrix(ixc, iyr1)) {\n" +
            "                if (!m) c.y = 1.0 - c.y;" +
            "                lrgbX = mix(lrgbX, BLACK, 0.5 * c.y);\n" +
            "            } else if (!m) {\n" +
            "                lrgbX = mix(lrgbX, BLACK, 0.5);\n" +
            "            }\n" +
            "        }\n" +
            "        v = mix(lrgbX, BLACK, 2.0 * d.x);\n" +
            "    } else if (inY) {\n" +
            "        if (u_shadeCrossings) {\n" +
            "            int ixc1 = int(mod(i.x + 1.0, cols));\n" +
            "            if (m != matrix(ixc1, iyr)) {\n" +
            "                if (m) c.x = 1.0 - c.x;" +
            "                lrgbY = mix(lrgbY, BLACK, 0.5 * c.x);\n" +
            "            } else if (m) {\n" +
            "                lrgbY = mix(lrgbY, BLACK, 0.5);\n" +
            "            }\n" +
            "        }\n" +
            "        v = mix(lrgbY, BLACK, 2.0 * d.y);\n" +
            "    } else {\n" +
            "        v = TRANSPARENT;\n" +
            "    }\n" +
            "    \n" +
            "    gl_FragColor = v;\n" +
            "}\n";

    @Keep
    private WeaveFilter() {
        // The vertex stage only applies u_vertexTransform and forwards a_coord_uu as v_coord_uu,
        // the varying the fragment mold reads.
        super("" +
                "varying vec2 v_coord_uu;\n" +
                "\n" +
                "void main() {\n" +
                "    gl_Position = (u_vertexTransform * a_vertexPosition);\n" +
                "    v_coord_uu = a_coord_uu;\n" +
                "}",
                FRAGMENT_SHADER_MOLD);
    }

    /**
     * Gap and size are per-axis lengths in the shader's cc coordinates; startColor feeds u_xColor
     * and endColor u_yColor, and both are ignored while u_useImageColors is set.
     */
    public WeaveFilter(float u_gap_c_x, float u_gap_c_y,
                       float u_size_c_x, float u_size_c_y,
                       boolean u_useImageColors,
                       boolean u_roundThreads,
                       boolean u_shadeCrossings,
                       @ColorInt int startColor, @ColorInt int endColor) {
        // Runs the base setup and the field initialisers first, so each uniform object below
        // exists before it is set.
        this();
        this.u_gap_c.set(u_gap_c_x, u_gap_c_y);
        this.u_size_c.set(u_size_c_x, u_size_c_y);
        this.u_useImageColors.set(u_useImageColors);
        this.u_roundThreads.set(u_roundThreads);
        this.u_shadeCrossings.set(u_shadeCrossings);
        this.u_xColor.set(startColor);
        this.u_yColor.set(endColor);
    }

    // Uniforms
// @formatter:off
    public TUniformVec2 u_gap_c = new TUniformVec2();
    /**
     * Thread width per axis; with u_gap_c it sets the repeat period, e.g. size 8 and gap 4 repeat
     * every 12.
     */
    public TUniformVec2 u_size_c = new TUniformVec2();
    /**
     * When set, both thread colours are the texture colour at the pixel, so only the shading and
     * the transparent gaps change the image.
     */
    public TUniformBool u_useImageColors = new TUniformBool();
    /**
     * When set, d runs from 0 on a thread's centre line to 0.25 at its edge and the thread mixes
     * toward black by 2·d: with width 10, n = 0 gives 5 / 10 / 2 = 0.25, half black, while n = 5
     * stays unshaded.
     */
    public TUniformBool u_roundThreads = new TUniformBool();
    /**
     * When set, c ramps by smoothstep from 0 at a thread's edge to 1 across the next gap, and a
     * bare thread segment darkens by up to half along c where the neighbouring cell's matrix value
     * differs, or by a flat half in one matching case; c is only assigned and only read under this
     * flag.
     */
    public TUniformBool u_shadeCrossings = new TUniformBool();
    /**
     * Colour of the x-band threads and of crossings where matrix is true; u_yColor covers the y
     * band and the other crossings.
     */
    public TUniformVec4 u_xColor = new TUniformVec4();
    public TUniformVec4 u_yColor = new TUniformVec4();
// @formatter:on


    public static class Preset extends Filter.PresetBase<WeaveFilter> {

        /**
         * xGap, yGap, xWidth and yWidth are fractions of the shorter side of the bounds passed to
         * generate, not absolute lengths.
         */
        public Preset(@StringRes int nameRes, @NonNull String name,
                      final float xGap, final float yGap,
                      final float xWidth, final float yWidth,
                      final boolean useImageColors,
                      final boolean roundThreads,
                      final boolean shadeCrossings,
                      final @ColorInt int startColor, final @ColorInt int endColor) {
            super(nameRes, name,
                    new FilterProgram.FilterGenerator<WeaveFilter>() {
                        private static final long serialVersionUID = -6468953422263235085L;

                        @Override
                        public WeaveFilter generate(@NonNull Rect bounds) {
                            // Scaling by the shorter side keeps the weave proportional: for 800 by
                            // 600 bounds, xGap 0.01 becomes a gap of 6.
                            final float minSide = Math.min((float) bounds.width(), (float) bounds.height());
                            return new WeaveFilter(
                                    minSide * xGap, minSide * yGap,
                                    minSide * xWidth, minSide * yWidth,
                                    useImageColors,
                                    roundThreads,
                                    shadeCrossings,
                                    startColor, endColor
                            );
                        }
                    }
            );
        }

        public static final long serialVersionUID = 4077934158169749509L;
    }

    public static final long serialVersionUID = -3334027409889085475L;
}
