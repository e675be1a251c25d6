/*
 * Builds the reduce-noise filter tool, which exposes no settings: its Info creates ReduceNoiseTool
 * instances and offers one preset that carries only a label and a name.
 */
package com.solvelin.TextureEditor.tools.filters;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.solvelin.TextureEditor.R;
import com.solvelin.TextureEditor.documents.layers.abstracts.Layer;
import com.solvelin.TextureEditor.filters.ReduceNoiseFilter;
import com.solvelin.TextureEditor.filters.abstracts.Filter;
import com.solvelin.appsupport.components.menu.MenuBuilder;

@SuppressWarnings("WeakerAccess")
public class ReduceNoiseTool extends FilterTool<ReduceNoiseFilter> {

    public static FilterTool.Info<ReduceNoiseFilter> getNewInfo() {
        // A new Info is created on each call, and the constructor requests its own one as well.
        return new FilterTool.Info<ReduceNoiseFilter>(R.string.t_Reduce_Noise, "ReduceNoise", "2") {
            private static final long serialVersionUID = 1367082953280848580L;

            @NonNull
            @Override
            public FilterTool createTool(@Nullable Layer layer, @Nullable Filter.PresetBase<ReduceNoiseFilter> preset) {
                // layer and preset may be null and go straight to the private constructor.
                return new ReduceNoiseTool(layer, preset);
            }

            @NonNull
            @Override
            @SuppressWarnings("unchecked")
            public Filter.PresetBase<ReduceNoiseFilter>[] getPresets() {
                // Single preset, created anew on each call and returned under the generic array
                // type.
                return new ReduceNoiseFilter.Preset[] {
                        new ReduceNoiseFilter.Preset(R.string.t_Reduce_Noise, "Reduce Noise"),
                        };
            }
        };
    }


    private ReduceNoiseTool(@Nullable Layer layer, @Nullable Filter.PresetBase<ReduceNoiseFilter> preset) {
        super(getNewInfo(), layer, preset);
    }

    @Nullable
    @Override
    public MenuBuilder onCreateBottomMenu(@NonNull MenuBuilder menu) {
        // Returns the builder untouched, so no options are added for this tool.
        return menu
                ;
    }
}
