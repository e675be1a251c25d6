/*
 * Builds the plasma filter tool: getNewInfo returns an anonymous Info that names the filter,
 * creates PlasmaTool instances through the private constructor, lists seven presets and marks the
 * filter as slow. Each constructor call passes a fresh Info from getNewInfo to FilterTool,
 * together with the layer and the optional preset. onCreateBottomMenu then ties nine options to
 * the inherited filter's parameter fields and passes the tool itself to each option.
 */
package com.solvelin.TextureEditor.tools.filters;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.solvelin.TextureEditor.R;
import com.solvelin.TextureEditor.documents.layers.abstracts.Layer;
import com.solvelin.TextureEditor.filters.PlasmaFilter;
import com.solvelin.TextureEditor.filters.abstracts.BlendFilter;
import com.solvelin.TextureEditor.filters.abstracts.Filter;
import com.solvelin.TextureEditor.tools.opts.BlendOperationOpt;
import com.solvelin.TextureEditor.tools.opts.CheckOpt;
import com.solvelin.TextureEditor.tools.opts.IntOpt;
import com.solvelin.TextureEditor.tools.opts.PercentOpt;
import com.solvelin.appsupport.components.menu.MenuBuilder;

@SuppressWarnings("WeakerAccess")
public class PlasmaTool extends FilterTool<PlasmaFilter> {
    /**
     * Fixed version id for Java serialization, so the serialized form keeps its identity when
     * members change.
     */
    public static final long serialVersionUID = 1276030276072211557L;

    /**
     * Creates a new Info on every call and caches nothing, so the Info handed to the tool
     * constructor is a different instance from the one whose createTool ran.
     */
    public static FilterTool.Info<PlasmaFilter> getNewInfo() {
        return new FilterTool.Info<PlasmaFilter>(R.string.Plasma, "Plasma", "4") {
            public static final long serialVersionUID = 227341873122903948L;

            @NonNull
            @Override
            public FilterTool createTool(@Nullable Layer layer, @Nullable Filter.PresetBase<PlasmaFilter> preset) {
                // Both layer and preset may be null and are passed unchanged to the private
                // constructor.
                return new PlasmaTool(layer, preset);
            }

            @NonNull
            @Override
            @SuppressWarnings("unchecked")
            public Filter.PresetBase<PlasmaFilter>[] getPresets() {
                // A new array is built on each call. Java cannot create an array of a
                // parameterized type, so a concrete Preset array is returned under the generic
                // array type, hence the unchecked suppression. All seven presets pass false and
                // 567 in the same two places and differ in their first six numbers and blend
                // operation. For example, Radiation alone uses 4f as the sixth number and EXCHANGE
                // as the operation.
                return new PlasmaFilter.Preset[] {
                        new PlasmaFilter.Preset(R.string.Turbulent, "Turbulent", 5f, 0.4f, 2.5f, 0.9f, 2.6f,
                                                1.0f, false, 567, BlendFilter.BlendOperation.HUE),
                        new PlasmaFilter.Preset(R.string.Rainbow, "Rainbow", 1f,0.3f,2.2f,0.67f, 3f,
                                                1f, false, 567, BlendFilter.BlendOperation.HUE),
                        new PlasmaFilter.Preset(R.string.Colorize, "Colorize",3f, 0.5f, 2f, 0.8f, 2.5f,
                                                1f, false, 567, BlendFilter.BlendOperation.HUE),
                        new PlasmaFilter.Preset(R.string.Rainbow_Splash, "Rainbow Splash", 5f, 0.5f, 4f, 1f, 2.5f,
                                                1f, false, 567, BlendFilter.BlendOperation.COLOR),
                        new PlasmaFilter.Preset(R.string.Radiation, "Radiation", 5f, 0.4f, 2.6f, 0.7f, 2.5f,
                                                4f, false, 567, BlendFilter.BlendOperation.EXCHANGE),
                        new PlasmaFilter.Preset(R.string.Smudge, "Smudge", 5f, 0.5f, 4f, 1f, 2.5f,
                                                1f, false, 567, BlendFilter.BlendOperation.SATURATION),
                        new PlasmaFilter.Preset(R.string.Irradiation, "Irradiation", 5f, 0.5f, 4f, 1f, 2.5f,
                                                1f, false, 567, BlendFilter.BlendOperation.VALUE),
                        };
            }

            @Override
            public boolean isSlow() {
                // Always true for Plasma, so callers of Info see this filter flagged as slow.
                return true;
            }
        };
    }


    private PlasmaTool(@Nullable Layer layer, @Nullable Filter.PresetBase<PlasmaFilter> preset) {
        super(getNewInfo(), layer, preset);
    }

    @Nullable
    @Override
    public MenuBuilder onCreateBottomMenu(@NonNull MenuBuilder menu) {
        // Returns the same builder after the chained adds. Each option reads a parameter field of
        // the inherited filter, so filter must already be set when this runs. The seed is an
        // integer option given 0 and 1000, a range that holds the 567 used by every preset.
        return menu
                .add(new PercentOpt(getString(R.string.t_Frequency), R.drawable.ic_looks_black_24dp, 0f, 5f, filter.u_frequency, this))
                .add(new PercentOpt(getString(R.string.t_Amplitude), R.drawable.ic_sinusoid_black_24dp, 0.01f, 3f, filter.u_amplitude, this))
                .add(new PercentOpt(getString(R.string.t_Lacunarity), R.drawable.ic_leak_add_black_24dp, 0f, 5f, filter.u_lacunarity, this))
                .add(new PercentOpt(getString(R.string.t_Persistence), R.drawable.ic_repeat_black_24dp, 0f, 2f, filter.u_persistence, this))
                .add(new PercentOpt(getString(R.string.t_Ridge_Offset), R.drawable.ic_exposure_black_24dp, 0f, 5f, filter.u_ridgeOffset, this))
                .add(new PercentOpt(getString(R.string.t_Scaling), R.drawable.ic_size_black_24dp, 0.01f, 10f, filter.u_scaling, this))
                .add(new CheckOpt(getString(R.string.t_Use_color_map), R.drawable.ic_palette_black_24dp, filter.u_useColorMap, this))
                .add(new IntOpt(getString(R.string.t_Seed), null, 0, 1000, filter.u_seed, this))
                .add(new BlendOperationOpt(R.drawable.ic_invert_colors_black_24dp, filter.u_operation, this))
                ;
    }
}
