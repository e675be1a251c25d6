/*
 * Paints a two-colour gradient and blends it with the input texture. The constructor loads
 * colours, type, angle, repeat flag, curve and start point into uniforms. In the shader, main
 * computes a position v along the chosen shape, map applies repeat mirroring and the curve, and
 * mix picks a colour between u_color1 and u_color2. BlendFilter fills {MARKER_BLEND} using the
 * local names returned by _c1Var and _c2Var. Type and Interpolation ids are spliced into the
 * shader text, so the ids sent as uniforms must match those enums.
 */
package com.solvelin.TextureEditor.filters;

import android.graphics.Rect;
import android.support.annotation.ColorInt;
import android.support.annotation.Keep;
import android.support.annotation.NonNull;
import android.support.annotation.StringRes;

import com.solvelin.TextureEditor.R;
import com.solvelin.TextureEditor.filters.abstracts.BlendFilter;
import com.solvelin.TextureEditor.filters.abstracts.Filter;
import com.solvelin.appsupport.helper.MH;
import com.solvelin.tengine.programs.vars.uniforms.TUniformBool;
import com.solvelin.tengine.programs.vars.uniforms.TUniformFloat;
import com.solvelin.tengine.programs.vars.uniforms.TUniformInt;
import com.solvelin.tengine.programs.vars.uniforms.TUniformVec2;
import com.solvelin.tengine.programs.vars.uniforms.TUniformVec4;

/**
 * In the shader, p1 is u_start_cc minus u_loc_cc, and p2 is u_res_c scaled by the cosine and sine
 * of the angle. For every type except radial, whichever point has the smaller x becomes t1.
 * precisionSafeLength_c divides by 64 before taking the length and multiplies back, so the squared
 * terms stay small at low precision.
 */
public class GradientFilter extends BlendFilter
{
	public static final long serialVersionUID = 3414358714620849558L;

