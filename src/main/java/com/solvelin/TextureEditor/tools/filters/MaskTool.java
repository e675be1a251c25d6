/*
 * Registers the mask filter as an advanced tool with seven fixed presets and one colour control.
 * getNewInfo builds the Info used both to create tools and to list presets. The constructor passes
 * a newly built Info to the superclass. The menu holds a single ColorOpt seeded from the filter's
 * mask field.
 */
package com.solvelin.TextureEditor.tools.filters;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.solvelin.TextureEditor.R;
import com.solvelin.TextureEditor.documents.layers.abstracts.Layer;
import com.solvelin.TextureEditor.filters.MaskFilter;
import com.solvelin.TextureEditor.filters.abstracts.Filter;
import com.solvelin.TextureEditor.tools.opts.ColorOpt;
import com.solvelin.appsupport.components.menu.MenuBuilder;

public class MaskTool
        extends FilterTool<MaskFilter> {

    public static final long serialVersionUID = -2391722230119937310L;


    public static FilterTool.Info<MaskFilter> getNewInfo() {
        return new FilterTool.Info<MaskFilter>(R.string.t_Mask, "Mask", "3") {
            private static final long serialVersionUID = -8076583235998338812L;

            @NonNull
            @Override
            public FilterTool createTool(@Nullable Layer layer, @Nullable Filter.PresetBase<MaskFilter> preset) {
                return new MaskTool(layer, preset);
            }


            @NonNull
            @Override
            public Filter.PresetBase<MaskFilter>[] getPresets() {
                // Each preset carries one packed 32-bit value whose top byte is 0xff in every
                // entry. Sapphire and Gloomy hold the same value, so they differ only in name and
                // label.
                return new MaskFilter.Preset[] {
                        new MaskFilter.Preset(R.string.Midday_Sun, "Midday Sun", 0xffffff00),
                        new MaskFilter.Preset(R.string.Warm, "Warm", 0xffeaea9e),
                        new MaskFilter.Preset(R.string.Tropics, "Tropics", 0xffcbf9f9),
                        new MaskFilter.Preset(R.string.Sapphire, "Sapphire", 0xff888888),
                        new MaskFilter.Preset(R.string.Bloody_Mary, "Bloody Mary", 0xffce5c50),
                        new MaskFilter.Preset(R.string.Vintage_Mary, "Vintage Mary", 0xfffe8e85),
                        new MaskFilter.Preset(R.string.Gloomy, "Gloomy", 0xff888888),
                };
            }

            // Overrides the Info flag to true, which this tool shares with the minimum, maximum
            // and median tools.
            @Override
            public boolean isAdvanced() {
                return true;
            }
        };
    }


    private MaskTool(@Nullable Layer layer, @Nullable Filter.PresetBase<MaskFilter> preset) {
        super(getNewInfo(), layer, preset);
    }


    @Override
    @Nullable
    public MenuBuilder onCreateBottomMenu(@NonNull MenuBuilder mainMenu) {
        // Unlike the other options in this package, the colour option receives the value read from
        // u_mask with get() at this moment, not the field object itself.
        return mainMenu
                .add(new ColorOpt(
                        getString(R.string.t_Mask),
                        R.drawable.ic_format_color_fill_black_24dp,
                        filter.u_mask.get(), this
                ));
    }

}
