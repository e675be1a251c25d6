/*
 * Registers the marble filter as a tool with six presets and three controls. The Info from
 * getNewInfo creates tools through the private constructor, which builds a fresh Info for itself.
 * Unlike the other menus in this package, onCreateBottomMenu derives a slider limit from the size
 * of the target area. It reads the bounds each time the menu is built, so a larger target yields a
 * larger maximum scale.
 */
package com.solvelin.TextureEditor.tools.filters;

import android.graphics.Rect;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.solvelin.TextureEditor.R;
import com.solvelin.TextureEditor.documents.layers.abstracts.Layer;
import com.solvelin.TextureEditor.filters.MarbleFilter;
import com.solvelin.TextureEditor.filters.abstracts.Filter;
import com.solvelin.TextureEditor.tools.opts.PercentOpt;
import com.solvelin.TextureEditor.tools.opts.PixelsXYOpt;
import com.solvelin.appsupport.components.menu.MenuBuilder;

public class MarbleTool
        extends FilterTool<MarbleFilter> {

    public static final long serialVersionUID = 3806791948674976084L;


    /**
     * The returned Info is an anonymous subclass holding only the factory and preset logic; every
     * call creates a new one.
     */
    public static FilterTool.Info<MarbleFilter> getNewInfo() {
        return new FilterTool.Info<MarbleFilter>(R.string.t_Marble, "Marble", "4") {
            private static final long serialVersionUID = 4389084897692773877L;

            @NonNull
            @Override
            public FilterTool createTool(@Nullable Layer layer, @Nullable Filter.PresetBase<MarbleFilter> preset) {
                return new MarbleTool(layer, preset);
            }


            @NonNull
            @Override
            public Filter.PresetBase<MarbleFilter>[] getPresets() {
                // Larger and Ruffled keep equal first and second values (0.03 and 0.01). Huge,
                // Medium and Small vary only the first value. Rippled is the only preset whose
                // last value is 10 instead of 1.
                return new MarbleFilter.Preset[] {
                        new MarbleFilter.Preset(R.string.Larger, "Larger", 0.03f, 0.03f, 1f, 1f),
                        new MarbleFilter.Preset(R.string.Ruffled, "Ruffled", 0.01f, 0.01f, 1f, 1f),
                        new MarbleFilter.Preset(R.string.Huge, "Huge", 0.05f, 0.03f, 1f, 1f),
                        new MarbleFilter.Preset(R.string.Rippled, "Rippled", 0.05f, 0.05f, 1f, 10f),
                        new MarbleFilter.Preset(R.string.Medium, "Medium", 0.018f, 0.03f, 1f, 1f),
                        new MarbleFilter.Preset(R.string.Small, "Small", 0.005f, 0.03f, 1f, 1f),
                };
            }
        };
    }


    private MarbleTool(@Nullable Layer layer, @Nullable Filter.PresetBase<MarbleFilter> preset) {
        super(getNewInfo(), layer, preset);
    }


    @Override
    @Nullable
    public MenuBuilder onCreateBottomMenu(@NonNull MenuBuilder mainMenu) {
        // Bounds are fetched at menu creation, so the X and Y limits below match the target size
        // at that moment.
        final Rect bounds = _getTargetBounds();
        final float MIN_SIZE = 0f;
        // The horizontal and vertical maxima are each a tenth of the matching bound. A 512 by 256
        // target gives 51.2 and 25.6. A zero-width target gives a maximum of 0, equal to MIN_SIZE.
        final float maxSizeX = bounds.width() * 0.1f;
        final float maxSizeY = bounds.height() * 0.1f;

        // Scale is a two-axis control over u_scale_c with separate X and Y limits. Amount and
        // Turbulence both run from 0 to 10 and are bound directly to their filter fields.
        return mainMenu
                .add(new PixelsXYOpt(
                        getString(R.string.t_Scale),
                        R.drawable.ic_photo_size_select_large_black_24dp,
                        null,
                        MIN_SIZE,
                        maxSizeX,
                        null,
                        MIN_SIZE,
                        maxSizeY,
                        filter.u_scale_c,
                        this
                ))
                .add(new PercentOpt(
                        getString(R.string.t_Amount),
                        R.drawable.ic_exposure_black_24dp,
                        0,
                        10,
                        filter.u_amount,
                        this
                ))
                .add(new PercentOpt(
                        getString(R.string.t_Turbulence),
                        R.drawable.ic_leak_add_black_24dp,
                        0,
                        10,
                        filter.u_turbulence,
                        this
                ))
        ;
    }

}
