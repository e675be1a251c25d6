/*
 * Presents the unsharp filter as a tool with threshold and amount sliders. The Info from
 * getNewInfo creates tools through the private constructor and supplies five presets.
 * onCreateBottomMenu binds two percent options directly to the filter's u_threshold and u_amount
 * uniforms, with this tool passed as the change listener. Amount uses a geometric seekbar because
 * its range is wide.
 */
package com.solvelin.TextureEditor.tools.filters;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.solvelin.TextureEditor.R;
import com.solvelin.TextureEditor.documents.layers.abstracts.Layer;
import com.solvelin.TextureEditor.filters.UnsharpFilter;
import com.solvelin.TextureEditor.filters.abstracts.Filter;
import com.solvelin.TextureEditor.tools.opts.PercentOpt;
import com.solvelin.appsupport.components.menu.MenuBuilder;

public class UnsharpTool
        extends FilterTool<UnsharpFilter> {

    public static final long serialVersionUID = -2279468237942245288L;

    public static Info<UnsharpFilter> getNewInfo() {
        return new Info<UnsharpFilter>(R.string.t_Unsharp, "Unsharp", "2") {
            private static final long serialVersionUID = 5234451942468780029L;

            @NonNull
            public FilterTool createTool(@Nullable Layer layer, @Nullable Filter.PresetBase<UnsharpFilter> preset) {
                return new UnsharpTool(layer, preset);
            }

            @NonNull
            public Filter.PresetBase<UnsharpFilter>[] getPresets() {
                // The first values are written in steps of 1/255 and run from 0 to 30/255, the
                // same span as the Threshold slider. The second values run from 0.5 to 10, inside
                // the 0.1 to 10 Amount range.
                return new UnsharpFilter.Preset[]{
                        new UnsharpFilter.Preset(R.string.Sharp_Light, "Sharp Light", 30 / 255f, 1),
                        new UnsharpFilter.Preset(R.string.Dark_Detail, "Dark Detail",   0 / 255f, 1),
                        new UnsharpFilter.Preset(R.string.Detail, "Detail",             1 / 255f, 0.5f),
                        new UnsharpFilter.Preset(R.string.t_Drawing, "Drawing",         0 / 255f, 10),
                        new UnsharpFilter.Preset(R.string.t_Outline, "Outline",         0 / 255f, 2),
                };
            }
        };
    }

    private UnsharpTool(@Nullable Layer layer, @Nullable Filter.PresetBase<UnsharpFilter> preset) {
        super(getNewInfo(), layer, preset);
    }

    // region Menu
    // ============================================================

    @Override
    public @Nullable
    MenuBuilder onCreateBottomMenu(@NonNull MenuBuilder mBS) {
        // Threshold tops out at 30/255, about 0.118, so the slider covers only a narrow low band.
        // Amount spans a factor of 100 between 0.1 and 10.
        return mBS.add(
                new PercentOpt(getString(R.string.t_Threshold),
                        R.drawable.ic_corner_black_24dp,
                        0, 30 / 255f,
                        filter.u_threshold, this))
                .add(new PercentOpt(getString(R.string.t_Amount),
                        R.drawable.ic_camera_black_24dp,
                        0.1f, 10, filter.u_amount, this)
                        .setGeometricSeekbar(true));
    }
    // endregion
}
