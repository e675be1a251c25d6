/*
 * Builds a 3x3 erosion shader. Each fragment reads the centre and its eight neighbours one offset
 * step away, and each colour channel keeps the smallest value. The constructor gives FilterProgram
 * a pass-through vertex shader and this fragment source, and Preset creates new parameterless
 * instances.
 */
package com.solvelin.TextureEditor.filters;

import android.graphics.Rect;
import android.support.annotation.Keep;
import android.support.annotation.NonNull;
import android.support.annotation.StringRes;

import com.solvelin.TextureEditor.filters.abstracts.Filter;

/*
 Apply a minimum operator to all texture2D samples.
 */
public class MinimumFilter extends FilterProgram {
    public static final long serialVersionUID = -5851867678964617928L;

    /**
     * Start values of 1 are neutral for min on samples in 0..1, and this includes alpha. As a
     * result, a single fully transparent neighbour makes the output transparent, and RGB (0.4,
     * 0.7, 0.2) next to (0.6, 0.3, 0.5) gives (0.4, 0.3, 0.2).
     */
    private final static String FRAGMENT_SHADER_MOLD =
            "varying vec2 v_coord_uu;\n" +
            "\n" +
            "void main() {\n" +
            "    vec2 coordXC_uu = " + CODE_coordXC_uu("v_coord_uu") + ";\n" +
            "    \n" +
            "    vec2 offset_u = " + CODE_coordFromC_u("1.") + ";\n" +
            "    vec4 v = vec4(vec3(1.), 1.);\n" +
            "    v = min(v, texture2D(u_texture, coordXC_uu + vec2(-offset_u.x, -offset_u.y)));\n" +
            "    v = min(v, texture2D(u_texture, coordXC_uu + vec2(         0., -offset_u.y)));\n" +
            "    v = min(v, texture2D(u_texture, coordXC_uu + vec2(+offset_u.x, -offset_u.y)));\n" +
            "    v = min(v, texture2D(u_texture, coordXC_uu + vec2(-offset_u.x,          0.)));\n" +
            "    v = min(v, texture2D(u_texture, coordXC_uu + vec2(         0.,          0.)));\n" +
            "    v = min(v, texture2D(u_texture, coordXC_uu + vec2(+offset_u.x,          0.)));\n" +
            "    v = min(v, texture2D(u_texture, coordXC_uu + vec2(-offset_u.x, +offset_u.y)));\n" +
            "    v = min(v, texture2D(u_texture, coordXC_uu + vec2(         0., +offset_u.y)));\n" +
            "    v = min(v, texture2D(u_texture, coordXC_uu + vec2(+offset_u.x, +offset_u.y)));\n" +
            "    \n" +
            "    gl_FragColor = v;\n" +
            "}\n";

    @Keep
    public MinimumFilter() {
        super("varying vec2 v_coord_uu;\n\nvoid main() {\n    gl_Position = (u_vertexTransform * a_vertexPosition);\n    v_coord_uu = a_coord_uu;\n}",
                FRAGMENT_SHADER_MOLD);
    }

    public static class Preset extends Filter.PresetBase<MinimumFilter> {
        public static final long serialVersionUID = 5127238686026175826L;

        public Preset(@StringRes int labelRes, @NonNull String shortId) {
            super(labelRes, shortId, new FilterGenerator<MinimumFilter>() {
                public static final long serialVersionUID = 3968633398753614927L;

                @Override
                public MinimumFilter generate(@NonNull Rect docSize) {
                    // docSize is ignored, so every preset builds the same program.
                    return new MinimumFilter();
                }
            });
        }
    }
}
