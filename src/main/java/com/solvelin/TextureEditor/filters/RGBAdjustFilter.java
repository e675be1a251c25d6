/*
 * Scales the red, green and blue channels of each texel by separate factors, leaving alpha as
 * sampled. The three factors are uniforms set once in the constructor, and presets rebuild the
 * filter from stored factors.
 */
package com.solvelin.TextureEditor.filters;

import android.graphics.Rect;
import android.support.annotation.Keep;
import android.support.annotation.NonNull;
import android.support.annotation.StringRes;

import com.solvelin.TextureEditor.filters.abstracts.Filter;
import com.solvelin.tengine.programs.vars.uniforms.TUniformFloat;

public class RGBAdjustFilter extends FilterProgram {
    private static final long serialVersionUID = -2473661363355463688L;

    /**
     * Each channel is multiplied by 1 + factor. A factor of 0 keeps the channel, -1 zeroes it, and
     * 0.5 raises it by half, so red 0.4 with rFactor 0.5 becomes 0.6. The texel is not
     * unpremultiplied first, so the scaling applies to the stored values directly.
     */
    private static final String FRAGMENT_SHADER_MOLD =
        "varying vec2 v_coord_uu;\n" +
        "\n" +
        "void main() {\n" +
        "    vec2 coordXC_uu = " + CODE_coordXC_uu("v_coord_uu") + ";\n" +
        "    \n" +
        "    vec4 tc = texture2D(u_texture, coordXC_uu);\n" +
        "    \n" +
        "    gl_FragColor = tc;\n" +
        "    gl_FragColor.r *= (1.0 + u_rFactor);\n" +
        "    gl_FragColor.g *= (1.0 + u_gFactor);\n" +
        "    gl_FragColor.b *= (1.0 + u_bFactor);\n" +
        "}\n";

    /**
     * These are offsets from 1, not multipliers, so a factor of 0 leaves its channel unchanged.
     */
    public TUniformFloat u_rFactor = new TUniformFloat();
    public TUniformFloat u_gFactor = new TUniformFloat();
    public TUniformFloat u_bFactor = new TUniformFloat();


    @Keep
    private RGBAdjustFilter() {
        super("varying vec2 v_coord_uu;\n\nvoid main() {\n    gl_Position = (u_vertexTransform * a_vertexPosition);\n    v_coord_uu = a_coord_uu;\n}", FRAGMENT_SHADER_MOLD);
    }

    public RGBAdjustFilter(float rFactor, float gFactor, float bFactor) {
        this();
        u_rFactor.set(rFactor);
        u_gFactor.set(gFactor);
        u_bFactor.set(bFactor);
    }

    /**
     * Stores the three factors. Each generate call returns a new filter built from them and
     * ignores roi.
     */
    public static class Preset extends Filter.PresetBase<RGBAdjustFilter> {
        public static final long serialVersionUID = -7583973375077056515L;

        public Preset(@StringRes int titleRes, @NonNull String category, final float rFactor, final float gFactor, final float bFactor) {
            super(titleRes, category, new FilterProgram.FilterGenerator<RGBAdjustFilter>() {
                private static final long serialVersionUID = -2760609806126711132L;

                @Override
                public RGBAdjustFilter generate(@NonNull Rect roi) {
                    final RGBAdjustFilter f = new RGBAdjustFilter(rFactor, gFactor, bFactor);
                    return f;
                }
            });
        }
    }

}
