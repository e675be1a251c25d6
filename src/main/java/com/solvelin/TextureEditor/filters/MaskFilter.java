/*
 * ANDs each color channel of the texture with the matching channel of a mask color. draw() builds
 * a 256-entry lookup texture in which entry i holds the mask's channels ANDed with i. The fragment
 * shader unpremultiplies each texel, looks up each channel at its own intensity, and premultiplies
 * the result again. The lookup is rebuilt only when the mask changes or has not been built yet.
 */
package com.solvelin.TextureEditor.filters;

import android.graphics.Color;
import android.graphics.Rect;
import android.support.annotation.ColorInt;
import android.support.annotation.Keep;
import android.support.annotation.NonNull;
import android.support.annotation.StringRes;

import com.solvelin.TextureEditor.filters.abstracts.Filter;
import com.solvelin.tengine.programs.TProgram;
import com.solvelin.tengine.programs.vars.uniforms.TUniformSampler2D;
import com.solvelin.tengine.programs.vars.uniforms.TUniformVec4;
import com.solvelin.tengine.textures.TTexture;

/**
 * Applies a color mask on the texture
 */
public class MaskFilter extends FilterProgram {

    public static final long serialVersionUID = -3879392514913021337L;

    /**
     * unpremultiply adds a tiny value to alpha so that a fully transparent texel divides by almost
     * zero instead of zero. Each channel reads its own component of u_maskMap at its own
     * intensity, so red is masked only by the mask's red bits.
     */
    private static final String FRAGMENT_SHADER_MOLD =
            "varying vec2 v_coord_uu;\n"
            + "vec4 unpremultiply(vec4 c) {\n"
            + "    return vec4(c.rgb / (c.a + 0.0000001), c.a);\n"
            + "}\n"

            + "\n"

            + "void main() {\n"
            + "    vec2 coordXC_uu = " + FilterProgram.CODE_coordXC_uu("v_coord_uu") + ";\n"
            + "    vec4 tc = texture2D(u_texture, coordXC_uu);\n"
            + "    tc = unpremultiply(tc);\n"
            + "    \n"
            + "    float r = texture2D(u_maskMap, vec2(tc.r, 0.)).r;\n"
            + "    float g = texture2D(u_maskMap, vec2(tc.g, 0.)).g;\n"
            + "    float b = texture2D(u_maskMap, vec2(tc.b, 0.)).b;\n"
            + "    float a = texture2D(u_maskMap, vec2(tc.a, 0.)).a;\n"
            + "    \n"
            + "    gl_FragColor = vec4(r, g, b, a);\n"
            + "gl_FragColor.rgb *= gl_FragColor.a;\n"
            + "}\n";

    // ------------------------------------------------------------------------
    // Uniforms

    public TUniformVec4 u_mask = new TUniformVec4();

    @TProgram.DrawTime
    private TUniformSampler2D u_maskMap = new TUniformSampler2D(1);

    // ------------------------------------------------------------------------
    // Constructor

    @Keep
    private MaskFilter() {

        super("varying vec2 v_coord_uu;\n\nvoid main() {\n    gl_Position = (u_vertexTransform * a_vertexPosition);\n    v_coord_uu = a_coord_uu;\n}",
                FRAGMENT_SHADER_MOLD);
    }

    public MaskFilter(@ColorInt int mask) {

        this();

        this.u_mask.set(mask);
    }

    // ------------------------------------------------------------------------
    // Draw

    private int compiledMask = 0;

    /**
     * Being transient, this is false again after Java deserialization, which forces a rebuild even
     * though compiledMask survives.
     */
    private transient boolean maskMapBuilt = false;

    @Override
    public void draw() {

        int mask = u_mask.getAsColor();
        // The map is built on first draw and rebuilt only when the mask differs from the last one built.
        if (!maskMapBuilt || mask != compiledMask) {
            // per-channel lookup: each intensity is ANDed with the mask channel
            int sliceSize = 256;
            int[] map = new int[sliceSize];
            // Example: mask 0xFF0F00FF with i = 0xAB gives alpha 0xAB, red 0x0B, green 0x00 and
            // blue 0xAB.
            for (int i = 0; i < sliceSize; i++)
                map[i] = Color.argb(Color.alpha(mask) & i, Color.red(mask) & i, Color.green(mask) & i, Color.blue(mask) & i);

            // create mask 1D Texture
            TTexture tt = new TTexture(map, false);
            tt.setName("MFmm");
            // NEAREST filtering keeps each intensity on a single entry, since blending adjacent
            // entries would mix AND results and break the bitwise mapping.
            tt.setProperties(TTexture.Interpolation.NEAREST, TTexture.Interpolation.NEAREST, false);

            u_maskMap.set(tt);

            compiledMask = mask;
            maskMapBuilt = true;
        }

        // The map is set before the base draw, so rendering uses the current mask.
        super.draw();
    }

    // ------------------------------------------------------------------------
    // Preset

    public static class Preset extends Filter.PresetBase<MaskFilter> {

        public static final long serialVersionUID = -791599695830606507L;

        public Preset(
                @StringRes int labelRes,
                @NonNull String name,

                final int mask) {

            super(labelRes, name,
                    new FilterGenerator<MaskFilter>() {

                        private static final long serialVersionUID = -9131607591329943279L;

                        // The cut region is ignored, and each call makes a new filter with the
                        // captured mask.
                        @Override
                        public MaskFilter generate(@NonNull Rect cutRegion) {

                            return new MaskFilter(mask);
                        }
                    }
            );
        }
    }
}
