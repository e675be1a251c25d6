/*
 * Draws contour lines where an image's brightness crosses quantization steps. A fragment shader
 * averages RGB into a brightness, buckets it into u_levels bands shifted by u_offset, and, where
 * the four diagonal neighbours fall into different bands, blends u_contourColor into the pixel
 * with a strength from their brightness differences. Pixels inside one band pass through
 * unchanged. The constructor runs the @Keep no-arg constructor to install the shaders first, and
 * Preset keeps the values for its generator.
 */
package com.solvelin.TextureEditor.filters;

import android.graphics.Rect;
import android.support.annotation.ColorInt;
import android.support.annotation.Keep;
import android.support.annotation.NonNull;
import android.support.annotation.StringRes;

import com.solvelin.TextureEditor.filters.abstracts.BlendFilter;
import com.solvelin.TextureEditor.filters.abstracts.Filter;
import com.solvelin.TextureEditor.filters.helpers.FilterFunctions;
import com.solvelin.tengine.programs.vars.uniforms.TUniformFloat;
import com.solvelin.tengine.programs.vars.uniforms.TUniformVec4;

/**
 * In table, offsetl = floor(u_offset*256/u_levels). With levels 4 and offset 0, x 0.5 gives
 * floor(4*128/256) = 2, then 255*2/3 = 170, so 170/255, while x 0.3 lands in band 1 and gives
 * 85/255. The clamp keeps offset results within 0..1.
 */
public class ContourFilter extends FilterProgram {
	public final static long serialVersionUID = 1505274841055250351L;
	
	//language=GLSL
	private final static String FRAGMENT_SHADER_MOLD =
			"varying vec2 v_coord_uu;\n" +
			"float brightness(vec4 c) {\n" +
			"    return (c.r + c.g + c.b) * 0.333333;\n" +
			"}\n" +
			"float brightness(vec3 c) {\n" +
			"    return (c.r + c.g + c.b) * 0.333333;\n" +
			"}\n\n" +
			
			"float table(float x) {\n" +
			"    float offsetl = floor(u_offset * 256. / u_levels);\n" +
			"    float v = 255. * floor(u_levels * (x * 256. + offsetl) / 256.) / (u_levels - 1.) - offsetl;" +
			"    v = floor(v) / 255.;" +
			"    return clamp(v, 0., 1.);\n" +
			"}\n\n" +
			
			"void main() {\n" +
			"    vec2 coordXC_uu = " + FilterProgram.CODE_coordXC_uu("v_coord_uu") + ";\n" +
			"    \n" +
			"    vec2 offset_u = " + FilterProgram.CODE_coordFromC_u("1.") + ";\n" +
			"    vec4 tc = texture2D(u_texture, coordXC_uu);\n" +
			"    float bNW = brightness(texture2D(u_texture, coordXC_uu + vec2(-offset_u.x, -offset_u.y)));\n" +
			"    float bNE = brightness(texture2D(u_texture, coordXC_uu + vec2(+offset_u.x, -offset_u.y)));\n" +
			"    float bSW = brightness(texture2D(u_texture, coordXC_uu + vec2(-offset_u.x, +offset_u.y)));\n" +
			"    float bSE = brightness(texture2D(u_texture, coordXC_uu + vec2(+offset_u.x, +offset_u.y)));\n" +
			"    \n" +
			"    float nw = table(bNW);\n" +
			"    float ne = table(bNE);\n" +
			"    float sw = table(bSW);\n" +
			"    float se = table(bSE);\n" +
			"    \n" +
			"    if (nw != ne || nw != sw || ne != se) {\n" +
			"        float v = clamp(u_scale * (abs(bNW - bNE) + abs(bNW - bSW) + abs(bNE - bSE) + abs(bSW - bSE)), 0., 1.);\n" +
			"        tc.a *= v;\n" +
			FilterFunctions.indent("        ", FilterFunctions.CODE_blendOperation(BlendFilter.BlendOperation.NORMAL,
					"tc", "u_contourColor", "-", "gl_FragColor")) +
			"        \n" +
			"    } else {\n" +
			"        gl_FragColor = tc;\n" +
			"    }\n" +
			"}\n";
	
	
	/**
	 * u_levels must be neither 0 nor 1, since table divides by u_levels and by u_levels - 1.
	 */
	public TUniformFloat u_levels = new TUniformFloat();
	/**
	 * Multiplies the sum of the four neighbour differences: NW 0.5, NE 0.3, SW 0.5, SE 0.3 sums
	 * 0.2+0+0+0.2 = 0.4, so scale 2 gives 0.8, clamped to 0..1.
	 */
	public TUniformFloat u_scale = new TUniformFloat();
	public TUniformFloat u_offset = new TUniformFloat();
	/**
	 * The edge strength multiplies tc.a before the generated NORMAL blend of tc and this color
	 * writes gl_FragColor.
	 */
	public TUniformVec4 u_contourColor = new TUniformVec4();
	
	public ContourFilter(float levels, float scale, float offset, @ColorInt int contourColor) {
		this();
		u_levels.set(levels);
		u_scale.set(scale);
		u_offset.set(offset);
		u_contourColor.set(contourColor);
	}
	
	@Keep
	private ContourFilter() {
		super("varying vec2 v_coord_uu;\n\nvoid main() {\n    gl_Position = (u_vertexTransform * a_vertexPosition);\n    v_coord_uu = a_coord_uu;\n}",
				FRAGMENT_SHADER_MOLD);
	}
	
	public static class Preset extends Filter.PresetBase<ContourFilter> {
		public final static long serialVersionUID = 7368165144930513329L;
		
		public Preset(@StringRes int nameRes, @NonNull String name,
		              final float levels, final float scale, final float offset,
		              @ColorInt final int contourColor) {
			super(nameRes, name, new FilterProgram.FilterGenerator<ContourFilter>() {
				public final static long serialVersionUID = 6593931343369647886L;
				
				@Override
				public ContourFilter generate(@NonNull Rect storeSize) {
					// storeSize is not used; a new filter is built from the captured values on
					// each call.
					return new ContourFilter(levels, scale, offset, contourColor);
				}
			});
		}
	}
}
