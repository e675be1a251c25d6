/*
 * Registers the bulge filter as a tool whose bottom menu is sized from the target layer's bounds.
 * Center X and Y sliders sit in a submenu, followed by radius and scale sliders. Each callback
 * sets one filter uniform and requests a render.
 */
package com.solvelin.TextureEditor.tools.filters;

import android.graphics.Rect;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.solvelin.TextureEditor.R;
import com.solvelin.TextureEditor.documents.layers.abstracts.Layer;
import com.solvelin.TextureEditor.filters.BulgeFilter;
import com.solvelin.TextureEditor.filters.abstracts.Filter;
import com.solvelin.TextureEditor.tools.opts.PercentOpt;
import com.solvelin.TextureEditor.tools.opts.PixelsOpt;
import com.solvelin.TextureEditor.tools.opts.listeners.OnChangedFloatListener;
import com.solvelin.appsupport.components.menu.MenuBuilder;
import com.solvelin.appsupport.components.menu.SeekbarsSubMenu;

public class BulgeTool extends FilterTool<BulgeFilter> {
  private static final long serialVersionUID = 3987866740380096127l;

  public static Info<BulgeFilter> getNewInfo() {
    return new Info<BulgeFilter>(R.string.t_Bulge, "Bulge", "5") {
      private static final long serialVersionUID = -1555347466942268511l;

      @Override
      @NonNull
      public FilterTool createTool(@Nullable Layer layer, @Nullable Filter.PresetBase<BulgeFilter> presetBase) {
        return new BulgeTool(layer, presetBase);
      }

      @Override
      @NonNull
      public Filter.PresetBase<BulgeFilter>[] getPresets() {
        // The single preset reuses the tool's own title string and name.
        return new BulgeFilter.Preset[]{
          new BulgeFilter.Preset(R.string.t_Bulge, "Bulge", 0.5f, 0.5f, 0.5f, 0.5f)
        };
      }
    };
  }

  private BulgeTool(@Nullable Layer layer, @Nullable Filter.PresetBase<BulgeFilter> presetBase) {
    super(getNewInfo(), layer, presetBase);
  }

  @Nullable
  @Override
  public MenuBuilder onCreateBottomMenu(@NonNull MenuBuilder menu) {
    // Bounds are read once when the menu is built, so slider ranges do not follow later size
    // changes of the target.
    Rect targetBounds = _getTargetBounds();
    float w = targetBounds.width(), h = targetBounds.height();
    // Center ranges run from w/2 - w to w/2 + w, so a 100 pixel wide target gives -50 to 150.
    // Radius runs from 1 to four times the smaller side, which is 240 for a 100 by 60 target.
    return menu
      .add(new SeekbarsSubMenu(getString(R.string.t_Center), R.drawable.ic_gps_fixed_black_24dp)
        .add(new PixelsOpt(getString(R.string.t_Center_x), R.drawable.ic_swap_horiz_black_24dp,
          filter.u_center_cc.getX(), w / 2 - w, w / 2 + w, new OnChangedFloatListener() {
          @Override
          public void onChanged(float value) {
            filter.u_center_cc.setX(value);
            requestRender();
          }
        }))
        .add(new PixelsOpt(getString(R.string.t_Center_Y), R.drawable.ic_swap_vert_black_24dp,
          filter.u_center_cc.getY(), h / 2 - h, h / 2 + h, new OnChangedFloatListener() {
          @Override
          public void onChanged(float value) {
            // Only the Y component changes; X keeps the value from the other slider.
            filter.u_center_cc.setY(value);
            requestRender();
          }
        })))

      .add(new PixelsOpt(getString(R.string.t_Radius), R.drawable.ic_filter_center_focus_black_24dp,
        filter.u_radius_c.get(), 1, Math.min(w, h) * 4, new OnChangedFloatListener() {
        @Override
        public void onChanged(float value) {
          filter.u_radius_c.set(value);
          requestRender();
        }
      }))
      .add(new PercentOpt(getString(R.string.t_Scale), R.drawable.ic_size_black_24dp,
        filter.u_scale.get(), -1, 10, new OnChangedFloatListener() {
        @Override
        public void onChanged(float value) {
          // Scale takes negative values down to -1 as well as positive ones up to 10.
          filter.u_scale.set(value);
          requestRender();
        }
      }));
  }

}
