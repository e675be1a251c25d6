/*
 * Builds the rescale filter tool: its Info creates RescaleTool instances and offers five presets,
 * each holding a single scale number. The bottom menu binds one percent option to the filter's
 * scale field.
 */
package com.solvelin.TextureEditor.tools.filters;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.solvelin.TextureEditor.R;
import com.solvelin.TextureEditor.documents.layers.abstracts.Layer;
import com.solvelin.TextureEditor.filters.RescaleFilter;
import com.solvelin.TextureEditor.filters.abstracts.Filter;
import com.solvelin.TextureEditor.tools.opts.PercentOpt;
import com.solvelin.appsupport.components.menu.MenuBuilder;

@SuppressWarnings("WeakerAccess")
public class RescaleTool extends FilterTool<RescaleFilter> {
    /**
     * Fixed serialization version id for this class.
     */
    public static final long serialVersionUID = 6014248990226836495L;

    public static FilterTool.Info<RescaleFilter> getNewInfo() {
        // A new Info is created on each call, and the constructor calls this again for its own
        // instance.
        return new FilterTool.Info<RescaleFilter>(R.string.t_Rescale, "Rescale", "1") {
            private static final long serialVersionUID = -2426851344902597786L;

            @NonNull
            @Override
            public FilterTool createTool(@Nullable Layer layer, @Nullable Filter.PresetBase<RescaleFilter> preset) {
                return new RescaleTool(layer, preset);
            }

            @NonNull
            @Override
            @SuppressWarnings({"unchecked", "SuspiciousNameCombination"})
            public Filter.PresetBase<RescaleFilter>[] getPresets() {
                // Presets range from 0.75 for Darken up to 6 for Extremely Bright. Darken is the
                // only one below 1, and all of them lie inside the 0 and 10 passed to the menu
                // option.
                return new RescaleFilter.Preset[] {
                        new RescaleFilter.Preset(R.string.Lighten, "Lighten", 1.5f),
                        new RescaleFilter.Preset(R.string.Darken, "Darken", 0.75f),
                        new RescaleFilter.Preset(R.string.Brighten, "Brighten", 2f),
                        new RescaleFilter.Preset(R.string.Very_Bright, "Very Bright", 3f),
                        new RescaleFilter.Preset(R.string.Extremely_Bright, "Extremely Bright", 6f),
                        };
            }
        };
    }


    private RescaleTool(@Nullable Layer layer, @Nullable Filter.PresetBase<RescaleFilter> preset) {
        super(getNewInfo(), layer, preset);
    }

    @Nullable
    @Override
    public MenuBuilder onCreateBottomMenu(@NonNull MenuBuilder menu) {
        // Binds filter.u_scale to a PercentOpt given the integers 0 and 10, so filter must already
        // be set when the menu is built.
        return menu
                .add(new PercentOpt(getString(R.string.t_Scale), R.drawable.ic_wb_sunny_black_24dp, 0, 10, filter.u_scale, this))
                ;
    }
}
