/*
 * Builds a 3x3 dilation shader. For every fragment it reads the texture at the centre coordinate
 * and at its eight neighbours one offset step away, and each colour channel keeps the largest
 * value it sees. The constructor gives FilterProgram a pass-through vertex shader and this
 * fragment source. The nested Preset wraps construction in a generator so a labelled preset can
 * create new instances.
 */
package com.solvelin.TextureEditor.filters;

import android.graphics.Rect;
import android.support.annotation.Keep;
import android.support.annotation.NonNull;
import android.support.annotation.StringRes;

import com.solvelin.TextureEditor.filters.abstracts.Filter;

/*
 Apply a maximum operator to all texture2D samples.
 */
public class MaximumFilter extends FilterProgram {
    public static final long serialVersionUID = 5899669721582667606L;

    /**
     * Channels are compared one by one, so the output can mix channels from different samples:
     * neighbours (0.2, 0.9, 0.1) and (0.8, 0.1, 0.3) give (0.8, 0.9, 0.3). RGB starts at 0, the
     * neutral value for max. Alpha starts at 1, so when samples lie in 0..1 the output alpha is 1.
     */
    private final static String FRAGMENT_SHADER_MOLD =
            "varying vec2 v_coord_uu;\n" +
                    "\n" +
                    "void main() {\n" +
                    "    vec2 coordXC_uu = " + CODE_coordXC_uu("v_coord_uu") + ";\n" +
                    "    \n" +
                    "    vec2 offset_u = " + CODE_coordFromC_u("1.") + ";\n" +
                    "    vec4 v = vec4(vec3(0.), 1.);\n" +
                    "    v = max(v, texture2D(u_texture, coordXC_uu + vec2(-offset_u.x, -offset_u.y)));\n" +
                    "    v = max(v, texture2D(u_texture, coordXC_uu + vec2(         0., -offset_u.y)));\n" +
                    "    v = max(v, texture2D(u_texture, coordXC_uu + vec2(+offset_u.x, -offset_u.y)));\n" +
                    "    v = max(v, texture2D(u_texture, coordXC_uu + vec2(-offset_u.x,          0.)));\n" +
                    "    v = max(v, texture2D(u_texture, coordXC_uu + vec2(         0.,          0.)));\n" +
                    "    v = max(v, texture2D(u_texture, coordXC_uu + vec2(+offset_u.x,          0.)));\n" +
                    "    v = max(v, texture2D(u_texture, coordXC_uu + vec2(-offset_u.x, +offset_u.y)));\n" +
                    "    v = max(v, texture2D(u_texture, coordXC_uu + vec2(         0., +offset_u.y)));\n" +
                    "    v = max(v, texture2D(u_texture, coordXC_uu + vec2(+offset_u.x, +offset_u.y)));\n" +
                    "    \n" +
                    "    gl_FragColor = v;\n" +
                    "}\n";

    @Keep
    public MaximumFilter() {
        // The vertex stage only applies u_vertexTransform to the position and forwards a_coord_uu,
        // so all neighbourhood work happens in the fragment source.
        super("varying vec2 v_coord_uu;\n\nvoid main() {\n    gl_Position = (u_vertexTransform * a_vertexPosition);\n    v_coord_uu = a_coord_uu;\n}",
                FRAGMENT_SHADER_MOLD);
    }

    public static class Preset extends Filter.PresetBase<MaximumFilter> {
        public static final long serialVersionUID = -6799604874381852890L;

        public Preset(@StringRes int labelRes, @NonNull String shortId) {
            super(labelRes, shortId, new FilterGenerator<MaximumFilter>() {
                public static final long serialVersionUID = -5020349287319650032L;

                @Override
                public MaximumFilter generate(@NonNull Rect docSize) {
                    // docSize is ignored because the filter has no parameters, so every preset
                    // yields an identical program.
                    return new MaximumFilter();
                }
            });
        }
    }
}