	//@formatter:off
	private static final String FRAGMENT_SHADER_MOLD = ""
		// TODO include instead of filter
		+ "#define M_TAU 6.2831853071795864769252867665590\n"
		+ "#define M_PI 3.1415926535897932384626433832795\n"
		+ "#define M_HALF_PI 1.57079632679489661923132169163975\n"
		+ "varying vec2 v_coord_uu;\n"
		+ "float triangle(float x) {\n"
		+ "    float r = fract(x);\n"
		+ "    return 2.0 * (r < 0.5 ? r : 1.0 - r);\n"
		+ "}\n"
		+ "float circleUp(float x) {\n"
		+ "    x = 1.0 - x;\n"
		+ "    return sqrt(1.0 - x * x);\n"
		+ "}\n"
		+ "float circleDown(float x) {\n"
		+ "    return 1.0 - sqrt(1.0 - x * x);\n"
		+ "}\n"
		+ "float precisionSafeLength_c(vec2 p_c) {\n"
		+ "    return length(p_c / 64.) * 64.;\n"
		+ "}\n"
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
		+ "float precisionSafeUniformNoise2D(vec2 v) {\n"
		+ "    vec4 C = vec4(0.211324865405187, 0.366025403784439, -0.577350269189626, 0.024390243902439);\n"
		+ "    \n"
		+ "    vec2 i  = floor(v + dot(v, C.yy) );\n"
		+ "    vec2 x0 = v - i + dot(i, C.xx);\n"
		+ "    \n"
		+ "    vec2 i1;\n"
		+ "    i1 = (x0.x > x0.y) ? vec2(1.0, 0.0) : vec2(0.0, 1.0);\n"
		+ "    vec4 x12 = x0.xyxy + C.xxzz;\n"
		+ "    x12.xy -= i1;\n"
		+ "    \n"
		+ "    i = mod289(i); // Avoid truncation effects in permutation\n"
		+ "    vec3 p = permute( permute( i.y + vec3(0.0, i1.y, 1.0 )) + i.x + vec3(0.0, i1.x, 1.0 ));\n"
		+ "    \n"
		+ "    vec3 m = max(0.5 - vec3(dot(x0,x0), dot(x12.xy,x12.xy), dot(x12.zw,x12.zw)), 0.0);\n"
		+ "    m = m*m;\n"
		+ "    m = m*m;\n"
		+ "    \n"
		+ "    vec3 x = 2.0 * fract(p * C.www) - 1.0;\n"
		+ "    vec3 h = abs(x) - 0.5;\n"
		+ "    vec3 ox = floor(x + 0.5);\n"
		+ "    vec3 a0 = x - ox;\n"
		+ "    \n"
		+ "    m *= 1.79284291400159 - 0.85373472095314 * ( a0*a0 + h*h );\n"
		+ "    \n"
		+ "    vec3 g;\n"
		+ "    g.x  = a0.x  * x0.x  + h.x  * x0.y;\n"
		+ "    g.yz = a0.yz * x12.xz + h.yz * x12.yw;\n"
		+ "    return 130.0 * dot(m, g);\n"
		+ "}\n"
		+ "float precisionSafeRandUniform2D(vec2 v) {\n"
		+ "    float r = precisionSafeUniformNoise2D(v * 10.);\n"
		+ "    r = .5 + .5*r;\n"
		+ "    return fract(sin(mod(r*18.902, 3.14)+1.) * 40.5453);\n"
		+ "}\n"
		+ "float randUniform(vec2 v) {\n"
		+ "  #ifdef GL_FRAGMENT_PRECISION_HIGH\n"
		+ "    return fract(sin(mod(dot(v, vec2(12.9898, 78.233)), 3.14)) * 43758.5453);\n"
		+ "  #else\n"
		+ "    return precisionSafeRandUniform2D(v);\n"
		+ "  #endif\n"
		+ "}\n"
		+ "\n"
		+ "float map(float v) {\n"
		+ "    if (u_repeat) v = (v > 1.0 ? 2.0 - v : v);\n"
		+ "    if (u_interpolation == " + Interpolation.CIRCLE_UP.getId() + ") {\n"
		+ "        v = circleUp(clamp(v, 0.0, 1.0));\n"
		+ "    } else if (u_interpolation == " + Interpolation.CIRCLE_DOWN.getId() + ") {\n"
		+ "        v = circleDown(clamp(v, 0.0, 1.0));\n"
		+ "    } else if (u_interpolation == " + Interpolation.SMOOTH.getId() + ") {\n"
		+ "        v = smoothstep(0.0, 1.0, v);\n"
		+ "    }\n"
		+ "    \n"
		+ "    return v;\n"
		+ "}\n"
		+ "\n"
		+ "void main() {\n"
		+ "    vec2 coordXC_cu = " + CODE_coordXC_cu("v_coord_uu") + ";\n"
		+ "    vec2 coordXC_uu = " + CODE_coordFromC_u("coordXC_cu") + ";\n"
		+ "    \n"
		+ "    vec2 p1_cu = u_start_cc - u_loc_cc;\n"
		+ "    vec2 p2_cu = u_res_c * vec2(cos(u_angleRad), sin(u_angleRad));\n"
		+ "    vec2 t1_cu, t2_cu;\n"
		+ "    \n"
		+ "    if (p1_cu.x > p2_cu.x && u_type != " + Type.RADIAL.getId() + ") {\n"
		+ "        t1_cu = p2_cu;\n"
		+ "        t2_cu = p1_cu;\n"
		+ "    } else {\n"
		+ "        t1_cu = p1_cu;\n"
		+ "        t2_cu = p2_cu;\n"
		+ "    }\n"
		+ "    \n"
		+ "    float v;\n"
		+ "    if (u_type == " + Type.LINEAR.getId() + " || u_type == " + Type.BILINEAR.getId() + ") {\n"
		+ "        vec2 d_c = t2_cu - t1_cu;\n"
		+ "        float len = precisionSafeLength_c(d_c);\n"
		+ "        if (len > 0.0) {\n"
		+ "            d_c /= len;\n"
		+ "            d_c /= len;\n"
		+ "            if (u_repeat) d_c = sign(d_c) * fract(abs(d_c));\n" // <- repeatable
		+ "        }\n"
		+ "        \n"
		+ "        float rel = dot(coordXC_cu - t1_cu, d_c);\n"
		+ "        if (u_repeat) {\n"
		+ "            v = (u_type == " + Type.BILINEAR.getId() + " ? triangle(rel) : fract(rel));\n" // <- repeatable
		+ "        } else {\n"
		+ "            v = (u_type == " + Type.BILINEAR.getId() + " ? triangle(rel) : rel);\n"
		+ "        }\n"
		+ "        \n"
		+ "    } else if (u_type == " + Type.RADIAL.getId() + ") {\n"
		+ "        float radius_c = precisionSafeLength_c(p2_cu - p1_cu);\n"
		+ "        float distance_c = precisionSafeLength_c(coordXC_cu - p1_cu);\n"
		+ "        float ratio = distance_c / radius_c;\n"
		+ "        if (u_repeat) {\n"
		+ "            ratio = mod(ratio, 2.0);\n" // 0,1,2,0,1,2 +upside-down
		+ "        } else if (ratio > 1.0) {\n"
		+ "            ratio = 1.0;\n"
		+ "        }\n"
		+ "        v = ratio;\n"
		+ "        \n"
		+ "    } else if (u_type == " + Type.CONICAL.getId() + " || u_type == " + Type.BICONICAL.getId() + ") {\n"
		+ "        float angle0 = atan(p2_cu.y - p1_cu.y, p2_cu.x - p1_cu.x);\n"
		+ "        float angle = (atan(coordXC_cu.y - p1_cu.y, coordXC_cu.x - p1_cu.x) - angle0) / M_TAU;\n"
		+ "        angle = fract(1.0 + angle);\n" // +1, to make mod positive (?)
		+ "        if (u_type == " + Type.BICONICAL.getId() + ") angle = triangle(angle);\n"
		+ "        v = angle;\n"
		+ "        \n"
		+ "    } else if (u_type == " + Type.SQUARE.getId() + ") {\n"
		+ "        vec2 d_c = abs(p2_cu - p1_cu);\n"
		+ "        float radius_c = max(d_c.x, d_c.y);\n"
		+ "        d_c = abs(coordXC_cu - p1_cu);\n"
		+ "        float distance = max(d_c.x, d_c.y);\n"
		+ "        float ratio = distance / radius_c;\n"
		+ "        if (u_repeat) {\n"
		+ "            ratio = mod(ratio, 2.0);\n" // 0,1,2,0,1,2 +upside-down
		+ "        } else if (ratio > 1.0) {\n"
		+ "            ratio = 1.0;\n"
		+ "        }\n"
		+ "        v = ratio;\n"
		+ "        \n"
		+ "    }\n"
		+ "    \n"
		+ "    vec4 gc = mix(u_color1, u_color2, clamp(map(v), 0.0, 1.0));\n"
		+ "    vec4 tc = texture2D(u_texture, coordXC_uu);\n"
		+ "{MARKER_BLEND}"
		+ "}\n"
		+ "";
	//@formatter:on
	
