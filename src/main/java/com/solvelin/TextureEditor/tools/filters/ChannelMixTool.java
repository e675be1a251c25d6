/*
 * Registers the channel mix filter as a tool with twelve presets and a bottom menu of six sliders.
 * Each slider is bound to one filter uniform, ranges from 0 to 1 and passes this tool as its
 * listener. The presets likewise hold six values each, all within 0 to 1.
 */
package com.solvelin.TextureEditor.tools.filters;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.solvelin.TextureEditor.R;
import com.solvelin.TextureEditor.documents.layers.abstracts.Layer;
import com.solvelin.TextureEditor.filters.ChannelMixFilter;
import com.solvelin.TextureEditor.filters.abstracts.Filter;
import com.solvelin.TextureEditor.tools.opts.PercentOpt;
import com.solvelin.appsupport.components.menu.MenuBuilder;

public class ChannelMixTool extends FilterTool<ChannelMixFilter> {

  public static final long serialVersionUID = -6393904797909340712l;

  public static Info<ChannelMixFilter> getNewInfo() {
    return new Info<ChannelMixFilter>(R.string.t_Mix, "ChannelMix", "0") {
      private static final long serialVersionUID = 4088234601906019888l;

      @Override
      @NonNull
      public FilterTool createTool(@Nullable Layer layer, @Nullable Filter.PresetBase<ChannelMixFilter> presetBase) {
        // createTool is the only way to build an instance outside this class, because the
        // constructor is private.
        return new ChannelMixTool(layer, presetBase);
      }

      @Override
      @NonNull
      public Filter.PresetBase<ChannelMixFilter>[] getPresets() {
        // Violet Skin sets every value to 1, while Yellow Mix and Green Mix set a single value to
        // 1 and the rest to 0.
        return new ChannelMixFilter.Preset[]{
          new ChannelMixFilter.Preset(R.string.Yellow_mix, "Yellow Mix", 0, 0, 0, 0, 1, 0),
          new ChannelMixFilter.Preset(R.string.Blush, "Blush", 1f, 0.78f, 0.39f, 0.5f, 0.57f, 0.1f),
          new ChannelMixFilter.Preset(R.string.Red_vintage, "Red Vintage", 0, 1, 0, 0, 1, 0),
          new ChannelMixFilter.Preset(R.string.Redish, "Redish", 0, 0.38f, 1f, 0.22f, 0.04f, 0.42f),
          new ChannelMixFilter.Preset(R.string.Violet_skin, "Violet Skin", 1, 1, 1, 1, 1, 1),
          new ChannelMixFilter.Preset(R.string.Violet_vintage, "Violet Vintage", 0, 0, 1, 0, 0, 1),
          new ChannelMixFilter.Preset(R.string.Green_vintage, "Green Vintage", 1, 0, 0, 1, 0, 0),
          new ChannelMixFilter.Preset(R.string.Vintage_mix, "Vintage Mix", 1, 1, 0, 1, 1, 0),
          new ChannelMixFilter.Preset(R.string.Green_mix, "Green Mix", 0, 0, 0, 1, 0, 0),
          new ChannelMixFilter.Preset(R.string.Dinky, "Dinky", 0.42f, 1, 1, 0.35f, 0.12f, 0.82f),
          new ChannelMixFilter.Preset(R.string.Lipserve, "Lipserve", 0, 1, 1, 0.67f, 0.2f, 0.2f),
          new ChannelMixFilter.Preset(R.string.Vintage, "Vintage", 0.67f, 0.82f, 0.5f, 0.59f, 1f, 0.15f)
        };
      }
    };
  }

  private ChannelMixTool(@Nullable Layer layer, @Nullable Filter.PresetBase<ChannelMixFilter> presetBase) {
    // getNewInfo runs again here, so each tool holds its own Info object.
    super(getNewInfo(), layer, presetBase);
  }

  @Nullable
  @Override
  public MenuBuilder onCreateBottomMenu(@NonNull MenuBuilder menu) {
    // Each option takes an opaque ARGB colour int as its third argument and shares one swap icon,
    // so the sliders differ only by label, colour and bound uniform.
    return menu
      .add(new PercentOpt(getString(R.string.t_Blue_green), R.drawable.ic_swap_vertical_circle_black_24dp, 0xff00bcd4, 0, 1, filter.u_blueGreen, this))
      .add(new PercentOpt(getString(R.string.t_Red_blue), R.drawable.ic_swap_vertical_circle_black_24dp, 0xff9c27b0, 0, 1, filter.u_redBlue, this))
      .add(new PercentOpt(getString(R.string.t_Green_red), R.drawable.ic_swap_vertical_circle_black_24dp, 0xffffeb3b, 0, 1, filter.u_greenRed, this))
      .add(new PercentOpt(getString(R.string.t_Into_red), R.drawable.ic_swap_vertical_circle_black_24dp, 0xfff44336, 0, 1, filter.u_intoR, this))
      .add(new PercentOpt(getString(R.string.t_Into_green), R.drawable.ic_swap_vertical_circle_black_24dp, 0xff4caf50, 0, 1, filter.u_intoG, this))
      .add(new PercentOpt(getString(R.string.t_Into_blue), R.drawable.ic_swap_vertical_circle_black_24dp, 0xff2196f3, 0, 1, filter.u_intoB, this))
      ;
  }

}
