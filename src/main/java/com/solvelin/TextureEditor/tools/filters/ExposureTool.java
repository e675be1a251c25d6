/*
 * Builds the Exposure filter tool, with five presets and a one-option bottom menu. The descriptor
 * from getNewInfo creates the tool through the private constructor. The menu binds the filter's
 * u_exposure directly as a percentage from 0 to 10, passing this tool, so nothing is converted
 * here.
 */
package com.solvelin.TextureEditor.tools.filters;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.solvelin.TextureEditor.R;
import com.solvelin.TextureEditor.documents.layers.abstracts.Layer;
import com.solvelin.TextureEditor.filters.ExposureFilter;
import com.solvelin.TextureEditor.filters.abstracts.Filter;
import com.solvelin.TextureEditor.tools.abstracts.Tool;
import com.solvelin.TextureEditor.tools.opts.PercentOpt;
import com.solvelin.appsupport.components.menu.MenuBuilder;

public class ExposureTool
        extends FilterTool<ExposureFilter> {

    public static final long serialVersionUID = -3615154151254800464L;


    // Constructors

    public static Info<ExposureFilter> getNewInfo() {
        return new Info<ExposureFilter>(R.string.t_Exposure, "Exposure", "1") {

            private static final long serialVersionUID = -5379917268393848193L;


            @Override
            @NonNull
            public FilterTool<ExposureFilter> createTool(@Nullable Layer targetLayer, @Nullable Filter.PresetBase<ExposureFilter> preset) {
                // Only this descriptor can reach the private constructor; both arguments are
                // forwarded even when null.
                return new ExposureTool(targetLayer, preset);
            }

            @NonNull
            @Override
            public Filter.PresetBase<ExposureFilter>[] getPresets() {
                // The array is not ordered by value: it runs Light 3, Low 1.5, Medium 4, Extreme
                // 10, High 7. The largest value, 10, equals the upper bound of the Exposure
                // option.
                return new ExposureFilter.Preset[]{
                        new ExposureFilter.Preset(R.string.t_Light, "Light", 3),
                        new ExposureFilter.Preset(R.string.t_Low, "Low", 1.5f),
                        new ExposureFilter.Preset(R.string.Medium, "Medium", 4),
                        new ExposureFilter.Preset(R.string.Extreme, "Extreme", 10),
                        new ExposureFilter.Preset(R.string.t_High, "High", 7),
                };
            }
        };
    }


    private ExposureTool(@Nullable Layer targetLayer, @Nullable Filter.PresetBase<ExposureFilter> preset) {
        // Asks getNewInfo for a new descriptor instead of reusing the one that created this tool.
        super(getNewInfo(), targetLayer, preset);
    }

    // Build menu

    @Nullable
    @Override
    public MenuBuilder onCreateBottomMenu(@NonNull MenuBuilder builder) {
        // The single option spans 0 to 10, the same range as EmbossTool's Height option.
        return builder
                .add(new PercentOpt(Tool.getString(R.string.t_Exposure), R.drawable.ic_brightness_6_black_24dp, 0, 10, filter.u_exposure, this));
    }
}
