/*
 * Builds the lookup filter tool: a factory supplies nine colour presets and creates instances. The
 * bottom menu offers a count of colours to use, six colour pickers and a type selector. The count
 * slider writes the filter's value through its own listener and then calls refresh. The pickers
 * and the selector pass the tool itself as their listener.
 */
package com.solvelin.TextureEditor.tools.filters;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.solvelin.TextureEditor.R;
import com.solvelin.TextureEditor.documents.layers.abstracts.Layer;
import com.solvelin.TextureEditor.filters.LookupFilter;
import com.solvelin.TextureEditor.filters.abstracts.Filter;
import com.solvelin.TextureEditor.tools.abstracts.Tool;
import com.solvelin.TextureEditor.tools.opts.ColorOpt;
import com.solvelin.TextureEditor.tools.opts.IntOpt;
import com.solvelin.TextureEditor.tools.opts.SpinnerOpt;
import com.solvelin.TextureEditor.tools.opts.listeners.OnChangedIntListener;
import com.solvelin.appsupport.components.menu.MenuBuilder;

public class LookupTool extends FilterTool<LookupFilter> {private static final long serialVersionUID = 4_156_277_217_138_300_716L;
    public static Info<LookupFilter> getNewInfo() {
        return new Info<LookupFilter>(R.string.t_Elements, "Lookup", "0") {
            private static final long serialVersionUID = 2_156_417_864_562_925_243L;
            @Override @NonNull
            public FilterTool createTool(@Nullable Layer target, @Nullable Filter.PresetBase<LookupFilter> preset) {return new LookupTool(target, preset);}
            @Override @NonNull
            public Filter.PresetBase<LookupFilter>[] getPresets() {
                // Presets pass between two and six opaque ARGB colours after the type, which
                // matches the 2 to 6 range of the count slider below.
                return new LookupFilter.Preset[] {
                        new LookupFilter.Preset(R.string.Negative, "Negative", LookupFilter.Type.HUE_CW, 0xffffffff, 0xff000000),
                        new LookupFilter.Preset(R.string.Rainbow, "Rainbow", LookupFilter.Type.HUE_CW, 0xffff0000, 0xffff0000),
                        new LookupFilter.Preset(R.string.t_Water, "Water", LookupFilter.Type.RGB, 0xff000000, 0xff00abff, 0xffffffff),
                        new LookupFilter.Preset(R.string.Phoenix, "Phoenix", LookupFilter.Type.RGB, 0xffff8800, 0xffffff00, 0xffff0000),
                        new LookupFilter.Preset(R.string.Rainbow_Cloud, "Rainbow Cloud", LookupFilter.Type.HUE_CW, 0xff000000, 0xffff0000, 0xffffffff),
                        new LookupFilter.Preset(R.string.Mud, "Mud", LookupFilter.Type.RGB, 0xff44546a, 0xffa95858, 0xffeac99e, 0xffdd549e, 0xffd1842a, 0xffffffff),
                        new LookupFilter.Preset(R.string.Earth, "Earth", LookupFilter.Type.RGB, 0xffffffff, 0xff966b23, 0xffffffff),
                        new LookupFilter.Preset(R.string.Matrix, "Matrix", LookupFilter.Type.RGB, 0xff0d651a, 0xff00ff00, 0xffc4ffbe),
                        new LookupFilter.Preset(R.string.Graffiti_Cloud, "Graffiti Cloud", LookupFilter.Type.HUE_CW, 0xff693000, 0xffffffff, 0xffffffff),
                };
            }
        };
    }

    private int colorsToUse;

    private LookupTool(@Nullable Layer target, @Nullable Filter.PresetBase<LookupFilter> preset) {super(getNewInfo(), target, preset);}


    @Override @Nullable
    public MenuBuilder onCreateBottomMenu(@NonNull MenuBuilder menu) {
        return menu
                .add(new IntOpt(Tool.getString(R.string.t_Colors_to_use), R.drawable.ic_exposure_black_24dp, filter.u_noColors.get(), 2, 6,
                        new OnChangedIntListener() {
                            @Override
                            public void onChanged(int number) {
                                // The new count is stored before refresh so that the redraw uses
                                // it.
                                filter.u_noColors.set(number);
                                refresh();
                            }
                        }
                ))

                .add(new ColorOpt(Tool.getString(R.string.t_color_n, 1), R.drawable.ic_no_1_black_24dp, filter.u_color1.get(), this))
                .add(new ColorOpt(Tool.getString(R.string.t_color_n, 2), R.drawable.ic_no_2_black_24dp, filter.u_color2.get(), this))
                .add(new ColorOpt(Tool.getString(R.string.t_color_n, 3), R.drawable.ic_no_3_black_24dp, filter.u_color3.get(), this))
                .add(new ColorOpt(Tool.getString(R.string.t_color_n, 4), R.drawable.ic_no_4_black_24dp, filter.u_color4.get(), this))
                .add(new ColorOpt(Tool.getString(R.string.t_color_n, 5), R.drawable.ic_no_5_black_24dp, filter.u_color5.get(), this))
                .add(new ColorOpt(Tool.getString(R.string.t_color_n, 6), R.drawable.ic_no_6_black_24dp, filter.u_color6.get(), this))

                .add(new SpinnerOpt(Tool.getString(R.string.t_Type), 0, filter.u_type, this, LookupFilter.Type.getById(filter.u_type.get())).addAll(LookupFilter.Type.values()))
                ;
    }
}
