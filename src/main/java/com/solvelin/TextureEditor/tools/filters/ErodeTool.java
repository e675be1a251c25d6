/*
 * Builds the Erode filter tool, which is marked advanced, has four presets, and has a bottom menu
 * with a single integer Threshold option from 1 to 10. getNewInfo returns the descriptor, whose
 * createTool calls the private constructor. That constructor then asks getNewInfo for a new
 * descriptor of its own.
 */
package com.solvelin.TextureEditor.tools.filters;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.solvelin.TextureEditor.R;
import com.solvelin.TextureEditor.documents.layers.abstracts.Layer;
import com.solvelin.TextureEditor.filters.ErodeFilter;
import com.solvelin.TextureEditor.filters.abstracts.Filter;
import com.solvelin.TextureEditor.tools.abstracts.Tool;
import com.solvelin.TextureEditor.tools.opts.IntOpt;
import com.solvelin.appsupport.components.menu.MenuBuilder;

public class ErodeTool
        extends FilterTool<ErodeFilter> {

    /**
     * This constant is private here and public in the sibling tools; the serialization runtime
     * reads it whatever its access modifier.
     */
    private static final long serialVersionUID = -4026269143372132181L;


    // Constructors

    public static Info<ErodeFilter> getNewInfo() {
        return new Info<ErodeFilter>(R.string.t_Erode, "Erode", "7") {

            private static final long serialVersionUID = 8405974986105470411L;


            @Override
            @NonNull
            public FilterTool<ErodeFilter> createTool(@Nullable Layer targetLayer, @Nullable Filter.PresetBase<ErodeFilter> preset) {
                return new ErodeTool(targetLayer, preset);
            }

            @NonNull
            @Override
            public Filter.PresetBase<ErodeFilter>[] getPresets() {
                // The presets pass the integers 2, 4, 7 and 10, rising from Soft to Extreme.
                return new ErodeFilter.Preset[]{
                        new ErodeFilter.Preset(R.string.Soft, "Soft", 2),
                        new ErodeFilter.Preset(R.string.Medium, "Medium", 4),
                        new ErodeFilter.Preset(R.string.Strong, "Strong", 7),
                        new ErodeFilter.Preset(R.string.Extreme, "Extreme", 10),
                };
            }

            // Overridden to true, as in DilateTool and ErodeAlphaTool.
            @Override
            public boolean isAdvanced() {
                return true;
            }
        };
    }


    private ErodeTool(@Nullable Layer targetLayer, @Nullable Filter.PresetBase<ErodeFilter> preset) {
        // A new descriptor comes from getNewInfo for every tool built.
        super(getNewInfo(), targetLayer, preset);
    }

    // Build menu

    @Nullable
    @Override
    public MenuBuilder onCreateBottomMenu(@NonNull MenuBuilder builder) {
        // Threshold allows 1 to 10 here, one lower at the bottom than DilateTool's 2 to 10.
        return builder
                .add(new IntOpt(Tool.getString(R.string.t_Threshold), R.drawable.ic_exposure_black_24dp, 1, 10, filter.u_threshold, this));
    }
}
