/*
 * Adds random colour noise to a chosen fraction of fragments. The fragment shader unpremultiplies
 * each sample, draws a value per fragment to decide whether to alter it, and adds Gaussian-like or
 * uniform noise to all channels together or to each channel separately. It then clamps, restores
 * alpha and premultiplies again. Distribution maps the two noise kinds to the integer ids placed
 * in the shader source. Java code only sets the four uniforms, and Preset rebuilds a filter from
 * captured arguments.
 */
package com.solvelin.TextureEditor.filters;

import android.graphics.Rect;
import android.support.annotation.Keep;
import android.support.annotation.NonNull;
import android.support.annotation.StringRes;

import com.solvelin.TextureEditor.R;
import com.solvelin.TextureEditor.filters.abstracts.Filter;
import com.solvelin.tengine.programs.vars.uniforms.TUniformBool;
import com.solvelin.tengine.programs.vars.uniforms.TUniformFloat;
import com.solvelin.tengine.programs.vars.uniforms.TUniformInt;

/*
 A noise filter which is applied to each fragment with a probability (= density). Noisy spots are randomly distributed.
 */
public class NoiseFilter extends FilterProgram {
    public static final long serialVersionUID = 6886336939054127824L;

    /**
     * The ids are spliced into the shader text through getId, so the Java values and the shader
     * comparisons stay in step.
     */
    public enum Distribution implements LabeledIdEnum {
        GAUSSIAN(0, R.string.t_Gaussian), UNIFORM(1, R.string.t_Uniform);

        private byte id;
        @StringRes
        private int labelRes;

        Distribution(int id, @StringRes int labelRes) {
            this.id = (byte) id;
            this.labelRes = labelRes;
        }

