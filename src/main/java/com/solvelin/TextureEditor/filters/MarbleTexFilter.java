/*
 * Tints the texture with a procedural marble pattern. The fragment shader rotates each pixel's
 * position about an origin, scales it, perturbs it with turbulence built from 2D Perlin noise, and
 * turns the result into red, green and blue factors that multiply the texture's color. The
 * turbulence code is not in the mold itself: _getFragmentShaderSource splices in code generated
 * for the current u_turbulence value. _getFragmentMoldContentHash hashes only that value, because
 * the other parameters stay uniforms and do not alter the source. queuePasses adds the filter as a
 * single pass marked slow.
 */
package com.solvelin.TextureEditor.filters;

import android.graphics.Rect;
import android.support.annotation.Keep;
import android.support.annotation.NonNull;
import android.support.annotation.StringRes;

import com.solvelin.TextureEditor.filters.abstracts.Filter;
import com.solvelin.TextureEditor.filters.helpers.FilterFunctions;
import com.solvelin.TextureEditor.filters.helpers.FilterPassQueue;
import com.solvelin.appsupport.helper.MH;
import com.solvelin.appsupport.helper.OH;
import com.solvelin.tengine.programs.vars.uniforms.TUniformFloat;

/**
 * Adds a marble-like texture
 */
public class MarbleTexFilter extends FilterProgram {

    /**
     * Placeholder in the mold that _getFragmentShaderSource replaces with generated turbulence
     * code. It sits in main() after pos is set, because the generated code samples pos * .01. It
     * comes before chaos, which reads the turbulence variable that code declares.
     */
    private static final String MARKER_TURBULENCE = "{turbulence}";

    public static final long serialVersionUID = 1444130905016507767L;

    /**
     * perlinNoise2D is classic 2D gradient noise, with mod289 and permute acting as an arithmetic
     * hash of the lattice corners. In main(), nx and ny rotate the offset from u_origin_cc by
     * -u_angleRad, and pos keeps these unscaled values for the turbulence. nx is then divided by
     * u_scale * u_stretch and ny by u_scale; for example, scale 10 and stretch 2 divide nx by 20.
     * The final factors are clamped to 0..1 and multiply the texel RGB, while alpha passes
     * through.
     */
    private static final String FRAGMENT_SHADER_MOLD =
        "varying vec2 v_coord_uu;\n"

