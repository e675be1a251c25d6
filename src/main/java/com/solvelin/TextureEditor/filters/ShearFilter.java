/*
 * Slants a texture: each row moves horizontally in proportion to its distance from the middle row,
 * and each column moves vertically the same way, with the fragment shader resampling from u_shear.
 * queuePasses widens the output rectangle to hold the slanted corners and marks the pass as SOFT,
 * and Preset stores the two ratios to build filters later.
 */
package com.solvelin.TextureEditor.filters;

import android.graphics.Rect;
import android.graphics.RectF;
import android.support.annotation.Keep;
import android.support.annotation.NonNull;
import android.support.annotation.StringRes;

import com.solvelin.TextureEditor.filters.abstracts.Filter;
import com.solvelin.TextureEditor.filters.helpers.FilterPass;
import com.solvelin.TextureEditor.filters.helpers.FilterPassQueue;
import com.solvelin.tengine.programs.vars.uniforms.TUniformVec2;

public class ShearFilter extends FilterProgram {
	public static final long serialVersionUID = -172934446379584037L;
	/**
	 * The x shift is u_shear.x times the row's distance from the middle (v.y - 0.5), and the y
	 * shift likewise uses the column, so the middle row and column stay put. The premultiplied
	 * colour fades over half a pixel at each texture edge to soften the slanted borders.
	 */
	private static final String FRAGMENT_SHADER_MOLD =
			"varying vec2 v_coord_uu;\n"
					+ "vec4 texture2DFadeCropped(sampler2D texture, vec2 coord, vec2 size) {\n"
					+ "    float wX0 = clamp(coord.x + 0.5, 0.0, 1.0);\n"
					+ "    float wY0 = clamp(coord.y + 0.5, 0.0, 1.0);\n"
					+ "    float wX1 = clamp(size.x - coord.x + 0.5, 0.0, 1.0);\n"
					+ "    float wY1 = clamp(size.y - coord.y + 0.5, 0.0, 1.0);\n"
					+ "    vec4 c = texture2D(texture, coord / size);\n"
					+ "    c *= min(min(wX0, wX1), min(wY0, wY1));\n"
					+ "    return c;\n"
					+ "}\n"
					+ "\n"
					+ "void main() {\n"
					+ "    vec2 coordXC_cc = " + FilterProgram.CODE_coordXC_cc("v_coord_uu") + ";\n"
					+ "    \n"
					+ "    vec2 out_cc = coordXC_cc + u_res_c * u_shear * (v_coord_uu.yx - 0.5);\n"
					+ "    gl_FragColor = texture2DFadeCropped(u_texture, out_cc, u_storeRes_c);\n"
					+ "}\n";

	/**
	 * Holds the x and y shear ratios; 0 on both adds no shift to the sampled position.
	 */
	public TUniformVec2 u_shear = new TUniformVec2();

	@Keep
	@SuppressWarnings("unused")
	private ShearFilter() {
		// The vertex shader only transforms the quad and forwards a_coord_uu as v_coord_uu, which
		// the fragment shader uses both for position and for the (v - 0.5) shear factor.
		super("varying vec2 v_coord_uu;\n\nvoid main() {\n    gl_Position = (u_vertexTransform * a_vertexPosition);\n    v_coord_uu = a_coord_uu;\n}",
				FRAGMENT_SHADER_MOLD);
	}

	public ShearFilter(float xShearRatio, float yShearRatio) {
		this();
		u_shear.set(xShearRatio, yShearRatio);
	}

	@Override
	public void queuePasses(@NonNull FilterPassQueue queue) {
		RectF outBounds_cc = queue.getLastOutBounds_cc();

		// The factor (v - 0.5) peaks at ±0.5 on the outer rows and columns, so each side grows by
		// half the ratio's magnitude: an x ratio of -0.4 widens left and right by 0.2 each.
		float excessX = Math.abs(u_shear.getX() * 0.5f);
		float excessY = Math.abs(u_shear.getY() * 0.5f);

		RectF newOutBounds_cc = new RectF(
				outBounds_cc.left - excessX, outBounds_cc.top - excessY,
				outBounds_cc.right + excessX, outBounds_cc.bottom + excessY);

		FilterPass pass = new FilterPass(this, newOutBounds_cc);
		pass.distortionLevel = FilterPass.DistortionLevel.SOFT;

		queue.add(pass);
	}

	public static class Preset extends Filter.PresetBase<ShearFilter> {

		public static final long serialVersionUID = 3319049360808977495L;

		public Preset(@StringRes int labelRes, @NonNull String name,
				final float xShearRatio, final float yShearRatio) {
			super(labelRes, name, new FilterGenerator<ShearFilter>() {
				public static final long serialVersionUID = 5740171414673122405L;

				@NonNull
				@Override
				public ShearFilter generate(@NonNull Rect toCreateBounds_cc) {
					// Bounds are ignored; the ratios pass through as given.
					return new ShearFilter(xShearRatio, yShearRatio);
				}
			});
		}
	}
}
