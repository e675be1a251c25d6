/*
 * Builds the Laplace filter tool: a factory names it, supplies six presets and creates instances.
 * The tool's bottom menu exposes a contrast slider and an invert switch. Both controls are bound
 * to values held in the filter's rangePass, with the tool as their listener.
 */
package com.solvelin.TextureEditor.tools.filters;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.solvelin.TextureEditor.R;
import com.solvelin.TextureEditor.documents.layers.abstracts.Layer;
import com.solvelin.TextureEditor.filters.LaplaceFilter;
import com.solvelin.TextureEditor.filters.abstracts.Filter;
import com.solvelin.TextureEditor.tools.abstracts.Tool;
import com.solvelin.TextureEditor.tools.opts.CheckOpt;
import com.solvelin.TextureEditor.tools.opts.PercentOpt;
import com.solvelin.appsupport.components.menu.MenuBuilder;

public class LaplaceTool extends FilterTool<LaplaceFilter> {public static final long serialVersionUID = 4_611_441_050_920_208_296L;
    /**
     * Returns a new descriptor on each call, and the private constructor also uses it, so
     * instances come only from createTool.
     */
    public static Info<LaplaceFilter> getNewInfo() {
        return new Info<LaplaceFilter>(R.string.t_Laplace, "Laplace", "3") {private static final long serialVersionUID = 2_569_830_252_232_032_711L;
            @Override @NonNull
            public FilterTool createTool(@Nullable Layer target, @Nullable Filter.PresetBase<LaplaceFilter> preset) {return new LaplaceTool(target, preset);}
            @Override @NonNull
            public Filter.PresetBase<LaplaceFilter>[] getPresets() {
                // Dark Strong is the only preset that passes false as its last argument.
                return new LaplaceFilter.Preset[] {
                        new LaplaceFilter.Preset(R.string.Medium, "Medium", 10f, true),
                        new LaplaceFilter.Preset(R.string.Very_Strong, "Very Strong", 20, true),
                        new LaplaceFilter.Preset(R.string.t_Light, "Light", 5, true),
                        new LaplaceFilter.Preset(R.string.Strong, "Strong", 15, true),
                        new LaplaceFilter.Preset(R.string.Very_Light, "Very Light", 2, true),
                        new LaplaceFilter.Preset(R.string.Dark_Strong, "Dark Strong", 16, false) };
            }
        };
    }

    /**
     * Private constructor; the factory's createTool is the way to make a LaplaceTool.
     */
    private LaplaceTool(@Nullable Layer target, @Nullable Filter.PresetBase<LaplaceFilter> preset) {super(getNewInfo(), target, preset);}


    @Override @Nullable
    public MenuBuilder onCreateBottomMenu(@NonNull MenuBuilder menu) {
        // The values edited here belong to the filter's rangePass, not to the filter itself. The
        // contrast slider is given bounds 0 and 20.
        return menu
                .add(new PercentOpt(Tool.getString(R.string.t_Contrast), R.drawable.ic_size_black_24dp, 0, 20, filter.rangePass.u_contrast, this))
                .add(new CheckOpt(Tool.getString(R.string.t_Invert), R.drawable.ic_invert_colors_black_24dp, filter.rangePass.u_invert, this))
                ;
    }
}
