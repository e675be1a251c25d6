/*
 * Exposes the gain filter as an editor tool. getNewInfo supplies five two-value presets and
 * creates the tool, and the bottom menu offers two percentage options tied to the filter's gain
 * and bias fields.
 */
package com.solvelin.TextureEditor.tools.filters;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.solvelin.TextureEditor.R;
import com.solvelin.TextureEditor.documents.layers.abstracts.Layer;
import com.solvelin.TextureEditor.filters.GainFilter;
import com.solvelin.TextureEditor.filters.abstracts.Filter;
import com.solvelin.TextureEditor.tools.opts.PercentOpt;
import com.solvelin.appsupport.components.menu.MenuBuilder;

public class GainTool extends FilterTool<GainFilter> {
	public static final long serialVersionUID = 6603076502826098448L;

	public static Info<GainFilter> getNewInfo() {
		return new Info<GainFilter>(R.string.t_Gain, "Gain", "3") {
			private static final long serialVersionUID = 5367658617015751625L;

			@NonNull
			@Override
			public FilterTool createTool(@Nullable Layer layer, @Nullable Filter.PresetBase<GainFilter> preset) {
				return new GainTool(layer, preset);
			}

			@NonNull
			@Override
			public Filter.PresetBase<GainFilter>[] getPresets() {
				// Each preset carries two floats, and a new array is built on every call, so
				// callers never share preset objects.
				return new GainFilter.Preset[]{
						new GainFilter.Preset(R.string.Darken, "Darken", 0.05f, 0.05f),
						new GainFilter.Preset(R.string.Light_Shadow, "Light Shadow", 0.5f, 0.25f),
						new GainFilter.Preset(R.string.t_Stamp, "Stamp", 0.01f, 0.5f),
						new GainFilter.Preset(R.string.Somber, "Somber", 0.8f, 0.2f),
						new GainFilter.Preset(R.string.Depths, "Depths", 0.9f, 0.1f),
				};
			}
		};
	}

	/**
	 * instances are created via Tool.Info.<br>
	 */
	private GainTool(@Nullable Layer layer, @Nullable Filter.PresetBase<GainFilter> preset) {
		// getNewInfo returns a new descriptor here too, so the tool does not reuse the Info that
		// created it.
		super(getNewInfo(), layer, preset);
	}

	@Nullable
	@Override
	public MenuBuilder onCreateBottomMenu(@NonNull MenuBuilder menu) {
		// Gain is offered from 0.1 to 10 and bias from 0 to 10. Each option receives the filter
		// field itself plus this tool, not a value read out of that field.
		return menu
				.add(new PercentOpt(getString(R.string.t_Gain), R.drawable.ic_brightness_6_black_24dp, 0.1f, 10, filter.u_gain, this))
				.add(new PercentOpt(getString(R.string.t_Bias), R.drawable.ic_wb_sunny_black_24dp, 0, 10, filter.u_bias, this));
	}
}
