/*
 * Builds the levels filter tool: a factory names it, lists five presets and creates instances. The
 * bottom menu has four sliders, for input low and high and for output low and high. Each slider is
 * bound to its own value on the filter, with the tool receiving the changes.
 */
package com.solvelin.TextureEditor.tools.filters;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.solvelin.TextureEditor.R;
import com.solvelin.TextureEditor.documents.layers.abstracts.Layer;
import com.solvelin.TextureEditor.filters.LevelsFilter;
import com.solvelin.TextureEditor.filters.abstracts.Filter;
import com.solvelin.TextureEditor.tools.abstracts.Tool;
import com.solvelin.TextureEditor.tools.opts.PercentOpt;
import com.solvelin.appsupport.components.menu.MenuBuilder;

public class LevelsTool extends FilterTool<LevelsFilter> {public static final long serialVersionUID = -2_285_793_948_294_019_950L;
    public static Info<LevelsFilter> getNewInfo() {
        // Returns a new anonymous descriptor on each call; createTool is how LevelsTool instances
        // are made.
        return new Info<LevelsFilter>(R.string.t_Levels, "Levels", "1") {private static final long serialVersionUID = -2_421_722_537_071_411_881L;
            @Override @NonNull
            public FilterTool createTool(@Nullable Layer target, @Nullable Filter.PresetBase<LevelsFilter> preset) {return new LevelsTool(target, preset);}
            @Override @NonNull
            public Filter.PresetBase<LevelsFilter>[] getPresets() {
                // Every number in these presets lies between 0 and 1, the same bounds the four
                // sliders below are given.
                return new LevelsFilter.Preset[] {
                        new LevelsFilter.Preset(R.string.Darken, "Darken", .7f, 1, .6f, 1),
                        new LevelsFilter.Preset(R.string.Shade, "Shade", .65f, 1, .6f, 1),
                        new LevelsFilter.Preset(R.string.Amplify, "Amplify", .2f, .8f, 0, 1),
                        new LevelsFilter.Preset(R.string.Intensify, "Intensify", .4f, .7f, 0, 1),
                        new LevelsFilter.Preset(R.string.White_Wash, "White Wash", 0, .3f, 0, 1) };
            }
        };
    }

    /**
     * Private constructor, reached through the factory's createTool.
     */
    private LevelsTool(@Nullable Layer target, @Nullable Filter.PresetBase<LevelsFilter> preset) {super(getNewInfo(), target, preset);}


    @Override @Nullable
    public MenuBuilder onCreateBottomMenu(@NonNull MenuBuilder menu) {
        // Each slider edits its value on its own, and nothing here keeps a low value below its
        // matching high value.
        return menu
                .add(new PercentOpt(Tool.getString(R.string.t_Low_in), R.drawable.ic_brightness_7_black_24dp, 0, 1, filter.u_low, this))
                .add(new PercentOpt(Tool.getString(R.string.t_High_in), R.drawable.ic_brightness_5_black_24dp, 0, 1, filter.u_high, this))
                .add(new PercentOpt(Tool.getString(R.string.t_Low_out), R.drawable.ic_brightness_7_black_24dp, 0, 1, filter.u_lowOut, this))
                .add(new PercentOpt(Tool.getString(R.string.t_High_out), R.drawable.ic_brightness_5_black_24dp, 0, 1, filter.u_highOut, this))
                ;
    }
}
