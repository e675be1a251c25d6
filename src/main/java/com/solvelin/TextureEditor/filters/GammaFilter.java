/*
 * Applies a separate gamma to the red, green and blue channels of the canvas texture and keeps
 * alpha as sampled. The constructor stores the three values as uniforms, and Preset creates the
 * filter from fixed values, ignoring the bounds.
 */
package com.solvelin.TextureEditor.filters;

import android.graphics.Rect;
import android.support.annotation.Keep;
import android.support.annotation.NonNull;
import android.support.annotation.StringRes;

import com.solvelin.tengine.programs.vars.uniforms.TUniformFloat;

public class GammaFilter extends FilterProgram {
    // ###########################################################################################
    // ############################   VARS   #####################################################
    // ###########################################################################################

    public static final long serialVersionUID = 8043802050122376453L;

    /**
     * Each channel becomes pow(c, 1/gamma): gamma 1 leaves it unchanged, gamma 2 lifts 0.25 to
     * 0.5, and gamma below 1 darkens. The texel is read at a snapped pixel center; with a stored
     * width of 512 and v = 0.1, floor(51.2) = 51 gives 51.5 / 512.
     */
    private static final String FRAGMENT_SHADER_MOLD =
            "varying vec2 v_coord_uu;\n" +
                    "\n" +
                    "void main() {\n" +
                    "    vec2 coordXC_uu = " + CODE_coordXC_uu("v_coord_uu") + ";\n" +
                    "    \n" +
                    "    vec4 tc = texture2D(u_texture, coordXC_uu);\n" +
                    "    \n" +
                    "    vec3 gamma = vec3(u_rGamma, u_gGamma, u_bGamma);\n" +
                    "    gl_FragColor.rgb = pow(tc.rgb, 1.0 / gamma);\n" +
                    "    gl_FragColor.a = tc.a;\n" +
                    "}\n";

    /**
     * Red gamma; the shader takes 1 divided by each of the three values as the per-channel
     * exponent.
     */
    public TUniformFloat u_rGamma = new TUniformFloat();
    public TUniformFloat u_gGamma = new TUniformFloat();
    public TUniformFloat u_bGamma = new TUniformFloat();

    // ###########################################################################################
    // ########################   VARS, INIT, GETTERS, SETTERS, ..   ############################
    // ###########################################################################################

    @Keep
    private GammaFilter() {
        // Installs the pass-through vertex shader and the gamma fragment mold; the public
        // constructor fills the uniforms after chaining here.
        super("varying vec2 v_coord_uu;\n\nvoid main() {\n    gl_Position = (u_vertexTransform * a_vertexPosition);\n    v_coord_uu = a_coord_uu;\n}",
                FRAGMENT_SHADER_MOLD);
    }

    public GammaFilter(float rGamma, float gGamma, float bGamma) {
        this();

        u_rGamma.set(rGamma);
        u_gGamma.set(gGamma);
        u_bGamma.set(bGamma);
    }

    // ###########################################################################################
    // ###############################   PRESETS  ################################################
    // ###########################################################################################

    public static class Preset extends PresetBase<GammaFilter> {
        private static final long serialVersionUID = 2487723519723320931L;

        public Preset(@StringRes int labelId, @NonNull String name,
                      final float rGamma, final float gGamma, final float bGamma) {
            super(labelId, name, new FilterGenerator<GammaFilter>() {
                private static final long serialVersionUID = 2764632549789459073L;

                @Override
                public GammaFilter generate(@NonNull Rect boundsRect_cc) {
                    // A fresh filter on each call, with the same three gammas whatever bounds are
                    // passed.
                    return new GammaFilter(rGamma, gGamma, bGamma);
                }
            });
        }
    }
}
