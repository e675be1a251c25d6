/*
 * Blends a flare color over the canvas texture: the fragment shader builds an opacity from a
 * central glow, a ring at a set radius and noisy angular rays, then mixes u_color over the sampled
 * pixel by that opacity. The public constructor fills the uniforms the shader reads by name.
 * Preset wraps a generator that turns fractional center and size values into canvas pixels for a
 * given bounds rectangle. Distances are taken in canvas coordinates divided by 64, so center,
 * radius and ring width must be given in canvas pixels.
 */
package com.solvelin.TextureEditor.filters;

import android.graphics.Rect;
import android.support.annotation.ColorInt;
import android.support.annotation.Keep;
import android.support.annotation.NonNull;
import android.support.annotation.StringRes;

import com.solvelin.appsupport.helper.MH;
import com.solvelin.tengine.programs.vars.uniforms.TUniformFloat;
import com.solvelin.tengine.programs.vars.uniforms.TUniformVec2;
import com.solvelin.tengine.programs.vars.uniforms.TUniformVec4;

public class FlareFilter extends FilterProgram {
    // ###########################################################################################
    // ############################   VARS   #####################################################
    // ###########################################################################################

    public static final long serialVersionUID = 2370385340995941417L;

    /**
     * Positions and lengths are divided by 64 before distances are taken, and the constants gauss
     * and linear carry the 64 factors back, so the two glow terms equal exp(-0.006*d*d) and
     * exp(-0.03*d) with d in canvas pixels. Example: at d = 10 they are about 0.55 and 0.74, mixed
     * half and half to about 0.65 before u_baseAmount scales it. Past radius plus ring width the
     * glow fades linearly and reaches zero falloff_c, 6 canvas pixels, further out.
     */
    private static final String FRAGMENT_SHADER_MOLD =
            "varying vec2 v_coord_uu;\n" +
                    "#define M_TAU 6.2831853071795864769252867665590\n" +
                    "#define M_PI 3.1415926535897932384626433832795\n" +
                    "#define M_HALF_PI 1.57079632679489661923132169163975\n" +
                    "float hash(float n) {\n" +
                    "    return fract(sin(n) * 1e4);\n" +
                    "}\n" +
                    "float precisionSafeLength_c(vec2 p_c) {\n" +
                    "    return length(p_c / 64.) * 64.;\n" +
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
                    "float quickNoise1D(float x) {\n" +
                    "  #ifdef GL_FRAGMENT_PRECISION_HIGH\n" +
                    "    float i = floor(x);\n" +
                    "    float f = fract(x);\n" +
                    "    float u = f * f * (3.0 - 2.0 * f);\n" +
                    "    return mix(hash(i), hash(i + 1.0), u);\n" +
                    "  #else\n" +
                    "    return precisionSafeUniformNoise2D(vec2(x * .3, 0.));\n" +
                    "  #endif\n" +
                    "}\n" +
                    "\n" +
                    "const float gauss = 0.006 * 64. * 64.;\n" +
                    "const float mixv = 0.50;\n" +
                    "const float linear = 0.03 * 64.;\n" +
                    "const float falloff_c = 6.0;\n" +
                    "\n" +
                    "void main() {\n" +
                    "    vec2 coordXC_cc = " + CODE_coordXC_cc("v_coord_uu") + ";\n" +
                    "    vec2 coordXC_uu = " + CODE_coordFromCc_uu("coordXC_cc") + ";\n" +
                    "    \n" +
                    "    // on large textures, canvas coordinates can exceed float-range\n" +
                    "    vec2 coordXC_oc = coordXC_cc / 64.;\n" +
                    "    vec2 u_center_oc = u_center_cc / 64.;\n" +
                    "    float u_radius_o = u_radius_c / 64.;\n" +
                    "    float u_ringWidth_o = u_ringWidth_c / 64.;\n" +
                    "    float falloff_o = falloff_c / 64.;\n" +
                    "    \n" +
                    "    vec2 d_oX = coordXC_oc - u_center_oc;\n" +
                    "    float distance_o = length(d_oX);\n" +
                    "    float a = exp(-distance_o * gauss * distance_o) * mixv + exp(-distance_o * linear) * (1.0 - mixv);\n" +
                    "    a *= u_baseAmount;\n" +
                    "    if (distance_o > u_radius_o + u_ringWidth_o)\n" +
                    "        a = mix(a, 0.0, (distance_o - (u_radius_o + u_ringWidth_o)) / falloff_o);\n" +
                    "    \n" +
                    "    float ring = 0.0;\n" +
                    "    if (distance_o >= u_radius_o - u_ringWidth_o && distance_o <= u_radius_o + u_ringWidth_o) {\n" +
                    "        ring = abs(distance_o - u_radius_o) / u_ringWidth_o;\n" +
                    "        ring = 1.0 - ring * ring * (3.0 - 2.0 * ring);\n" +
                    "        ring *= u_ringAmount;\n" +
                    "    }\n" +
                    "    a += ring;\n" +
                    "    \n" +
                    "    float angle = atan(d_oX.x, d_oX.y) + M_PI;\n" +
                    "    angle = (mod(angle / M_PI * 17.0 + 1.0 + quickNoise1D(angle * 10.0), 1.0) - 0.5) * 2.0;\n" +
                    "    angle = abs(angle);\n" +
                    "    angle = pow(angle, 5.0);\n" +
                    "    \n" +
                    "    float b = u_rayAmount * angle / (1.0 + distance_o * 64. * 0.1);\n" +
                    "    a = clamp(a + b, 0.0, 1.0);\n" +
                    "    \n" +
                    "    vec4 tc = texture2D(u_texture, coordXC_uu);\n" +
                    "    gl_FragColor = mix(tc, u_color, a);\n" +
                    "}\n";

