/*
 * Builds the Diffusion filter tool. Its descriptor creates the tool through the private
 * constructor and offers six presets, each made of two booleans and an integer. The tool's bottom
 * menu binds the filter's u_serpentine and u_colorDither flags to check options, and binds
 * u_levels to a pixel option limited to 2 to 20. The tool itself is passed to all three options.
 */
package com.solvelin.TextureEditor.tools.filters;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.solvelin.TextureEditor.R;
import com.solvelin.TextureEditor.documents.layers.abstracts.Layer;
import com.solvelin.TextureEditor.filters.DiffusionFilter;
import com.solvelin.TextureEditor.filters.abstracts.Filter;
import com.solvelin.TextureEditor.tools.abstracts.Tool;
import com.solvelin.TextureEditor.tools.opts.CheckOpt;
import com.solvelin.TextureEditor.tools.opts.PixelsOpt;
import com.solvelin.appsupport.components.menu.MenuBuilder;

public class DiffusionTool
        extends FilterTool<DiffusionFilter> {

    /**
     * The serialization runtime compares this constant when reading a stored instance, so changing
     * it makes earlier serialized tools unreadable.
     */
    public static final long serialVersionUID = 5236393338725552363L;


    // Constructors

    public static Info<DiffusionFilter> getNewInfo() {
        return new Info<DiffusionFilter>(R.string.t_Diffusion, "Diffusion", "3") {

            private static final long serialVersionUID = -4531206514959253037L;


            @Override
            @NonNull
            public FilterTool<DiffusionFilter> createTool(@Nullable Layer targetLayer, @Nullable Filter.PresetBase<DiffusionFilter> preset) {
                // The only way to reach the private constructor; a null layer or preset is handed
                // through as given.
                return new DiffusionTool(targetLayer, preset);
            }

            @NonNull
            @Override
            public Filter.PresetBase<DiffusionFilter>[] getPresets() {
                // The integer arguments range from 5 to 12, all inside the 2 to 20 range the
                // Levels option allows. Scatter and Disperse differ only in that integer.
                return new DiffusionFilter.Preset[]{
                        new DiffusionFilter.Preset(R.string.Soft_Giffy, "Soft Giffy", false, true, 9),
                        new DiffusionFilter.Preset(R.string.Soft_Dither, "Soft Dither", false, false, 6),
                        new DiffusionFilter.Preset(R.string.Scatter, "Scatter", true, true, 7),
                        new DiffusionFilter.Preset(R.string.Disperse, "Disperse", true, true, 12),
                        new DiffusionFilter.Preset(R.string.Giffy, "Giffy", false, true, 6),
                        new DiffusionFilter.Preset(R.string.Old_Dither, "Old Dither", true, false, 5),
                };
            }
        };
    }


    private DiffusionTool(@Nullable Layer targetLayer, @Nullable Filter.PresetBase<DiffusionFilter> preset) {
        // Like the other tools here, it asks getNewInfo for a new descriptor instead of keeping
        // the creating one.
        super(getNewInfo(), targetLayer, preset);
    }

    // Build menu

    @Nullable
    @Override
    public MenuBuilder onCreateBottomMenu(@NonNull MenuBuilder builder) {
        // Options appear in the order they are added. Unlike DiffuseTool, no value conversion
        // happens here: each option receives the filter field itself together with this tool.
        return builder
                .add(new CheckOpt(Tool.getString(R.string.t_Serpentine), R.drawable.ic_brush_black_24dp, filter.u_serpentine, this))
                .add(new CheckOpt(Tool.getString(R.string.t_Color_dither), R.drawable.ic_invert_colors_black_24dp, filter.u_colorDither, this))
                .add(new PixelsOpt(Tool.getString(R.string.t_Levels), R.drawable.ic_exposure_black_24dp, 2f, 20f, filter.u_levels, this));
    }
}
