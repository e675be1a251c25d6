/*
 * Registers the marble-texture filter as an editor tool and builds its controls. getNewInfo
 * returns an anonymous Info whose createTool calls the private constructor and whose getPresets
 * supplies five fixed presets. The constructor calls getNewInfo again, so every tool gets its own
 * newly built Info rather than a shared one. onCreateBottomMenu then adds five controls, each
 * bound to one field of the inherited filter and given this tool as its last argument.
 */
package com.solvelin.TextureEditor.tools.filters;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.solvelin.TextureEditor.R;
import com.solvelin.TextureEditor.documents.layers.abstracts.Layer;
import com.solvelin.TextureEditor.filters.MarbleTexFilter;
import com.solvelin.TextureEditor.filters.abstracts.Filter;
import com.solvelin.TextureEditor.tools.opts.DegreesOpt;
import com.solvelin.TextureEditor.tools.opts.PercentOpt;
import com.solvelin.appsupport.components.menu.MenuBuilder;

public class MarbleTexTool
        extends FilterTool<MarbleTexFilter> {

    public static final long serialVersionUID = 2563589854488442101L;


    /**
     * Builds a new Info on every call; nothing is cached, so callers that compare Info objects get
     * a different instance each time.
     */
    public static FilterTool.Info<MarbleTexFilter> getNewInfo() {
        return new FilterTool.Info<MarbleTexFilter>(R.string.t_Marble_Texture, "MarbleTex", "4") {
            private static final long serialVersionUID = -1970680237127814933L;

            @NonNull
            @Override
            public FilterTool createTool(@Nullable Layer layer, @Nullable Filter.PresetBase<MarbleTexFilter> preset) {
                return new MarbleTexTool(layer, preset);
            }


            @NonNull
            @Override
            public Filter.PresetBase<MarbleTexFilter>[] getPresets() {
                // Each five-number tuple goes straight to the Preset constructor in its argument
                // order. Turbulent, Wall and Mozaic differ only in the first value (80, 128, 25).
                // Large Turbulent uses 128 like Wall but also changes the third value from 0 to 90
                // and the last from 0.3 to 1.
                return new MarbleTexFilter.Preset[] {
                        new MarbleTexFilter.Preset(R.string.Turbulent, "Turbulent", 80f, 1f, 0f, 5f, 0.3f),
                        new MarbleTexFilter.Preset(R.string.Bumpy, "Bumpy", 32f, 1f, 0f, 1f, 0.5f),
                        new MarbleTexFilter.Preset(R.string.Wall, "Wall", 128f, 1f, 0f, 5f, 0.3f),
                        new MarbleTexFilter.Preset(R.string.Large_Turbulent, "Large Turbulent", 128f, 1f, 90f, 5f, 1f),
                        new MarbleTexFilter.Preset(R.string.Mozaic, "Mozaic", 25f, 1f, 0f, 5f, 0.3f),
                };
            }
        };
    }


    /**
     * Private, so instances come only from the Info's createTool. A null layer or preset is
     * forwarded to the superclass unchanged.
     */
    private MarbleTexTool(@Nullable Layer layer, @Nullable Filter.PresetBase<MarbleTexFilter> preset) {
        super(getNewInfo(), layer, preset);
    }


    @Override
    @Nullable
    public MenuBuilder onCreateBottomMenu(@NonNull MenuBuilder mainMenu) {
        // Every option gets the filter field object rather than its current value, and the result
        // of the last add in the chain is returned. Only Stretch turns on setGeometricSeekbar; its
        // range of 0.1 to 10 is reciprocal around 1, a factor of 100 from end to end. Angle is the
        // one control here built with DegreesOpt.Unit.RADIANS, paired with u_angleRad, while
        // MotionBlurTool passes DEGREES for its angles.
        return mainMenu
                .add(new PercentOpt(
                        getString(R.string.t_Scale),
                        R.drawable.ic_size_black_24dp,
                        0.1f,
                        128,
                        filter.u_scale,
                        this
                ))
                .add(new PercentOpt(
                        getString(R.string.t_Stretch),
                        R.drawable.ic_format_line_spacing_black_24dp,
                        0.1f,
                        10,
                        filter.u_stretch, this
                ).setGeometricSeekbar(true))
                .add(new DegreesOpt(
                        getString(R.string.t_Angle),
                        R.drawable.ic_rotate_left_black_24dp,
                        filter.u_angleRad,
                        DegreesOpt.Unit.RADIANS,
                        this
                ))
                .add(new PercentOpt(
                        getString(R.string.t_Turbulence),
                        R.drawable.ic_leak_add_black_24dp,
                        0,
                        5,
                        filter.u_turbulence,
                        this
                ))
                .add(new PercentOpt(
                        getString(R.string.t_Turbulence_factor),
                        R.drawable.ic_looks_black_24dp,
                        0,
                        1,
                        filter.u_turbulenceFactor,
                        this
                ))
        ;
    }

}
