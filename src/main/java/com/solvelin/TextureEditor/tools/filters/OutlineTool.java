/*
 * Supplies the outline filter's tool, which has no adjustable settings. Its Info flags the tool as
 * advanced, creates OutlineTool instances and offers one preset that reuses the tool's own title
 * string. The bottom menu is returned exactly as it was given.
 */
package com.solvelin.TextureEditor.tools.filters;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.solvelin.TextureEditor.R;
import com.solvelin.TextureEditor.documents.layers.abstracts.Layer;
import com.solvelin.TextureEditor.filters.OutlineFilter;
import com.solvelin.TextureEditor.filters.abstracts.Filter;
import com.solvelin.appsupport.components.menu.MenuBuilder;

/**
 * Outline Tool.
 */
@SuppressWarnings({"unused", "FieldCanBeLocal"})
public class OutlineTool extends FilterTool<OutlineFilter> {
	public static final long serialVersionUID = 4394473705899838934L;

	public static FilterTool.Info<OutlineFilter> getNewInfo() {
		return new FilterTool.Info<OutlineFilter>(R.string.t_Outline, "Outline", "7") {
			private static final long serialVersionUID = -3596653154056955065L;

			@Override
			public boolean isAdvanced() {
				return true;
			}

			@Override
			@NonNull
			public FilterTool createTool(@Nullable Layer layer, @Nullable Filter.PresetBase<OutlineFilter> preset) {
				return new OutlineTool(layer, preset);
			}

			@Override
			@NonNull
			@SuppressWarnings("unchecked")
			public Filter.PresetBase<OutlineFilter>[] getPresets() {
				// The single preset carries only its two labels and no numeric values.
				return new OutlineFilter.Preset[]{
						new OutlineFilter.Preset(R.string.t_Outline, "Outline"),
				};
			}
		};
	}

	private OutlineTool(@Nullable Layer layer, @Nullable Filter.PresetBase<OutlineFilter> preset) {
		super(getNewInfo(), layer, preset);
	}

	@Nullable
	@Override
	public MenuBuilder onCreateBottomMenu(@NonNull MenuBuilder builder) {
		// Nothing is added, so the caller gets back the same builder it passed in, with no options
		// for this tool.
		return builder;
	}
}