        + "vec2 mod289(vec2 x) {\n"
        + "    return x - floor(x * (1.0 / 289.0)) * 289.0;\n"
        + "}\n"
        + "vec3 mod289(vec3 x) {\n"
        + "    return x - floor(x * (1.0 / 289.0)) * 289.0;\n"
        + "}\n"
        + "vec4 mod289(vec4 x) {\n"
        + "    return x - floor(x * (1.0 / 289.0)) * 289.0;\n"
        + "}\n"
        + "vec3 permute(vec3 x) {\n"
        + "    return mod289(((x*34.0)+1.0)*x);\n"
        + "}\n"
        + "vec4 permute(vec4 x) {\n"
        + "    return mod289(((x*34.0)+1.0)*x);\n"
        + "}\n"
        + "vec4 taylorInvSqrt(vec4 r) {\n"
        + "    return 1.79284291400159 - 0.85373472095314 * r;\n"
        + "}\n"
        + "vec2 fade(vec2 t) {\n"
        + "    return t*t*t*(t*(t*6.0-15.0)+10.0);\n"
        + "}\n"
        + "float perlinNoise2D(vec2 P) {\n"
        + "    vec4 Pi = floor(P.xyxy) + vec4(0.0, 0.0, 1.0, 1.0);\n"
        + "    vec4 Pf = fract(P.xyxy) - vec4(0.0, 0.0, 1.0, 1.0);\n"
        + "    Pi = mod289(Pi); // To avoid truncation effects in permutation\n"
        + "    vec4 ix = Pi.xzxz;\n"
        + "    vec4 iy = Pi.yyww;\n"
        + "    vec4 fx = Pf.xzxz;\n"
        + "    vec4 fy = Pf.yyww;\n"
        + "    \n"
        + "    vec4 i = permute(permute(ix) + iy);\n"
        + "    \n"
        + "    vec4 gx = fract(i * (1.0 / 41.0)) * 2.0 - 1.0 ;\n"
        + "    vec4 gy = abs(gx) - 0.5 ;\n"
        + "    vec4 tx = floor(gx + 0.5);\n"
        + "    gx = gx - tx;\n"
        + "    \n"
        + "    vec2 g00 = vec2(gx.x,gy.x);\n"
        + "    vec2 g10 = vec2(gx.y,gy.y);\n"
        + "    vec2 g01 = vec2(gx.z,gy.z);\n"
        + "    vec2 g11 = vec2(gx.w,gy.w);\n"
        + "    \n"
        + "    vec4 norm = taylorInvSqrt(vec4(dot(g00, g00), dot(g01, g01), dot(g10, g10), dot(g11, g11)));\n"
        + "    g00 *= norm.x;\n"
        + "    g01 *= norm.y;\n"
        + "    g10 *= norm.z;\n"
        + "    g11 *= norm.w;\n"
        + "    \n"
        + "    float n00 = dot(g00, vec2(fx.x, fy.x));\n"
        + "    float n10 = dot(g10, vec2(fx.y, fy.y));\n"
        + "    float n01 = dot(g01, vec2(fx.z, fy.z));\n"
        + "    float n11 = dot(g11, vec2(fx.w, fy.w));\n"
        + "    \n"
        + "    vec2 fade_xy = fade(Pf.xy);\n"
        + "    vec2 n_x = mix(vec2(n00, n01), vec2(n10, n11), fade_xy.x);\n"
        + "    float n_xy = mix(n_x.x, n_x.y, fade_xy.y);\n"
        + "    return 2.3 * n_xy;\n"
        + "}\n"

        + "\n"

        + "void main() {\n"
        + "    vec2 coordXC_cc = " + FilterProgram.CODE_coordXC_cc("v_coord_uu") + ";\n"
        + "    vec2 coordXC_uu = " + FilterProgram.CODE_coordFromCc_uu("coordXC_cc") + ";\n"
        + "    vec2 coordXC_co = coordXC_cc - u_origin_cc;\n"
        + "    \n"
        + "    float c = cos(u_angleRad);\n"
        + "    float s = sin(u_angleRad);\n"
        + "    float nx = dot(coordXC_co, vec2(+c, +s));\n"
        + "    float ny = dot(coordXC_co, vec2(-s, +c));\n"
        + "    vec2 pos = vec2(nx, ny);\n"
        + "    \n"
        + "    nx /= (u_scale * u_stretch);\n"
        + "    ny /= u_scale;\n"
        + "    \n"
        + MARKER_TURBULENCE
        + "    float chaos = u_turbulenceFactor * turbulence;\n"
        + "    float t = sin(sin(8.0 * chaos + 7.0 * nx + 3.0 * ny));\n"
        + "    \n"
        + "    float greenLayer = abs(t);\n"
        + "    float brownLayer = abs(t);\n"
        + "    \n"
        + "    float perturb = abs(sin(40.0 * chaos));\n"
        + "    \n"
        + "    float brownPerturb = 0.6 * perturb + 0.3;\n"
        + "    float greenPerturb = 0.2 * perturb + 0.8;\n"
        + "    float grnPerturb = 0.15 * perturb + 0.85;\n"
        + "    float grn = 0.5 * pow(abs(brownLayer), 0.3);\n"
        + "    brownLayer = pow(0.5 * (brownLayer + 1.), 0.6) * brownPerturb;\n"
        + "    greenLayer = pow(0.5 * (greenLayer + 1.), 0.6) * greenPerturb;\n"
        + "    \n"
        + "    float red = (0.50 * brownLayer + 0.35 * greenLayer) * 2. * grn;\n"
        + "    float blu = (0.25 * brownLayer + 0.35 * greenLayer) * 2. * grn;\n"
        + "    grn *= max(brownLayer, greenLayer) * grnPerturb;\n"
        + "    \n"
        + "    vec4 tc = texture2D(u_texture, coordXC_uu);\n"
        + "    gl_FragColor = vec4(tc.rgb * clamp(vec3(red, grn, blu), 0., 1.), tc.a);\n"
        + "}\n";

