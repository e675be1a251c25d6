/*
 * Exposes the gamma filter as an editor tool with seven three-value presets. The bottom menu has
 * three percentage options, one each for the filter's red, green and blue gamma fields. getNewInfo
 * both lists the presets and creates the tool through the private constructor.
 */
package com.solvelin.TextureEditor.tools.filters;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.solvelin.TextureEditor.R;
import com.solvelin.TextureEditor.documents.layers.abstracts.Layer;
import com.solvelin.TextureEditor.filters.GammaFilter;
import com.solvelin.TextureEditor.filters.abstracts.Filter;
import com.solvelin.TextureEditor.tools.opts.PercentOpt;
import com.solvelin.appsupport.components.menu.MenuBuilder;

public class GammaTool extends FilterTool<GammaFilter> {
	public static final long serialVersionUID = -529540785004974510L;

	public static Info<GammaFilter> getNewInfo() {
		return new Info<GammaFilter>(R.string.t_Gamma, "Gamma", "1") {
			private static final long serialVersionUID = 1074402311773403561L;

			@NonNull
			@Override
			public FilterTool createTool(@Nullable Layer layer, @Nullable Filter.PresetBase<GammaFilter> preset) {
				return new GammaTool(layer, preset);
			}

			@NonNull
			@Override
			public Filter.PresetBase<GammaFilter>[] getPresets() {
				// Each preset gives three floats. Across all seven presets the values run from 0.5
				// to 2, so every one lies within the 0 to 2 range the menu offers.
				return new GammaFilter.Preset[]{
						new GammaFilter.Preset(R.string.Warm, "Warm", 2f, 1.5f, 1f),
						new GammaFilter.Preset(R.string.Summmer, "Summmer", 1.2f, .6f, 0.5f),
						new GammaFilter.Preset(R.string.Winter, "Winter", .6f, 1.4f, 2f),
						new GammaFilter.Preset(R.string.Autumn, "Autumn", 1.2f, .8f, 1.3f),
						new GammaFilter.Preset(R.string.Spring, "Spring", 2f, 2f, 1f),
						new GammaFilter.Preset(R.string.Cold, "Cold", .6f, 1.5f, 1.5f),
						new GammaFilter.Preset(R.string.Hot, "Hot", 1.5f, .6f, .9f),
				};
			}
		};
	}

	/**
	 * instances are created via Tool.Info.<br>
	 */
	private GammaTool(@Nullable Layer layer, @Nullable Filter.PresetBase<GammaFilter> preset) {
		super(getNewInfo(), layer, preset);
	}

	@Nullable
	@Override
	public MenuBuilder onCreateBottomMenu(@NonNull MenuBuilder menu) {
		// Unlike the PercentOpt calls in the other tools, each call here passes an extra ARGB int
		// before its 0 to 2 range. All three options share one icon and differ only in label, that
		// color argument and the filter field they target.
		return menu
				.add(new PercentOpt(getString(R.string.t_Red_gamma), R.drawable.ic_swap_vertical_circle_black_24dp, 0xfff44336, 0, 2, filter.u_rGamma, this))
				.add(new PercentOpt(getString(R.string.t_Green_gamma), R.drawable.ic_swap_vertical_circle_black_24dp, 0xff4caf50, 0, 2, filter.u_gGamma, this))
				.add(new PercentOpt(getString(R.string.t_Blue_gamma), R.drawable.ic_swap_vertical_circle_black_24dp, 0xff2196f3, 0, 2, filter.u_bGamma, this));
	}
}
