/*
 * Provides the high-pass filter tool: getNewInfo describes it with five presets, and the bottom
 * menu shows one integer radius slider that edits the sigma of the filter's gaussian. The slider's
 * value and the sigma are kept in a fixed ratio of five to one.
 */
package com.solvelin.TextureEditor.tools.filters;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.solvelin.TextureEditor.R;
import com.solvelin.TextureEditor.documents.layers.abstracts.Layer;
import com.solvelin.TextureEditor.filters.HighPassFilter;
import com.solvelin.TextureEditor.filters.abstracts.Filter;
import com.solvelin.TextureEditor.tools.opts.IntOpt;
import com.solvelin.TextureEditor.tools.opts.listeners.OnChangedIntListener;
import com.solvelin.appsupport.components.menu.MenuBuilder;

public class HighPassTool extends FilterTool<HighPassFilter> {

	public static final long serialVersionUID = 2052186753252872772L;

	public static Info<HighPassFilter> getNewInfo() {
		return new Info<HighPassFilter>(R.string.t_High_pass, "HighPass", "3") {
			private static final long serialVersionUID = 7281832765812396976L;

			@Override @NonNull public FilterTool createTool(@Nullable Layer layer, @Nullable Filter.PresetBase<HighPassFilter> preset) {
				return new HighPassTool(layer, preset);
			}

			@Override @NonNull public Filter.PresetBase<HighPassFilter>[] getPresets() {
				return new HighPassFilter.Preset[]{
						new HighPassFilter.Preset(R.string.t_Normal, "Normal", 2f),
						new HighPassFilter.Preset(R.string.Soft, "Soft", 1f),
						new HighPassFilter.Preset(R.string.Strong, "Strong", 4f),
						new HighPassFilter.Preset(R.string.Very_Soft, "Very Soft", .4f),
						new HighPassFilter.Preset(R.string.Very_Strong, "Very Strong", 10f),
				};
			}
		};
	}

	private HighPassTool(@Nullable Layer layer, @Nullable Filter.PresetBase<HighPassFilter> preset) {
		super(getNewInfo(), layer, preset);
	}

	@SuppressWarnings("unchecked")
	@Override @Nullable public MenuBuilder onCreateBottomMenu(@NonNull MenuBuilder builder) {
		return builder
				.add(new IntOpt(getString(R.string.t_Radius), R.drawable.ic_corner_black_24dp, (int) (5 * filter.gaussian.getSigmaX_c()), 0, 50, new OnChangedIntListener() {
					@Override public void onChanged(int radius) {
						// Dividing by 5f keeps the result fractional, so radius 7 gives sigma 1.4;
						// the same value is written to both axes, so any earlier difference
						// between x and y sigma is lost on the first move.
						float sigma = radius / 5f;
						filter.gaussian.setSigma(sigma, sigma);
						refresh();
					}
				}));
	}

}
