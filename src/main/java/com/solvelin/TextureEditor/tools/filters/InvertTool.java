/*
 * Provides the colour inversion filter tool with one preset, flagged as advanced; it does not
 * override onCreateBottomMenu, so its bottom menu comes from FilterTool.
 */
package com.solvelin.TextureEditor.tools.filters;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.solvelin.TextureEditor.R;
import com.solvelin.TextureEditor.documents.layers.abstracts.Layer;
import com.solvelin.TextureEditor.filters.InvertFilter;
import com.solvelin.TextureEditor.filters.abstracts.Filter;

public class InvertTool extends FilterTool<InvertFilter> {

	public static final long serialVersionUID = -2078481711432447413L;

	public static Info<InvertFilter> getNewInfo() {
		return new Info<InvertFilter>(R.string.t_Invert, "Invert", "0") {
			private static final long serialVersionUID = -7060296220923847613L;

			@Override @NonNull public FilterTool createTool(@Nullable Layer layer, @Nullable Filter.PresetBase<InvertFilter> preset) {
				return new InvertTool(layer, preset);
			}

			// A single preset, rebuilt as a new array on each call.
			@Override @NonNull public Filter.PresetBase<InvertFilter>[] getPresets() {
				return new InvertFilter.Preset[]{
						new InvertFilter.Preset(R.string.t_Invert, "Invert"),
				};
			}

			@Override public boolean isAdvanced() { return true; }
		};
	}


	/**
	 * Private, so tools are made only via the Info's createTool, which passes a layer and preset
	 * that may be null.
	 */
	private InvertTool(@Nullable Layer layer, @Nullable Filter.PresetBase<InvertFilter> preset) {
		super(getNewInfo(), layer, preset);
	}

}
