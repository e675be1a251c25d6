/*
 * Builds the Dissolve filter tool, with five presets and a bottom menu of two percentage options.
 * The descriptor from getNewInfo creates the tool through the private constructor. The menu binds
 * the filter's u_density and u_softness directly, each over 0 to 1, with this tool passed along,
 * so nothing is converted in this class.
 */
package com.solvelin.TextureEditor.tools.filters;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.solvelin.TextureEditor.R;
import com.solvelin.TextureEditor.documents.layers.abstracts.Layer;
import com.solvelin.TextureEditor.filters.DissolveFilter;
import com.solvelin.TextureEditor.filters.abstracts.Filter;
import com.solvelin.TextureEditor.tools.abstracts.Tool;
import com.solvelin.TextureEditor.tools.opts.PercentOpt;
import com.solvelin.appsupport.components.menu.MenuBuilder;

public class DissolveTool
        extends FilterTool<DissolveFilter> {

    public static final long serialVersionUID = 1024100042954548975L;


    // Constructors

    public static final Info<DissolveFilter> getNewInfo() {
        // Marking a static method final only stops a subclass from hiding it; the sibling tools
        // leave this modifier off.
        return new Info<DissolveFilter>(R.string.t_Dissolve, "Dissolve", "6") {

            private static final long serialVersionUID = 3740224972673425516L;


            @Override
            @NonNull
            public FilterTool<DissolveFilter> createTool(@Nullable Layer targetLayer, @Nullable Filter.PresetBase<DissolveFilter> preset) {
                return new DissolveTool(targetLayer, preset);
            }

            @NonNull
            @Override
            public Filter.PresetBase<DissolveFilter>[] getPresets() {
                // Each preset pairs a float from 0.2 to 0.5 with a 0 or a 1. The string t_Dissolve
                // serves both as the tool's title and as the label of one preset.
                return new DissolveFilter.Preset[]{
                        new DissolveFilter.Preset(R.string.Medium, "Medium", 0.5f, 0),
                        new DissolveFilter.Preset(R.string.Strong, "Strong", 0.3f, 0),
                        new DissolveFilter.Preset(R.string.t_Dissolve, "Dissolve", 0.2f, 0),
                        new DissolveFilter.Preset(R.string.t_Erase, "Erase", 0.4f, 1),
                        new DissolveFilter.Preset(R.string.Soft, "Soft", 0.5f, 1),
                };
            }
        };
    }


    private DissolveTool(@Nullable Layer targetLayer, @Nullable Filter.PresetBase<DissolveFilter> preset) {
        // Takes a fresh descriptor from getNewInfo rather than the one whose createTool called it.
        super(getNewInfo(), targetLayer, preset);
    }

    // Build menu

    @Nullable
    @Override
    public MenuBuilder onCreateBottomMenu(@NonNull MenuBuilder builder) {
        // Density is added first and softness second, so the menu shows them in that order.
        return builder
                .add(new PercentOpt(Tool.getString(R.string.t_Density), R.drawable.ic_grain_black_24dp, 0, 1, filter.u_density, this))
                .add(new PercentOpt(Tool.getString(R.string.t_Softness), R.drawable.ic_blur_black_24dp, 0, 1, filter.u_softness, this));
    }
}
