/*
 * Generates a ridged, multi-octave noise pattern on the GPU and blends it with the source texture.
 * The fragment shader hashes integer grid cells and smoothly interpolates between them to get
 * value noise, then sums octaves of folded noise. Main maps each pixel to centred,
 * aspect-corrected coordinates. It samples the noise once for grey, or three times at offset
 * inputs for colour, and sets the noise colour beside the source texel for the blend step. Uniform
 * fields carry the parameters fixed by the constructor, while draw recomputes the octave count
 * before every render.
 */
package com.solvelin.TextureEditor.filters;

import android.graphics.Rect;
import android.support.annotation.Keep;
import android.support.annotation.NonNull;
import android.support.annotation.StringRes;

import com.solvelin.TextureEditor.filters.abstracts.BlendFilter;
import com.solvelin.TextureEditor.filters.abstracts.Filter;
import com.solvelin.TextureEditor.filters.helpers.FilterPass;
import com.solvelin.TextureEditor.filters.helpers.FilterPassQueue;
import com.solvelin.tengine.programs.TProgram;
import com.solvelin.tengine.programs.vars.uniforms.TUniformBool;
import com.solvelin.tengine.programs.vars.uniforms.TUniformFloat;
import com.solvelin.tengine.programs.vars.uniforms.TUniformInt;

public class PlasmaFilter extends BlendFilter {
    public static final long serialVersionUID = -1695909446498569435L;

    /**
     * ridgedNoise runs two loops with constant bounds of 8 each and breaks once i reaches octaves,
     * so at most 16 octaves are summed whatever u_octaves holds. Each octave adds 0.5*(ridgeOffset
     * - |4*noise|) times the current amplitude, then multiplies frequency by lacunarity and
     * amplitude by persistence. With the defaults .5 and .8, the amplitudes run .5, .4, .32 and so
     * on. The {MARKER_BLEND} token is left as a placeholder after pc and tc are computed, and the
     * coordinate expression is inlined from FilterProgram.CODE_coordXC_uu.
     */
    private static final String FRAGMENT_SHADER_MOLD =
        "varying vec2 v_coord_uu;\n" +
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
        "vec4 noiseValue2D_FAST32_hash_2D(vec2 gridcell) {\n" +
        "    // gridcell is assumed to be an integer coordinate\n" +
        "    vec2 OFFSET = vec2(26.0, 161.0);\n" +
        "    float DOMAIN = 71.0;\n" +
        "    float SOMELARGEFLOAT = 951.135664;\n" +
        "    vec4 P = vec4( gridcell.xy, gridcell.xy + 1.0 );\n" +
        "    P = P - floor(P * (1.0 / DOMAIN)) * DOMAIN; // truncate the domain\n" +
        "    P += OFFSET.xyxy;    // offset to interesting part of the noise\n" +
        "    P *= P;              // calculate and return the hash\n" +
        "    return fract(P.xzxz * P.yyww * (1.0 / SOMELARGEFLOAT));\n" +
        "}\n" +
        "vec2 noiseValue2D_interpolation_C2(vec2 x) {\n" +
        "    return x * x * x * (x * (x * 6.0 - 15.0) + 10.0);\n" +
        "}\n" +
        "float noiseValue2D(vec2 P) {\n" +
        "    // establish our grid cell and unit position\n" +
        "    vec2 Pi = floor(P);\n" +
        "    vec2 Pf = P - Pi;\n" +
        "    \n" +
        "    // calculate the hash.\n" +
        "    vec4 hash = noiseValue2D_FAST32_hash_2D(Pi);\n" +
        "    \n" +
        "    // blend the results and return\n" +
        "    vec2 blend = noiseValue2D_interpolation_C2(Pf);\n" +
        "    vec2 res0 = mix(hash.xy, hash.zw, blend.y);\n" +
        "    return mix(res0.x, res0.y, blend.x);\n" +
        "}\n" +
        "float ridgedNoise(vec2 p, int octaves, float frequency, float amplitude, float lacunarity, float persistence, float ridgeOffset) {\n" +
        "    float sum = 0.0;\n" +
        "    for (int i = 0; i < 8; i++) {\n" +
        "        if (i >= octaves) break;\n" +
        "        float h = 0.5 * (ridgeOffset - abs(4.0 * noiseValue2D(p * frequency)));\n" +
        "        sum += h*amplitude;\n" +
        "        frequency *= lacunarity;\n" +
        "        amplitude *= persistence;\n" +
        "    }\n" +
        "    for (int i = 8; i < 16; i++) {\n" +
        "        if (i >= octaves) break;\n" +
        "        float h = 0.5 * (ridgeOffset - abs(4.0 * noiseValue2D(p * frequency)));\n" +
        "        sum += h*amplitude;\n" +
        "        frequency *= lacunarity;\n" +
        "        amplitude *= persistence;\n" +
        "    }\n" +
        "    return sum;\n" +
        "}\n" +
        "\n" +
        "void main() {\n" +
        "    vec2 coordXC_uu = " + FilterProgram.CODE_coordXC_uu("v_coord_uu") + ";\n" +
        "    \n" +
        "    vec4 tc = texture2D(u_texture, coordXC_uu);\n" +
        "    vec4 pc = vec4(0.0, 0.0, 0.0, 1.0);\n" +
        "    \n" +
        "    vec2 c = (coordXC_uu * 2.0) - 1.0;\n" +
        "    c /= u_scaling;\n" +
        "    c.x *= u_storeRes_c.x / u_storeRes_c.y;\n" +
        "    \n" +
        "    if (u_useColorMap) {\n" +
        "        pc.rgb = vec3(ridgedNoise(c + vec2(0.0, 0.0 + float(u_seed)), u_octaves, u_frequency, u_amplitude, u_lacunarity, u_persistence, u_ridgeOffset));\n" +
        "    } else {\n" +
        "        pc.r = ridgedNoise(c + vec2( 0.0,  0.0 + float(u_seed)), u_octaves, u_frequency, u_amplitude, u_lacunarity, u_persistence, u_ridgeOffset);\n" +
        "        pc.g = ridgedNoise(c + vec2(53.2, 29.2 + float(u_seed)), u_octaves, u_frequency, u_amplitude, u_lacunarity, u_persistence, u_ridgeOffset);\n" +
        "        pc.b = ridgedNoise(c + vec2(91.3, 37.5 + float(u_seed)), u_octaves, u_frequency, u_amplitude, u_lacunarity, u_persistence, u_ridgeOffset);\n" +
        "    }\n" +
        "    \n" +
        "{MARKER_BLEND}" +
        "}\n";

