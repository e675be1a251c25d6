/*
 * Sharpens by 3×3 convolution: ConvolveFilter receives the kernel from _getKernel, whose entries
 * are numbers or GLSL expressions in the u_amount uniform set by the public constructor.
 */
package com.solvelin.TextureEditor.filters;

import android.graphics.Rect;
import android.support.annotation.Keep;
import android.support.annotation.NonNull;
import android.support.annotation.StringRes;

import com.solvelin.TextureEditor.filters.abstracts.ConvolveFilter;
import com.solvelin.TextureEditor.filters.abstracts.Filter;

public class SharpenFilter extends ConvolveFilter {

	private static final long serialVersionUID = 7731179447608853807L;

	public SharpenFilter(float amount) {
		this();

		u_amount.set(amount);
	}

	@SuppressWarnings("unused")
	@Keep
	private SharpenFilter() {
		super();
	}

	@NonNull
	@Override
	protected Object[][] _getKernel() {
		// The weights sum to 1 for any amount, so flat areas keep their colour: amount 0.5 gives a
		// centre of 3 and four neighbours of -0.5, and amount 0 is the identity.
		return new Object[][]{
				new Object[]{0, "-u_amount", 0},
				new Object[]{"-u_amount", "(1.0 + 4.0*u_amount)", "-u_amount"},
				new Object[]{0, "-u_amount", 0},
		};
	}

	public static class Preset extends Filter.PresetBase<SharpenFilter> {

		private static final long serialVersionUID = -8242831126606788956L;

		public Preset(@StringRes int labelRes, @NonNull String name,
				final float magnitude) {
			super(labelRes, name, new FilterGenerator<SharpenFilter>() {
				private static final long serialVersionUID = -2904652540473709584L;

				@NonNull
				@Override
				public SharpenFilter generate(@NonNull Rect toCreateBounds_cc) {
					return new SharpenFilter(magnitude);
				}
			});
		}
	}
}
