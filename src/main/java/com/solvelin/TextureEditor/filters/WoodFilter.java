/*
 * Draws procedural wood grain: each pixel's offset from u_origin_cc is rotated and scaled, turned
 * into repeating rings by banding 2D Perlin noise, given fibres from another noise sample and
 * coloured between two colours. The mold computes the wood colour v and the texture sample tc,
 * then leaves a {MARKER_BLEND} placeholder; _c1Var and _c2Var return those two names. The public
 * constructor fills the uniform fields the shader reads. Preset stores fixed settings and builds a
 * new filter from them on each generate call.
 */
package com.solvelin.TextureEditor.filters;

import android.graphics.Rect;
import android.support.annotation.ColorInt;
import android.support.annotation.Keep;
import android.support.annotation.NonNull;
import android.support.annotation.StringRes;

import com.solvelin.TextureEditor.filters.abstracts.BlendFilter;
import com.solvelin.TextureEditor.filters.abstracts.Filter;
import com.solvelin.appsupport.helper.MH;
import com.solvelin.tengine.programs.vars.uniforms.TUniformFloat;
import com.solvelin.tengine.programs.vars.uniforms.TUniformVec4;

public class WoodFilter extends BlendFilter {

    /**
     * perlinNoise2D hashes the four lattice corners with permute, after mod289 keeps corner
     * indices small, and blends the corner gradients with the quintic fade. In main, f is remapped
     * by 0.5·f + 0.5, multiplied by u_rings · 50 and cut by fract into bands, and smoothstep from
     * gain 0.8 to 1 pulls each band's top back toward 0. With a factor of 10, f = 0.47 gives 0.7
     * and is kept, while f = 0.49 gives 0.9, smoothstep 0.5, so 0.45. The clamp keeps the colour
     * mix between the two colours once fibres push f outside 0..1.
     */
    private static final String FRAGMENT_SHADER_MOLD = "" +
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
            "vec4 taylorInvSqrt(vec4 r) {\n" +
            "    return 1.79284291400159 - 0.85373472095314 * r;\n" +
            "}\n" +
            "vec2 fade(vec2 t) {\n" +
            "    return t*t*t*(t*(t*6.0-15.0)+10.0);\n" +
            "}\n" +
            "float perlinNoise2D(vec2 P) {\n" +
            "    vec4 Pi = floor(P.xyxy) + vec4(0.0, 0.0, 1.0, 1.0);\n" +
            "    vec4 Pf = fract(P.xyxy) - vec4(0.0, 0.0, 1.0, 1.0);\n" +
            "    Pi = mod289(Pi); // To avoid truncation effects in permutation\n" +
            "    vec4 ix = Pi.xzxz;\n" +
            "    vec4 iy = Pi.yyww;\n" +
            "    vec4 fx = Pf.xzxz;\n" +
            "    vec4 fy = Pf.yyww;\n" +
            "    \n" +
            "    vec4 i = permute(permute(ix) + iy);\n" +
            "    \n" +
            "    vec4 gx = fract(i * (1.0 / 41.0)) * 2.0 - 1.0 ;\n" +
            "    vec4 gy = abs(gx) - 0.5 ;\n" +
            "    vec4 tx = floor(gx + 0.5);\n" +
            "    gx = gx - tx;\n" +
            "    \n" +
            "    vec2 g00 = vec2(gx.x,gy.x);\n" +
            "    vec2 g10 = vec2(gx.y,gy.y);\n" +
            "    vec2 g01 = vec2(gx.z,gy.z);\n" +
            "    vec2 g11 = vec2(gx.w,gy.w);\n" +
            "    \n" +
            "    vec4 norm = taylorInvSqrt(vec4(dot(g00, g00), dot(g01, g01), dot(g10, g10), dot(g11, g11)));\n" +
            "    g00 *= norm.x;\n" +
            "    g01 *= norm.y;\n" +
            "    g10 *= norm.z;\n" +
            "    g11 *= norm.w;\n" +
            "    \n" +
            "    float n00 = dot(g00, vec2(fx.x, fy.x));\n" +
            "    float n10 = dot(g10, vec2(fx.y, fy.y));\n" +
            "    float n01 = dot(g01, vec2(fx.z, fy.z));\n" +
            "    float n11 = dot(g11, vec2(fx.w, fy.w));\n" +
            "    \n" +
            "    vec2 fade_xy = fade(Pf.xy);\n" +
            "    vec2 n_x = mix(vec2(n00, n01), vec2(n10, n11), fade_xy.x);\n" +
            "    float n_xy = mix(n_x.x, n_x.y, fade_xy.y);\n" +
            "    return 2.3 * n_xy;\n" +
            "}\n" +
            "\n" +
            "const float gain = 0.8;\n" +
            "\n" +
            "void main() {\n" +
            "    vec2 coordXC_cc = " + FilterProgram.CODE_coordXC_cc("v_coord_uu") + ";\n" +
            "    vec2 coordXC_uu = " + FilterProgram.CODE_coordFromCc_uu("coordXC_cc") + ";\n" +
            "    vec2 coordXC_co = coordXC_cc - u_origin_cc;\n" +
            "    \n" +
            "    float c = cos(u_angle);\n" +
            "    float s = sin(u_angle);\n" +
            "    float nx = (+c * coordXC_co.x + +s * coordXC_co.y);\n" +
            "    float ny = (-s * coordXC_co.x + +c * coordXC_co.y);\n" +
            "    nx /= u_scale_c;\n" +
            "    ny /= (u_scale_c * u_stretch);\n" +
            "    \n" +
            "    float f = perlinNoise2D(vec2(nx, ny));\n" +
            "    f += 0.1 * u_turbulence * perlinNoise2D(vec2(nx * 0.05, ny * 20.0));\n" +
            "    f = (f * 0.5) + 0.5;\n" +
            "    \n" +
            "    f *= u_rings * 50.0;\n" +
            "    f = fract(f);\n" +
            "    f *= 1.0 - smoothstep(gain, 1.0, f);\n" +
            "    \n" +
            "    f += u_fibres * perlinNoise2D(vec2(nx * u_scale_c, ny * 50.0));\n" +
            "    \n" +
            "    vec4 v = mix(u_startColor, u_endColor, clamp(f, 0.0, 1.0));\n" +
            "    vec4 tc = texture2D(u_texture, coordXC_uu);\n" +
            "    \n" +
            "{MARKER_BLEND}" +
            "}\n";

