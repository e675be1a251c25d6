/*
 * Recolors the texture by its gray level. The fragment shader averages each pixel's RGB, uses that
 * as the x coordinate into a gradient lookup texture, and writes the looked-up color premultiplied
 * by the source alpha. A gradient type, a count and up to six color uniforms describe the
 * gradient. draw() turns them into a Gradient map and uploads it as the u_map texture, rebuilding
 * it only when a hash of those uniforms changes. Preset captures a type and a color list and
 * copies them into a new filter's uniforms.
 */
package com.solvelin.TextureEditor.filters;

import android.graphics.Rect;
import android.support.annotation.Keep;
import android.support.annotation.NonNull;
import android.support.annotation.Size;
import android.support.annotation.StringRes;

import com.solvelin.TextureEditor.R;
import com.solvelin.TextureEditor.filters.abstracts.Filter;
import com.solvelin.TextureEditor.filters.bitmap.Gradient;
import com.solvelin.appsupport.helper.OH;
import com.solvelin.tengine.programs.TProgram;
import com.solvelin.tengine.programs.vars.uniforms.TUniformInt;
import com.solvelin.tengine.programs.vars.uniforms.TUniformSampler2D;
import com.solvelin.tengine.programs.vars.uniforms.TUniformVec4;
import com.solvelin.tengine.textures.TTexture;

/**
 * Converts the texture from colored to grayscale (but keeps the same alpha)
 * and then maps each intensity to a given color
 * It does this by mapping the pixel colors using a gradient picture
 */
public class LookupFilter extends FilterProgram {

    public static final long serialVersionUID = -2497745229859086354L;

    /**
     * Gray is the plain mean of the channels (0.333 each), so for example (0.9, 0.3, 0.0) gives
     * about 0.4 and reads the map 40% along its width. Alpha is never looked up: the result keeps
     * the source alpha and multiplies the mapped RGB by it.
     */
    private static final String FRAGMENT_SHADER_MOLD =
            "varying vec2 v_coord_uu;\n"

                    + "\n"

                    + "void main() {\n"
                    + "    vec2 coordXC_uu = " + FilterProgram.CODE_coordXC_uu("v_coord_uu") + ";\n"
                    + "    \n"
                    + "    vec4 tc = texture2D(u_texture, coordXC_uu);\n"
                    + "    float gray = dot(tc.rgb, vec3(0.333));\n"
                    + "    \n"
                    + "    vec4 tcNew = texture2D(u_map, vec2(gray, 0.5));\n"
                    + "    gl_FragColor = vec4(tcNew.rgb*tc.a, tc.a);\n"
                    + "}\n";

    // ------------------------------------------------------------------------
    // Enum

    /**
     * Gradient type used between consecutive colors
     */
    public enum Type implements LabeledIdEnum {

        RGB(0, R.string.t_RGB),
        HUE_CW(1, R.string.t_Hue_CW),
        HUE_CCW(2, R.string.t_Hue_CCW);

        private byte id;

        @StringRes
        private int labelRes;

        Type(int id, @StringRes int labelRes) {

            this.id = (byte) id;
            this.labelRes = labelRes;
        }

        /**
         * Indexes values() directly, which works because each id equals its constant's declaration
         * position (0, 1, 2). An id outside 0..2 throws ArrayIndexOutOfBoundsException.
         */
        public static Type getById(int id) {

            return values()[id];
        }

        @Override
        @StringRes
        public int getLabelRes() {

            return labelRes;
        }

        @Override
        public int getId() {

            return id;
        }
    }

    // ------------------------------------------------------------------------
    // Uniforms

    public TUniformInt u_type = new TUniformInt();
    /**
     * Number of color slots in use. draw() reads only u_color1..u_color6, so a count above 6
     * leaves the extra color entries at 0.
     */
    public TUniformInt u_noColors = new TUniformInt();
    public TUniformVec4 u_color1 = new TUniformVec4();
    public TUniformVec4 u_color2 = new TUniformVec4();
    public TUniformVec4 u_color3 = new TUniformVec4();
    public TUniformVec4 u_color4 = new TUniformVec4();
    public TUniformVec4 u_color5 = new TUniformVec4();
    public TUniformVec4 u_color6 = new TUniformVec4();
    @TProgram.DrawTime
    private TUniformSampler2D u_map = new TUniformSampler2D(1);