    // ------------------------------------------------------------------------
    // Uniforms

    public TUniformFloat u_scale = new TUniformFloat();
    public TUniformFloat u_stretch = new TUniformFloat();
    public TUniformFloat u_angleRad = new TUniformFloat();
    /**
     * Unlike the other parameters, this value is baked into the generated shader source rather
     * than read at draw time.
     */
    public TUniformFloat u_turbulence = new TUniformFloat();
    /**
     * Scales the turbulence before it shifts the stripe phase (8 * chaos) and the color
     * perturbation (40 * chaos).
     */
    public TUniformFloat u_turbulenceFactor = new TUniformFloat();

    // ------------------------------------------------------------------------
    // Constructor

    @Keep
    private MarbleTexFilter() {

        super("varying vec2 v_coord_uu;\n\nvoid main() {\n    gl_Position = (u_vertexTransform * a_vertexPosition);\n    v_coord_uu = a_coord_uu;\n}",
            FRAGMENT_SHADER_MOLD);
    }

    public MarbleTexFilter(
            float scale,
            float stretch,
            float angleDeg,
            float turbulence,
            float turbulenceFactor) {

        this();

        this.u_scale.set(scale);
        this.u_stretch.set(stretch);
        // The shader works in radians, so degrees are converted here; for example, 90 becomes
        // about 1.5708.
        this.u_angleRad.set(MH.radFromDeg(angleDeg));
        this.u_turbulence.set(turbulence);
        this.u_turbulenceFactor.set(turbulenceFactor);
    }

    @Override
    public void queuePasses(@NonNull FilterPassQueue pq) {

        // Adds this filter as its only pass and flags that pass as slow.
        pq.add(this).isSlow = true;
    }

    // ------------------------------------------------------------------------
    // Draw

    @Override
    protected @NonNull String _getFragmentShaderSource(@NonNull String shaderSource) {

        // dynamically add turbulence source
        String turbSource = FilterFunctions.CODE_turbulence2D("pos * .01", u_turbulence.get(), "turbulence");
        // Declares the variable named as the generated code's output before that code runs.
        turbSource = "float turbulence;" + turbSource;

        // add indentation
        turbSource = FilterFunctions.indent("    ", turbSource);

        // The marker is replaced before the source is handed to the base implementation.
        return super._getFragmentShaderSource(shaderSource.replace(MARKER_TURBULENCE, turbSource));
    }

    @Override
    protected int _getFragmentMoldContentHash() {

        // Only u_turbulence is hashed because it is the one parameter that changes the generated
        // source text.
        return OH.hash(
            u_turbulence.get());
    }

    // ------------------------------------------------------------------------
    // Preset

    public static class Preset extends Filter.PresetBase<MarbleTexFilter> {

        public static final long serialVersionUID = 889504915303200200L;

        public Preset(
                @StringRes int labelRes,
                @NonNull String name,

                final float scale,
                final float stretch,
                final float angleDeg,
                final float turbulence,
                final float turbulenceFactor) {

            super(labelRes, name,
                new FilterGenerator<MarbleTexFilter>() {

                    public static final long serialVersionUID = 2914654058201908491L;

                    // Each call builds a new filter from the captured settings, and the cut region
                    // is unused.
                    @Override
                    public MarbleTexFilter generate(@NonNull Rect cutRegion) {

                        return new MarbleTexFilter(scale, stretch, angleDeg, turbulence, turbulenceFactor);
                    }
                }
            );
        }
    }
}
