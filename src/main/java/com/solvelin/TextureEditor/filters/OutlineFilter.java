/*
 * Thins solid regions of a binary image to their borders. Each pixel that is exactly opaque black,
 * and whose eight neighbours are also exactly opaque black, is replaced by u_newColor. Every other
 * pixel is copied unchanged, and the constructor sets u_newColor before any preset or caller uses
 * the filter.
 */
package com.solvelin.TextureEditor.filters;

import android.graphics.Rect;
import android.support.annotation.Keep;
import android.support.annotation.NonNull;
import android.support.annotation.StringRes;

import com.solvelin.TextureEditor.filters.abstracts.BinaryFilter;
import com.solvelin.TextureEditor.filters.abstracts.Filter;

/**
 * Keeps only the outline of black regions of a binary image
 * (inner black pixels get the new color, white by default)
 */
public class OutlineFilter extends BinaryFilter {
    public static final long serialVersionUID = -8830044851815547069L;

    /**
     * The comparisons are exact vec4 equality with (0,0,0,1), so a texel with any other colour or
     * with partial alpha counts as off. neighboursOn starts at 1 for the centre texel, so 9 means
     * the whole 3×3 block is black. A black pixel with even one off neighbour is an edge and keeps
     * its colour.
     */
    private static final String FRAGMENT_SHADER_MOLD =
            "varying vec2 v_coord_uu;\n" +
            "\n" +
            "const vec4 ON_COLOR = vec4(0., 0., 0., 1.0);\n" +
            "\n" +
            "void main() {\n" +
            "    vec2 coordXC_uu = " + CODE_coordXC_uu("v_coord_uu") + ";\n" +
            "    \n" +
            "    vec4 tc = texture2D(u_texture, coordXC_uu);\n" +
            "    gl_FragColor = tc;\n" +
            "    \n" +
            "    if (tc == ON_COLOR) {\n" +
            "        vec2 offset_u = " + CODE_coordFromC_u("1.") + ";\n" +
            "        int neighboursOn = 1;\n" +
            "        neighboursOn += texture2D(u_texture, coordXC_uu + vec2(-offset_u.x, -offset_u.y)) == ON_COLOR ? 1 : 0;\n" +
            "        neighboursOn += texture2D(u_texture, coordXC_uu + vec2(         0., -offset_u.y)) == ON_COLOR ? 1 : 0;\n" +
            "        neighboursOn += texture2D(u_texture, coordXC_uu + vec2(+offset_u.x, -offset_u.y)) == ON_COLOR ? 1 : 0;\n" +
            "        neighboursOn += texture2D(u_texture, coordXC_uu + vec2(-offset_u.x,          0.)) == ON_COLOR ? 1 : 0;\n" +
            "        neighboursOn += texture2D(u_texture, coordXC_uu + vec2(+offset_u.x,          0.)) == ON_COLOR ? 1 : 0;\n" +
            "        neighboursOn += texture2D(u_texture, coordXC_uu + vec2(-offset_u.x, +offset_u.y)) == ON_COLOR ? 1 : 0;\n" +
            "        neighboursOn += texture2D(u_texture, coordXC_uu + vec2(         0., +offset_u.y)) == ON_COLOR ? 1 : 0;\n" +
            "        neighboursOn += texture2D(u_texture, coordXC_uu + vec2(+offset_u.x, +offset_u.y)) == ON_COLOR ? 1 : 0;\n" +
            "        if (neighboursOn == 9)\n" +
            "            gl_FragColor = u_newColor;\n" +
            "    }\n" +
            "}\n";


    @SuppressWarnings({"WeakerAccess", "unused"})
    @Keep
    public OutlineFilter() {
        super(FRAGMENT_SHADER_MOLD);
        // Sets the colour the shader writes into interior pixels, so interiors take this value
        // instead of staying black.
        u_newColor.set(-1);
    }


    // *** Presets ***
    public static class Preset extends Filter.PresetBase<OutlineFilter> {
        public static final long serialVersionUID = -5925417896147741549L;

        public Preset(@StringRes int titleRes, @NonNull String descr) {
            super(titleRes, descr, new FilterGenerator<OutlineFilter>() {
                private static final long serialVersionUID = 8695665981614500989L;

                @Override
                public @NonNull OutlineFilter generate(@NonNull Rect res) {
                    // Each generated filter uses the constructor's new colour; the rect is not
                    // used.
                    return new OutlineFilter();
                }
            });
        }
    }
}
