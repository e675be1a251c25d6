/*
 * Turns the image into flat-colored hexagonal cells with a colored border. Each fragment finds the
 * center of its hexagon with nearestHex and samples the texture there, so the whole cell shares
 * one color. It then blends toward the edge color according to its hexDist from that center. The
 * four uniform fields carry the radius, border thickness, fade and color, and queuePasses flags
 * the pass as high variance when the border is hard-edged.
 */
package com.solvelin.TextureEditor.filters;

import android.graphics.Rect;
import android.support.annotation.ColorInt;
import android.support.annotation.Keep;
import android.support.annotation.NonNull;
import android.support.annotation.StringRes;

import com.solvelin.TextureEditor.filters.abstracts.Filter;
import com.solvelin.TextureEditor.filters.helpers.FilterPassQueue;
import com.solvelin.tengine.programs.vars.uniforms.TUniformFloat;
import com.solvelin.tengine.programs.vars.uniforms.TUniformVec4;

public class CrystallizeFilter extends FilterProgram {

	public static final long serialVersionUID = 5085775834141894751L;


	/**
	 * hexDist returns s everywhere on the boundary of a hexagon with circumradius s and inradius r
	 * = s*cos30. At a horizontal offset r it gives max(0.5r, r)/cos30 = s, and at a vertical
	 * offset s it gives (cos30*s)/cos30 = s. nearestHex cuts the plane into rectangles 2r wide and
	 * h+s tall. It uses the slope h/r to hand the sloped corners to a neighboring cell and shifts
	 * every second row by r. With s = 10 this gives h = 5, r ≈ 8.66 and a row pitch of 15.
	 */
	private static final String FRAGMENT_SHADER_MOLD = ""
		+ "varying vec2 v_coord_uu;\n"
		+ "vec4 premultiply(vec4 c) {\n"
		+ "    return vec4(c.rgb * c.a, c.a);\n"
		+ "}\n"
		+ "vec4 unpremultiply(vec4 c) {\n"
		+ "    return vec4(c.rgb / (c.a + 0.0000001), c.a);\n"
		+ "}\n"
		+ "\n"
		+ "const float PI = 3.14159265359;\n"
		+ "const float TAU = 2.0*PI;\n"
		+ "const float deg30 = TAU/12.0;\n"
		+ "\n"
		+ "float hexDist(vec2 a, vec2 b) {\n"
		+ "    vec2 p_c = abs(b-a);\n"
		+ "    float s2 = sin(deg30);\n"
		+ "    float c = cos(deg30);\n"
		+ "    \n"
		+ "    float diagDist = s2*p_c.x + c*p_c.y;\n"
		+ "    return max(diagDist, p_c.x)/c;\n"
		+ "}\n"
		+ "\n"
		+ "vec2 nearestHex(float s, vec2 st) {\n"
		+ "    float h = sin(deg30)*s;\n"
		+ "    float r = cos(deg30)*s;\n"
		+ "    float b = s + 2.0*h;\n"
		+ "    float a = 2.0*r;\n"
		+ "    float m = h/r;\n"
		+ "    \n"
		+ "    vec2 sect = st/vec2(2.0*r, h+s);\n"
		+ "    vec2 sectPxl = mod(st, vec2(2.0*r, h+s));\n"
		+ "    \n"
		+ "    float aSection = mod(floor(sect.y), 2.0);\n"
		+ "    \n"
		+ "    vec2 coord = floor(sect);\n"
		+ "    if (aSection > 0.0) {\n"
		+ "        if (sectPxl.y < (h-sectPxl.x*m)) {\n"
		+ "            coord -= 1.0;\n"
		+ "        } else if(sectPxl.y < (-h + sectPxl.x*m)) {\n"
		+ "            coord.y -= 1.0;\n"
		+ "        }\n"
		+ "    \n"
		+ "    } else {\n"
		+ "        if (sectPxl.x > r) {\n"
		+ "            if(sectPxl.y < (2.0*h - sectPxl.x * m)) {\n"
		+ "                coord.y -= 1.0;\n"
		+ "            }\n"
		+ "        } else  {\n"
		+ "            if(sectPxl.y < (sectPxl.x*m)) {\n"
		+ "                coord.y -= 1.0;\n"
		+ "            } else {\n"
		+ "                coord.x -= 1.0;\n"
		+ "            }\n"
		+ "        }\n"
		+ "    }\n"
		+ "    \n"
		+ "    float xoff = mod(coord.y, 2.0)*r;\n"
		+ "    return vec2(coord.x*2.0*r-xoff, coord.y*(h+s))+vec2(r*2.0, s);\n"
		+ "}\n"
		+ "\n"
		+ "void main() {\n"
		+ "    vec2 coordXC_cu = " + CODE_coordXC_cu("v_coord_uu") + ";\n"
		+ "    \n"
		+ "    vec2 nearest_cc = nearestHex(u_pointRadius_c, coordXC_cu);\n"
		+ "    vec4 tc = texture2D(u_texture, " + CODE_coordFromC_u("nearest_cc") + ");\n"
		+ "    float dist_c = hexDist(coordXC_cu, nearest_cc);\n"
		+ "    \n"
		+ "    float ir_c = u_pointRadius_c * (1. - u_edgeThickness);\n"
		+ "    float fr_c = max(ir_c * u_edgeFade, .000001);\n"
		+ "    float v = clamp((dist_c - (ir_c - fr_c)) / fr_c, 0., 1.);\n"
		+ "    gl_FragColor = mix(tc, premultiply(u_edgeColor), v);\n"
		+ "}\n";


