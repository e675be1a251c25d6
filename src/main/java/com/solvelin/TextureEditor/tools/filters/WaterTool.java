/*
 * Builds the water ripple tool, whose menu converts between pixel-valued uniforms and slider
 * fractions of the target size. The Info from getNewInfo creates tools through the private
 * constructor and lists six presets. onCreateBottomMenu reads the target bounds and builds six
 * options. Wavelength and radius are shown as fractions of the smaller target side, and the center
 * is shown as fractions of the width and height measured from the left and top edges. Each custom
 * listener converts the slider value back to pixels, stores it in the matching uniform and calls
 * refresh. Amplitude is bound directly with this tool as the listener.
 */
package com.solvelin.TextureEditor.tools.filters;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.solvelin.TextureEditor.R;
import com.solvelin.TextureEditor.documents.layers.abstracts.Layer;
import com.solvelin.TextureEditor.filters.WaterFilter;
import com.solvelin.TextureEditor.filters.abstracts.Filter;
import com.solvelin.TextureEditor.tools.opts.PercentOpt;
import com.solvelin.TextureEditor.tools.opts.listeners.OnChangedFloatListener;
import com.solvelin.appsupport.components.menu.MenuBuilder;

public class WaterTool
        extends FilterTool<WaterFilter> {

    public static final long serialVersionUID = 5572322503059862664L;

    public static Info<WaterFilter> getNewInfo() {
        return new Info<WaterFilter>(R.string.t_Water, "Water", "4") {
            private static final long serialVersionUID = 6762883391261172622L;

            @NonNull
            public FilterTool createTool(@Nullable Layer layer, @Nullable Filter.PresetBase<WaterFilter> preset) {
                return new WaterTool(layer, preset);
            }

            @NonNull
            public Filter.PresetBase<WaterFilter>[] getPresets() {
                return new WaterFilter.Preset[]{
                        new WaterFilter.Preset(R.string.Ripples,            "Ripples",        0.04f, 1f,    0f, 0.5f, 0.5f, 2f),
                        new WaterFilter.Preset(R.string.Strong_Up_Ripple,   "Strong Up Ripple", 0.12f, 10f,   0f, 0.5f, 1f, 0.8f),
                        new WaterFilter.Preset(R.string.Splash,           "Splash",           0.03f, 10f,   0f, 0.5f, 0.5f, 2f),
                        new WaterFilter.Preset(R.string.Gentle_Up_Ripple,   "Gentle Up Ripple", 0.01f, 1.5f, 0f, 0.5f, 1f, 0.8f),
                        new WaterFilter.Preset(R.string.Large,                "Large",            0.12f, 10f,   0f, 0.5f, 0.5f, 0.8f),
                        new WaterFilter.Preset(R.string.Distort,            "Distort",           0.24f, 4f,    0f, 0.5f, 0.5f, 0.8f),
                };
            }
        };
    }

    private WaterTool(@Nullable Layer layer, @Nullable Filter.PresetBase<WaterFilter> preset) {
        super(getNewInfo(), layer, preset);
    }

    // region Menu
    // ============================================================

    @Override
    public @Nullable MenuBuilder onCreateBottomMenu(@NonNull MenuBuilder mBS) {
        // Width, height, left and top are captured once here. The listeners below keep using these
        // values, so their conversions follow the bounds as they were when the menu was built.
        final float w = _getTargetBounds().width();
        final float h = _getTargetBounds().height();
        final int left = _getTargetBounds().left, top = _getTargetBounds().top;
        // wavelength and radius are shown relative to the smaller side of the target
        final float wh = Math.min(w, h);
        // For an 800x600 target wh is 600, so the Wavelength slider's 0.01 to 0.3 span maps to 6
        // to 180 pixels. The Radius slider's 0.01 to 2.5 span maps to 6 to 1500 pixels.
        return mBS.add(
                new PercentOpt(getString(R.string.t_Wavelength),
                        R.drawable.ic_looks_black_24dp,
                        filter.u_wavelength_c.get() / wh, 0.01f, 0.3f,
                        new OnChangedFloatListener() {
                            @Override
                            public void onChanged(float value) {
                                // Converts the fraction back to pixels: 0.05 with a wh of 600
                                // stores 30 in u_wavelength_c.
                                filter.u_wavelength_c.set(value * wh);
                                refresh();
                            }
                        }))
                .add(new PercentOpt(getString(R.string.t_Amplitude),
                        R.drawable.ic_leak_add_black_24dp,
                        0f, 50f, filter.u_amplitude, this))
                .add(new PercentOpt(getString(R.string.t_Phase),
                        R.drawable.ic_exposure_black_24dp,
                        filter.u_phase_c.get(), 0, 5,
                        new OnChangedFloatListener() {
                            @Override
                            public void onChanged(float value) {
                                // Unlike the size-based options, phase is stored unscaled, with
                                // the slider running from 0 to 5.
                                filter.u_phase_c.set(value);
                                refresh();
                            }
                        }))
                .add(new PercentOpt(getString(R.string.t_Center_X),
                        R.drawable.ic_swap_horiz_black_24dp,
                        (filter.u_center_cc.getX() - left) / w, 0, 1,
                        new OnChangedFloatListener() {
                            @Override
                            public void onChanged(float value) {
                                // The center is a fraction of w from the left, e.g. 0.5 gives left+400
                                // for a width of 800. Y uses top and h the same way.
                                filter.u_center_cc.setX(left + value * w);
                                refresh();
                            }
                        }))
                .add(new PercentOpt(getString(R.string.t_Center_Y),
                        R.drawable.ic_swap_vert_black_24dp,
                        (filter.u_center_cc.getY() - top) / h, 0, 1,
                        new OnChangedFloatListener() {
                            @Override
                            public void onChanged(float value) {
                                // Uses the same mapping as X, but vertically: 0 puts the center on
                                // the top edge and 1 puts it at top + h. The slider's start value
                                // (getY - top) / h inverts this, so a stored center of top + 300
                                // with h of 600 shows as 0.5.
                                filter.u_center_cc.setY(top + value * h);
                                refresh();
                            }
                        }))
                .add(new PercentOpt(getString(R.string.t_Radius),
                        R.drawable.ic_size_black_24dp,
                        filter.u_radius_c.get() / wh, 0.01f, 2.5f,
                        new OnChangedFloatListener() {
                            @Override
                            public void onChanged(float value) {
                                // Radius is scaled by the same wh as wavelength, so 2.5 with a wh
                                // of 600 stores 1500 pixels, which is larger than the target
                                // itself.
                                filter.u_radius_c.set(value * wh);
                                refresh();
                            }
                        }));
    }

}
