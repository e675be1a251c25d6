/*
 * Marks edges where a brightness Laplacian changes sign, in two GPU passes. BrightnessPass writes
 * a local gradient to the color channels, offset above 0.5 wherever the Laplacian is not positive.
 * RangePass then keeps pixels at or below 0.5 that touch a pixel above 0.5, scales them by
 * contrast and can invert them. LaplaceFilter owns one instance of each pass and forwards
 * queueing, duplication, offsets and hashing to both, brightness first.
 */
package com.solvelin.TextureEditor.filters;

import android.graphics.Rect;
import android.support.annotation.Keep;
import android.support.annotation.NonNull;
import android.support.annotation.StringRes;

import com.solvelin.TextureEditor.filters.abstracts.Filter;
import com.solvelin.TextureEditor.filters.helpers.FilterPassQueue;
import com.solvelin.appsupport.helper.OH;
import com.solvelin.tengine.programs.vars.uniforms.TUniformBool;
import com.solvelin.tengine.programs.vars.uniforms.TUniformFloat;

import java.io.Serializable;

/** Laplace filter
 */
public class LaplaceFilter implements Filter, Serializable {

	public static final long serialVersionUID = -3636693822821348893L;

	/**
	 * Only rangePass is public, so contrast and invert on an existing filter can be reached from
	 * outside, but the brightness pass cannot.
	 */
	private BrightnessPass brightnessPass;
	public RangePass rangePass;

	////////////////////////////////////////////////////

	@Keep private LaplaceFilter() {
	}

	/**
	 * Used by duplicate to wrap passes that have already been copied, without building new ones.
	 */
	private LaplaceFilter(@NonNull BrightnessPass brightnessPass, @NonNull RangePass rangePass) {
		this.brightnessPass = brightnessPass;
		this.rangePass = rangePass;
	}

	/**
	 * Creates a parameterless BrightnessPass and a RangePass that holds contrast and invert.
	 */
	public LaplaceFilter(float contrast, boolean invert) {
		this();
		brightnessPass = new BrightnessPass();
		rangePass = new RangePass(contrast, invert);
	}

	/**
	 * RangePass's shader reads the 0.5-offset encoding that BrightnessPass writes, so the
	 * brightness pass is queued first.
	 */
	@Override public void queuePasses(@NonNull FilterPassQueue queue) {
		brightnessPass.queuePasses(queue);
		rangePass.queuePasses(queue);
	}

	/**
	 * The copy gets duplicates of both passes, so uniform changes made through one filter are not
	 * seen by the other.
	 */
	@Override public Filter duplicate() {
		return new LaplaceFilter((BrightnessPass) brightnessPass.duplicate(), (RangePass) rangePass.duplicate());
	}

	/**
	 * Gives both passes the same offset.
	 */
	@Override public void offsetLocationVars(float fdx, float fdy) {
		brightnessPass.offsetLocationVars(fdx, fdy);
		rangePass.offsetLocationVars(fdx, fdy);
	}

	public static class Preset extends Filter.PresetBase<LaplaceFilter> {

		public static final long serialVersionUID = 7633002520389501308L;

		public Preset(@StringRes int nameRes, @NonNull String description, final float contrast, final boolean invert) {
			super(nameRes, description, new FilterProgram.FilterGenerator<LaplaceFilter>() {
				public static final long serialVersionUID = 2770934698034884438L;

				@Override public LaplaceFilter generate(@NonNull Rect imageBounds) {
					// Each call builds a new filter with fresh passes; imageBounds is not used.
					return new LaplaceFilter(contrast, invert);
				}
			});
		}

	}

	/**
	 * Combines the hash codes of the two passes through OH.hash.
	 */
	@Override public int hashCode() {
		return OH.hash(
				brightnessPass.hashCode(),
				rangePass.hashCode());
	}

	////////////////////////////////////////////////////

	private static class BrightnessPass extends FilterProgram {

		public static final long serialVersionUID = 185961566121665040L;

		/**
		 * The shader samples a 3x3 grid spaced by offset_u and reduces each sample to the mean of
		 * r, g and b. gradient is half the larger of two gaps: how far the center lies above the
		 * lowest, or below the highest, of the four edge-adjacent neighbors, so it stays within 0
		 * to 0.5. When the eight-neighbor sum minus 8b is positive, the output is gradient;
		 * otherwise it is 0.504 + gradient. Example: center 0.2 with all neighbors at 0.4 gives
		 * 3.2 - 1.6 > 0 and gradient 0.1, so the output is 0.1. Alpha is forced to 1.
		 */
		@Keep private BrightnessPass() {
			super("varying vec2 v_coord_uu;\n\nvoid main() {\n    gl_Position = (u_vertexTransform * a_vertexPosition);\n    v_coord_uu = a_coord_uu;\n}",
					FRAGMENT_SHADER_MOLD);
		}

		/**
		 * add returns the queued pass, whose isHighVariance flag is set here; RangePass does the
		 * same.
		 */
		@Override public void queuePasses(@NonNull FilterPassQueue queue) {
			queue.add(this).isHighVariance = true;
		}