	/**
	 * In the shader the inner radius is u_pointRadius_c*(1-u_edgeThickness), and the fade width is
	 * that times u_edgeFade, floored at 0.000001 so the division stays finite. The mix weight
	 * climbs from 0 to 1 as the distance goes from inner minus fade up to inner. Example: radius
	 * 10, thickness 0.2 and fade 0.5 give an inner radius of 8 and a fade width of 4, so cells are
	 * pure color out to 4 and pure edge color from 8.
	 */
	public TUniformFloat u_pointRadius_c = new TUniformFloat();
	public TUniformFloat u_edgeThickness = new TUniformFloat();
	public TUniformFloat u_edgeFade = new TUniformFloat();
	public TUniformVec4 u_edgeColor = new TUniformVec4();


	@Keep
	private CrystallizeFilter() {
		super("varying vec2 v_coord_uu;\n"
				+ "\n"
				+ "void main() {\n"
				+ "    gl_Position = (u_vertexTransform * a_vertexPosition);\n"
				+ "    v_coord_uu = a_coord_uu;\n"
				+ "}",
			FRAGMENT_SHADER_MOLD);
	}


	public CrystallizeFilter(float pointRadius_c, float edgeThickness, float edgeFade, @ColorInt int edgeColor) {
		this();
		u_pointRadius_c.set(pointRadius_c);
		u_edgeThickness.set(edgeThickness);
		u_edgeFade.set(edgeFade);
		u_edgeColor.set(edgeColor);
	}


	/**
	 * The comparison with zero is exact. A zero fade collapses the ramp to the 0.000001 floor, so
	 * the weight jumps straight from 0 to 1.
	 */
	@Override
	public void queuePasses(@NonNull FilterPassQueue queue) {
		// sharp edges whenever there is no edge fade
		queue.add(this).isHighVariance = u_edgeFade.get() == 0f;
	}


	public static class Preset extends Filter.PresetBase<CrystallizeFilter> {

		public static final long serialVersionUID = -3187063132070201737L;


		public Preset(@StringRes int nameRes, @NonNull String description,
			final float pointRadius_c,
			final float edgeThickness,
			final float edgeFade,
			final @ColorInt int edgeColor) {

			super(nameRes,
				description,
				new FilterGenerator<CrystallizeFilter>() {
					public static final long serialVersionUID = -1138845000768409501L;


					@Override
					public CrystallizeFilter generate(@NonNull Rect bitmapRect) {
						CrystallizeFilter filter = new CrystallizeFilter(pointRadius_c, edgeThickness, edgeFade, edgeColor);
						return filter;
					}
				});
		}
	}
}
