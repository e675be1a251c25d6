/*
 * Rewrites each pixel's alpha on the GPU in one of three ways chosen by the u_type uniform, then
 * multiplies the colour channels by the new alpha. The Type ids are concatenated into the shader
 * text when the class loads, so the shader branches compare against the same numbers the
 * constructor stores in u_type.
 */
package com.solvelin.TextureEditor.filters;

import android.graphics.Rect;
import android.support.annotation.Keep;
import android.support.annotation.NonNull;
import android.support.annotation.StringRes;

import com.solvelin.TextureEditor.R;
import com.solvelin.TextureEditor.filters.abstracts.Filter;
import com.solvelin.tengine.programs.vars.uniforms.TUniformFloat;
import com.solvelin.tengine.programs.vars.uniforms.TUniformInt;

/**
 * Filter for changing alpha of image pixels
 */
public class OpacityFilter extends FilterProgram {
    public static final long serialVersionUID = -1154971723227152674L;

    /**
     * INCREASE scales alpha by 1 + 10·opacity and caps it at 1: alpha 0.3 with opacity 0.5 gives
     * 1.8, capped to 1.0. DECREASE multiplies by opacity, so 0.3 becomes 0.15. RESET makes the
     * pixel opaque. Any other u_type value leaves alpha as sampled. In every case rgb is then
     * multiplied by the final alpha.
     */
    private static final String FRAGMENT_SHADER_MOLD =
            "varying vec2 v_coord_uu;\n" +
            "\n" +
            "void main() {\n" +
            "    vec2 coordXC_uu = " + CODE_coordXC_uu("v_coord_uu") + ";\n" +
            "    \n" +
            "    vec4 tc = texture2D(u_texture, coordXC_uu);\n" +
            "    \n" +
            "    if (u_type == " + Type.INCREASE.getId() + ") {\n" +
            "        tc.a = min(tc.a * (1.0 + 10.0 * u_opacity), 1.0);\n" +
            "        \n" +
            "    } else if (u_type == " + Type.DECREASE.getId() + ") {\n" +
            "        tc.a *= u_opacity;\n" +
            "        \n" +
            "    } else if (u_type == " + Type.RESET.getId() + ") {\n" +
            "        tc.a = 1.0;\n" +
            "        \n" +
            "    }\n" +
            "    \n" +
            "    gl_FragColor = tc;\n" +
            "    gl_FragColor.rgb *= gl_FragColor.a;\n" +
            "}\n";

    public enum Type implements LabeledIdEnum {
        RESET(0, R.string.t_Reset),
        DECREASE(1, R.string.t_Decrease),
        INCREASE(2, R.string.t_Increase),
        ;

        private byte id;

        private int labelRes;

        Type(int id, int labelRes) {
            this.id = (byte)id;
            this.labelRes = labelRes;
        }

        /**
         * Indexes values() by position, relying on ids 0, 1 and 2 matching declaration order;
         * other values throw ArrayIndexOutOfBoundsException.
         */
        public static Type getById(int value) {
            return Type.values()[value];
        }

        @Override
        public @StringRes int getLabelRes() {
            return labelRes;
        }

        @Override
        public int getId() {
            return id;
        }
    }


    // *** Vars ***

    public TUniformInt u_type = new TUniformInt();
    /**
     * A factor whose meaning depends on u_type; the RESET branch ignores it.
     */
    public TUniformFloat u_opacity = new TUniformFloat();


    // *** Constructors ***

    @SuppressWarnings({"WeakerAccess", "unused"})
    @Keep
    private OpacityFilter() {
        super("varying vec2 v_coord_uu;\n\nvoid main() {\n    gl_Position = (u_vertexTransform * a_vertexPosition);\n    v_coord_uu = a_coord_uu;\n}",
                FRAGMENT_SHADER_MOLD);
    }

    public OpacityFilter(@NonNull Type type, float opacity) {
        this();
        // Stores the enum's id, so it matches the shader comparisons built from getId().
        u_type.set(type.getId());
        u_opacity.set(opacity);
    }


    // *** Presets ***

    public static class Preset extends Filter.PresetBase<OpacityFilter> {
        public static final long serialVersionUID = -2959723117742338729L;

        public Preset(@StringRes int titleRes, @NonNull String descr, @NonNull Type type, float opacity) {
            super(titleRes, descr, new FilterGenerator<OpacityFilter>() {
                private static final long serialVersionUID = 2823751089502876669L;

                @Override
                public @NonNull OpacityFilter generate(@NonNull Rect res) {
                    // Ignores the resolution rect; every generated filter has the preset's type
                    // and opacity.
                    return new OpacityFilter(type, opacity);
                }
            });
        }
    }
}