        /**
         * Indexes values() by position, so it works only while ids equal declaration order (0, 1);
         * any other id throws ArrayIndexOutOfBoundsException.
         */
        public static Distribution getById(int id) {
            return Distribution.values()[id];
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

    /**
     * unpremultiply adds a tiny epsilon so a zero-alpha sample does not divide by zero, and the
     * last line premultiplies again. randUniform uses a sin-based hash when high fragment
     * precision is available, and otherwise a smooth 2D noise mapped to 0..1 and hashed again.
     * randGaussian averages three uniform values and maps the result to -1..1, which is denser
     * near 0. Each call uses a different small coordinate offset so the channels and the density
     * check get unrelated values.
     */
    private final static String FRAGMENT_SHADER_MOLD =
            "varying vec2 v_coord_uu;\n" +
                    "vec4 unpremultiply(vec4 c) {\n" +
                    "    return vec4(c.rgb / (c.a + 0.0000001), c.a);\n" +
                    "}\n" +
                    "vec2 mod289(vec2 x) {\n" +
                    "    return x - floor(x * (1.0 / 289.0)) * 289.0;\n" +
                    "}\n" +
                    "vec3 mod289(vec3 x) {\n" +
                    "    return x - floor(x * (1.0 / 289.0)) * 289.0;\n" +
                    "}\n" +
                    "vec4 mod289(vec4 x) {\n" +
                    "    return x - floor(x * (1.0 / 289.0)) * 289.0;\n" +
                    "}\n" +
                    "vec3 permute(vec3 x) {\n" +
                    "    return mod289(((x*34.0)+1.0)*x);\n" +
                    "}\n" +
                    "vec4 permute(vec4 x) {\n" +
                    "    return mod289(((x*34.0)+1.0)*x);\n" +
                    "}\n" +
                    "float precisionSafeUniformNoise2D(vec2 v) {\n" +
                    "    vec4 C = vec4(0.211324865405187, 0.366025403784439, -0.577350269189626, 0.024390243902439);\n" +
                    "    \n" +
                    "    vec2 i  = floor(v + dot(v, C.yy) );\n" +
                    "    vec2 x0 = v - i + dot(i, C.xx);\n" +
                    "    \n" +
                    "    vec2 i1;\n" +
                    "    i1 = (x0.x > x0.y) ? vec2(1.0, 0.0) : vec2(0.0, 1.0);\n" +
                    "    vec4 x12 = x0.xyxy + C.xxzz;\n" +
                    "    x12.xy -= i1;\n" +
                    "    \n" +
                    "    i = mod289(i); // Avoid truncation effects in permutation\n" +
                    "    vec3 p = permute( permute( i.y + vec3(0.0, i1.y, 1.0 )) + i.x + vec3(0.0, i1.x, 1.0 ));\n" +
                    "    \n" +
                    "    vec3 m = max(0.5 - vec3(dot(x0,x0), dot(x12.xy,x12.xy), dot(x12.zw,x12.zw)), 0.0);\n" +
                    "    m = m*m;\n" +
                    "    m = m*m;\n" +
                    "    \n" +
                    "    vec3 x = 2.0 * fract(p * C.www) - 1.0;\n" +
                    "    vec3 h = abs(x) - 0.5;\n" +
                    "    vec3 ox = floor(x + 0.5);\n" +
                    "    vec3 a0 = x - ox;\n" +
                    "    \n" +
                    "    m *= 1.79284291400159 - 0.85373472095314 * ( a0*a0 + h*h );\n" +
                    "    \n" +
                    "    vec3 g;\n" +
                    "    g.x  = a0.x  * x0.x  + h.x  * x0.y;\n" +
                    "    g.yz = a0.yz * x12.xz + h.yz * x12.yw;\n" +
                    "    return 130.0 * dot(m, g);\n" +
                    "}\n" +
                    "float precisionSafeRandUniform2D(vec2 v) {\n" +
                    "    float r = precisionSafeUniformNoise2D(v * 10.);\n" +
                    "    r = .5 + .5*r;\n" +
                    "    return fract(sin(mod(r*18.902, 3.14)+1.) * 40.5453);\n" +
                    "}\n" +
                    "float randUniform(vec2 v) {\n" +
                    "  #ifdef GL_FRAGMENT_PRECISION_HIGH\n" +
                    "    return fract(sin(mod(dot(v, vec2(12.9898, 78.233)), 3.14)) * 43758.5453);\n" +
                    "  #else\n" +
                    "    return precisionSafeRandUniform2D(v);\n" +
                    "  #endif\n" +
                    "}\n" +
                    "float randGaussian(vec2 randSource) {\n" +
                    "    float rand1 = randUniform(randSource + 0.001);\n" +
                    "    float rand2 = randUniform(randSource + 0.002);\n" +
                    "    float rand3 = randUniform(randSource + 0.003);\n" +
                    "    return (rand1 + rand2 + rand3)/3.0 * 2.0 - 1.0;\n" +
                    "} \n" +
                    "\n" +
                    "void main() {\n" +
                    "    vec2 coordXC_uu = " + CODE_coordXC_uu("v_coord_uu") + ";\n" +
                    "    \n" +
                    // get RGB color
                    "    vec4 tc = texture2D(u_texture, coordXC_uu);\n" +
                    "    tc = unpremultiply(tc);\n" +
                    // get amount
                    "    float amount = u_amount * 100.0 / 255.0 ;\n" +
                    "    \n" +
                    // compute uniformly distributed random var
                    "    float randCheck = randUniform(coordXC_uu);\n" +
                    // compute Gaussian/uniform random vars
                    "    vec3 colorRGB;\n" +
                    "    \n" +
                    "    if (u_isMonochrome && u_distribution == " + Distribution.GAUSSIAN.getId() + ") {\n" +
                    "        float rand = randGaussian(coordXC_uu + 0.001);\n" +
                    "        colorRGB = tc.rgb + rand * amount;\n" +
                    "        \n" +
                    "    } else if (u_isMonochrome && u_distribution == " + Distribution.UNIFORM.getId() + ") {\n" +
                    "        float rand = randUniform(coordXC_uu + 0.002);\n" +
                    "        colorRGB = tc.rgb + (rand * 2.0 - 1.0) * amount;\n" +
                    "        \n" +
                    "    } else if (u_distribution == " + Distribution.GAUSSIAN.getId() + ") {\n" +
                    "        float randR = randGaussian(coordXC_uu + 0.003);\n" +
                    "        float randG = randGaussian(coordXC_uu + 0.004);\n" +
                    "        float randB = randGaussian(coordXC_uu + 0.005);\n" +
                    "        colorRGB = tc.rgb + vec3(randR, randG, randB) * vec3(amount);\n" +
                    "        \n" +
                    "    } else {\n" +
                    "        float randR = randUniform(coordXC_uu + 0.006);\n" +
                    "        float randG = randUniform(coordXC_uu + 0.007);\n" +
                    "        float randB = randUniform(coordXC_uu + 0.008);\n" +
                    "        colorRGB = tc.rgb + (vec3(randR, randG, randB) * 2.0 - 1.0) * amount;\n" +
                    "    }\n" +
                    // check density / apply color result
                    "    if (randCheck <= u_density) {\n" +
                    "        gl_FragColor = vec4(clamp(colorRGB, 0.0, 1.0), tc.a);\n" +
                    "        \n" +
                    "    } else {\n" +
                    "        gl_FragColor = tc;\n" +
                    "    }\n" +
                    "gl_FragColor.rgb *= gl_FragColor.a;\n" +
                    "}\n";

    /**
     * A fragment is changed only when its randUniform value is at most u_density, so 0 leaves
     * nearly everything unchanged and 1 changes every fragment.
     */
    public TUniformFloat u_density = new TUniformFloat();
    /**
     * Compared with the Distribution ids. Any other value falls through to per-channel uniform
     * noise, even when u_isMonochrome is set.
     */
    public TUniformInt u_distribution = new TUniformInt();
    /**
     * The shader scales this by 100/255, so 1.0 allows shifts of up to about ±0.39 per channel.
     */
    public TUniformFloat u_amount = new TUniformFloat();
    /**
     * When true, one random value is added to all three channels, which shifts brightness without
     * tint; otherwise each channel gets its own value.
     */
    public TUniformBool u_isMonochrome = new TUniformBool();

    // region CONSTRUCTORS
    @Keep
    private NoiseFilter() {
        // Builds only the shader programs; the public constructor calls it before filling the
        // uniforms.
        super("varying vec2 v_coord_uu;\n\nvoid main() {\n    gl_Position = (u_vertexTransform * a_vertexPosition);\n    v_coord_uu = a_coord_uu;\n}",
                FRAGMENT_SHADER_MOLD);
    }

    public NoiseFilter(float amount, int distribution, boolean isMonochrome, float density) {
        this();
        u_density.set(density);
        // Expected to be a Distribution id.
        u_distribution.set(distribution);
        u_amount.set(amount);
        u_isMonochrome.set(isMonochrome);
    }
    // endregion CONSTRUCTORS

    public static class Preset extends Filter.PresetBase<NoiseFilter> {
        public static final long serialVersionUID = -1433799999839276913L;

        public Preset(@StringRes int labelRes, @NonNull String shortId, final float amount, final int distribution, final boolean isMonochrome, final float density) {
            super(labelRes, shortId, new FilterGenerator<NoiseFilter>() {
                private static final long serialVersionUID = 6660265778903689254L;

                @Override
                public NoiseFilter generate(@NonNull Rect docSize) {
                    // docSize is ignored; the captured values alone define the filter.
                    return new NoiseFilter(amount, distribution, isMonochrome, density);
                }
            });
        }
    }
}
