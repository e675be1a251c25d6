/*
 * Defines the despeckle filter tool. It has no adjustable options, so its bottom menu is returned
 * unchanged. Its descriptor marks the filter as advanced and offers a single preset that reuses
 * the tool's own title resource.
 */
package com.solvelin.TextureEditor.tools.filters;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.solvelin.TextureEditor.R;
import com.solvelin.TextureEditor.documents.layers.abstracts.Layer;
import com.solvelin.TextureEditor.filters.DespeckleFilter;
import com.solvelin.TextureEditor.filters.abstracts.Filter;
import com.solvelin.appsupport.components.menu.MenuBuilder;

public class DespeckleTool
	extends FilterTool<DespeckleFilter>
{
	public static final long serialVersionUID = -7981727414617981150L;

	/**
	 * A new descriptor is built per call, and the constructor uses one for each tool.
	 */
	public static Info<DespeckleFilter> getNewInfo()
	{
		return new Info<DespeckleFilter>(R.string.t_Despeckle, "Despeckle", "2") {

			private static final long serialVersionUID = 1367082953280848580L;

			@Override
			@NonNull
			public FilterTool createTool(@Nullable Layer layer,
				@Nullable Filter.PresetBase<DespeckleFilter> preset)
			{
				return new DespeckleTool(layer, preset);
			}

			@SuppressWarnings("unchecked")
			@NonNull
			@Override
			public Filter.PresetBase<DespeckleFilter>[] getPresets()
			{
				// The only preset takes nothing beyond its label and name, since the tool exposes
				// no settings.
				return new DespeckleFilter.Preset[] {
					new DespeckleFilter.Preset(
						R.string.t_Despeckle, "Despeckle"),
				};
			}

			// Overridden to return true, unlike the other descriptors here, which keep the
			// inherited isAdvanced.
			@Override
			public boolean isAdvanced()
			{
				return true;
			}
		};
	}

	private DespeckleTool(@Nullable final Layer layer,
		@Nullable final Filter.PresetBase<DespeckleFilter> preset)
	{
		super(getNewInfo(), layer, preset);
	}

	@Override
	@Nullable
	public MenuBuilder onCreateBottomMenu(@NonNull final MenuBuilder menu)
	{
		// No options are added, so the menu comes back exactly as it was passed in.
		return menu;
	}
}
