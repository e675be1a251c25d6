/*
 * Wraps the unpremultiply filter as a tool that has no adjustable settings. The Info from
 * getNewInfo creates tools through the private constructor, offers a single preset and reports
 * isAdvanced as true. onCreateBottomMenu returns the builder unchanged, so this tool adds no
 * options to the bottom menu.
 */
package com.solvelin.TextureEditor.tools.filters;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.solvelin.TextureEditor.R;
import com.solvelin.TextureEditor.documents.layers.abstracts.Layer;
import com.solvelin.TextureEditor.filters.UnpremultiplyFilter;
import com.solvelin.TextureEditor.filters.abstracts.Filter;
import com.solvelin.appsupport.components.menu.MenuBuilder;

public class UnpremultiplyTool extends FilterTool<UnpremultiplyFilter> {

	private static final long serialVersionUID = -9078693811886045320L;

	public static Info<UnpremultiplyFilter> getNewInfo() {
		return new Info<UnpremultiplyFilter>(R.string.t_Unpremultiply, "Unpremultiply", "6") {

			private static final long serialVersionUID = 2200494825277015530L;

			@NonNull
			public FilterTool createTool(@Nullable Layer layer, @Nullable Filter.PresetBase<UnpremultiplyFilter> preset) {
				return new UnpremultiplyTool(layer, preset);
			}

			@NonNull
			public Filter.PresetBase<UnpremultiplyFilter>[] getPresets() {
				return new UnpremultiplyFilter.Preset[]{
						new UnpremultiplyFilter.Preset(R.string.t_Unpremultiply, "Unpremultiply"),
				};
			}

			@Override
			public boolean isAdvanced() {
				return true;
			}
		};
	}

	private UnpremultiplyTool(@Nullable Layer layer, @Nullable Filter.PresetBase<UnpremultiplyFilter> preset) {
        super(getNewInfo(), layer, preset);
    }

    // region Menu
    // ============================================================

    @Override
    public @Nullable MenuBuilder onCreateBottomMenu(@NonNull MenuBuilder mBS) {
        // Returning mBS as received keeps the result non-null while adding nothing, since this
        // tool exposes no filter uniform for editing.
        return mBS;
    }
    // endregion
}
