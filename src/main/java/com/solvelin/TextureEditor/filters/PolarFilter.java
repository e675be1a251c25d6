/*
 * Remaps pixel positions between rectangular and polar layouts, or inverts them in a circle around
 * the image centre, in one fragment pass. The Type ids are written into the shader text and stored
 * in u_type, so the shader picks its branch from that uniform. queuePasses reports how strongly
 * the chosen mode distorts. draw clamps the source texture's wrap before rendering, so positions
 * sent outside the image repeat its edge pixels.
 */
package com.solvelin.TextureEditor.filters;

import android.graphics.Rect;
import android.support.annotation.Keep;
import android.support.annotation.NonNull;
import android.support.annotation.StringRes;

import com.solvelin.TextureEditor.R;
import com.solvelin.TextureEditor.filters.abstracts.Filter;
import com.solvelin.TextureEditor.filters.helpers.FilterPass;
import com.solvelin.TextureEditor.filters.helpers.FilterPassQueue;
import com.solvelin.tengine.programs.vars.uniforms.TUniformInt;
import com.solvelin.tengine.textures.TTexture;

public class PolarFilter extends FilterProgram {
    public static final long serialVersionUID = 683107496186080913L;

    /**
     * The ids are compiled into the shader comparisons, and getById uses them as indexes into
     * values(). Each id must therefore equal its constant's declaration position. An id outside
     * 0..2 makes getById throw ArrayIndexOutOfBoundsException.
     */
    public enum Type implements FilterProgram.LabeledIdEnum {
        RECT_TO_POLAR(0, R.string.t_Rectangular_to_polar),
        POLAR_TO_RECT(1, R.string.t_Polar_to_rectangular),
        INVERT_IN_CIRCLE(2, R.string.t_Invert_in_a_circle);

        private byte id;
        private @StringRes
        int labelRes;

        Type(int id, int labelRes) {
            this.id = (byte) id;
            this.labelRes = labelRes;
        }

        @Override
        public @StringRes
        int getLabelRes() {
            return labelRes;
        }

        @Override
        public int getId() {
            return id;
        }

        public static Type getById(int id) {
            return values()[id];
        }
    }


    /**
     * Every mode computes a source position out_cc in pixels and samples it after dividing by
     * u_res_c. RECT_TO_POLAR turns the offset from the centre into an angle theta in [0, 2π),
     * chosen by quadrant. It maps that to x = width*(1 - theta/2π) and y = height*r/radius, where
     * radius is half the larger side. For example, offset (100, 0) gives theta π/2, which puts x
     * at 0.75 of the width. POLAR_TO_RECT reverses this, folding theta into a first-quadrant angle
     * and restoring the signs per quadrant. Lengths are divided by 64 before squaring so they stay
     * small at low float precision.
     */
    public static final String FRAGMENT_SHADER_MOLD =
        "varying vec2 v_coord_uu;\n" +
        "#define M_TAU 6.2831853071795864769252867665590\n" +
        "#define M_PI 3.1415926535897932384626433832795\n" +
        "#define M_HALF_PI 1.57079632679489661923132169163975\n" +
        "float precisionSafeLength_c(vec2 p_c) {\n" +
        "    return length(p_c / 64.) * 64.;\n" +
        "}\n" +
        "\n" +
        "void main() {\n" +
        "    vec2 coordXC_cu = " + FilterProgram.CODE_coordXC_cu("v_coord_uu") + ";\n" +
        "    \n" +
        "    vec2 center_cc = u_res_c * 0.5;\n" +
        "    vec2 d_cX = coordXC_cu - center_cc;\n" +
        "    float radius = max(u_res_c.x, u_res_c.y) / 2.0;\n" +
        "    \n" +
        "    float r = 0.0;\n" +
        "    vec2 out_cc;\n" +
        "    if (u_type == " + Type.RECT_TO_POLAR.id + ") {\n" +
        "        float theta = 0.0;\n" +
        "        float r = precisionSafeLength_c(d_cX);\n" +
        "        if (d_cX.x >= 0.0) {\n" +
        "            if (d_cX.y > 0.0) {\n" +
        "                theta = M_PI - atan(+d_cX.x / +d_cX.y);\n" +
        "            } else if (d_cX.y < 0.0) {\n" +
        "                theta = atan(+d_cX.x / -d_cX.y);\n" +
        "            } else {\n" +
        "                theta = M_PI * 0.5;\n" +
        "            }\n" +
        "            \n" +
        "        } else if (d_cX.x < 0.0) {\n" +
        "            if (d_cX.y < 0.0) {\n" +
        "                theta = M_PI * 2.0 - atan(-d_cX.x / -d_cX.y);\n" +
        "            } else if (d_cX.y > 0.0) {\n" +
        "                theta = M_PI + atan(-d_cX.x / +d_cX.y);\n" +
        "            } else {\n" +
        "                theta = M_PI * 1.5;\n" +
        "            }\n" +
        "            \n" +
        "        }\n" +
        "        \n" +
        "        out_cc.x = u_res_c.x * (1.0 - theta / M_TAU);\n" +
        "        out_cc.y = u_res_c.y * r / radius;\n" +
        "        \n" +
        "    } else if (u_type == " + Type.POLAR_TO_RECT.id + ") {\n" +
        "        float theta = coordXC_cu.x / u_res_c.x * M_TAU;\n" +
        "        float theta2;\n" +
        "        \n" +
        "        if (theta >= M_PI * 1.5) {\n" +
        "            theta2 = M_PI * 2.0 - theta;\n" +
        "        } else if (theta >= M_PI) {\n" +
        "            theta2 = theta - M_PI;\n" +
        "        } else if (theta >= M_PI * 0.5) {\n" +
        "            theta2 = M_PI - theta;\n" +
        "        } else {\n" +
        "            theta2 = theta;\n" +
        "        }\n" +
        "        \n" +
        "        float r = radius * coordXC_cu.y / u_res_c.y;\n" +
        "        \n" +
        "        float s = sin(theta2);\n" +
        "        float c = cos(theta2);\n" +
        "        if (theta >= M_PI * 1.5) {\n" +
        "            out_cc = center_cc + r * vec2(+s, -c);\n" +
        "        } else if (theta >= M_PI) {\n" +
        "            out_cc = center_cc + r * vec2(+s, +c);\n" +
        "        } else if (theta >= M_PI * 0.5) {\n" +
        "            out_cc = center_cc + r * vec2(-s, +c);\n" +
        "        } else {\n" +
        "            out_cc = center_cc + r * vec2(-s, -c);\n" +
        "        }\n" +
        "        \n" +
        "    } else if (u_type == " + Type.INVERT_IN_CIRCLE.id + ") {\n" +
        "        float distance2_c = dot(d_cX / 64., d_cX / 64.);\n" +
        "        out_cc = center_cc + d_cX * ((center_cc / 64.) * (center_cc / 64.) / distance2_c);\n" +
        "        \n" +
        "    }\n" +
        "    \n" +
        "    gl_FragColor = texture2D(u_texture, out_cc / u_res_c);\n" +
        "}\n";

