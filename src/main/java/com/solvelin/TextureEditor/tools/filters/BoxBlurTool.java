/*
 * Registers the box blur filter as a tool with five presets and a bottom menu of three controls.
 * Each control's callback writes its new value into the filter and then calls requestRender, so
 * the preview redraws after every change.
 */
package com.solvelin.TextureEditor.tools.filters;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.MenuItem;

import com.solvelin.TextureEditor.R;
import com.solvelin.TextureEditor.documents.layers.abstracts.Layer;
import com.solvelin.TextureEditor.filters.BoxBlurFilter;
import com.solvelin.TextureEditor.filters.abstracts.Filter;
import com.solvelin.TextureEditor.tools.opts.CheckOpt;
import com.solvelin.TextureEditor.tools.opts.IntOpt;
import com.solvelin.TextureEditor.tools.opts.PixelsXYOpt;
import com.solvelin.TextureEditor.tools.opts.listeners.OnChangedIntListener;
import com.solvelin.appsupport.components.menu.MenuBuilder;

public class BoxBlurTool extends FilterTool<BoxBlurFilter> {

  public static final long serialVersionUID = -4603466778292315673l;

  public static Info<BoxBlurFilter> getNewInfo() {
    return new Info<BoxBlurFilter>(R.string.t_Blur, "Blur", "2") {
      public static final long serialVersionUID = -8309409932165893253l;

      @Override
      @NonNull
      public FilterTool createTool(@Nullable Layer layer, @Nullable Filter.PresetBase<BoxBlurFilter> presetBase) {
        return new BoxBlurTool(layer, presetBase);
      }

      @Override
      @NonNull
      public Filter.PresetBase<BoxBlurFilter>[] getPresets() {
        // Fast Fall and Fast Run mirror each other, with 0 in one of the first two values and 10
        // in the other.
        return new BoxBlurFilter.Preset[]{
          new BoxBlurFilter.Preset(R.string.Smooth, "Smooth", 2, 2, 5),
          new BoxBlurFilter.Preset(R.string.Dull, "Dull", 3, 3, 2),
          new BoxBlurFilter.Preset(R.string.Fog, "Fog", 10, 10, 5),
          new BoxBlurFilter.Preset(R.string.Fast_Fall, "Fast Fall", 0, 10, 5),
          new BoxBlurFilter.Preset(R.string.Fast_Run, "Fast Run", 10, 0, 5),
        };
      }
    };
  }

  private BoxBlurTool(@Nullable Layer layer, @Nullable Filter.PresetBase<BoxBlurFilter> presetBase) {
    super(getNewInfo(), layer, presetBase);
  }

  @Nullable
  @Override
  public MenuBuilder onCreateBottomMenu(@NonNull MenuBuilder menu) {
    // One PixelsXYOpt drives both radii, each from 0 to 10, and its onChange sets both together
    // through setRadius whatever the change source.
    return menu
      .add(new PixelsXYOpt(getString(R.string.t_Radius), R.drawable.ic_size_black_24dp, null, filter.getRadiusX_c(), 0, 10, null, filter.getRadiusY_c(), 0, 10,
      new PixelsXYOpt.OnChange() {
        @Override
        public void onChange(float value1, float value2, @NonNull PixelsXYOpt.ChangeSource changeSource) {
          filter.setRadius(value1, value2);
          // Without requestRender the filter would hold the new radius while the canvas kept
          // showing the old result.
          requestRender();
        }
      }))
      .add(new IntOpt(getString(R.string.t_Iterations), R.drawable.ic_camera_black_24dp, filter.getIterations(), 1, 5, new OnChangedIntListener() {
        @Override
        public void onChanged(int value) {
          // The IntOpt range keeps iterations between 1 and 5.
          filter.setIterations(value);
          requestRender();
        }
      }))
      .add(new CheckOpt(getString(R.string.t_Premultiply_alpha), R.drawable.ic_check_box_black_24dp, filter.getPremultiplyAlpha(), new MenuItem.OnMenuItemClickListener() {
        @Override
        public boolean onMenuItemClick(MenuItem item) {
          // The toggled state is read from the menu item, and returning true marks the click as
          // handled.
          filter.setPremultiplyAlpha(item.isChecked());
          requestRender();
          return true;
        }
      }));

  }


}
