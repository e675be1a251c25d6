/*
 * Exposes a flare filter as an editing tool: getNewInfo builds the descriptor that names it, lists
 * eleven presets and constructs the tool. The FilterTool base turns the chosen preset into the
 * live filter shown on the preview layers. The bottom menu binds the color, amounts, ring width,
 * center and radius to the filter. Its pixel-based limits are taken from the target's bounds when
 * the menu is built, so they follow the size of the layer or canvas being filtered.
 */
package com.solvelin.TextureEditor.tools.filters;

import android.graphics.Rect;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.solvelin.TextureEditor.R;
import com.solvelin.TextureEditor.documents.layers.abstracts.Layer;
import com.solvelin.TextureEditor.filters.FlareFilter;
import com.solvelin.TextureEditor.filters.abstracts.Filter;
import com.solvelin.TextureEditor.tools.opts.ColorOpt;
import com.solvelin.TextureEditor.tools.opts.PercentOpt;
import com.solvelin.TextureEditor.tools.opts.PixelsOpt;
import com.solvelin.TextureEditor.tools.opts.PixelsXYOpt;
import com.solvelin.appsupport.components.menu.MenuBuilder;

public class FlareTool extends FilterTool<FlareFilter> {
    public static final long serialVersionUID = 4141666121066238309L;

    public static FilterTool.Info<FlareFilter> getNewInfo() {
        // The descriptor uses the label "Flare" and the analytics category "1"; each call returns
        // a new descriptor.
        return new FilterTool.Info<FlareFilter>(R.string.t_Flare, "Flare", "1") {
            public static final long serialVersionUID = -5853943081137164687L;

            @NonNull
            @Override
            public FilterTool createTool(@Nullable Layer targetLayer, @Nullable Filter.PresetBase<FlareFilter> preset) {
                return new FlareTool(targetLayer, preset);
            }


            @NonNull
            @Override
            public Filter.PresetBase<FlareFilter>[] getPresets() {
                // "Firefly" comes first, so it is the preset used whenever none is given. Colors
                // are packed ARGB integers as Android uses them, and the remaining numbers are
                // passed positionally in the same order for every entry.
                return new FlareFilter.Preset[]{
                        new FlareFilter.Preset(R.string.Firefly, "Firefly", 0xfffffed8,
                                0.01f, 1, 0.1f, 8f, 0.25f, 0.25f, 0.1f),
                        new FlareFilter.Preset(R.string.Star, "Star", 0xffffffff,
                                0, 2, 0, 6f, 0.75f, 0.25f, 1f),
                        new FlareFilter.Preset(R.string.Sun_Glare, "Sun Glare",
                                0xffffff00, 0.04f, 10, 0.2f, 15f, 0.75f, 0.25f, 0.3f),
                        new FlareFilter.Preset(R.string.Star_Glare, "Star Glare", 0xffffffff,
                                0.02f, 2, 0.2f, 15f, 0.75f, 0.25f, 0.5f),
                        new FlareFilter.Preset(R.string.Warm_Glow, "Warm Glow", 0xfffffed8,
                                0.05f, 2, 0.2f, 8f, 0.75f, 0.25f, 0.5f),
                        new FlareFilter.Preset(R.string.Orb, "Orb", 0xff8dc9f9,
                                0.03f, 20, 0.4f, 6f, 0.75f, 0.25f, 0.12f),
                        new FlareFilter.Preset(R.string.Star_Right, "Star Right", 0xffffffff,
                                0, 2, 0, 4f, 0.75f, 0.5f, 1f),
                        new FlareFilter.Preset(R.string.Star_BR, "Star BR", 0xffffffff,
                                0, 2, 0, 5f, 0.75f, 0.75f, 1f),

                        new FlareFilter.Preset(R.string.Star_TL, "Star TL", 0xffffffff,
                                0, 2, 0, 7f, 0.25f, 0.25f, 1f),
                        new FlareFilter.Preset(R.string.Star_Left, "Star Left", 0xffffffff,
                                0, 2, 0, 4f, 0.25f, 0.5f, 1f),
                        new FlareFilter.Preset(R.string.Star_BL, "Star BL", 0xffffffff,
                                0, 2, 0, 5f, 0.25f, 0.75f, 1f)
                };
            }
        };
    }

    private FlareTool(@Nullable Layer targetLayer, @Nullable Filter.PresetBase<FlareFilter> preset) {
        // Each tool gets its own fresh descriptor.
        super(getNewInfo(), targetLayer, preset);
    }

    @Nullable
    @Override
    public MenuBuilder onCreateBottomMenu(@NonNull MenuBuilder bottomMenu) {
        // r is the target layer's bounds, or the canvas when all layers are filtered. It is read
        // once, so later size changes are seen only when the menu is rebuilt.
        Rect r = _getTargetBounds();
        // s is the shorter side. For bounds of 400×300, s is 300, so the ring width slider spans 0
        // to 30 pixels and the radius spans 0 to 300.
        float s = Math.min(r.width(), r.height());
        // The color control starts from the filter's current color. The base and ray amounts run
        // from 0 to 20 and the ring amount from 0 to 1. The center limits come straight from r's
        // edges, so the center can be placed anywhere inside the target. Every option reports its
        // changes through this tool as listener.
        return bottomMenu
                .add(new ColorOpt(getString(R.string.t_Color), null,
                        filter.u_color.get(), this))
                .add(new PercentOpt(getString(R.string.t_Base_amount), R.drawable.ic_size_black_24dp,
                        0, 20, filter.u_baseAmount, this))
                .add(new PercentOpt(getString(R.string.t_Ring_amount), R.drawable.ic_brightness_5_black_24dp,
                        0, 1, filter.u_ringAmount, this))
                .add(new PixelsOpt(getString(R.string.t_Ring_width), R.drawable.ic_brightness_5_black_24dp,
                        0, s * 0.1f, 8192, filter.u_ringWidth_c, this))
                .add(new PercentOpt(getString(R.string.t_Ray_amount), R.drawable.ic_wb_sunny_black_24dp,
                        0, 20, filter.u_rayAmount, this))
                .add(new PixelsXYOpt(getString(R.string.t_Center), R.drawable.ic_gps_fixed_black_24dp,
                        null, r.left, r.right,
                        null, r.top, r.bottom,
                        filter.u_center_cc, this))
                .add(new PixelsOpt(getString(R.string.t_Radius), R.drawable.ic_brightness_5_black_24dp,
                        0, s, filter.u_radius_c, this));
    }
}
