/*
 * Builds the Life filter tool: a factory with a single preset that is marked advanced, and a tool
 * whose bottom menu adds no controls.
 */
package com.solvelin.TextureEditor.tools.filters;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.solvelin.TextureEditor.R;
import com.solvelin.TextureEditor.documents.layers.abstracts.Layer;
import com.solvelin.TextureEditor.filters.LifeFilter;
import com.solvelin.TextureEditor.filters.abstracts.Filter;
import com.solvelin.appsupport.components.menu.MenuBuilder;

public class LifeTool extends FilterTool<LifeFilter> {public static final long serialVersionUID = 6_264_807_529_599_955_465L;
    public static Info<LifeFilter> getNewInfo() {
        return new Info<LifeFilter>(R.string.t_Life, "Life", "7") {private static final long serialVersionUID = 1_211_580_373_231_618_103L;
            @Override @NonNull
            public FilterTool createTool(@Nullable Layer target, @Nullable Filter.PresetBase<LifeFilter> preset) {return new LifeTool(target, preset);}
            @Override @NonNull
            public Filter.PresetBase<LifeFilter>[] getPresets() {return new LifeFilter.Preset[] { new LifeFilter.Preset(R.string.t_Life, "Life") };}
            @Override
            public boolean isAdvanced() {return true;}
        };
    }

    private LifeTool(@Nullable Layer target, @Nullable Filter.PresetBase<LifeFilter> preset) {super(getNewInfo(), target, preset);}


    @Override @Nullable
    public MenuBuilder onCreateBottomMenu(@NonNull MenuBuilder menu) {
        // The menu is returned unchanged, so the filter runs with only the settings the preset
        // gives it.
        return menu;
    }
}