	@NonNull
	public TUniformVec4 u_color1 = new TUniformVec4();
	@NonNull
	public TUniformVec4 u_color2 = new TUniformVec4();
	/**
	 * Linear and bilinear divide the direction by its length twice, so rel is the projection
	 * divided by the length. For example, t1 (0, 0), t2 (100, 0) and a pixel at x 50 give rel 0.5,
	 * which bilinear's triangle turns into 1, peaking at the midpoint. With zero length d_c stays
	 * zero and every pixel gets 0.
	 */
	@NonNull
	public TUniformInt u_type = new TUniformInt(); // Type.id
	/**
	 * Conical types measure the pixel's angle around p1 relative to the p1-to-p2 direction, as a
	 * fraction of a full turn in [0, 1), so a quarter turn gives 0.25. Biconical passes it through
	 * triangle, so 0.25 becomes 0.5 and a half turn reaches 1.
	 */
	@NonNull
	public TUniformFloat u_angleRad = new TUniformFloat();
	/**
	 * Radial and square ratios run modulo 2, and map mirrors values above 1 as 2 minus v, so 1.5
	 * reads as 0.5; without repeat the ratios cap at 1. Linear takes fract of rel, bilinear keeps
	 * its triangle, and each component of d_c is first cut to its fractional part with its sign
	 * kept.
	 */
	@NonNull
	public TUniformBool u_repeat = new TUniformBool();
	/**
	 * Curves applied in map, shown at v 0.5: circle up gives sqrt(0.75) ≈ 0.866, circle down gives
	 * 0.134, smooth gives 0.5, and linear leaves v unchanged. Both circle curves clamp v to [0, 1]
	 * first.
	 */
	@NonNull
	public TUniformInt u_interpolation = new TUniformInt(); // Interpolation.id
	/**
	 * Radial and square use p1 as the centre and the distance to p2 as the radius. Square measures
	 * distance as max(|dx|, |dy|), so a pixel offset (30, 40) from the centre with radius 80 gives
	 * 40 / 80 = 0.5.
	 */
	@NonNull
	public TUniformVec2 u_start_cc = new TUniformVec2();
	
