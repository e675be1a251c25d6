/*
 * Registers the maximum filter as an advanced tool with no adjustable settings. The Info gives one
 * preset, whose label reuses the tool's own t_Maximum string. The bottom menu is returned exactly
 * as received, so the tool adds no controls of its own.
 */
package com.solvelin.TextureEditor.tools.filters;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.solvelin.TextureEditor.R;
import com.solvelin.TextureEditor.documents.layers.abstracts.Layer;
import com.solvelin.TextureEditor.filters.MaximumFilter;
import com.solvelin.TextureEditor.filters.abstracts.Filter;
import com.solvelin.appsupport.components.menu.MenuBuilder;

public class MaximumTool
        extends FilterTool<MaximumFilter> {

    public static final long serialVersionUID = 6015847437322429194L;


    public static FilterTool.Info<MaximumFilter> getNewInfo() {
        return new FilterTool.Info<MaximumFilter>(R.string.t_Maximum, "Maximum", "7") {
            private static final long serialVersionUID = 1670669381911304273L;

            @NonNull
            @Override
            public FilterTool createTool(@Nullable Layer layer, @Nullable Filter.PresetBase<MaximumFilter> preset) {
                return new MaximumTool(layer, preset);
            }


            @NonNull
            @Override
            public Filter.PresetBase<MaximumFilter>[] getPresets() {
                // A single preset that reuses the tool name string, so the preset list always has
                // exactly one entry.
                return new MaximumFilter.Preset[] {
                        new MaximumFilter.Preset(R.string.t_Maximum, "Maximum"),
                };
            }

            // Flags the tool as advanced, the same as the mask, median and minimum tools.
            @Override
            public boolean isAdvanced() {
                return true;
            }
        };
    }


    private MaximumTool(@Nullable Layer layer, @Nullable Filter.PresetBase<MaximumFilter> preset) {
        super(getNewInfo(), layer, preset);
    }


    @Override
    @Nullable
    public MenuBuilder onCreateBottomMenu(@NonNull MenuBuilder mainMenu) {
        // No options are added; the incoming builder is handed back unchanged and is never null
        // here despite the annotation.
        return mainMenu;
    }

}
