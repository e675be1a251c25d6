/*
 * Builds the posterize filter tool: an anonymous Info creates PosterizeTool instances and offers
 * five presets, and the bottom menu exposes one integer option for the filter's level count.
 */
package com.solvelin.TextureEditor.tools.filters;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.solvelin.TextureEditor.R;
import com.solvelin.TextureEditor.documents.layers.abstracts.Layer;
import com.solvelin.TextureEditor.filters.PosterizeFilter;
import com.solvelin.TextureEditor.filters.abstracts.Filter;
import com.solvelin.TextureEditor.tools.opts.IntOpt;
import com.solvelin.appsupport.components.menu.MenuBuilder;

@SuppressWarnings("WeakerAccess")
public class PosterizeTool extends FilterTool<PosterizeFilter> {
    public static final long serialVersionUID = -7946009577478342725L;

    public static FilterTool.Info<PosterizeFilter> getNewInfo() {
        // Each call returns a new Info, and the constructor calls this again for its own instance.
        return new FilterTool.Info<PosterizeFilter>(R.string.t_Posterize, "Posterize", "3") {
            private static final long serialVersionUID = 6928146798893393088L;

            @NonNull
            @Override
            public FilterTool createTool(@Nullable Layer layer, @Nullable Filter.PresetBase<PosterizeFilter> preset) {
                return new PosterizeTool(layer, preset);
            }

            @NonNull
            @Override
            @SuppressWarnings("unchecked")
            public Filter.PresetBase<PosterizeFilter>[] getPresets() {
                // The presets rise in steps of two, from 2 for Very Limited to 10 for Very Free.
                // All of them fall between the 1 and 20 given to the menu option.
                return new PosterizeFilter.Preset[] {
                        new PosterizeFilter.Preset(R.string.Very_Limited, "Very Limited", 2),
                        new PosterizeFilter.Preset(R.string.Limited, "Limited", 4),
                        new PosterizeFilter.Preset(R.string.Medium, "Medium", 6),
                        new PosterizeFilter.Preset(R.string.Free, "Free", 8),
                        new PosterizeFilter.Preset(R.string.Very_Free, "Very Free", 10),
                        };
            }
        };
    }


    private PosterizeTool(@Nullable Layer layer, @Nullable Filter.PresetBase<PosterizeFilter> preset) {
        super(getNewInfo(), layer, preset);
    }

    @Nullable
    @Override
    public MenuBuilder onCreateBottomMenu(@NonNull MenuBuilder menu) {
        // Binds filter.u_noLevels to an IntOpt given 1 and 20, so filter must be set before this
        // runs.
        return menu
                .add(new IntOpt(getString(R.string.t_Posterize), R.drawable.ic_palette_black_24dp, 1, 20, filter.u_noLevels, this))
                ;
    }
}
