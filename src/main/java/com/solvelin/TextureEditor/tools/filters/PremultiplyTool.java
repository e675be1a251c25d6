/*
 * Builds the premultiply filter tool, which has no adjustable settings: its Info creates
 * PremultiplyTool instances, offers one preset that holds only a label and a name, and marks the
 * filter as advanced.
 */
package com.solvelin.TextureEditor.tools.filters;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.solvelin.TextureEditor.R;
import com.solvelin.TextureEditor.documents.layers.abstracts.Layer;
import com.solvelin.TextureEditor.filters.PremultiplyFilter;
import com.solvelin.TextureEditor.filters.abstracts.Filter;
import com.solvelin.appsupport.components.menu.MenuBuilder;

@SuppressWarnings("WeakerAccess")
public class PremultiplyTool extends FilterTool<PremultiplyFilter> {
    public static final long serialVersionUID = -6747957659445938391L;

    public static FilterTool.Info<PremultiplyFilter> getNewInfo() {
        // A fresh Info is created on each call, and the constructor asks for its own one too.
        return new FilterTool.Info<PremultiplyFilter>(R.string.t_Premultiply, "Premultiply", "6") {
            private static final long serialVersionUID = 7897206138946298376L;

            @NonNull
            @Override
            public FilterTool createTool(@Nullable Layer layer, @Nullable Filter.PresetBase<PremultiplyFilter> preset) {
                return new PremultiplyTool(layer, preset);
            }

            @NonNull
            @Override
            @SuppressWarnings("unchecked")
            public Filter.PresetBase<PremultiplyFilter>[] getPresets() {
                // Only one preset, built anew on each call and returned under the generic array
                // type.
                return new PremultiplyFilter.Preset[] {
                        new PremultiplyFilter.Preset(R.string.t_Premultiply, "Premultiply"),
                        };
            }

            @Override
            public boolean isAdvanced() {
                // Always true, so the filter is flagged as advanced.
                return true;
            }
        };
    }


    private PremultiplyTool(@Nullable Layer layer, @Nullable Filter.PresetBase<PremultiplyFilter> preset) {
        super(getNewInfo(), layer, preset);
    }

    @Nullable
    @Override
    public MenuBuilder onCreateBottomMenu(@NonNull MenuBuilder menu) {
        // Adds nothing and returns the builder it was given, so this tool contributes no options
        // to the bottom menu.
        return menu
                ;
    }
}
