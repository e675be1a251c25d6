/*
 * Registers the minimum filter as an advanced tool whose Info gives one preset and no menu
 * controls. Tools come only from createTool, which calls the private constructor. That constructor
 * builds another fresh Info for the superclass. The bottom menu is passed back unchanged, so
 * nothing here reads or writes filter fields.
 */
package com.solvelin.TextureEditor.tools.filters;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.solvelin.TextureEditor.R;
import com.solvelin.TextureEditor.documents.layers.abstracts.Layer;
import com.solvelin.TextureEditor.filters.MinimumFilter;
import com.solvelin.TextureEditor.filters.abstracts.Filter;
import com.solvelin.appsupport.components.menu.MenuBuilder;

public class MinimumTool
        extends FilterTool<MinimumFilter> {

    public static final long serialVersionUID = 8399974340833656662L;


    public static FilterTool.Info<MinimumFilter> getNewInfo() {
        return new FilterTool.Info<MinimumFilter>(R.string.t_Minimum, "Minimum", "7") {
            private static final long serialVersionUID = -1340843810361801248L;

            @NonNull
            @Override
            public FilterTool createTool(@Nullable Layer layer, @Nullable Filter.PresetBase<MinimumFilter> preset) {
                return new MinimumTool(layer, preset);
            }


            @NonNull
            @Override
            public Filter.PresetBase<MinimumFilter>[] getPresets() {
                // The single preset takes its label from t_Minimum, the same string used for the
                // tool name.
                return new MinimumFilter.Preset[] {
                        new MinimumFilter.Preset(R.string.t_Minimum, "Minimum"),
                };
            }

            // True here, matching the maximum and median tools that share the "7" tag.
            @Override
            public boolean isAdvanced() {
                return true;
            }
        };
    }


    private MinimumTool(@Nullable Layer layer, @Nullable Filter.PresetBase<MinimumFilter> preset) {
        super(getNewInfo(), layer, preset);
    }


    @Override
    public @Nullable MenuBuilder onCreateBottomMenu(@NonNull MenuBuilder mainMenu) {
        // Returns the given builder as is, so the result is non-null whenever the argument is.
        return mainMenu;
    }

}
