/*
 * Shifts the image by an offset given in texture units. It either wraps the content around the
 * edges or leaves the uncovered area transparent, depending on u_wrap. The fragment shader
 * subtracts the offset from each coordinate before sampling. queuePasses adds the filter as a
 * single pass marked with a soft distortion level. Preset rebuilds a filter from captured
 * arguments.
 */
package com.solvelin.TextureEditor.filters;

import android.graphics.Rect;
import android.support.annotation.Keep;
import android.support.annotation.NonNull;
import android.support.annotation.StringRes;

import com.solvelin.TextureEditor.filters.abstracts.Filter;
import com.solvelin.TextureEditor.filters.helpers.FilterPass;
import com.solvelin.TextureEditor.filters.helpers.FilterPassQueue;
import com.solvelin.tengine.programs.vars.uniforms.TUniformBool;
import com.solvelin.tengine.programs.vars.uniforms.TUniformVec2;

public class OffsetFilter extends FilterProgram {
    private static final long serialVersionUID = 9179719608787421909L;

    /**
     * Subtracting the offset moves content forward. With offset 0.25, the fragment at x 0.1
     * samples -0.15: with wrap, mod maps this to 0.85, and without wrap it falls outside 0..1 and
     * becomes vec4(0.0).
     */
    public final static String FRAGMENT_SHADER_MOLD =
            "varying vec2 v_coord_uu;\n" +
                    "\n" +
                    "void main() {\n" +
                    "    vec2 coordXC_uu = " + CODE_coordXC_uu("v_coord_uu") + ";\n" +
                    "    \n" +
                    "    coordXC_uu -= u_offset_uu;\n" +
                    "    if (u_wrap) {\n" +
                    "        coordXC_uu = mod(coordXC_uu, 1.0);\n" +
                    "        gl_FragColor = texture2D(u_texture, coordXC_uu);\n" +
                    "    } else {\n" +
                    "        if (coordXC_uu.x >= 0.0 && coordXC_uu.x <= 1.0 && coordXC_uu.y >= 0.0 && coordXC_uu.y <= 1.0) {\n" +
                    "            gl_FragColor = texture2D(u_texture, coordXC_uu);\n" +
                    "        } else {\n" +
                    "            gl_FragColor = vec4(0.0);\n" +
                    "        }\n" +
                    "    }\n" +
                    "}\n";

    // args: offsetX (u), offsetY (u)
    public TUniformVec2 u_offset_uu = new TUniformVec2();
    /**
     * Selects tiling wrap-around instead of transparent borders.
     */
    public TUniformBool u_wrap = new TUniformBool();

    // region CONSTRUCTORS
    @Keep
    public OffsetFilter() {
        super("varying vec2 v_coord_uu;\n\nvoid main() {\n    gl_Position = (u_vertexTransform * a_vertexPosition);\n    v_coord_uu = a_coord_uu;\n}",
                FRAGMENT_SHADER_MOLD);
    }

    public OffsetFilter(float offsetX_uu, float offsetY_uu, boolean wrap) {
        this();
        u_offset_uu.set(offsetX_uu, offsetY_uu);
        u_wrap.set(wrap);
    }
    // endregion CONSTRUCTORS


    @Override
    public void queuePasses(@NonNull FilterPassQueue passQueue) {
        // Registers this filter as one pass and marks it as DistortionLevel.SOFT.
        FilterPass pass = passQueue.add(this);
        pass.distortionLevel = FilterPass.DistortionLevel.SOFT;
    }


    public static class Preset extends Filter.PresetBase<OffsetFilter> {
        private static final long serialVersionUID = 4660077275172757034L;

        public Preset(@StringRes int labelRes, @NonNull String shortId, final float offsetX_uu, final float offsetY_uu, final boolean wrap) {
            super(labelRes, shortId, new FilterGenerator<OffsetFilter>() {
                private static final long serialVersionUID = -670423263775499344L;

                @Override
                public OffsetFilter generate(@NonNull Rect docSize) {
                    // docSize is ignored because the offset is already in texture units.
                    return new OffsetFilter(offsetX_uu, offsetY_uu, wrap);
                }
            });
        }
    }
}
