/*
 * Exposes the Gaussian blur filter as an editor tool with five single-radius presets and one
 * integer radius option. The option is not bound to a filter field. Instead, a listener turns each
 * new radius into an equal X and Y sigma and then refreshes the tool.
 */
package com.solvelin.TextureEditor.tools.filters;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.solvelin.TextureEditor.R;
import com.solvelin.TextureEditor.documents.layers.abstracts.Layer;
import com.solvelin.TextureEditor.filters.GaussianFilter;
import com.solvelin.TextureEditor.filters.abstracts.Filter;
import com.solvelin.TextureEditor.tools.opts.IntOpt;
import com.solvelin.TextureEditor.tools.opts.listeners.OnChangedIntListener;
import com.solvelin.appsupport.components.menu.MenuBuilder;

public class GaussianTool extends FilterTool<GaussianFilter> {
	public static final long serialVersionUID = -213889630196282928L;

	public static Info<GaussianFilter> getNewInfo() {
		return new Info<GaussianFilter>(R.string.t_Gaussian, "Gaussian", "2") {
			private static final long serialVersionUID = 8566736374544345766L;

			@NonNull
			@Override
			public FilterTool createTool(@Nullable Layer layer, @Nullable Filter.PresetBase<GaussianFilter> preset) {
				return new GaussianTool(layer, preset);
			}

			@NonNull
			@Override
			public Filter.PresetBase<GaussianFilter>[] getPresets() {
				// The array is not sorted by radius: Very Strong (22) comes after Maximum (30),
				// and Maximum equals the option's upper bound of 30.
				return new GaussianFilter.Preset[]{
						new GaussianFilter.Preset(R.string.Soft, "Soft", 2),
						new GaussianFilter.Preset(R.string.Medium, "Medium", 4),
						new GaussianFilter.Preset(R.string.Strong, "Strong", 13),
						new GaussianFilter.Preset(R.string.t_Maximum, "Maximum", 30),
						new GaussianFilter.Preset(R.string.Very_Strong, "Very Strong", 22),
				};
			}
		};
	}

	/**
	 * instances are created via Tool.Info.<br>
	 */
	private GaussianTool(@Nullable Layer layer, @Nullable Filter.PresetBase<GaussianFilter> preset) {
		super(getNewInfo(), layer, preset);
	}

	@Nullable
	@Override
	public MenuBuilder onCreateBottomMenu(@NonNull MenuBuilder menu) {
		// The starting value casts the X sigma to int, which truncates, so a sigma of 2.7 shows as
		// 2; the Y sigma is not read at all.
		return menu
				.add(new IntOpt(getString(R.string.t_Radius), R.drawable.ic_filter_center_focus_black_24dp, (int)filter.getSigmaX_c(), 0, 30, new OnChangedIntListener() {
					@Override
					public void onChanged(int radius) {
						// Both axes get the same radius, and refresh() runs only after both have
						// been set.
						filter.setSigma(radius, radius);
						refresh();
					}
				}));
	}
}
