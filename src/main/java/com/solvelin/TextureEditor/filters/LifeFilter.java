/*
 * Runs one Game of Life style generation over the texture on the GPU. For each pixel the fragment
 * shader counts how many of its eight neighbours are exactly opaque black, then picks the pixel's
 * next color from that count and its own color. The shader mold goes to BinaryFilter unchanged,
 * and Preset wraps a generator that builds a fresh filter for any cut region.
 */
package com.solvelin.TextureEditor.filters;

import android.graphics.Rect;
import android.support.annotation.Keep;
import android.support.annotation.NonNull;
import android.support.annotation.StringRes;

import com.solvelin.TextureEditor.filters.abstracts.BinaryFilter;
import com.solvelin.TextureEditor.filters.abstracts.Filter;

/**
 * Uses a modified Conway's Game Of Life algo to modify the picture
 * Current algo:
 * - turns Black to white unless it has 2-3 black neighbours
 * - creates Black if exactly 3 black neighbours
 */
public class LifeFilter extends BinaryFilter {

    public static final long serialVersionUID = -1747978496789433910L;

    /**
     * A pixel counts as alive only when it equals opaque black exactly, so near-black or
     * translucent black pixels count as dead. Dead pixels of any color, not only white, keep their
     * color unless exactly 3 neighbours are alive. For example, a red pixel with 3 black
     * neighbours turns black, and with 2 it stays red. Neighbours are sampled one offset_u step
     * away in each of the eight directions.
     */
    private static final String FRAGMENT_SHADER_MOLD =
            "varying vec2 v_coord_uu;\n"

                    + "\n"

                    + "const vec4 WHITE = vec4(1., 1., 1., 1.);\n"
                    + "const vec4 BLACK = vec4(0., 0., 0., 1.);\n"

                    + "\n"

                    + "void main() {\n"
                    + "    vec2 coordXC_uu = " + FilterProgram.CODE_coordXC_uu("v_coord_uu") + ";\n"
                    + "    \n"
                    + "    vec2 offset_u = " + FilterProgram.CODE_coordFromC_u("1.") + ";\n"
                    + "    int neighboursOn = 0;\n"
                    + "    neighboursOn += texture2D(u_texture, coordXC_uu + vec2(-offset_u.x, -offset_u.y)) == BLACK ? 1 : 0;\n"
                    + "    neighboursOn += texture2D(u_texture, coordXC_uu + vec2(         0., -offset_u.y)) == BLACK ? 1 : 0;\n"
                    + "    neighboursOn += texture2D(u_texture, coordXC_uu + vec2(+offset_u.x, -offset_u.y)) == BLACK ? 1 : 0;\n"
                    + "    neighboursOn += texture2D(u_texture, coordXC_uu + vec2(-offset_u.x,          0.)) == BLACK ? 1 : 0;\n"
                    + "    neighboursOn += texture2D(u_texture, coordXC_uu + vec2(+offset_u.x,          0.)) == BLACK ? 1 : 0;\n"
                    + "    neighboursOn += texture2D(u_texture, coordXC_uu + vec2(-offset_u.x, +offset_u.y)) == BLACK ? 1 : 0;\n"
                    + "    neighboursOn += texture2D(u_texture, coordXC_uu + vec2(         0., +offset_u.y)) == BLACK ? 1 : 0;\n"
                    + "    neighboursOn += texture2D(u_texture, coordXC_uu + vec2(+offset_u.x, +offset_u.y)) == BLACK ? 1 : 0;\n"
                    + "    \n"
                    + "    vec4 tc = texture2D(u_texture, coordXC_uu);\n"
                    + "    bool on = (tc == BLACK);\n"
                    + "    gl_FragColor = (on ? (neighboursOn == 2 || neighboursOn == 3 ? tc : WHITE) : (neighboursOn == 3 ? BLACK : tc));\n"
                    + "}\n";

    // ------------------------------------------------------------------------
    // Constructor

    @Keep
    public LifeFilter() {

        // The filter has no parameters of its own, so the mold is its whole configuration.
        super(FRAGMENT_SHADER_MOLD);
    }

    // ------------------------------------------------------------------------
    // Preset

    public static class Preset extends Filter.PresetBase<LifeFilter> {

        public static final long serialVersionUID = 4900550197684367818L;

        public Preset(
                @StringRes int labelRes,
                @NonNull String name) {

            super(
                    labelRes, name,
                    new FilterProgram.FilterGenerator<LifeFilter>() {

                        private static final long serialVersionUID = 8695665981614500989L;

                        // The cut region is ignored because the rule has no size-dependent
                        // settings, and every call yields a new, independent filter.
                        @Override
                        public LifeFilter generate(@NonNull Rect cutRegion) {

                            return new LifeFilter();
                        }
                    }
            );
        }
    }
}
