/*
 * Applies a four-window smoothing filter on the GPU. For each pixel the shader averages four
 * square windows that meet at that pixel and measures each window's colour variance. It outputs
 * the mean of the window with the least variance, so a window that lies across an edge has high
 * variance and is not chosen. The window size is not a uniform but text: the mold holds {radius}
 * placeholders that _getFragmentShaderSource fills from u_radius_c, and
 * _getFragmentMoldContentHash keys on the same value. Presets build the filter from a fixed
 * integer radius.
 */
package com.solvelin.TextureEditor.filters;

import android.graphics.Rect;
import android.support.annotation.Keep;
import android.support.annotation.NonNull;
import android.support.annotation.StringRes;

import com.solvelin.TextureEditor.R;
import com.solvelin.TextureEditor.filters.abstracts.Filter;
import com.solvelin.appsupport.helper.OH;
import com.solvelin.tengine.programs.vars.uniforms.TUniformFloat;
import com.zalvotec.helpers.Str;

/**
 * Oil effect / denoise filter
 */
public class OilFilter extends FilterProgram {
    public static final long serialVersionUID = -3421465431211698321L;

    /**
     * Each window spans (radius+1) by (radius+1) texels, and all four share the centre row and
     * column; for example, radius 2 gives 9 samples per window. Alpha is not averaged: the centre
     * texel's alpha is read during the first window's pass at x = y = 0. A channel variance of
     * values in 0..1 is at most 0.25, so the summed variance stays below 0.75 and the starting
     * minimum of 100 lets the first window set gl_FragColor. abs() absorbs tiny negative results
     * from rounding.
     */
    private static final String FRAGMENT_SHADER_MOLD =
            "varying vec2 v_coord_uu;\n" +
            "\n" +
            "void main() {\n" +
            "    vec3 m[4];\n" +
            "    vec3 s[4];\n" +
            "    for (int k = 0; k < 4; ++k) {\n" +
            "        m[k] = vec3(0.0);\n" +
            "        s[k] = vec3(0.0);\n" +
            "    }\n" +
            "    \n" +
            "    vec2 offset_u = " + CODE_coordFromC_u("1.") + ";\n" +
            "    float alpha = 1.;\n" +
            "    for (float y = -{radius}; y <= 0.; y++)  {\n" +
            "        for (float x = -{radius}; x <= 0.; x++)  {\n" +
            "            vec4 tc = texture2D(u_texture, v_coord_uu + offset_u * vec2(x,y));\n" +
            "            vec3 c = tc.rgb;\n" +
            "            m[0] += c;\n" +
            "            s[0] += c * c;\n" +
            "            if (x == 0. && y == 0.) alpha = tc.a;\n" +
            "        }\n" +
            "    }\n" +
            "    \n" +
            "    for (float y = -{radius}; y <= 0.; y++)  {\n" +
            "        for (float x = 0.; x <= {radius}; x++)  {\n" +
            "            vec3 c = texture2D(u_texture, v_coord_uu + offset_u * vec2(x,y)).rgb;\n" +
            "            m[1] += c;\n" +
            "            s[1] += c * c;\n" +
            "        }\n" +
            "    }\n" +
            "    \n" +
            "    for (float y = 0.; y <= {radius}; y++)  {\n" +
            "        for (float x = 0.; x <= {radius}; x++)  {\n" +
            "            vec3 c = texture2D(u_texture, v_coord_uu + offset_u * vec2(x,y)).rgb;\n" +
            "            m[2] += c;\n" +
            "            s[2] += c * c;\n" +
            "        }\n" +
            "    }\n" +
            "    \n" +
            "    for (float y = 0.; y <= {radius}; y++)  {\n" +
            "        for (float x = -{radius}; x <= 0.; x++)  {\n" +
            "            vec3 c = texture2D(u_texture, v_coord_uu + offset_u * vec2(x,y)).rgb;\n" +
            "            m[3] += c;\n" +
            "            s[3] += c * c;\n" +
            "        }\n" +
            "    }\n" +
            "    \n" +
            "    float n = ({radius} + 1.) * ({radius}+ 1.);\n" +
            "    float minSigma2 = 100.;\n" +
            "    for (int k = 0; k < 4; ++k) {\n" +
            "        m[k] /= n;\n" +
            "        s[k] = abs(s[k] / n - m[k] * m[k]);\n" +
            "        \n" +
            "        float sigma2 = s[k].r + s[k].g + s[k].b;\n" +
            "        if (sigma2 < minSigma2) {\n" +
            "            minSigma2 = sigma2;\n" +
            "            gl_FragColor = vec4(m[k], alpha);\n" +
            "        }\n" +
            "    }\n" +
            "}\n";

    public enum Type implements LabeledIdEnum {
        RESET(0, R.string.t_Reset),
        DECREASE(1, R.string.t_Decrease),
        INCREASE(2, R.string.t_Increase),
        ;

        private byte id;

        private int labelRes;

        Type(int id, int labelRes) {
            this.id = (byte)id;
            this.labelRes = labelRes;
        }

        /**
         * Indexes values() directly, so each id must equal its declaration position; an
         * out-of-range value throws ArrayIndexOutOfBoundsException.
         */
        public static Type getById(int value) {
            return Type.values()[value];
        }

        @Override
        public @StringRes int getLabelRes() {
            return labelRes;
        }

        @Override
        public int getId() {
            return id;
        }
    }


    // *** Vars ***

    public TUniformFloat u_radius_c = new TUniformFloat();


    // *** Constructors ***

    @Keep
    private OilFilter() {
        super("varying vec2 v_coord_uu;\n\nvoid main() {\n    gl_Position = (u_vertexTransform * a_vertexPosition);\n    v_coord_uu = a_coord_uu;\n}",
                FRAGMENT_SHADER_MOLD);
    }

    /**
     * The radius counts texels from the centre in each direction, since the shader loops run from
     * -radius to radius.
     */
    public OilFilter(float radius_c) {
        this();
        u_radius_c.set(radius_c);
    }


    // *** Overrides ***

    @Override
    protected @NonNull String _getFragmentShaderSource(@NonNull String molded) {
        String ret = molded;
        // Six decimals always produce a float literal such as 3.000000. The shader loops compare
        // float counters against -{radius} and {radius}, and a bare integer literal would not mix
        // with float operands in GLSL ES.
        ret = ret.replace("{radius}", Str.format("%.6f", u_radius_c.get()));
        return super._getFragmentShaderSource(ret);
    }

    @Override
    protected int _getFragmentMoldContentHash() {
        // Depends only on the radius, the one value written into the shader text, so filters with
        // equal radius give equal hashes.
        return OH.hash(u_radius_c.get());
    }


    // *** Presets ***

    public static class Preset extends Filter.PresetBase<OilFilter> {
        public static final long serialVersionUID = 8853284119967938100L;

        public Preset(@StringRes int titleRes, @NonNull String descr, int radius_c) {
            super(titleRes, descr, new FilterGenerator<OilFilter>() {
                public static final long serialVersionUID = 7379234325111511731L;

                @Override
                public @NonNull OilFilter generate(@NonNull Rect res) {
                    // The resolution rect is ignored, and the int radius widens to float.
                    return new OilFilter(radius_c);
                }
            });
        }
    }
}
