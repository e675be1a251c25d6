/*
 * Registers the Block filter as an editor tool. getNewInfo builds the Info that names it, lists
 * its presets and creates instances through the private constructor, and the bottom menu holds one
 * block size slider.
 */
package com.solvelin.TextureEditor.tools.filters;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.solvelin.TextureEditor.R;
import com.solvelin.TextureEditor.documents.layers.abstracts.Layer;
import com.solvelin.TextureEditor.filters.BlockFilter;
import com.solvelin.TextureEditor.filters.abstracts.Filter;
import com.solvelin.TextureEditor.tools.opts.PixelsOpt;
import com.solvelin.appsupport.components.menu.MenuBuilder;

public class BlockTool extends FilterTool<BlockFilter> {

  public static final long serialVersionUID = -3710616411984932234l;

  public static Info<BlockFilter> getNewInfo() {
    return new Info<BlockFilter>(R.string.t_Block, "Block", "4") {
      private static final long serialVersionUID = 7873009017616361540l;

      @Override
      @NonNull
      public FilterTool createTool(@Nullable Layer layer, @Nullable Filter.PresetBase<BlockFilter> presetBase) {
        return new BlockTool(layer, presetBase);
      }

      @Override
      @NonNull
      public Filter.PresetBase<BlockFilter>[] getPresets() {
        // Each preset carries one fractional size value; the array is returned in this order, not
        // in ascending size.
        return new BlockFilter.Preset[]{
          new BlockFilter.Preset(R.string.Tiny, "Tiny", 0.006666667f),
          new BlockFilter.Preset(R.string.Huge, "Huge", 0.13333334f),
          new BlockFilter.Preset(R.string.Large, "Large", 0.06666667f),
          new BlockFilter.Preset(R.string.Medium, "Medium", 0.026666667f),
          new BlockFilter.Preset(R.string.Small, "Small", 0.013333334f),
        };
      }
    };
  }

  private BlockTool(@Nullable Layer layer, @Nullable Filter.PresetBase<BlockFilter> presetBase) {
    super(getNewInfo(), layer, presetBase);
  }

  @Nullable
  @Override
  public MenuBuilder onCreateBottomMenu(@NonNull MenuBuilder menu) {
    // The slider ranges from 2 to 200 pixels over u_blockSize_c, with this tool passed as the
    // change listener.
    return menu.add(new PixelsOpt(getString(R.string.t_Block_size), R.drawable.ic_size_black_24dp, 2, 200, filter.u_blockSize_c, this));
  }

}