    /**
     * Holds the chosen Type's id, which the shader compares with the written-in ids to pick its
     * branch.
     */
    public TUniformInt u_type = new TUniformInt();


    @Keep
    public PolarFilter() {
        super("varying vec2 v_coord_uu;\n\nvoid main() {\n    gl_Position = (u_vertexTransform * a_vertexPosition);\n    v_coord_uu = a_coord_uu;\n}", FRAGMENT_SHADER_MOLD);
    }

    /**
     * Sets the mode only after the shared constructor has built the programs.
     */
    public PolarFilter(@NonNull Type type) {
        this();
        u_type.set(type.id);
    }


    /**
     * INVERT_IN_CIRCLE maps an offset d to centre + d*(c/64)²/|d/64|², where c is the centre, so
     * points near the centre sample far away. For a 512x512 image, d = (128, 0) gives the factor
     * 16/4 = 4, so it samples x = 768. That mode is flagged STRONG, and the other two SOFT.
     */
    @Override
    public void queuePasses(@NonNull FilterPassQueue queue) {
        final FilterPass fp = queue.add(this);
        if (u_type.get() == Type.INVERT_IN_CIRCLE.id) {
            fp.distortionLevel = FilterPass.DistortionLevel.STRONG;
        } else {
            fp.distortionLevel = FilterPass.DistortionLevel.SOFT;
        }
    }

    /**
     * Sets CLAMP_TO_EDGE on the bound texture, if there is one, before rendering. Positions that
     * the remapping sends outside [0,1] then repeat the border pixels instead of following the
     * texture's previous wrap mode.
     */
    @Override
    public void draw() {
        final TTexture tex = u_texture.get();
        if (tex != null) tex.setWrap(TTexture.Wrap.CLAMP_TO_EDGE);
        super.draw();
    }

    /**
     * Stores only the Type. Each generate call returns a new filter of that type, whatever roi is.
     */
    public static class Preset extends Filter.PresetBase<PolarFilter> {
        public static final long serialVersionUID = 7463535475680090548L;

        public Preset(@StringRes int titleRes, @NonNull String category, final @NonNull Type type) {
            super(titleRes, category, new FilterProgram.FilterGenerator<PolarFilter>() {
                public static final long serialVersionUID = -4401050231769077594L;

                @Override
                public PolarFilter generate(@NonNull Rect roi) {
                    final float radius = Math.min((float) roi.width(), (float) roi.height());
                    return new PolarFilter(type);
                }
            });
        }

    }

}