    // ------------------------------------------------------------------------
    // Constructor

    @Keep
    private LookupFilter() {

        super("varying vec2 v_coord_uu;\n\nvoid main() {\n    gl_Position = (u_vertexTransform * a_vertexPosition);\n    v_coord_uu = a_coord_uu;\n}",
                FRAGMENT_SHADER_MOLD);
    }

    // ------------------------------------------------------------------------
    // Draw

    private int gpuMapContentHash = 0;

    /**
     * Compares a hash of the type, count and six colors with gpuMapContentHash, the hash of the
     * map last built, and rebuilds and uploads u_map only when they differ.
     */
    @Override
    public void draw() {

        // check if map needs recreation
        int contentHash = OH.hash(
                u_type.hashCode(),
                u_noColors.hashCode(),
                u_color1.hashCode(), u_color2.hashCode(), u_color3.hashCode(),
                u_color4.hashCode(), u_color5.hashCode(), u_color6.hashCode());

        if (contentHash != gpuMapContentHash) {
            // build LUT gradient
            int[] colors;
            byte[] types;

            int noColors = u_noColors.get();
            int[] positions = new int[noColors];
            colors = new int[noColors];

            // init colors
            if (noColors > 0) colors[0] = u_color1.getAsColor();
            if (noColors > 1) colors[1] = u_color2.getAsColor();
            if (noColors > 2) colors[2] = u_color3.getAsColor();
            if (noColors > 3) colors[3] = u_color4.getAsColor();
            if (noColors > 4) colors[4] = u_color5.getAsColor();
            if (noColors > 5) colors[5] = u_color6.getAsColor();

            // generate gradient from colors
            types = new byte[noColors];
            for (int i = 0; i < noColors; i++) {

                // Stops are spread evenly from 0, and the last one always stays below 255. For
                // example, 3 colors give positions 0, 85 and 170.
                positions[i] = i * 255 / noColors;
                // Every stop gets the same gradient type, taken from u_type rather than from each
                // color.
                types[i] = (byte) u_type.get();
            }

            // build gradient with [positions, types] -> colors
            int[] map = new Gradient(positions, colors, types).getMap();

            // build LUT Texture from the gradient map
            TTexture tt = new TTexture(map, false);
            tt.setName("LFm");
            // LINEAR filtering lets gray values that fall between map entries blend the
            // neighbouring colors.
            tt.setProperties(TTexture.Interpolation.LINEAR, TTexture.Interpolation.LINEAR, false);

            // map to u_map
            u_map.set(tt);

            // The hash is recorded only after u_map is set, so an exception while building leaves
            // the old hash in place and the next draw tries again.
            gpuMapContentHash = contentHash;
        }

        // The map must be in place before the base draw renders with it.
        super.draw();
    }

    // ------------------------------------------------------------------------
    // Preset

    public static class Preset extends Filter.PresetBase<LookupFilter> {

        public static final long serialVersionUID = -6446337079526003807L;

        public Preset(
                @StringRes int labelRes,
                @NonNull String name,

                @NonNull Type type,
                @Size(min = 2) @NonNull int... colors) {

            super(labelRes, name,
                    new FilterGenerator<LookupFilter>() {

                        private static final long serialVersionUID = -3298281659498052794L;

                        // Each call creates a new filter and copies the captured type id and
                        // colors into its uniforms; the cut region is unused. Colors past the
                        // sixth are dropped, but u_noColors still records the full length.
                        @Override
                        public LookupFilter generate(@NonNull Rect cutRegion) {

                            // create filter and init params
                            LookupFilter f = new LookupFilter();
                            f.u_type.set(type.getId());
                            f.u_noColors.set(colors.length);
                            if (colors.length > 0) f.u_color1.set(colors[0]);
                            if (colors.length > 1) f.u_color2.set(colors[1]);
                            if (colors.length > 2) f.u_color3.set(colors[2]);
                            if (colors.length > 3) f.u_color4.set(colors[3]);
                            if (colors.length > 4) f.u_color5.set(colors[4]);
                            if (colors.length > 5) f.u_color6.set(colors[5]);

                            return f;
                        }
                    }
            );
        }
    }
}
