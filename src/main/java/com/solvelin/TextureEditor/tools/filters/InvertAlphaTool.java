/*
 * Provides the alpha-inversion filter tool, which has a single preset, is flagged as advanced, and
 * adds no options to the bottom menu. Instances are made only through the Info's createTool.
 */
package com.solvelin.TextureEditor.tools.filters;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.solvelin.TextureEditor.R;
import com.solvelin.TextureEditor.documents.layers.abstracts.Layer;
import com.solvelin.TextureEditor.filters.InvertAlphaFilter;
import com.solvelin.TextureEditor.filters.abstracts.Filter;
import com.solvelin.appsupport.components.menu.MenuBuilder;

public class InvertAlphaTool extends FilterTool<InvertAlphaFilter> {

	public static final long serialVersionUID = 1271571789136113732L;

	public static Info<InvertAlphaFilter> getNewInfo() {
		return new Info<InvertAlphaFilter>(R.string.t_Invert_alpha, "InvertAlpha", "6") {
			private static final long serialVersionUID = -4569119135490076188L;

			@Override @NonNull public FilterTool createTool(@Nullable Layer layer, @Nullable Filter.PresetBase<InvertAlphaFilter> preset) {
				return new InvertAlphaTool(layer, preset);
			}

			@Override @NonNull public Filter.PresetBase<InvertAlphaFilter>[] getPresets() {
				return new InvertAlphaFilter.Preset[]{
						new InvertAlphaFilter.Preset(R.string.t_Invert_alpha, "Invert alpha"),
				};
			}

			// Marks the tool as advanced, the same as InvertTool.
			@Override public boolean isAdvanced() { return true; }
		};
	}


	/**
	 * Private; only the Info's createTool calls it, with a layer and preset that may be null.
	 */
	private InvertAlphaTool(@Nullable Layer layer, @Nullable Filter.PresetBase<InvertAlphaFilter> preset) {
		super(getNewInfo(), layer, preset);
	}

	@SuppressWarnings("unchecked")
	@Override @Nullable public MenuBuilder onCreateBottomMenu(@NonNull final MenuBuilder builder) {
		// Returns the builder untouched, so this tool contributes no menu entries.
		return builder;
	}

}
