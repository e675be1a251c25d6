/*
 * Registers the bump filter as a tool with five presets and a single amount slider bound to
 * u_amount.
 */
package com.solvelin.TextureEditor.tools.filters;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.solvelin.TextureEditor.R;
import com.solvelin.TextureEditor.documents.layers.abstracts.Layer;
import com.solvelin.TextureEditor.filters.BumpFilter;
import com.solvelin.TextureEditor.filters.abstracts.Filter;
import com.solvelin.TextureEditor.tools.opts.PercentOpt;
import com.solvelin.appsupport.components.menu.MenuBuilder;

public class BumpTool extends FilterTool<BumpFilter> {

  public static final long serialVersionUID = 5779575535386440849l;

  public static Info<BumpFilter> getNewInfo() {
    return new Info<BumpFilter>(R.string.t_Bump, "Bump", "3") {
      public static final long serialVersionUID = -3491987641314387659l;

      @Override
      @NonNull
      public FilterTool createTool(@Nullable Layer layer, @Nullable Filter.PresetBase<BumpFilter> presetBase) {
        return new BumpTool(layer, presetBase);
      }

      @Override
      @NonNull
      public Filter.PresetBase<BumpFilter>[] getPresets() {
        // Preset amounts, from 0.5 to 50, all lie inside the 0.1 to 50 slider range.
        return new BumpFilter.Preset[]{
          new BumpFilter.Preset(R.string.t_Drawing, "Drawing", 10),
          new BumpFilter.Preset(R.string.t_Light, "Light", 0.5f),
          new BumpFilter.Preset(R.string.Soft, "Soft", 1),
          new BumpFilter.Preset(R.string.t_Outline, "Outline", 2),
          new BumpFilter.Preset(R.string.Ghost, "Ghost", 50),
        };
      }
    };
  }

  private BumpTool(@Nullable Layer layer, @Nullable Filter.PresetBase<BumpFilter> presetBase) {
    // Each tool gets a fresh Info from getNewInfo, the same factory that creates it.
    super(getNewInfo(), layer, presetBase);
  }

  @Nullable
  @Override
  public MenuBuilder onCreateBottomMenu(@NonNull MenuBuilder menu) {
    // The amount slider runs from 0.1 to 50, a factor of 500, and is set to a geometric seekbar;
    // the tool itself listens for changes to filter.u_amount.
    return menu.add(new PercentOpt(getString(R.string.t_Amount), R.drawable.ic_corner_black_24dp, 0.1f, 50, filter.u_amount, this).setGeometricSeekbar(true));
  }

}
