/*
 * Builds the RGB adjust filter tool: its Info creates RGBAdjustTool instances and offers seven
 * color presets. The bottom menu binds three percent options to the filter's red, green and blue
 * factor fields.
 */
package com.solvelin.TextureEditor.tools.filters;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.solvelin.TextureEditor.R;
import com.solvelin.TextureEditor.documents.layers.abstracts.Layer;
import com.solvelin.TextureEditor.filters.RGBAdjustFilter;
import com.solvelin.TextureEditor.filters.abstracts.Filter;
import com.solvelin.TextureEditor.tools.opts.PercentOpt;
import com.solvelin.appsupport.components.menu.MenuBuilder;

@SuppressWarnings("WeakerAccess")
public class RGBAdjustTool extends FilterTool<RGBAdjustFilter> {
    /**
     * Fixed serialization version id for this class.
     */
    public static final long serialVersionUID = 6157159956843831631L;

    public static FilterTool.Info<RGBAdjustFilter> getNewInfo() {
        // Returns a new Info on every call. The private constructor calls it again, so a tool
        // never holds the Info that created it.
        return new FilterTool.Info<RGBAdjustFilter>(R.string.t_Adjust, "RGBAdjust", "0") {
            private static final long serialVersionUID = 6287495451401664347L;

            @NonNull
            @Override
            public FilterTool createTool(@Nullable Layer layer, @Nullable Filter.PresetBase<RGBAdjustFilter> preset) {
                return new RGBAdjustTool(layer, preset);
            }

            @NonNull
            @Override
            @SuppressWarnings("unchecked")
            public Filter.PresetBase<RGBAdjustFilter>[] getPresets() {
                // Each preset passes three float numbers after its label and name. For example,
                // Yellow passes 0.5, 0.5, 0 and Blue Violet passes 0.27, 0.08, 0.44. No preset
                // uses a negative number, even though the menu options are given -1 and 1.
                return new RGBAdjustFilter.Preset[] {
                        new RGBAdjustFilter.Preset(R.string.t_Blue, "Blue", 0, 0, 0.5f),
                        new RGBAdjustFilter.Preset(R.string.Reddish, "Reddish", 0.5f, 0, 0),
                        new RGBAdjustFilter.Preset(R.string.Blue_Violet, "Blue violet", 0.27f, 0.08f, 0.44f),
                        new RGBAdjustFilter.Preset(R.string.Yellow, "Yellow", 0.5f, 0.5f, 0),
                        new RGBAdjustFilter.Preset(R.string.Pink, "Pink", 0.5f, 0.2f, 0.35f),
                        new RGBAdjustFilter.Preset(R.string.t_Green, "Green", 0, 0.5f, 0),
                        new RGBAdjustFilter.Preset(R.string.Orange, "Orange", 0.5f, 0.32f, 0),
                        };
            }
        };
    }


    private RGBAdjustTool(@Nullable Layer layer, @Nullable Filter.PresetBase<RGBAdjustFilter> preset) {
        super(getNewInfo(), layer, preset);
    }

    @Nullable
    @Override
    public MenuBuilder onCreateBottomMenu(@NonNull MenuBuilder menu) {
        // Unlike the option calls in the other tools, each PercentOpt here takes an extra color
        // literal after its icon. Its integer arguments -1 and 1 straddle zero, while the other
        // percent options in these tools start at 0 or above.
        return menu
                .add(new PercentOpt(getString(R.string.t_Red), R.drawable.ic_swap_vertical_circle_black_24dp, 0xFFF44336, -1, 1, filter.u_rFactor, this))
                .add(new PercentOpt(getString(R.string.t_Green), R.drawable.ic_swap_vertical_circle_black_24dp, 0xFF4CAF50, -1, 1, filter.u_gFactor, this))
                .add(new PercentOpt(getString(R.string.t_Blue), R.drawable.ic_swap_vertical_circle_black_24dp, 0xFF2196F3, -1, 1, filter.u_bFactor, this))
                ;
    }
}
