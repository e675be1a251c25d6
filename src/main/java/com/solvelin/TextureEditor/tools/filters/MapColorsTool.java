/*
 * Builds the map-colours filter tool: a factory with one preset that is marked advanced, and a
 * tool whose bottom menu has two colour pickers, one for the old colour and one for the new. Both
 * pickers are seeded from the filter's stored colours and report changes to the tool.
 */
package com.solvelin.TextureEditor.tools.filters;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.solvelin.TextureEditor.R;
import com.solvelin.TextureEditor.documents.layers.abstracts.Layer;
import com.solvelin.TextureEditor.filters.MapColorsFilter;
import com.solvelin.TextureEditor.filters.abstracts.Filter;
import com.solvelin.TextureEditor.tools.abstracts.Tool;
import com.solvelin.TextureEditor.tools.opts.ColorOpt;
import com.solvelin.appsupport.components.menu.MenuBuilder;

public class MapColorsTool extends FilterTool<MapColorsFilter> {public static final long serialVersionUID = -3_283_137_603_582_461_383L;
    public static Info<MapColorsFilter> getNewInfo() {
        return new Info<MapColorsFilter>(R.string.t_Map_Colors, "MapColors", "7") {private static final long serialVersionUID = 4_366_952_066_335_619_734L;
            @Override @NonNull
            public FilterTool createTool(@Nullable Layer target, @Nullable Filter.PresetBase<MapColorsFilter> preset) {return new MapColorsTool(target, preset);}
            @Override @NonNull
            public Filter.PresetBase<MapColorsFilter>[] getPresets() {return new MapColorsFilter.Preset[] { new MapColorsFilter.Preset(R.string.t_Map_Colors, "Map colors", 0xff000000, 0xff00ff00) };}
            @Override
            public boolean isAdvanced() {return true;}
        };
    }

    /**
     * Private constructor, reached through the factory's createTool.
     */
    private MapColorsTool(@Nullable Layer target, @Nullable Filter.PresetBase<MapColorsFilter> preset) {super(getNewInfo(), target, preset);}


    @Override @Nullable
    public MenuBuilder onCreateBottomMenu(@NonNull MenuBuilder menu) {
        // Both pickers use the same icon and are told apart only by their labels.
        return menu
                .add(new ColorOpt(Tool.getString(R.string.t_Old_color), R.drawable.ic_format_color_fill_black_24dp, filter.u_oldColor.get(), this))
                .add(new ColorOpt(Tool.getString(R.string.t_New_color), R.drawable.ic_format_color_fill_black_24dp, filter.u_newColor.get(), this))
                ;
    }
}
