/*
 * Registers the motion-blur filter as a tool with one preset and four controls. getNewInfo refers
 * to Info without the FilterTool qualifier, which works because the nested type is inherited from
 * FilterTool. The constructor builds a fresh Info for the superclass. The menu binds distance,
 * angle, zoom and rotation controls to fields of the inherited filter.
 */
package com.solvelin.TextureEditor.tools.filters;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.solvelin.TextureEditor.R;
import com.solvelin.TextureEditor.documents.layers.abstracts.Layer;
import com.solvelin.TextureEditor.filters.MotionBlurFilter;
import com.solvelin.TextureEditor.filters.abstracts.Filter;
import com.solvelin.TextureEditor.tools.opts.DegreesOpt;
import com.solvelin.TextureEditor.tools.opts.PercentOpt;
import com.solvelin.TextureEditor.tools.opts.PixelsOpt;
import com.solvelin.appsupport.components.menu.MenuBuilder;

public class MotionBlurTool
        extends FilterTool<MotionBlurFilter> {

    private static final long serialVersionUID = 3505156843979593297L;


    /**
     * Each call creates a new anonymous Info. Its createTool is the only path to the private
     * constructor.
     */
    public static Info<MotionBlurFilter> getNewInfo() {
        return new Info<MotionBlurFilter>(R.string.t_Motion_blur, "MotionBlur", "2") {
            private static final long serialVersionUID = -3380232487508379594L;

            @NonNull
            @Override
            public FilterTool createTool(@Nullable Layer layer, @Nullable Filter.PresetBase<MotionBlurFilter> preset) {
                return new MotionBlurTool(layer, preset);
            }


            @NonNull
            @Override
            public Filter.PresetBase<MotionBlurFilter>[] getPresets() {
                // The preset's four numbers go to the Preset constructor in order; there is only
                // one entry, labelled with the tool name.
                return new MotionBlurFilter.Preset[] {
                        new MotionBlurFilter.Preset(R.string.t_Motion_blur, "Motion blur", 5f, 200f, 0.05f, 2f),
                };
            }
        };
    }


    private MotionBlurTool(@Nullable Layer layer, @Nullable Filter.PresetBase<MotionBlurFilter> preset) {
        super(getNewInfo(), layer, preset);
    }


    @Override
    @Nullable
    public MenuBuilder onCreateBottomMenu(@NonNull MenuBuilder mainMenu) {
        // The distance slider uses a fixed 0 to 20 range, independent of the target size, unlike
        // MarbleTool, which scales its limit by the bounds.
        final float MIN_SIZE = 0f;
        final float MAX_SIZE = 20f;
        // Both angle controls pass DegreesOpt.Unit.DEGREES with their Deg-suffixed fields. Zoom
        // runs from 0 to 5 and reuses the same drawable as Distance.
        return mainMenu
                .add(new PixelsOpt(
                        getString(R.string.t_Distance),
                        R.drawable.ic_swap_horiz_black_24dp,
                        MIN_SIZE,
                        MAX_SIZE,
                        filter.u_moveDistance_c,
                        this
                ))
                .add(new DegreesOpt(
                        getString(R.string.t_Angle),
                        R.drawable.ic_rotate_left_black_24dp,
                        filter.u_moveAngleDeg,
                        DegreesOpt.Unit.DEGREES,
                        this
                ))
                .add(new PercentOpt(
                        getString(R.string.t_Zoom),
                        R.drawable.ic_swap_horiz_black_24dp,
                        0,
                        5,
                        filter.u_zoom,
                        this
                ))
                .add(new DegreesOpt(
                        getString(R.string.t_Rotation),
                        R.drawable.ic_rotate_left_black_24dp,
                        filter.u_rotationDeg,
                        DegreesOpt.Unit.DEGREES,
                        this
                ))
        ;
    }

}
