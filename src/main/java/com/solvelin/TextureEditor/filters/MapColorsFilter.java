/*
 * Replaces every pixel whose color exactly equals one given color with another color and leaves
 * all other pixels unchanged. The two colors live in uniforms set by the public constructor, and
 * Preset captures them to build new filters on demand.
 */
package com.solvelin.TextureEditor.filters;

import android.graphics.Rect;
import android.support.annotation.ColorInt;
import android.support.annotation.Keep;
import android.support.annotation.NonNull;
import android.support.annotation.StringRes;

import com.solvelin.TextureEditor.filters.abstracts.Filter;
import com.solvelin.tengine.programs.vars.uniforms.TUniformVec4;

/**
 * Map the color from one point to another
 */
public class MapColorsFilter extends FilterProgram {

    public static final long serialVersionUID = -1734616679557426410L;

    /**
     * The comparison is exact on all four components, including alpha. For example, with opaque
     * red as the old color only texels reading exactly (1, 0, 0, 1) change, and a texel at (0.99,
     * 0, 0, 1) is kept.
     */
    private static final String FRAGMENT_SHADER_MOLD =
            "varying vec2 v_coord_uu;\n"

                    + "\n"

                    + "void main() {\n"
                    + "    vec2 coordXC_uu = " + FilterProgram.CODE_coordXC_uu("v_coord_uu") + ";\n"
                    + "    \n"
                    + "    vec4 tc = texture2D(u_texture, coordXC_uu);\n"
                    + "    gl_FragColor = (tc == u_oldColor ? u_newColor : tc);\n"
                    + "}\n";

    // ------------------------------------------------------------------------
    // Uniforms

    public TUniformVec4 u_oldColor = new TUniformVec4();
    public TUniformVec4 u_newColor = new TUniformVec4();

    // ------------------------------------------------------------------------
    // Constructor

    @Keep
    private MapColorsFilter() {

        super("varying vec2 v_coord_uu;\n\nvoid main() {\n    gl_Position = (u_vertexTransform * a_vertexPosition);\n    v_coord_uu = a_coord_uu;\n}",
                FRAGMENT_SHADER_MOLD);
    }

    public MapColorsFilter(@ColorInt int oldColor, @ColorInt int newColor) {

        // Chaining to the no-arg constructor supplies the vertex and fragment sources, and the two
        // colors are then stored into the uniforms.
        this();

        this.u_oldColor.set(oldColor);
        this.u_newColor.set(newColor);
    }

    // ------------------------------------------------------------------------
    // Preset

    public static class Preset extends Filter.PresetBase<MapColorsFilter> {

        public static final long serialVersionUID = -7844602107987117070L;

        public Preset(
                @StringRes int labelRes,
                @NonNull String name,

                @ColorInt int oldColor,
                @ColorInt int newColor) {

            super(labelRes, name,
                    new FilterGenerator<MapColorsFilter>() {

                        public static final long serialVersionUID = -4249855690477476420L;

                        // The cut region is ignored, and each call makes a new filter from the
                        // captured colors.
                        @Override
                        public MapColorsFilter generate(@NonNull Rect cutRegion) {

                            return new MapColorsFilter(oldColor, newColor);
                        }
                    }
            );
        }
    }
}