    /**
     * These field defaults hold only for instances made by the private constructor. The public
     * constructor overwrites all eight of these uniforms.
     */
    public TUniformFloat u_frequency = new TUniformFloat(1.f);
    public TUniformFloat u_amplitude = new TUniformFloat(.5f);
    public TUniformFloat u_lacunarity = new TUniformFloat(1.92f);
    public TUniformFloat u_persistence = new TUniformFloat(.8f);
    public TUniformFloat u_ridgeOffset = new TUniformFloat(3.f);
    /**
     * Divides the centred [-1,1] coordinate, so larger values zoom in. A scaling of 2 shrinks the
     * range to [-0.5,0.5] before frequency is applied.
     */
    public TUniformFloat u_scaling = new TUniformFloat();
    /**
     * When true, all three channels get one shared sample, giving grey. When false, red, green and
     * blue are sampled at inputs offset by fixed amounts, so the channels differ.
     */
    public TUniformBool u_useColorMap = new TUniformBool();
    /**
     * Added to the y input of every sample, so each seed shifts the pattern to another region of
     * the noise field.
     */
    public TUniformInt u_seed = new TUniformInt();

    /**
     * Private and not a constructor argument, because draw derives it from the output size and
     * lacunarity before each render.
     */
    @TProgram.DrawTime
    private TUniformInt u_octaves = new TUniformInt(7);


    @Keep
    private PlasmaFilter() {
        super(FRAGMENT_SHADER_MOLD);
    }

    /**
     * Fixes all user parameters at construction. blendOperation is handed to BlendFilter and must
     * not be null.
     */
    public PlasmaFilter(float frequency, float amplitude, float lacunarity, float persistence, float ridgeOffset, float scaling, boolean useColorMap, int seed, @NonNull BlendFilter.BlendOperation blendOperation) {
        super(FRAGMENT_SHADER_MOLD, blendOperation);
        u_frequency.set(frequency);
        u_amplitude.set(amplitude);
        u_lacunarity.set(lacunarity);
        u_persistence.set(persistence);
        u_ridgeOffset.set(ridgeOffset);
        u_scaling.set(scaling);
        u_useColorMap.set(useColorMap);
        u_seed.set(seed);
    }


    /**
     * Adds a single pass for this filter and marks it slow. Per pixel, the shader can call the
     * noise up to 16 times per channel, or 48 times in colour mode.
     */
    @Override
    public void queuePasses(@NonNull FilterPassQueue queue) {
        FilterPass fp = queue.add(this);
        fp.isSlow = true;
    }

    /**
     * This must run before super.draw so the shader sees the current count. For example, a max
     * resolution of 1024 and lacunarity 1.92 give 6.931/0.652 ≈ 10.6, which the cast makes 10
     * octaves. A lacunarity of 1 divides by log 1 = 0 and the cast yields Integer.MAX_VALUE, so
     * the shader's 16-octave cap applies. A lacunarity below 1 gives a negative count, and no
     * octaves are summed.
     */
    @Override
    public void draw() {
        // number of octaves until the frequency outgrows the resolution
        u_octaves.set((int) (Math.log(u_res_c.getMax()) / Math.log(u_lacunarity.get())));
        super.draw();
    }


    /**
     * Names pc, the generated noise colour with alpha fixed at 1, as the first blend input.
     */
    @Override
    protected @NonNull
    String _c1Var() {
        return "pc";
    }

    /**
     * Names tc, the source texel sampled at the pixel's own coordinate, as the second blend input.
     */
    @Override
    protected @NonNull
    String _c2Var() {
        return "tc";
    }


    /**
     * Stores the parameters in the generator. Each generate call builds a new PlasmaFilter from
     * them, and roi has no effect.
     */
    public static class Preset extends Filter.PresetBase<PlasmaFilter> {
        public static final long serialVersionUID = -6183854331661754712L;

        public Preset(@StringRes int titleRes, @NonNull String category, final float frequency, final float amplitude, final float lacunarity, final float persistence, final float ridgeOffset, final float scaling, final boolean useColorMap, final int seed, @NonNull final BlendFilter.BlendOperation blendOperation) {
            super(titleRes, category, new FilterProgram.FilterGenerator<PlasmaFilter>() {
                public static final long serialVersionUID = 6891628482070754869L;

                @Override
                public PlasmaFilter generate(@NonNull Rect roi) {
                    return new PlasmaFilter(frequency, amplitude, lacunarity, persistence, ridgeOffset, scaling, useColorMap, seed, blendOperation);
                }
            });
        }
    }

}
