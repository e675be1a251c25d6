/*
 * Registers the median filter as an advanced tool with no adjustable settings. getNewInfo supplies
 * a factory that calls the private constructor and a single preset named like the tool itself.
 * onCreateBottomMenu adds nothing and returns the builder it was given.
 */
package com.solvelin.TextureEditor.tools.filters;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.solvelin.TextureEditor.R;
import com.solvelin.TextureEditor.documents.layers.abstracts.Layer;
import com.solvelin.TextureEditor.filters.MedianFilter;
import com.solvelin.TextureEditor.filters.abstracts.Filter;
import com.solvelin.appsupport.components.menu.MenuBuilder;

public class MedianTool
        extends FilterTool<MedianFilter> {

    public static final long serialVersionUID = 7801452690178478497L;


    public static FilterTool.Info<MedianFilter> getNewInfo() {
        return new FilterTool.Info<MedianFilter>(R.string.t_Median, "Median", "7") {
            private static final long serialVersionUID = 7074311425385525389L;

            @NonNull
            @Override
            public FilterTool createTool(@Nullable Layer layer, @Nullable Filter.PresetBase<MedianFilter> preset) {
                return new MedianTool(layer, preset);
            }


            @NonNull
            @Override
            public Filter.PresetBase<MedianFilter>[] getPresets() {
                // The only preset reuses the t_Median string for its label, so choosing it applies
                // the filter's default behaviour with no extra values.
                return new MedianFilter.Preset[] {
                        new MedianFilter.Preset(R.string.t_Median, "Median"),
                };
            }

            // Returns true, the same flag the mask, maximum and minimum Info objects set.
            @Override
            public boolean isAdvanced() {
                return true;
            }
        };
    }


    private MedianTool(@Nullable Layer layer, @Nullable Filter.PresetBase<MedianFilter> preset) {
        super(getNewInfo(), layer, preset);
    }


    @Override
    @Nullable
    public MenuBuilder onCreateBottomMenu(@NonNull MenuBuilder mainMenu) {
        // Hands back the incoming builder untouched, since this filter exposes no fields to bind
        // controls to.
        return mainMenu;
    }

}
