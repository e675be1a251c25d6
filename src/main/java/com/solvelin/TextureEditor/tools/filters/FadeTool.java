/*
 * Exposes a fade filter as an editing tool: getNewInfo builds the descriptor that names the
 * filter, lists its presets and constructs the tool, and the FilterTool base turns the chosen
 * preset into the live filter. The bottom menu binds the angle, side count, fade start, fade width
 * and invert controls to that filter. The two fade sliders convert between the filter's
 * canvas-unit values and a 0–1 fraction of the target's shorter side.
 */
package com.solvelin.TextureEditor.tools.filters;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.solvelin.TextureEditor.R;
import com.solvelin.TextureEditor.documents.layers.abstracts.Layer;
import com.solvelin.TextureEditor.filters.FadeFilter;
import com.solvelin.TextureEditor.filters.abstracts.Filter;
import com.solvelin.TextureEditor.tools.opts.CheckOpt;
import com.solvelin.TextureEditor.tools.opts.DegreesOpt;
import com.solvelin.TextureEditor.tools.opts.IntOpt;
import com.solvelin.TextureEditor.tools.opts.PercentOpt;
import com.solvelin.TextureEditor.tools.opts.listeners.OnChangedFloatListener;
import com.solvelin.appsupport.components.menu.MenuBuilder;

public class FadeTool extends FilterTool<FadeFilter> {
    public static final long serialVersionUID = 946829395261343499L;

    public static FilterTool.Info<FadeFilter> getNewInfo() {
        // The descriptor carries the label "Fade" and the category "6", which are used for
        // analytics; each call returns a new instance.
        return new FilterTool.Info<FadeFilter>(R.string.t_Fade, "Fade", "6") {
            private static final long serialVersionUID = -6600938699296322306L;

            @NonNull
            @Override
            public FilterTool createTool(@Nullable Layer targetLayer, @Nullable Filter.PresetBase<FadeFilter> preset) {
                return new FadeTool(targetLayer, preset);
            }

            @NonNull
            @Override
            public Filter.PresetBase<FadeFilter>[] getPresets() {
                // Order matters: FilterTool falls back to the first entry, so a tool created
                // without a preset starts as "Fade Right".
                return new FadeFilter.Preset[]{
                        new FadeFilter.Preset(R.string.Fade_Right, "Fade Right", 0, 1, 0.5f, 1, true),
                        new FadeFilter.Preset(R.string.Cut_Corner, "Cut Corner", 45, 1, 1, 0.5f, true),
                        new FadeFilter.Preset(R.string.Fade_Left, "Fade Left", 0, 1, 0, 1, false),
                        new FadeFilter.Preset(R.string.Leave_Corner, "Leave Corner", 45, 1, 1, 0.5f, false),
                        new FadeFilter.Preset(R.string.Fade_Corner, "Fade Corner", 0, 2, 0.5f, 1, true)
                };
            }
        };
    }

    private FadeTool(@Nullable Layer targetLayer, @Nullable Filter.PresetBase<FadeFilter> preset) {
        // Each tool builds its own fresh descriptor instead of sharing one.
        super(getNewInfo(), targetLayer, preset);
    }

    @Nullable
    @Override
    public MenuBuilder onCreateBottomMenu(@NonNull MenuBuilder bottomMenu) {
        // s is the shorter side of the target layer's bounds, or of the canvas when no layer is
        // targeted. It is captured once, so both fade sliders keep this scale until the menu is
        // built again.
        final float s = Math.min(_getTargetBounds().width(), _getTargetBounds().height());
        // The side control accepts only the integers 1 and 2. The angle, sides and invert options
        // report their changes through this tool as listener, while the two fade sliders use their
        // own listeners below to rescale values.
        return bottomMenu
                .add(new DegreesOpt(getString(R.string.t_Angle), R.drawable.ic_rotate_left_black_24dp,
                        filter.u_angleRad, DegreesOpt.Unit.RADIANS, this))
                .add(new IntOpt(getString(R.string.t_Sides), R.drawable.ic_code_black_24dp,
                        1, 2, filter.u_sides, this))

                .add(new PercentOpt(getString(R.string.t_Fade_start), R.drawable.ic_keyboard_arrow_left_black_24dp,
                        filter.u_fadeStart_c.get() / s,
                        0, 1, new OnChangedFloatListener() {
                    @Override
                    public void onChanged(float u_fadeStart_u) {
                        // Converts the slider fraction back to canvas units. With bounds of
                        // 200×100, s is 100, so a stored start of 50 shows as 0.5, and moving the
                        // slider to 0.3 stores 30.
                        filter.u_fadeStart_c.set(u_fadeStart_u * s);
                        // A refresh is needed because this listener writes the filter directly
                        // rather than going through the tool's own listener.
                        refresh();
                    }
                }))
                .add(new PercentOpt(getString(R.string.t_Fade_width), R.drawable.ic_keyboard_arrow_right_black_24dp,
                        filter.u_fadeWidth_c.get() / s,
                        0, 1, new OnChangedFloatListener() {
                    @Override
                    public void onChanged(float u_fadeWidth_u) {
                        // This applies the same fraction-to-canvas conversion to the fade width,
                        // using the same captured s.
                        filter.u_fadeWidth_c.set(u_fadeWidth_u * s);
                        refresh();
                    }
                }))

                .add(new CheckOpt(getString(R.string.t_Invert), R.drawable.ic_flip_black_24dp,
                        filter.u_invert, this))
                ;
    }
}
