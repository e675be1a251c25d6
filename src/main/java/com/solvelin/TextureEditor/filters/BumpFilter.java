/*
 * Builds a 3x3 convolution kernel whose weights are plain numbers or strings naming the u_amount
 * uniform with a sign, plus a preset that rebuilds the filter from a stored amount.
 */
package com.solvelin.TextureEditor.filters;

import android.graphics.Rect;
import android.support.annotation.Keep;
import android.support.annotation.NonNull;
import android.support.annotation.StringRes;

import com.solvelin.TextureEditor.filters.abstracts.ConvolveFilter;
import com.solvelin.TextureEditor.filters.abstracts.Filter;

public class BumpFilter extends ConvolveFilter {
	private static final long serialVersionUID = 1696031517338129326L;
	
	public BumpFilter(float amount) {
		this();
		u_amount.set(amount);
	}
	
	@Keep
	private BumpFilter() {
	}
	
	@Override
	protected Object[][] _getKernel() {
		// Read as signed amounts, the three negative and three positive entries cancel, so the
		// weights sum to the centre 1; amount 0.5 gives rows (-0.5,-0.5,0), (-0.5,1,0.5),
		// (0,0.5,0.5).
		return new Object[][] {
				new Object[] {"-u_amount", "-u_amount", 0},
				new Object[] {"-u_amount", 1, "+u_amount"},
				new Object[] {0, "+u_amount", "+u_amount"},
		};
	}
	
	public static class Preset extends Filter.PresetBase<BumpFilter> {
		private static final long serialVersionUID = 3805241601496957631L;
		
		public Preset(@StringRes int nameRes, @NonNull final String name, final float amount) {
			super(nameRes, name, new FilterProgram.FilterGenerator<BumpFilter>() {
				private static final long serialVersionUID = -5241064350836524515L;
				
				@Override
				public BumpFilter generate(@NonNull Rect destinationSize) {
					return new BumpFilter(amount);
				}
			});
		}
	}
}
