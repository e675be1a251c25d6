/*
 * Defines the threshold filter tool: its Info names the tool, creates ThresholdTool instances and
 * lists ten presets. Each preset gives one fraction between 0.25 and 0.75 plus two ARGB colours.
 * The bottom menu has three options, a threshold slider and two colour pickers. All three are
 * bound straight to filter fields with the tool itself as listener, so edits flow back through the
 * tool without any conversion.
 */
package com.solvelin.TextureEditor.tools.filters;

import android.graphics.Color;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.solvelin.TextureEditor.R;
import com.solvelin.TextureEditor.documents.layers.abstracts.Layer;
import com.solvelin.TextureEditor.filters.ThresholdFilter;
import com.solvelin.TextureEditor.filters.abstracts.Filter;
import com.solvelin.TextureEditor.tools.abstracts.Tool;
import com.solvelin.TextureEditor.tools.opts.ColorOpt;
import com.solvelin.TextureEditor.tools.opts.PercentOpt;
import com.solvelin.appsupport.components.menu.MenuBuilder;

/**
 * Adds no fields or state beyond FilterTool; it supplies only the Info factory, the constructor
 * and the menu.
 */
public class ThresholdTool extends FilterTool<ThresholdFilter> {
    public static final long serialVersionUID = -4677763998608838602L;

    /**
     * A new anonymous Info is created on every call, and the constructor calls this too, so each
     * tool holds a separate Info.
     */
    public static Info<ThresholdFilter> getNewInfo() {
        return new Info<ThresholdFilter>(R.string.t_Threshold, "Threshold", "3") {
            private static final long serialVersionUID = 2156417864562925243L;

            @NonNull
            @Override
            public FilterTool createTool(@Nullable Layer _layer, @Nullable Filter.PresetBase<ThresholdFilter> _preset) {
                return new ThresholdTool(_layer, _preset);
            }

            @Override
            @NonNull
            public Filter.PresetBase<ThresholdFilter>[] getPresets() {
                // A fresh array is returned on each call; colours are Color constants or literals
                // with an FF top byte, which makes them opaque.
                return new ThresholdFilter.Preset[]{
                        new ThresholdFilter.Preset(R.string.Noir_Rouge, "Noir Rouge", .4f, Color.RED, Color.BLACK),
                        new ThresholdFilter.Preset(R.string.Light_Rouge, "Light Rouge", .65f, Color.RED, Color.BLACK),
                        new ThresholdFilter.Preset(R.string.Medium, "Medium", .5f, Color.WHITE, Color.BLACK),
                        new ThresholdFilter.Preset(R.string.Postmodernism, "Postmodernism", .5f, 0xFFFFFF00, 0xFFD421DA),
                        new ThresholdFilter.Preset(R.string.Dark_Rouge, "Dark Rouge", .25f, Color.RED, Color.BLACK),
                        new ThresholdFilter.Preset(R.string.Impressionism, "Impressionism", .4f, Color.WHITE, 0xFFE98080),
                        new ThresholdFilter.Preset(R.string.t_Light, "Light", .25f, Color.WHITE, Color.BLACK),
                        new ThresholdFilter.Preset(R.string.Ether, "Ether", .5f, 0xFF333333, 0xFFE9F4FF),
                        new ThresholdFilter.Preset(R.string.Heavy, "Heavy", .75f, Color.WHITE, Color.BLACK),
                        new ThresholdFilter.Preset(R.string.Old, "Old", .6f, 0xFFFFF9E3, 0xFF5E2B12)
                };
            }
        };
    }

    /**
     * Reached only through Info.createTool; a null layer or preset is forwarded to FilterTool
     * without checks.
     */
    private ThresholdTool(@Nullable Layer _layer, @Nullable Filter.PresetBase<ThresholdFilter> _usePreset) {
        super(getNewInfo(), _layer, _usePreset);
    }


    @Override
    @Nullable
    public MenuBuilder onCreateBottomMenu(@NonNull MenuBuilder _menu) {
        // The threshold slider spans 0 to 1. The option labelled light colour edits
        // u_thresholdWhite and the one labelled dark colour edits u_thresholdBlack, each starting
        // from the filter's current value through get().
        return _menu
                .add(new PercentOpt(Tool.getString(R.string.t_Threshold), R.drawable.ic_brightness_6_black_24dp, 0, 1, filter.u_threshold, this))
                .add(new ColorOpt(Tool.getString(R.string.t_Light_color), R.drawable.ic_format_color_fill_black_24dp, filter.u_thresholdWhite.get(), this))
                .add(new ColorOpt(Tool.getString(R.string.t_Dark_color), R.drawable.ic_format_color_fill_black_24dp, filter.u_thresholdBlack.get(), this));
    }

}