    /**
     * Target color mixed over the sampled texel with opacity clamp(glow + ring + rays, 0, 1); at
     * opacity 1 the output is exactly this color, alpha included.
     */
    public TUniformVec4 u_color = new TUniformVec4();

    /**
     * Half-width of the ring band in canvas pixels: within |d - u_radius_c| <= width the ring term
     * is 1 - t*t*(3 - 2t) with t = |d - r| / width, times u_ringAmount. Example: at d = r it adds
     * the full u_ringAmount, and halfway to the band edge (t = 0.5) it adds half.
     */
    public TUniformFloat u_ringWidth_c = new TUniformFloat();
    /**
     * Scales only the glow term, before the ring and rays are added.
     */
    public TUniformFloat u_baseAmount = new TUniformFloat();
    public TUniformFloat u_ringAmount = new TUniformFloat();
    /**
     * Ray strength. The angle around the center, 0 to 2π, is divided by π and multiplied by 17,
     * giving 34 periods before quickNoise1D shifts them; each period is folded to |2f - 1| and
     * raised to the fifth power, so rays are narrow peaks. The result is divided by 1 + 0.1*d with
     * d in canvas pixels, which halves ray strength 10 pixels from the center.
     */
    public TUniformFloat u_rayAmount = new TUniformFloat();

    /**
     * Flare center in canvas pixels, in the same space as coordXC_cc, which already includes the
     * u_loc_cc offset.
     */
    public TUniformVec2 u_center_cc = new TUniformVec2();
    /**
     * Ring radius in canvas pixels; the glow starts fading once the distance exceeds this plus
     * u_ringWidth_c.
     */
    public TUniformFloat u_radius_c = new TUniformFloat();

    // ###########################################################################################
    // ########################   VARS, INIT, GETTERS, SETTERS, ..   ############################
    // ###########################################################################################

    @Keep
    private FlareFilter() {
        // Installs only the pass-through vertex shader and the flare fragment mold; the uniforms
        // keep their initial values until the public constructor sets them.
        super("varying vec2 v_coord_uu;\n\nvoid main() {\n    gl_Position = (u_vertexTransform * a_vertexPosition);\n    v_coord_uu = a_coord_uu;\n}",
                FRAGMENT_SHADER_MOLD);
    }

    public FlareFilter(@ColorInt int color, float ringWidth_c, float baseAmount, float ringAmount, float rayAmount,
                       float center_cc_x, float center_cc_y, float radius_c) {
        // Chaining here builds the program from the molds before any uniform is set.
        this();

        u_color.set(color);

        u_ringWidth_c.set(ringWidth_c);
        u_baseAmount.set(baseAmount);
        u_ringAmount.set(ringAmount);
        u_rayAmount.set(rayAmount);
        u_center_cc.set(center_cc_x, center_cc_y);
        u_radius_c.set(radius_c);
    }

    // ###########################################################################################
    // ###############################   PRESETS  ################################################
    // ###########################################################################################

    public static class Preset extends PresetBase<FlareFilter> {
        public static final long serialVersionUID = -1507911227789997904L;

        public Preset(@StringRes int labelId, @NonNull String name,
                      @ColorInt final int color, final float ringWidth_cc, final float baseAmount,
                      final float ringAmount, final float rayAmount,
                      final float center_sc_x, final float center_sc_y, final float radius_sc) {
            // The generator captures the preset values and builds a fresh FlareFilter for each
            // bounds rectangle it receives.
            super(labelId, name, new FilterGenerator<FlareFilter>() {
                private static final long serialVersionUID = -6290020751880209145L;

                @Override
                public FlareFilter generate(@NonNull Rect boundsRect_cc) {
                    // Ring width and radius are fractions of the shorter side of the bounds.
                    // Example: a 200 by 100 rectangle gives min_cc = 100, so radius_sc 0.3 becomes
                    // a 30 pixel radius and ringWidth_cc 0.05 a 5 pixel half-width.
                    float min_cc = Math.min(boundsRect_cc.width(), boundsRect_cc.height());
                    // The center fractions are passed to MH.mix together with the rectangle's left
                    // and right, then top and bottom, edges to get canvas positions.
                    float center_cc_x = MH.mix(center_sc_x, boundsRect_cc.left, boundsRect_cc.right);
                    float center_cc_y = MH.mix(center_sc_y, boundsRect_cc.top, boundsRect_cc.bottom);

                    return new FlareFilter(color, ringWidth_cc * min_cc, baseAmount,
                            ringAmount, rayAmount, center_cc_x, center_cc_y, radius_sc * min_cc);
                }
            });
        }
    }
}
