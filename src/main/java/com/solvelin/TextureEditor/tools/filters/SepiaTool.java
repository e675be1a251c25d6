/*
 * Builds the sepia filter tool: its descriptor creates the tool and offers four presets, each
 * fixing one Toning, and the bottom menu holds a single spinner that picks the toning on the
 * filter.
 */
package com.solvelin.TextureEditor.tools.filters;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.solvelin.TextureEditor.R;
import com.solvelin.TextureEditor.documents.layers.abstracts.Layer;
import com.solvelin.TextureEditor.filters.SepiaFilter;
import com.solvelin.TextureEditor.filters.abstracts.Filter;
import com.solvelin.TextureEditor.tools.opts.SpinnerOpt;
import com.solvelin.appsupport.components.menu.MenuBuilder;

public class SepiaTool extends FilterTool<SepiaFilter> {
	public static final long serialVersionUID = 1055713881787450772L;

	public static Info<SepiaFilter> getNewInfo() {
		// Each call returns a new anonymous descriptor; the constructor below fetches one for
		// every tool it creates.
		return new Info<SepiaFilter>(R.string.t_Sepia, "Sepia", "0") {
			private static final long serialVersionUID = 5868384216606152089L;

			@NonNull
			@Override
			public FilterTool createTool(@Nullable Layer layer, @Nullable Filter.PresetBase<SepiaFilter> preset) {
				return new SepiaTool(layer, preset);
			}

			@NonNull
			@Override
			public Filter.PresetBase<SepiaFilter>[] getPresets() {
				return new SepiaFilter.Preset[] {
						new SepiaFilter.Preset(R.string.Soft, "Soft", SepiaFilter.Toning.SOFT),
						new SepiaFilter.Preset(R.string.t_Top, "Top", SepiaFilter.Toning.TOP_SEPIA),
						new SepiaFilter.Preset(R.string.Green_Majored, "Green Majored", SepiaFilter.Toning.GREEN_MAJORED),
						new SepiaFilter.Preset(R.string.Blue_Majored, "Blue Majored", SepiaFilter.Toning.BLUE_MAJORED),
				};
			}

		};
	}

	/**
	 * Private, so tools come only from the descriptor's createTool; layer and preset may be null.
	 */
	private SepiaTool(@Nullable Layer layer, @Nullable Filter.PresetBase<SepiaFilter> preset) {
		super(getNewInfo(), layer, preset);
	}

	@Nullable
	@Override
	public MenuBuilder onCreateBottomMenu(@NonNull MenuBuilder menu) {
		// The spinner edits u_toning directly with this tool as listener; the stored value is
		// mapped back to a Toning by id to preselect it, and all Toning values are listed.
		return menu.add(new SpinnerOpt(getString(R.string.t_Toning), R.drawable.ic_invert_colors_black_24dp,
				filter.u_toning, this, SepiaFilter.Toning.getById(filter.u_toning.get()))
				.addAll(SepiaFilter.Toning.values()));
	}
}
