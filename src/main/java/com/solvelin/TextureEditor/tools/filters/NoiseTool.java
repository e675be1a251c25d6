/*
 * Registers the noise filter as a tool with eight presets and four controls. Presets store each
 * distribution as the id returned by getId(), and the menu turns the stored id back into an enum
 * value with getById. That lookup picks the spinner's initial entry. The spinner is then filled
 * with every Distribution constant. The remaining controls bind amount, density and the monochrome
 * flag directly to filter fields.
 */
package com.solvelin.TextureEditor.tools.filters;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.solvelin.TextureEditor.R;
import com.solvelin.TextureEditor.documents.layers.abstracts.Layer;
import com.solvelin.TextureEditor.filters.NoiseFilter;
import com.solvelin.TextureEditor.filters.abstracts.Filter;
import com.solvelin.TextureEditor.tools.opts.CheckOpt;
import com.solvelin.TextureEditor.tools.opts.PercentOpt;
import com.solvelin.TextureEditor.tools.opts.SpinnerOpt;
import com.solvelin.appsupport.components.menu.MenuBuilder;

public class NoiseTool
        extends FilterTool<NoiseFilter> {

    public static final long serialVersionUID = 29983122237137671L;


    public static FilterTool.Info<NoiseFilter> getNewInfo() {
        return new FilterTool.Info<NoiseFilter>(R.string.t_Noise, "Noise", "4") {
            private static final long serialVersionUID = -5782067638338490524L;

            @NonNull
            @Override
            public FilterTool createTool(@Nullable Layer layer, @Nullable Filter.PresetBase<NoiseFilter> preset) {
                return new NoiseTool(layer, preset);
            }


            @NonNull
            @Override
            public Filter.PresetBase<NoiseFilter>[] getPresets() {
                // The second argument is always an id from getId(), not the enum itself. The three
                // Snow presets use GAUSSIAN with the flag true and differ only in the last value:
                // 0.15, 0.45 and 0.75. The four UNIFORM presets keep the flag false and differ
                // only in the first value: 0.25, 0.5, 0.75 and 1.
                return new NoiseFilter.Preset[] {
                        new NoiseFilter.Preset(R.string.Medium_Snow, "Medium Snow", 1f, NoiseFilter.Distribution.GAUSSIAN.getId(), true, 0.45f),
                        new NoiseFilter.Preset(R.string.t_Gaussian, "Gaussian", 0.5f, NoiseFilter.Distribution.GAUSSIAN.getId(), false, 1f),
                        new NoiseFilter.Preset(R.string.Light_Snow, "Light Snow", 1f, NoiseFilter.Distribution.GAUSSIAN.getId(), true, 0.15f),
                        new NoiseFilter.Preset(R.string.Noisy, "Noisy", 0.25f, NoiseFilter.Distribution.UNIFORM.getId(), false, 1f),
                        new NoiseFilter.Preset(R.string.Extreme, "Extreme", 1f, NoiseFilter.Distribution.UNIFORM.getId(), false, 1f),
                        new NoiseFilter.Preset(R.string.Heavy, "Heavy", 0.75f, NoiseFilter.Distribution.UNIFORM.getId(), false, 1f),
                        new NoiseFilter.Preset(R.string.Medium, "Medium", 0.5f, NoiseFilter.Distribution.UNIFORM.getId(), false, 1f),
                        new NoiseFilter.Preset(R.string.Heavy_Snow, "Heavy Snow", 1f, NoiseFilter.Distribution.GAUSSIAN.getId(), true, 0.75f),
                };
            }
        };
    }


    private NoiseTool(@Nullable Layer layer, @Nullable Filter.PresetBase<NoiseFilter> preset) {
        super(getNewInfo(), layer, preset);
    }


    @Override
    @Nullable
    public MenuBuilder onCreateBottomMenu(@NonNull MenuBuilder mainMenu) {
        // Amount and Density both span 0 to 1. The spinner's starting selection comes from mapping
        // the current u_distribution id through getById. addAll then adds the Distribution
        // constants in their declaration order, as values() returns them. The monochrome CheckOpt
        // gets the u_isMonochrome field itself, so it stays bound to the filter.
        return mainMenu
                .add(new PercentOpt(
                        getString(R.string.t_Amount),
                        R.drawable.ic_grain_black_24dp,
                        0,
                        1,
                        filter.u_amount,
                        this
                ))
                .add(new SpinnerOpt(
                        getString(R.string.t_Distribution),
                        0,
                        filter.u_distribution,
                        this,
                        NoiseFilter.Distribution.getById(filter.u_distribution.get())
                ).addAll(NoiseFilter.Distribution.values()))
                .add(new CheckOpt(
                        getString(R.string.t_Monochrome),
                        R.drawable.ic_palette_black_24dp,
                        filter.u_isMonochrome,
                        this
                ))
                .add(new PercentOpt(
                        getString(R.string.t_Density),
                        R.drawable.ic_grain_black_24dp,
                        0,
                        1,
                        filter.u_density,
                        this
                ))
        ;
    }

}
