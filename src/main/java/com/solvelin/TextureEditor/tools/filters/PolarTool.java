/*
 * Builds the polar-coordinate filter tool: an anonymous Info creates PolarTool instances, offers
 * three presets that each name one PolarFilter.Type, and reports the filter as advanced. The
 * bottom menu holds a single spinner tied to the filter's type parameter.
 */
package com.solvelin.TextureEditor.tools.filters;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.solvelin.TextureEditor.R;
import com.solvelin.TextureEditor.documents.layers.abstracts.Layer;
import com.solvelin.TextureEditor.filters.PolarFilter;
import com.solvelin.TextureEditor.filters.abstracts.Filter;
import com.solvelin.TextureEditor.tools.opts.SpinnerOpt;
import com.solvelin.appsupport.components.menu.MenuBuilder;

@SuppressWarnings("WeakerAccess")
public class PolarTool extends FilterTool<PolarFilter> {
    public static final long serialVersionUID = -8020417867310715539L;

    public static FilterTool.Info<PolarFilter> getNewInfo() {
        // A new Info is created on each call, and the private constructor calls this again to get
        // its own copy.
        return new Info<PolarFilter>(R.string.t_Polar, "Polar", "5") {
            private static final long serialVersionUID = -1672185079695083268L;

            @NonNull
            @Override
            public FilterTool createTool(@Nullable Layer layer, @Nullable Filter.PresetBase<PolarFilter> preset) {
                return new PolarTool(layer, preset);
            }

            @NonNull
            @Override
            @SuppressWarnings("unchecked")
            public Filter.PresetBase<PolarFilter>[] getPresets() {
                // Each preset passes only a label, a name and one Type constant.
                return new PolarFilter.Preset[] {
                        new PolarFilter.Preset(R.string.To_Polar, "To Polar", PolarFilter.Type.RECT_TO_POLAR),
                        new PolarFilter.Preset(R.string.From_Polar, "From Polar", PolarFilter.Type.POLAR_TO_RECT),
                        new PolarFilter.Preset(R.string.Circle_Inverted, "Circle Inverted", PolarFilter.Type.INVERT_IN_CIRCLE),
                };
            }

            @Override
            public boolean isAdvanced() {
                // Always true, flagging Polar as advanced for callers of Info.
                return true;
            }
        };
    }


    private PolarTool(@Nullable Layer layer, @Nullable Filter.PresetBase<PolarFilter> preset) {
        super(getNewInfo(), layer, preset);
    }

    @Nullable
    @Override
    public MenuBuilder onCreateBottomMenu(@NonNull MenuBuilder menu) {
        // The spinner's starting choice comes from passing the stored id in filter.u_type to
        // getById, which turns it back into a Type. addAll supplies every Type constant as a
        // choice, so a new constant appears here without any edit to this method.
        return menu
                .add(new SpinnerOpt<>(getString(R.string.t_Type), 0, filter.u_type, this,
                        PolarFilter.Type.getById(filter.u_type.get()))
                             .addAll(PolarFilter.Type.values()))
                ;
    }
}
