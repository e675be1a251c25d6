/*
 * Embosses an image on the GPU. The fragment shader samples each pixel's 3×3 neighbourhood, turns
 * the brightness differences between opposite columns and rows into a surface normal, and lights
 * it with a directional light. draw() derives the light vector and normal z from the public
 * parameters right before each draw, so those derived values always match the current settings.
 */
package com.solvelin.TextureEditor.filters;

import android.graphics.Rect;
import android.support.annotation.Keep;
import android.support.annotation.NonNull;
import android.support.annotation.StringRes;

import com.solvelin.TextureEditor.filters.abstracts.Filter;
import com.solvelin.appsupport.helper.MH;
import com.solvelin.tengine.programs.vars.uniforms.TUniformBool;
import com.solvelin.tengine.programs.vars.uniforms.TUniformFloat;

public class EmbossFilter extends FilterProgram {
	public static final long serialVersionUID = -7531156927565831507L;

	/**
	 * In the sample names the first letter after "sc" is the x offset and the second the y offset
	 * (B = minus one pixel, 0 = none, A = plus one). So Nx is the -x column minus the +x column,
	 * and Ny is the +y row minus the -y row. A flat area gets u_Lz, the same value the general
	 * formula gives when u_Nz is positive. A normal facing away from the light is clamped to 0,
	 * and alpha comes from the centre sample.
	 */
	private static final String FRAGMENT_SHADER_MOLD = "" +
			"varying vec2 v_coord_uu;\n" +
			"vec4 premultiply(vec4 c) {\n" +
			"    return vec4(c.rgb * c.a, c.a);\n" +
			"}\n" +
			"vec4 unpremultiply(vec4 c) {\n" +
			"    return vec4(c.rgb / (c.a + 0.0000001), c.a);\n" +  // prevent division by zero
			"}\n" +
			"float brightness(vec4 c) {\n" +
			"    return (c.r + c.g + c.b) * 0.333333;\n" +
			"}\n" +
			"float brightness(vec3 c) {\n" +
			"    return (c.r + c.g + c.b) * 0.333333;\n" +
			"}\n" +
			"\n" +
			"void main() {\n" +
			"    vec2 coordXC_uu = " + FilterProgram.CODE_coordXC_uu("v_coord_uu") + ";\n" +
			"    \n" +
			"    vec2 offset_u = " + FilterProgram.CODE_coordFromC_u("1.") + ";\n" +
			"    vec4 scBB = texture2D(u_texture, coordXC_uu + vec2(-offset_u.x, -offset_u.y));\n" +
			"    vec4 sc0B = texture2D(u_texture, coordXC_uu + vec2(         0., -offset_u.y));\n" +
			"    vec4 scAB = texture2D(u_texture, coordXC_uu + vec2(+offset_u.x, -offset_u.y));\n" +
			"    vec4 scB0 = texture2D(u_texture, coordXC_uu + vec2(-offset_u.x,          0.));\n" +
			"    vec4 sc00 = texture2D(u_texture, coordXC_uu + vec2(         0.,          0.));\n" +
			"    vec4 scA0 = texture2D(u_texture, coordXC_uu + vec2(+offset_u.x,          0.));\n" +
			"    vec4 scBA = texture2D(u_texture, coordXC_uu + vec2(-offset_u.x, +offset_u.y));\n" +
			"    vec4 sc0A = texture2D(u_texture, coordXC_uu + vec2(         0., +offset_u.y));\n" +
			"    vec4 scAA = texture2D(u_texture, coordXC_uu + vec2(+offset_u.x, +offset_u.y));\n" +
			"    \n" +
			"    float Nx = brightness(scBB + scB0 + scBA - scAB - scA0 - scAA);\n" +
			"    float Ny = brightness(scBA + sc0A + scAA - scBB - sc0B - scAB);\n" +
			"    \n" +
			"    float shade;\n" +
			"    if (Nx == 0. && Ny == 0.) {\n" +
			"        shade = u_Lz;\n" +
			"    } else {\n" +
			"        float NDotL = Nx * u_Lx + Ny * u_Ly + u_Nz * u_Lz;\n" +
			"        if (NDotL < 0.) {\n" +
			"            shade = 0.;\n" +
			"        } else {\n" +
			"            shade = NDotL / sqrt(Nx * Nx + Ny * Ny + u_Nz * u_Nz);\n" +
			"        }\n" +
			"    }\n" +
			"    \n" +
			"    if (u_emboss) {\n" +
			"        gl_FragColor.rgb = sc00.rgb * shade;\n" +
			"    } else {\n" +
			"        gl_FragColor.rgb = vec3(shade);\n" +
			"    }\n" +
			"    gl_FragColor.a = sc00.a;\n" +
			"}\n";


	/**
	 * The first three are read only by draw() to derive the private uniforms below; u_emboss picks
	 * coloured or grey output in the shader.
	 */
	public TUniformFloat u_azimuthDeg = new TUniformFloat();
	public TUniformFloat u_elevationDeg = new TUniformFloat();
	public TUniformFloat u_bumpHeight = new TUniformFloat();
	public TUniformBool u_emboss = new TUniformBool();

	private TUniformFloat u_Lx = new TUniformFloat();
	private TUniformFloat u_Ly = new TUniformFloat();
	private TUniformFloat u_Lz = new TUniformFloat();
	private TUniformFloat u_Nz = new TUniformFloat();


	@Keep
	private EmbossFilter() {
		super(
				"" +
						"varying vec2 v_coord_uu;\n" +
						"\n" +
						"void main() {\n" +
						"    gl_Position = (u_vertexTransform * a_vertexPosition);\n" +
						"    v_coord_uu = a_coord_uu;\n" +
						"}",
				FRAGMENT_SHADER_MOLD
		);
	}

	public EmbossFilter(float azimuthDeg, float elevationDeg, float bumpHeight, boolean emboss) {
		this();
		u_azimuthDeg.set(azimuthDeg);
		u_elevationDeg.set(elevationDeg);
		u_bumpHeight.set(bumpHeight);
		u_emboss.set(emboss);
	}


	@Override
	public void draw() {
		// Unit light vector from spherical angles: azimuth 90° and elevation 0° give (0, 1, 0),
		// and elevation 90° points along z whatever the azimuth.
		float azi = MH.radFromDeg(u_azimuthDeg.get());
		float eli = MH.radFromDeg(u_elevationDeg.get());

		u_Lx.set((float) (Math.cos(azi) * Math.cos(eli)));
		u_Ly.set((float) (Math.sin(azi) * Math.cos(eli)));
		u_Lz.set((float) Math.sin(eli));

		// A smaller bump height gives a larger u_Nz, which weakens the gradients against the flat
		// part. Height 1 gives 2, while height 4 gives 0.5 and a stronger relief.
		u_Nz.set(2.f / u_bumpHeight.get());

		// The derived uniforms must be set before the base draw so that this pass uses them.
		super.draw();
	}


	public static class Preset extends Filter.PresetBase<EmbossFilter> {
		public static final long serialVersionUID = -7828206039514783623L;

		public Preset(
				@StringRes int nameResId,
				@NonNull String shortName,
				final float azimuthDeg, final float elevationDeg, final float bumpHeight, final boolean emboss
		) {
			super(nameResId, shortName,
					new FilterGenerator<EmbossFilter>() {
						private static final long serialVersionUID = -4946636201467210839L;

						@Override
						public EmbossFilter generate(@NonNull Rect trimmedBounds) {
							return new EmbossFilter(azimuthDeg, elevationDeg, bumpHeight, emboss);
						}
					});
		}
	}

}