		/* mold for fragment shader */
		private static final String FRAGMENT_SHADER_MOLD =
			"varying vec2 v_coord_uu;\n" +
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
			"    float b   = brightness(texture2D(u_texture, coordXC_uu + vec2(         0.,          0.)));\n" +
			"    float bN  = brightness(texture2D(u_texture, coordXC_uu + vec2(         0., -offset_u.y)));\n" +
			"    float bS  = brightness(texture2D(u_texture, coordXC_uu + vec2(         0., +offset_u.y)));\n" +
			"    float bW  = brightness(texture2D(u_texture, coordXC_uu + vec2(-offset_u.x,          0.)));\n" +
			"    float bE  = brightness(texture2D(u_texture, coordXC_uu + vec2(+offset_u.x,          0.)));\n" +
			"    float bNW = brightness(texture2D(u_texture, coordXC_uu + vec2(-offset_u.x, -offset_u.y)));\n" +
			"    float bNE = brightness(texture2D(u_texture, coordXC_uu + vec2(+offset_u.x, -offset_u.y)));\n" +
			"    float bSW = brightness(texture2D(u_texture, coordXC_uu + vec2(-offset_u.x, +offset_u.y)));\n" +
			"    float bSE = brightness(texture2D(u_texture, coordXC_uu + vec2(+offset_u.x, +offset_u.y)));\n" +
			"    \n" +
			"    float bMax = max(max(bW, bN), max(bS, bE));\n" +
			"    float bMin = min(min(bW, bN), min(bS, bE));\n" +
			"    float gradient = 0.5 * max(bMax - b, b - bMin);\n" +
			"    \n" +
			"    // on low-precision devices passing exactly 0.5 produces checkered artifacts\n" +
			"    float r = ((bNW + bN + bNE + bW - (8.0 * b) + bE + bSW + bS + bSE) > 0.) ? gradient : (0.504 + gradient);\n" +
			"    gl_FragColor = vec4(vec3(r), 1.0);\n" +
			"}\n";

	}

	////////////////////////////////////////////////////

	public static class RangePass extends FilterProgram {

		public static final long serialVersionUID = 3696776207453412148L;

		/**
		 * The shader reads only the red channel of a 3x3 grid. r stays 0 unless the center is at
		 * most 0.5 and one of its eight neighbors is above 0.5. In that case r is the center
		 * value, except that a center of exactly 0.5 gives 0. Example: center 0.1 next to a
		 * neighbor at 0.6 with contrast 4 gives 0.4, or 0.6 when inverted. Pixels away from edges
		 * give 0, or 1 when inverted. Alpha is always 1.
		 */
		public TUniformFloat u_contrast = new TUniformFloat();
		public TUniformBool u_invert = new TUniformBool();

		@Keep private RangePass() {
			super("varying vec2 v_coord_uu;\n\nvoid main() {\n    gl_Position = (u_vertexTransform * a_vertexPosition);\n    v_coord_uu = a_coord_uu;\n}",
					FRAGMENT_SHADER_MOLD);
		}

		private RangePass(float contrast, boolean invert) {
			this();
			u_contrast.set(contrast);
			u_invert.set(invert);
		}

		@Override public void queuePasses(@NonNull FilterPassQueue queue) {
			queue.add(this).isHighVariance = true;
		}

		/* mold for fragment shader */
		private static final String FRAGMENT_SHADER_MOLD =
			"varying vec2 v_coord_uu;\n" +
			"\n" +
			"void main() {\n" +
			"    vec2 coordXC_uu = " + FilterProgram.CODE_coordXC_uu("v_coord_uu") + ";\n" +
			"    \n" +
			"    vec2 offset_u = " + FilterProgram.CODE_coordFromC_u("1.") + ";\n" +
			"    float b   = texture2D(u_texture, coordXC_uu + vec2(         0.,          0.)).r;\n" +
			"    float bN  = texture2D(u_texture, coordXC_uu + vec2(         0., -offset_u.y)).r;\n" +
			"    float bS  = texture2D(u_texture, coordXC_uu + vec2(         0., +offset_u.y)).r;\n" +
			"    float bW  = texture2D(u_texture, coordXC_uu + vec2(-offset_u.x,          0.)).r;\n" +
			"    float bE  = texture2D(u_texture, coordXC_uu + vec2(+offset_u.x,          0.)).r;\n" +
			"    float bNW = texture2D(u_texture, coordXC_uu + vec2(-offset_u.x, -offset_u.y)).r;\n" +
			"    float bNE = texture2D(u_texture, coordXC_uu + vec2(+offset_u.x, -offset_u.y)).r;\n" +
			"    float bSW = texture2D(u_texture, coordXC_uu + vec2(-offset_u.x, +offset_u.y)).r;\n" +
			"    float bSE = texture2D(u_texture, coordXC_uu + vec2(+offset_u.x, +offset_u.y)).r;\n" +
			"    \n" +
			"    float r = 0.;\n" +
			"    if (b<=.5 && (bNW>.5 || bN>.5 || bNE>.5 || bW>.5 || bE>.5 || bSW>.5 || bS>.5 || bSE>.5)) {\n" +
			"        r = (b>=.5 ? b - .5 : b);\n" +
			"    }\n" +
			"    \n" +
			"    r *= u_contrast;\n" +
			"    if (u_invert) r = 1.0 - r;\n" +
			"    \n" +
			"    gl_FragColor = vec4(vec3(r), 1.0);\n" +
			"}\n";

	}

}