    @Keep
    private WoodFilter() {
        super(FRAGMENT_SHADER_MOLD);
    }

    public WoodFilter(float u_rings, float u_scale_c, float u_stretch,
                      float u_angle,
                      float u_turbulence, float u_fibres,
                      @NonNull BlendFilter.BlendOperation blendOperation,
                      @ColorInt int startColor, @ColorInt int endColor) {
        // This path hands the chosen blend operation to the base class along with the mold.
        super(FRAGMENT_SHADER_MOLD,
                blendOperation);
        // The shader multiplies the remapped noise by 50 times this value, so 0.2 yields ten bands
        // per unit change of that noise.
        this.u_rings.set(u_rings);
        // Divides both rotated coordinates, so larger values enlarge the grain; the fibre sample
        // multiplies nx back by it, leaving fibres along x in raw rotated units.
        this.u_scale_c.set(u_scale_c);
        // Divides only ny on top of the scale, so stretch 4 makes the noise change four times
        // slower along the rotated y axis and draws the rings out that way.
        this.u_stretch.set(u_stretch);
        // The shader feeds u_angle to cos and sin, which read radians; with nx = c·x + s·y and ny
        // = −s·x + c·y, a quarter turn gives nx = y and ny = −x.
        this.u_angle.set(MH.radFromDeg(u_angle));
        // Weights a second Perlin sample taken at 0.05·nx and 20·ny and added at one tenth, so
        // turbulence 1 shifts f by a tenth of a noise value that changes fast along ny and slowly
        // along nx.
        this.u_turbulence.set(u_turbulence);
        // Weight of the fibre noise added after banding, sampled at nx · u_scale_c and 50·ny;
        // large weights push f past 0 or 1, where the clamp pins the colour to an end colour.
        this.u_fibres.set(u_fibres);
        // f = 0 gives u_startColor and f = 1 gives u_endColor, with linear mixing in between.
        this.u_startColor.set(startColor);
        this.u_endColor.set(endColor);
    }

    // Uniforms
// @formatter:off
    public TUniformFloat u_rings = new TUniformFloat();
    public TUniformFloat u_scale_c = new TUniformFloat();
    public TUniformFloat u_stretch = new TUniformFloat();
    public TUniformFloat u_angle = new TUniformFloat();
    public TUniformFloat u_turbulence = new TUniformFloat();
    public TUniformFloat u_fibres = new TUniformFloat();
    public TUniformVec4 u_startColor = new TUniformVec4();
    public TUniformVec4 u_endColor = new TUniformVec4();
// @formatter:on

    // BlendFilter api

    @Override
    protected @NonNull
    String _c1Var() {
        // Must match the local vec4 v that main declares in the mold, the computed wood colour.
        return "v";
    }
    @Override
    protected @NonNull
    String _c2Var() {
        // Must match the local tc in the mold, the texture colour at the pixel.
        return "tc";
    }

    public static class Preset extends Filter.PresetBase<WoodFilter> {

        public Preset(@StringRes int nameRes, @NonNull String name,
                      final float rings, final float scale, final float stretch,
                      final float angle,
                      final float turbulence, final float fibres,
                      final @NonNull BlendFilter.BlendOperation operation,
                      @ColorInt final int startColor, @ColorInt final int endColor) {
            super(nameRes, name,
                    new FilterProgram.FilterGenerator<WoodFilter>() {
                        @Override
                        public WoodFilter generate(@NonNull Rect bounds) {
                            // bounds is not read; each call returns a new filter from the captured
                            // settings, so scale keeps the same size in cc units whatever the
                            // target's size.
                            return new WoodFilter(
                                    rings, scale, stretch,
                                    angle,
                                    turbulence, fibres,
                                    operation,
                                    startColor, endColor
                            );
                        }
                    }
            );
        }

        public static final long serialVersionUID = -7538407139621917028L;
    }

    public static final long serialVersionUID = 1940342858447981400L;
}
