/*
 * Remaps each color channel of the canvas texture with a gain curve followed by a bias curve,
 * sampling at snapped pixel centers, and passes alpha through unchanged. The constructor stores
 * the two curve parameters as uniforms, and Preset builds the same filter whatever bounds it is
 * given.
 */
package com.solvelin.TextureEditor.filters;

import android.graphics.Rect;
import android.support.annotation.Keep;
import android.support.annotation.NonNull;
import android.support.annotation.StringRes;

import com.solvelin.tengine.programs.vars.uniforms.TUniformFloat;

public class GainFilter extends FilterProgram {
    // ###########################################################################################
    // ############################   VARS   #####################################################
    // ###########################################################################################

    public static final long serialVersionUID = 8637461509419528768L;

    /**
     * Both curves are identities when their parameter is 0.5, because 1/b - 2 becomes 0. Example
     * with 0.25: 1/b - 2 = 2, so gain maps 0.25 to 0.125 and 0.75 to 0.875, raising contrast
     * around 0.5, and bias then maps 0.5 to 0.25, darkening midtones.
     */
    private static final String FRAGMENT_SHADER_MOLD =
            "varying vec2 v_coord_uu;\n" +
                    "float bias(float a, float b) {\n" +
                    "    return a / (1.0 + (1.0 - a) * (1.0 / b - 2.0));\n" +
                    "}\n" +
                    "float gain(float a, float b) {\n" +
                    "    float c = (1.0 / b - 2.0) * (1.0 - 2.0 * a);\n" +
                    "    if (a < 0.5) return a / (c + 1.0);\n" +
                    "    return (c - a) / (c - 1.0);\n" +
                    "}\n" +
                    "\n" +
                    "void main() {\n" +
                    "    vec2 coordXC_uu = " + CODE_coordXC_uu("v_coord_uu") + ";\n" +
                    "    \n" +
                    "    vec4 tc = texture2D(u_texture, coordXC_uu);\n" +
                    "    tc.r = bias(gain(tc.r, u_gain), u_bias);\n" +
                    "    tc.g = bias(gain(tc.g, u_gain), u_bias);\n" +
                    "    tc.b = bias(gain(tc.b, u_gain), u_bias);\n" +
                    "    gl_FragColor = tc;\n" +
                    "}\n";

    /**
     * Parameter of the gain curve, applied to r, g and b before bias.
     */
    public TUniformFloat u_gain = new TUniformFloat();
    /**
     * Parameter of the bias curve, applied to the gain result.
     */
    public TUniformFloat u_bias = new TUniformFloat();

    // ###########################################################################################
    // ########################   VARS, INIT, GETTERS, SETTERS, ..   ############################
    // ###########################################################################################

    @Keep
    private GainFilter() {
        // Installs the pass-through vertex shader and the gain fragment mold; the public
        // constructor chains here before setting uniforms.
        super("varying vec2 v_coord_uu;\n\nvoid main() {\n    gl_Position = (u_vertexTransform * a_vertexPosition);\n    v_coord_uu = a_coord_uu;\n}",
                FRAGMENT_SHADER_MOLD);
    }

    public GainFilter(float gain, float bias) {
        this();

        u_gain.set(gain);
        u_bias.set(bias);
    }

    // ###########################################################################################
    // ###############################   PRESETS  ################################################
    // ###########################################################################################

    public static class Preset extends PresetBase<GainFilter> {
        public static final long serialVersionUID = 7025012838581554538L;

        public Preset(@StringRes int labelId, @NonNull String name, final float gain, final float bias) {
            super(labelId, name, new FilterGenerator<GainFilter>() {
                public static final long serialVersionUID = -2410324879779835488L;

                @Override
                public GainFilter generate(@NonNull Rect boundsRect_cc) {
                    // The bounds rectangle is ignored, so every region gets the same curve
                    // parameters.
                    return new GainFilter(gain, bias);
                }
            });
        }
    }
}
