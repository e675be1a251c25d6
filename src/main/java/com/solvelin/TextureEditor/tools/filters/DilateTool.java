/*
 * Builds the Dilate filter tool, which is marked advanced, has a single preset, and has a bottom
 * menu that exposes the filter's u_threshold as an integer option from 2 to 10. getNewInfo builds
 * the descriptor, whose createTool reaches the private constructor, which in turn calls getNewInfo
 * again for its own descriptor.
 */
package com.solvelin.TextureEditor.tools.filters;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.solvelin.TextureEditor.R;
import com.solvelin.TextureEditor.documents.layers.abstracts.Layer;
import com.solvelin.TextureEditor.filters.DilateFilter;
import com.solvelin.TextureEditor.filters.abstracts.Filter;
import com.solvelin.TextureEditor.tools.abstracts.Tool;
import com.solvelin.TextureEditor.tools.opts.IntOpt;
import com.solvelin.appsupport.components.menu.MenuBuilder;

public class DilateTool
        extends FilterTool<DilateFilter> {

    public static final long serialVersionUID = 8614239331388802461L;


    // Constructors

    public static Info<DilateFilter> getNewInfo() {
        return new Info<DilateFilter>(R.string.t_Dilate, "Dilate", "7") {

            private static final long serialVersionUID = -5702120104688228587L;


            @Override
            @NonNull
            public FilterTool<DilateFilter> createTool(@Nullable Layer targetLayer, @Nullable Filter.PresetBase<DilateFilter> preset) {
                return new DilateTool(targetLayer, preset);
            }

            @NonNull
            @Override
            public Filter.PresetBase<DilateFilter>[] getPresets() {
                // The array has one entry, so the preset list offers a single choice, passing 8.
                return new DilateFilter.Preset[]{
                        new DilateFilter.Preset(R.string.Medium, "Medium", 8),
                };
            }

            // Overridden to true here. The Diffuse, Diffusion, Dissolve, Emboss and Exposure
            // descriptors keep the inherited isAdvanced.
            @Override
            public boolean isAdvanced() {
                return true;
            }
        };
    }


    private DilateTool(@Nullable Layer targetLayer, @Nullable Filter.PresetBase<DilateFilter> preset) {
        // A new descriptor is built for each tool, so the tool never shares the Info that created
        // it.
        super(getNewInfo(), targetLayer, preset);
    }

    // Build menu

    @Nullable
    @Override
    public MenuBuilder onCreateBottomMenu(@NonNull MenuBuilder builder) {
        // Threshold is bound as an integer between 2 and 10, one above ErodeTool's lower bound of
        // 1.
        return builder
                .add(new IntOpt(Tool.getString(R.string.t_Threshold), R.drawable.ic_exposure_black_24dp, 2, 10, filter.u_threshold, this));
    }
}