	@Keep
	private GradientFilter()
	{
		super(FRAGMENT_SHADER_MOLD);
	}
	
	public GradientFilter(@ColorInt int color1, @ColorInt int color2, @NonNull Type type, float angleDeg, boolean repeat,
			@NonNull Interpolation interpolation, float startX_uu, float startY_uu, @NonNull BlendOperation operation)
	{
		super(FRAGMENT_SHADER_MOLD, operation);
		
		u_color1.set(color1);
		u_color2.set(color2);
		u_type.set(type.getId());
		// The shader feeds u_angleRad straight into cos and sin.
		u_angleRad.set(MH.radFromDeg(angleDeg));
		u_repeat.set(repeat);
		u_interpolation.set(interpolation.getId());
		// Preset passes pixel values here, with the start fractions already scaled by the bounds.
		u_start_cc.set(startX_uu, startY_uu);
		u_operation.set(operation.getId());
	}
	
	// --- BlendFilter
	
	@Override
	@NonNull
	protected String _c1Var()
	{
		// These are the names of locals declared in the shader's main. BlendFilter's blend code
		// reads them, so they must match the shader text.
		return "gc";
	}
	
	@Override
	@NonNull
	protected String _c2Var()
	{
		return "tc";
	}
	
	// --- Gradient Type
	
	public enum Type implements LabeledIdEnum
	{
		// @formatter:off
		LINEAR(0, R.string.t_Linear),
		BILINEAR(1, R.string.t_Bilinear),
		RADIAL(2, R.string.t_Radial),
		CONICAL(3, R.string.t_Conical),
		BICONICAL(4, R.string.t_Biconical),
		SQUARE(5, R.string.t_Square);
		// @formatter:on
		
		private int id;
		private int labelRes;
		
		Type(int id, int labelRes)
		{
			this.id = id;
			this.labelRes = labelRes;
		}

		/**
		 * Looks up by array position, which works because each id equals its ordinal. An id
		 * outside 0 to 5 throws ArrayIndexOutOfBoundsException.
		 */
		@NonNull
		public static Type getById(int id)
		{
			return values()[id];
		}
		
		@Override
		@StringRes
		public int getLabelRes()
		{
			return this.labelRes;
		}

		@Override
		public int getId()
		{
			return id;
		}
	}

	// --- Gradient Interpolation
	
	public enum Interpolation implements LabeledIdEnum
	{
		// @formatter:off
		LINEAR(0, R.string.t_Linear),
		CIRCLE_UP(1, R.string.t_Circle_up),
		CIRCLE_DOWN(2, R.string.t_Circle_down),
		SMOOTH(3, R.string.Smooth);
		// @formatter:on
		
		private int id;
		private int labelRes;
		
		Interpolation(int id, int labelRes)
		{
			this.id = id;
			this.labelRes = labelRes;
		}
		
		/**
		 * Looks up by array position, which works because each id equals its ordinal. An id
		 * outside 0 to 3 throws ArrayIndexOutOfBoundsException.
		 */
		@NonNull
		public static Interpolation getById(int id)
		{
			return values()[id];
		}
		
		@Override
		@StringRes
		public int getLabelRes()
		{
			return labelRes;
		}

		@Override
		public int getId()
		{
			return id;
		}
	}
	
	// --- class
	
	public static class Preset extends Filter.PresetBase <GradientFilter>
	{
		public static final long serialVersionUID = 1383485655357642621L;
		
		public Preset(@StringRes int nameRes, @NonNull String name, @ColorInt final int color1, @ColorInt final int color2,
				@NonNull final Type type, final float angleDeg, final boolean repeat,
				@NonNull final Interpolation interpolation, final float startX_uu, final float startY_uu,
				@NonNull final BlendOperation paintMode)
		{
			super(nameRes, name, new FilterProgram.FilterGenerator <GradientFilter>()
			{
				public static final long serialVersionUID = 710438748054938244L;
				
				@Override
				public GradientFilter generate(@NonNull Rect bounds_c)
				{
					// The start fractions are scaled by the bounds, so a start of 0.5, 0.25 on 200
					// by 100 bounds becomes 100, 25.
					float width = bounds_c.width();
					float height = bounds_c.height();
					
					GradientFilter filter = new GradientFilter(color1, color2, type, angleDeg, repeat, interpolation, width * startX_uu,
							height * startY_uu, paintMode);
					return filter;
				}
			});
		}
	}
}
