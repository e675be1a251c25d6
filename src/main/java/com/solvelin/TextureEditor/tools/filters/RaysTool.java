/*
 * Builds the rays filter tool: its Info creates RaysTool instances and offers a single preset. The
 * bottom menu binds three percent options and one checkbox to the filter's opacity, threshold,
 * strength and rays-only fields.
 */
package com.solvelin.TextureEditor.tools.filters;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.solvelin.TextureEditor.R;
import com.solvelin.TextureEditor.documents.layers.abstracts.Layer;
import com.solvelin.TextureEditor.filters.RaysFilter;
import com.solvelin.TextureEditor.filters.abstracts.Filter;
import com.solvelin.TextureEditor.tools.opts.CheckOpt;
import com.solvelin.TextureEditor.tools.opts.PercentOpt;
import com.solvelin.appsupport.components.menu.MenuBuilder;

@SuppressWarnings("WeakerAccess")
public class RaysTool extends FilterTool<RaysFilter> {
    /**
     * Fixed serialization version id for this class.
     */
    public static final long serialVersionUID = -8496338037381062001L;

    public static FilterTool.Info<RaysFilter> getNewInfo() {
        // Each call returns a new anonymous Info, so createTool and the constructor end up with
        // separate instances.
        return new FilterTool.Info<RaysFilter>(R.string.t_Rays, "Rays", "1") {
            private static final long serialVersionUID = 3310682556058262022L;

            @NonNull
            @Override
            public FilterTool createTool(@Nullable Layer layer, @Nullable Filter.PresetBase<RaysFilter> preset) {
                return new RaysTool(layer, preset);
            }

            @NonNull
            @Override
            @SuppressWarnings("unchecked")
            public Filter.PresetBase<RaysFilter>[] getPresets() {
                // The lone preset passes 1f, 0.3f, 0.5f and false. The three floats lie within the
                // 0.01f to 1f given to each percent option.
                return new RaysFilter.Preset[] {
                        new RaysFilter.Preset(R.string.t_Rays, "Rays", 1f, 0.3f, 0.5f, false),
                        };
            }
        };
    }


    private RaysTool(@Nullable Layer layer, @Nullable Filter.PresetBase<RaysFilter> preset) {
        super(getNewInfo(), layer, preset);
    }

    @Nullable
    @Override
    public MenuBuilder onCreateBottomMenu(@NonNull MenuBuilder menu) {
        // The three PercentOpts all receive 0.01f and 1f, and the CheckOpt takes no numbers, only
        // the boolean field u_raysOnly. filter must be set before this runs.
        return menu
                .add(new PercentOpt(getString(R.string.t_Opacity), R.drawable.ic_visibility_black_24dp, 0.01f, 1f, filter.u_opacity, this))
                .add(new PercentOpt(getString(R.string.t_Threshold), R.drawable.ic_brightness_4_black_24dp, 0.01f, 1f, filter.u_threshold, this))
                .add(new PercentOpt(getString(R.string.t_Strength), R.drawable.ic_size_black_24dp, 0.01f, 1f, filter.u_strength, this))
                .add(new CheckOpt(getString(R.string.t_Rays_only), R.drawable.ic_invert_colors_black_24dp, filter.u_raysOnly, this))
                ;
    }
}
