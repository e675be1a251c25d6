/*
 * Builds the Emboss filter tool, with seven presets and a bottom menu of four options. The options
 * are azimuth and elevation in degrees, bump height as a percentage from 0 to 10, and an emboss
 * check. The descriptor from getNewInfo creates the tool through the private constructor. Each
 * option is bound straight to its filter field with this tool passed along, so the class does no
 * conversion of its own.
 */
package com.solvelin.TextureEditor.tools.filters;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.solvelin.TextureEditor.R;
import com.solvelin.TextureEditor.documents.layers.abstracts.Layer;
import com.solvelin.TextureEditor.filters.EmbossFilter;
import com.solvelin.TextureEditor.filters.abstracts.Filter;
import com.solvelin.TextureEditor.tools.abstracts.Tool;
import com.solvelin.TextureEditor.tools.opts.CheckOpt;
import com.solvelin.TextureEditor.tools.opts.DegreesOpt;
import com.solvelin.TextureEditor.tools.opts.PercentOpt;
import com.solvelin.appsupport.components.menu.MenuBuilder;

public class EmbossTool
        extends FilterTool<EmbossFilter> {

    public static final long serialVersionUID = -2454688141094513820L;


    // Constructors

    public static Info<EmbossFilter> getNewInfo() {
        return new Info<EmbossFilter>(R.string.t_Emboss, "Emboss", "3") {

            private static final long serialVersionUID = -2833384580933915805L;


            @Override
            @NonNull
            public FilterTool<EmbossFilter> createTool(@Nullable Layer targetLayer, @Nullable Filter.PresetBase<EmbossFilter> preset) {
                // The descriptor is the only caller able to use the private constructor; null
                // layer and preset are forwarded unchanged.
                return new EmbossTool(targetLayer, preset);
            }

            @NonNull
            @Override
            public Filter.PresetBase<EmbossFilter>[] getPresets() {
                // Every preset passes 135 as its first number. The second number ranges from 0 to
                // 135 and the third from 5 to 10, including the float 7.5. The final flag is true
                // for the first three entries and false for the other four.
                return new EmbossFilter.Preset[]{
                        new EmbossFilter.Preset(R.string.Hard_Overdraw, "Hard Overdraw", 135, 45, 10, true),
                        new EmbossFilter.Preset(R.string.Colored_Emboss, "Colored Emboss", 135, 35, 5, true),
                        new EmbossFilter.Preset(R.string.Overdraw, "Overdraw", 135, 45, 5, true),
                        new EmbossFilter.Preset(R.string.t_Stamp, "Stamp", 135, 45, 5, false),
                        new EmbossFilter.Preset(R.string.t_Drawing, "Drawing", 135, 90, 5, false),
                        new EmbossFilter.Preset(R.string.Dark_Drawing, "Dark Drawing", 135, 0, 7.5f, false),
                        new EmbossFilter.Preset(R.string.Inset, "Inset", 135, 135, 5, false)
                };
            }
        };
    }


    private EmbossTool(@Nullable Layer targetLayer, @Nullable Filter.PresetBase<EmbossFilter> preset) {
        // Builds its own descriptor through getNewInfo, so two tools never share one Info.
        super(getNewInfo(), targetLayer, preset);
    }

    // Build menu

    @Nullable
    @Override
    public MenuBuilder onCreateBottomMenu(@NonNull MenuBuilder builder) {
        // Both angle options use DegreesOpt.Unit.DEGREES and are given no range arguments here,
        // unlike the Height option, which is limited to 0 to 10.
        return builder
                .add(new DegreesOpt(Tool.getString(R.string.t_Azimuth), R.drawable.ic_rotate_left_black_24dp, filter.u_azimuthDeg, DegreesOpt.Unit.DEGREES, this))
                .add(new DegreesOpt(Tool.getString(R.string.t_Elevation), R.drawable.ic_brightness_4_black_24dp, filter.u_elevationDeg, DegreesOpt.Unit.DEGREES, this))
                .add(new PercentOpt(Tool.getString(R.string.t_Height), R.drawable.ic_size_black_24dp, 0, 10, filter.u_bumpHeight, this))
                .add(new CheckOpt(Tool.getString(R.string.t_Emboss), R.drawable.ic_palette_black_24dp, filter.u_emboss, this));
    }
}
