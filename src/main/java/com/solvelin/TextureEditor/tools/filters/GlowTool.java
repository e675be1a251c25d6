/*
 * Exposes the glow filter as an editor tool with five single-amount presets. Its bottom menu holds
 * one percentage option tied to the filter's amount field.
 */
package com.solvelin.TextureEditor.tools.filters;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.solvelin.TextureEditor.R;
import com.solvelin.TextureEditor.documents.layers.abstracts.Layer;
import com.solvelin.TextureEditor.filters.GlowFilter;
import com.solvelin.TextureEditor.filters.abstracts.Filter;
import com.solvelin.TextureEditor.tools.opts.PercentOpt;
import com.solvelin.appsupport.components.menu.MenuBuilder;

public class GlowTool extends FilterTool<GlowFilter> {
	public static final long serialVersionUID = -285639830843725256L;

	public static Info<GlowFilter> getNewInfo() {
		return new Info<GlowFilter>(R.string.t_Glow, "Glow", "1") {
			private static final long serialVersionUID = -93537955277389926L;

			@NonNull
			@Override
			public FilterTool createTool(@Nullable Layer layer, @Nullable Filter.PresetBase<GlowFilter> preset) {
				return new GlowTool(layer, preset);
			}

			@NonNull
			@Override
			public Filter.PresetBase<GlowFilter>[] getPresets() {
				// The array is not ordered by strength: High (0.25) comes before Medium (0.12).
				// All five amounts, from 0.06 to 1, lie inside the menu's 0 to 2 range.
				return new GlowFilter.Preset[]{
						new GlowFilter.Preset(R.string.t_Low, "Low", 0.06f),
						new GlowFilter.Preset(R.string.t_High, "High", 0.25f),
						new GlowFilter.Preset(R.string.Medium, "Medium", 0.12f),
						new GlowFilter.Preset(R.string.t_Very_High, "Very High", 0.5f),
						new GlowFilter.Preset(R.string.Extreme, "Extreme", 1f),
				};
			}
		};
	}

	/**
	 * instances are created via Tool.Info.<br>
	 */
	private GlowTool(@Nullable Layer layer, @Nullable Filter.PresetBase<GlowFilter> preset) {
		super(getNewInfo(), layer, preset);
	}

	@Nullable
	@Override
	public MenuBuilder onCreateBottomMenu(@NonNull MenuBuilder menu) {
		// The option receives u_amount itself and this tool, rather than a value read out of the
		// field. Unlike GaussianTool, no listener object is written here.
		return menu
				.add(new PercentOpt(getString(R.string.t_Amount), R.drawable.ic_brightness_5_black_24dp, 0, 2, filter.u_amount, this));
	}
}
