/*
 * Registers the tile filter as an editor tool and builds its option menu. getNewInfo returns an
 * anonymous Info that acts as the factory: createTool calls the private constructor, and
 * getPresets supplies two starting presets. The constructor hands a freshly built Info to
 * FilterTool, together with a layer and a preset that may both be null. onCreateBottomMenu then
 * binds a count slider and a mirror checkbox to the filter's uniforms, with the tool itself passed
 * as the change listener.
 */
package com.solvelin.TextureEditor.tools.filters;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.solvelin.TextureEditor.R;
import com.solvelin.TextureEditor.documents.layers.abstracts.Layer;
import com.solvelin.TextureEditor.filters.TileFilter;
import com.solvelin.TextureEditor.filters.abstracts.Filter;
import com.solvelin.TextureEditor.tools.opts.CheckOpt;
import com.solvelin.TextureEditor.tools.opts.PercentOpt;
import com.solvelin.appsupport.components.menu.MenuBuilder;

public class TileTool
        extends FilterTool<TileFilter> {

    public static final long serialVersionUID = -5905551190394415381L;

    public static Info<TileFilter> getNewInfo() {
        return new Info<TileFilter>(R.string.t_Tile_image, "TileImage", "5") {

            private static final long serialVersionUID = 8674347250164942026L;

            @NonNull
            public FilterTool createTool(@Nullable Layer layer, @Nullable Filter.PresetBase<TileFilter> preset) {
                return new TileTool(layer, preset);
            }

            @NonNull
            public Filter.PresetBase<TileFilter>[] getPresets() {
                // Each preset is given a number and a flag; the numbers 3 and 6 both lie inside
                // the 0.01 to 10 range of the Count slider.
                return new TileFilter.Preset[]{
                        new TileFilter.Preset(R.string.t_Tile_image, "Tile image", 3, false),
                        new TileFilter.Preset(R.string.Mirrored, "Mirrored", 6, true),
                };
            }
        };
    }

    private TileTool(@Nullable Layer layer, @Nullable Filter.PresetBase<TileFilter> preset) {
        super(getNewInfo(), layer, preset);
    }

    // region Menu
    // ============================================================

    @Override
    public @Nullable
    MenuBuilder onCreateBottomMenu(@NonNull MenuBuilder mBS) {
        return mBS.add(
                new PercentOpt(getString(R.string.t_Count), R.drawable.ic_exposure_black_24dp, 0.01f, 10,
                        filter.u_count, this))
                .add(new CheckOpt(getString(R.string.t_Mirror), R.drawable.ic_flip_black_24dp,
                        filter.u_mirror, this));
    }
    // endregion
}
