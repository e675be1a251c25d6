/*
 * Defines the stamp filter tool: its Info names the tool, creates StampTool instances and lists
 * six presets, each ending with a light and a dark ARGB colour. The bottom menu binds threshold,
 * softness and both colours to filter fields with the tool itself as listener. The radius slider
 * instead drives the filter's gaussian stage through its own listener, which sets the sigma and
 * then refreshes.
 */
package com.solvelin.TextureEditor.tools.filters;

import android.graphics.Color;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.solvelin.TextureEditor.R;
import com.solvelin.TextureEditor.documents.layers.abstracts.Layer;
import com.solvelin.TextureEditor.filters.StampFilter;
import com.solvelin.TextureEditor.filters.abstracts.Filter;
import com.solvelin.TextureEditor.tools.abstracts.Tool;
import com.solvelin.TextureEditor.tools.opts.ColorOpt;
import com.solvelin.TextureEditor.tools.opts.PercentOpt;
import com.solvelin.TextureEditor.tools.opts.listeners.OnChangedFloatListener;
import com.solvelin.appsupport.components.menu.MenuBuilder;

public class StampTool extends FilterTool<StampFilter> {
    public static final long serialVersionUID = 5035596025363093237L;

    /**
     * A fresh anonymous Info is returned on each call; the constructor also calls this, so each
     * tool gets its own.
     */
    public static Info<StampFilter> getNewInfo() {
        return new Info<StampFilter>(R.string.t_Stamp, "Stamp", "1") {
            private static final long serialVersionUID = -8742841620789111664L;

            @NonNull
            @Override
            public FilterTool createTool(@Nullable Layer _layer, @Nullable Filter.PresetBase<StampFilter> _preset) {
                return new StampTool(_layer, _preset);
            }

            @Override
            @NonNull
            public Filter.PresetBase<StampFilter>[] getPresets() {
                // Colours are ARGB ints, written either as Color constants or as literals whose
                // top byte is FF, making them opaque.
                return new StampFilter.Preset[]{
                        new StampFilter.Preset(R.string.Retro, "Retro", 0.5f, 0, 0.6f, Color.WHITE, Color.BLACK),
                        new StampFilter.Preset(R.string.Old_Timey, "Old Timey", 0.3f, 0.7f, 1, 0xFFBDC2C7, 0xFF5A6055),
                        new StampFilter.Preset(R.string.History, "History", 0.6f, 8, 0.2f, 0xFFDFDFDF, 0xFF454545),
                        new StampFilter.Preset(R.string.Old_Stamp, "Old Stamp", 0.5f, 3, 0.5f, 0xFFFFFFFF, 0xFF735950),
                        new StampFilter.Preset(R.string.Time_Worn, "Time-Worn", 0.45f, 10, 0.5f, 0xFFFFFFFF, 0xFF000000),
                        new StampFilter.Preset(R.string.Vintage, "Vintage", 0.5f, 10, 0.5f, 0xFFFFFFFF, 0xFFAB8477)
                };
            }
        };
    }

    /**
     * Only reachable through Info.createTool; layer and preset may be null and go to FilterTool
     * unchanged.
     */
    private StampTool(@Nullable Layer _layer, @Nullable Filter.PresetBase<StampFilter> _usePreset) {
        super(getNewInfo(), _layer, _usePreset);
    }


    @Override
    @Nullable
    public MenuBuilder onCreateBottomMenu(@NonNull MenuBuilder _menu) {
        // Threshold and softness sliders span 0 to 1, the radius slider 0 to 10, and both colour
        // options start from the filter's current colours through get().
        return _menu.add(new PercentOpt(Tool.getString(R.string.t_Threshold), R.drawable.ic_brightness_4_black_24dp, 0, 1, filter.u_threshold, this))
                .add(new PercentOpt(Tool.getString(R.string.t_Radius), R.drawable.ic_size_black_24dp, filter.gaussian.getSigmaX_c(), 0, 10, new OnChangedFloatListener() {
                    @Override
                    public void onChanged(float _value) {
                        // The one value is written to both axes, but the slider started from the X
                        // sigma alone, so a filter with unequal sigmas shows its X value and
                        // becomes equal on the first change.
                        filter.gaussian.setSigma(_value, _value);
                        // Refresh runs after the sigma is set so it picks up the new blur size.
                        refresh();
                    }
                }))
                .add(new PercentOpt(Tool.getString(R.string.t_Softness), R.drawable.ic_blur_black_24dp, 0, 1, filter.u_softness, this))
                .add(new ColorOpt(Tool.getString(R.string.t_Light_color), R.drawable.ic_brightness_5_black_24dp, filter.u_lightColor.get(), this))
                .add(new ColorOpt(Tool.getString(R.string.t_Dark_color), R.drawable.ic_brightness_7_black_24dp, filter.u_darkColor.get(), this));
    }
}
