/*
 * Reduces each colour channel to a fixed number of evenly spaced levels while keeping alpha. The
 * shader undoes premultiplied alpha, quantises rgb and then multiplies by alpha again. The level
 * count comes from the constructor or a preset.
 */
package com.solvelin.TextureEditor.filters;

import android.graphics.Rect;
import android.support.annotation.Keep;
import android.support.annotation.NonNull;
import android.support.annotation.StringRes;

import com.solvelin.TextureEditor.filters.abstracts.Filter;
import com.solvelin.tengine.programs.vars.uniforms.TUniformInt;

public class PosterizeFilter extends FilterProgram {
    public static final long serialVersionUID = -4486745066560011769L;

    /**
     * Adding 0.0000001 to alpha keeps the unpremultiply division finite for fully transparent
     * texels. Scaling by .999 before floor keeps a full channel below the top step, so n levels
     * yield 0 through (n-1)/n. With n = 4, 1.0 becomes floor(3.996)/4 = 0.75, and 0.5 becomes
     * floor(1.998)/4 = 0.25.
     */
    private static final String FRAGMENT_SHADER_MOLD =
        "varying vec2 v_coord_uu;\n" +
        "vec4 unpremultiply(vec4 c) {\n" +
        "    return vec4(c.rgb / (c.a + 0.0000001), c.a);\n" +
        "}\n" +
        "\n" +
        "void main() {\n" +
        "    vec2 coordXC_uu = " + FilterProgram.CODE_coordXC_uu("v_coord_uu") + ";\n" +
        "    \n" +
        "    vec4 tc = texture2D(u_texture, coordXC_uu);\n" +
        "    tc = unpremultiply(tc);\n" +
        "    tc.rgb = floor(tc.rgb * .999 * float(u_noLevels)) / float(u_noLevels);\n" +
        "    \n" +
        "    gl_FragColor = tc;\n" +
        "gl_FragColor.rgb *= gl_FragColor.a;\n" +
        "}\n";


    /** min = 1 */
    public TUniformInt u_noLevels = new TUniformInt();


    @Keep
    private PosterizeFilter() {
        super("varying vec2 v_coord_uu;\n\nvoid main() {\n    gl_Position = (u_vertexTransform * a_vertexPosition);\n    v_coord_uu = a_coord_uu;\n}", FRAGMENT_SHADER_MOLD);
    }

    public PosterizeFilter(int noLevels) {
        this();
        u_noLevels.set(noLevels);
    }

    public static class Preset extends Filter.PresetBase<PosterizeFilter> {
        public static final long serialVersionUID = -8017455887316733722L;

        /**
         * The generator builds a new filter with the stored level count on every call and ignores
         * roi.
         */
        public Preset(@StringRes int titleRes, @NonNull String category, final int noLevels) {
            super(titleRes, category, new FilterProgram.FilterGenerator<PosterizeFilter>() {
                private static final long serialVersionUID = 1233876371661786998L;

                @Override
                public PosterizeFilter generate(@NonNull Rect roi) {
                    final PosterizeFilter f = new PosterizeFilter(noLevels);
                    return f;
                }
            });
        }
    }

}
