/*
 * Converts the texture's colours to premultiplied alpha in one pass, multiplying red, green and
 * blue by the texel's alpha and leaving alpha unchanged.
 */
package com.solvelin.TextureEditor.filters;

import android.graphics.Rect;
import android.support.annotation.Keep;
import android.support.annotation.NonNull;
import android.support.annotation.StringRes;

import com.solvelin.TextureEditor.filters.abstracts.Filter;

public class PremultiplyFilter extends FilterProgram {
    public static final long serialVersionUID = 4771072637748443892L;


    /**
     * For example, (1.0, 0.5, 0.0, 0.5) becomes (0.5, 0.25, 0.0, 0.5). Applied to data that is
     * already premultiplied, it scales rgb by alpha a second time.
     */
    private static final String FRAGMENT_SHADER_MOLD =
        "varying vec2 v_coord_uu;\n" +
        "vec4 premultiply(vec4 c) {\n" +
        "    return vec4(c.rgb * c.a, c.a);\n" +
        "}\n" +
        "\n" +
        "void main() {\n" +
        "    vec2 coordXC_uu = " + FilterProgram.CODE_coordXC_uu("v_coord_uu") + ";\n" +
        "    \n" +
        "    vec4 tc = texture2D(u_texture, coordXC_uu);\n" +
        "    gl_FragColor = premultiply(tc);\n" +
        "}\n";


    @Keep
    public PremultiplyFilter() {
        super("varying vec2 v_coord_uu;\n\nvoid main() {\n    gl_Position = (u_vertexTransform * a_vertexPosition);\n    v_coord_uu = a_coord_uu;\n}", FRAGMENT_SHADER_MOLD);
    }

    /**
     * The generator ignores its bounds argument and returns a new filter on each call.
     */
    public static class Preset extends Filter.PresetBase<PremultiplyFilter> {
        public static final long serialVersionUID = 4308262388112853605L;

        public Preset(@StringRes int titleRes, @NonNull String category) {
            super(titleRes, category, new FilterProgram.FilterGenerator<PremultiplyFilter>() {
                public static final long serialVersionUID = -5329026104189095052L;

                @Override
                public PremultiplyFilter generate(@NonNull Rect bounds) {
                    final PremultiplyFilter f = new PremultiplyFilter();
                    return f;
                }
            });
        }
    }

}
