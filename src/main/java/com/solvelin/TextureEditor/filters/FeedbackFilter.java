/*
 * Configures a repeated transformed merge whose per-step transform zooms, rotates and shifts the
 * image around a centre point. _updateMatrix rebuilds that transform from the public uniforms and
 * passes it to the base class through _setMatrix. The constructor hands the start and end alpha
 * and the iteration count to the base class.
 */
package com.solvelin.TextureEditor.filters;

import android.graphics.Matrix;
import android.graphics.Rect;
import android.support.annotation.Keep;
import android.support.annotation.NonNull;
import android.support.annotation.Size;
import android.support.annotation.StringRes;

import com.solvelin.TextureEditor.filters.abstracts.Filter;
import com.solvelin.TextureEditor.filters.abstracts.TransformedMergeFilter;
import com.solvelin.tengine.programs.vars.uniforms.TUniformFloat;
import com.solvelin.tengine.programs.vars.uniforms.TUniformVec2;

public class FeedbackFilter extends TransformedMergeFilter {
	public static final long serialVersionUID = 1769704135148436847L;

	// === Parameters
	// translate
	public TUniformFloat u_distance_u = new TUniformFloat();
	public TUniformFloat u_angleDeg = new TUniformFloat();
	// rotate
	public TUniformFloat u_rotationDeg = new TUniformFloat();
	// scale
	public TUniformFloat u_zoom = new TUniformFloat();
	public TUniformVec2 u_center_uu = new TUniformVec2();


	@Keep
	FeedbackFilter() {
	}

	public FeedbackFilter(float distance_u, float angleDeg, float rotationDeg, float zoom,
			float startAlpha, float endAlpha, float centerX, float centerY, @Size(min = 0L) int iterationsCount
	) {
		super(null, false, startAlpha, endAlpha, iterationsCount);
		u_distance_u.set(distance_u);
		u_angleDeg.set(angleDeg);
		u_rotationDeg.set(rotationDeg);
		u_zoom.set(zoom);
		u_center_uu.set(centerX, centerY);
	}


	@Override
	protected void _updateMatrix() {
		// Zoom is logarithmic: 0 keeps the size, ln 2 doubles it, and negative values shrink.
		float scale = (float) (Math.exp(u_zoom.get()));
		float distance = u_distance_u.get();
		Matrix m = new Matrix();
		// Post-operations apply in call order: points move to the centre, are scaled and rotated,
		// and are moved back at the end. The rotations by angleDeg and -angleDeg cancel for the
		// image itself but turn the x shift by -angleDeg, so the shift direction is set apart from
		// the image rotation.
		m.postTranslate(-u_center_uu.getX(), -u_center_uu.getY());
		m.postScale(scale, scale);
		m.postRotate(u_rotationDeg.get());
		m.postRotate(u_angleDeg.get());
		// signed square of the distance
		m.postTranslate(Math.signum(distance) * (float) Math.pow(u_distance_u.get(), 2.0), 0);
		m.postRotate(-u_angleDeg.get());
		m.postTranslate(u_center_uu.getX(), u_center_uu.getY());
		_setMatrix(m);
	}


///////////////////////////////////////////////////////////////////////////////
//                                                                           //
//    static class Preset                                                    //
//                                                                           //
///////////////////////////////////////////////////////////////////////////////

	public static class Preset extends Filter.PresetBase<FeedbackFilter> {
		public static final long serialVersionUID = -8381895069290521696L;

		public Preset(
				@StringRes int nameResId,
				@NonNull String shortName,
				final float distance_u, final float angleDeg, final float rotationDeg, final float zoom, final float startAlpha,
				final float endAlpha, final float centerX, final float centerY, @Size(min = 0L) final int iterationsCount
		) {
			super(nameResId, shortName,
					new FilterGenerator<FeedbackFilter>() {
						public static final long serialVersionUID = 8383162605511650339L;

						@Override
						public FeedbackFilter generate(@NonNull Rect trimmedBounds) {
							// trimmedBounds is ignored; every value comes from the preset
							// constructor.
							return new FeedbackFilter(
									distance_u, angleDeg, rotationDeg, zoom, startAlpha, endAlpha, centerX, centerY, iterationsCount);
						}
					});
		}
	}

}
