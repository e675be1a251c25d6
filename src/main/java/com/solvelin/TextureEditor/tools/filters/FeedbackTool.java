/*
 * Exposes a feedback filter as an editing tool: the descriptor from getNewInfo names the filter,
 * supplies six presets and constructs the tool. The FilterTool base turns the selected preset into
 * the live filter and keeps it attached to the preview layers. The bottom menu binds eight
 * controls directly to the filter's fields with this tool as change listener, so each control
 * edits the stored value as-is within its own fixed range, with no rescaling against the layer
 * size.
 */
package com.solvelin.TextureEditor.tools.filters;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.solvelin.TextureEditor.R;
import com.solvelin.TextureEditor.documents.layers.abstracts.Layer;
import com.solvelin.TextureEditor.filters.FeedbackFilter;
import com.solvelin.TextureEditor.filters.abstracts.Filter;
import com.solvelin.TextureEditor.tools.opts.DegreesOpt;
import com.solvelin.TextureEditor.tools.opts.IntOpt;
import com.solvelin.TextureEditor.tools.opts.PercentOpt;
import com.solvelin.TextureEditor.tools.opts.PercentXYOpt;
import com.solvelin.appsupport.components.menu.MenuBuilder;

public class FeedbackTool extends FilterTool<FeedbackFilter> {
    public static final long serialVersionUID = -334370710531838493L;

    public static FilterTool.Info<FeedbackFilter> getNewInfo() {
        // The descriptor uses the label "Feedback" and the analytics category "2"; each call
        // returns a new descriptor.
        return new FilterTool.Info<FeedbackFilter>(R.string.t_Feedback, "Feedback", "2") {
            public static final long serialVersionUID = 6254395304451566331L;

            @NonNull
            @Override
            public FilterTool createTool(@Nullable Layer targetLayer, @Nullable Filter.PresetBase<FeedbackFilter> preset) {
                return new FeedbackTool(targetLayer, preset);
            }


            @NonNull
            @Override
            public Filter.PresetBase<FeedbackFilter>[] getPresets() {
                // "Tipsy" is first in the list, so it is used whenever a tool is created without
                // an explicit preset. Every entry passes its numbers to the preset constructor in
                // the same positional order.
                return new FeedbackFilter.Preset[]{
                        new FeedbackFilter.Preset(R.string.Tipsy, "Tipsy",
                                0, 0, 0, 0.04f, 1, 0,
                                0.5f, 0.5f, 3),
                        new FeedbackFilter.Preset(R.string.Drunk, "Drunk",
                                -.5f, 175f, 170f, 0.04f, 1, 0,
                                1, 1, 3),
                        new FeedbackFilter.Preset(R.string.Fast_Zoom, "Fast Zoom",
                                0, 20, 0, 0.4f, 1, 0,
                                0.5f, 0.5f, 3),
                        new FeedbackFilter.Preset(R.string.Front_Motion, "Front Motion",
                                0, 0, 0, 0.2f, 1, 0,
                                0.5f, 0.5f, 2),
                        new FeedbackFilter.Preset(R.string.Side_Zoom, "Side Zoom",
                                0.2f, 10, 0, 0.4f, 1, 0,
                                0.5f, 0.5f, 3),
                        new FeedbackFilter.Preset(R.string.Side_Motion, "Side Motion",
                                0.3f, 10, 0, 0.01f, 1, 0,
                                0.5f, 0.5f, 3)
                };
            }
        };
    }

    /**
     * The constructor is private, so tools are created only through the descriptor's createTool.
     */
    private FeedbackTool(@Nullable Layer targetLayer, @Nullable Filter.PresetBase<FeedbackFilter> preset) {
        super(getNewInfo(), targetLayer, preset);
    }

    /**
     * The menu is rebuilt from the filter's current fields, so after a preset change each control
     * starts from the new preset's values.
     */
    @Nullable
    @Override
    public MenuBuilder onCreateBottomMenu(@NonNull MenuBuilder bottomMenu) {
        // Controls appear in the menu in the order they are added. Distance runs from -0.5 to 0.5
        // and has no icon. Zoom runs from 0 to 0.5, and both alpha sliders from 0 to 1. The center
        // runs from -1 to 1 on each axis, and iterations take integers from 0 to 10.
        return bottomMenu
                .add(new PercentOpt(getString(R.string.t_Distance), null,
                        -0.5f, 0.5f, filter.u_distance_u, this))
                .add(new DegreesOpt(getString(R.string.t_Angle), R.drawable.ic_replay_black_24dp,
                        filter.u_angleDeg, DegreesOpt.Unit.DEGREES, this))
                .add(new DegreesOpt(getString(R.string.t_Rotation), R.drawable.ic_replay_black_24dp,
                        filter.u_rotationDeg, DegreesOpt.Unit.DEGREES, this))
                .add(new PercentOpt(getString(R.string.t_Zoom), R.drawable.ic_size_black_24dp,
                        0, 0.5f, filter.u_zoom, this))
                .add(new PercentOpt(getString(R.string.t_Start_alpha), R.drawable.ic_visibility_black_24dp,
                        0, 1, filter.u_startAlpha, this))
                .add(new PercentOpt(getString(R.string.t_End_alpha), R.drawable.ic_visibility_black_24dp,
                        0, 1, filter.u_endAlpha, this))
                .add(new PercentXYOpt(getString(R.string.t_Center), R.drawable.ic_photo_size_select_large_black_24dp,
                        -1, 1, -1, 1, filter.u_center_uu, this))
                .add(new IntOpt(getString(R.string.t_Iterations), R.drawable.ic_blur_black_24dp,
                        0, 10, filter.u_iterations, this))
                ;
    }
}
