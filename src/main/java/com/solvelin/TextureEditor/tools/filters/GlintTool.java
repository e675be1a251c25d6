/*
 * Exposes the glint filter as an editor tool. getNewInfo supplies seven presets and creates the
 * tool, and the bottom menu edits threshold, amount, length, blur and a glint-only switch. Four
 * options receive filter fields directly together with this tool. Blur is instead read from and
 * written to the filter's nested gaussian through getSigmaX_c and setSigma.
 */
package com.solvelin.TextureEditor.tools.filters;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.solvelin.TextureEditor.R;
import com.solvelin.TextureEditor.documents.layers.abstracts.Layer;
import com.solvelin.TextureEditor.filters.GlintFilter;
import com.solvelin.TextureEditor.filters.abstracts.Filter;
import com.solvelin.TextureEditor.tools.opts.CheckOpt;
import com.solvelin.TextureEditor.tools.opts.PercentOpt;
import com.solvelin.TextureEditor.tools.opts.PixelsOpt;
import com.solvelin.TextureEditor.tools.opts.listeners.OnChangedFloatListener;
import com.solvelin.appsupport.components.menu.MenuBuilder;

public class GlintTool extends FilterTool<GlintFilter> {

	public static final long serialVersionUID = -6053794898158788666L;

	public static Info<GlintFilter> getNewInfo() {
		return new Info<GlintFilter>(R.string.t_Glint, "Glint", "1") {
			private static final long serialVersionUID = -8663415587237749719L;

			@NonNull
			@Override
			public FilterTool createTool(@Nullable Layer layer, @Nullable Filter.PresetBase<GlintFilter> preset) {
				return new GlintTool(layer, preset);
			}

			@NonNull
			@Override
			public Filter.PresetBase<GlintFilter>[] getPresets() {
				// Each preset has five floats and a boolean, and every preset here passes false
				// for that boolean.
				return new GlintFilter.Preset[]{
						new GlintFilter.Preset(R.string.Cartoony, "Cartoony", 0.3f, 0.1f, 1f, 0f, false),
						new GlintFilter.Preset(R.string.Sketch, "Sketch", 0.15f, 0.5f, 1f, 2f, false),
						new GlintFilter.Preset(R.string.Vintage, "Vintage", 0.01f, 0.1f, 2f, 0f, false),
						new GlintFilter.Preset(R.string.Bloom, "Bloom", 0.4f, 0.1f, 5f, 10f, false),
						new GlintFilter.Preset(R.string.Skit, "Skit", 0.5f, 0.08f, 1f, 0f, false),
						new GlintFilter.Preset(R.string.t_Light, "Light", 0.6f, 0.1f, 10f, 0f, false),
						new GlintFilter.Preset(R.string.Brighten, "Brighten", 0.25f, 0.05f, 5f, 1f, false),
				};
			}
		};
	}

	/**
	 * instances are created via Tool.Info.<br>
	 */
	private GlintTool(@Nullable Layer layer, @Nullable Filter.PresetBase<GlintFilter> preset) {
		super(getNewInfo(), layer, preset);
	}

	@Nullable
	@Override
	public MenuBuilder onCreateBottomMenu(@NonNull MenuBuilder menu) {
		// Threshold and amount both run from 0.01 to 1. The two pixel options take three numbers
		// after the icon, and the length option is tied to u_length_c.
		return menu
				.add(new PercentOpt(getString(R.string.t_Threshold), R.drawable.ic_brightness_4_black_24dp, 0.01f, 1, filter.u_threshold, this))
				.add(new PercentOpt(getString(R.string.t_Amount), R.drawable.ic_size_black_24dp, 0.01f, 1, filter.u_amount, this))
				.add(new PixelsOpt(getString(R.string.t_Length), R.drawable.ic_wb_sunny_black_24dp, 0.01f, 10, 8192, filter.u_length_c, this))

				.add(new PixelsOpt(getString(R.string.t_Blur), R.drawable.ic_blur_black_24dp, filter.gaussian.getSigmaX_c(), 0.1f, 10, 8192, new OnChangedFloatListener() {
					@Override
					public void onChanged(float blur) {
						// setSigma gets a single value here, unlike GaussianTool's two-argument
						// call, and refresh() follows only after it is stored. The blur option's
						// starting value was read when the menu was built.
						filter.gaussian.setSigma(blur);
						refresh();
					}
				}))
				.add(new CheckOpt(getString(R.string.t_Glint_only), R.drawable.ic_invert_colors_black_24dp, filter.u_glintOnly, this));
	}

}
