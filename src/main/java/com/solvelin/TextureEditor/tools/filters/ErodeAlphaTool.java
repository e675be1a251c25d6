/*
 * Builds the Erode Alpha filter tool, which is marked advanced, has three presets and has a bottom
 * menu of three options. The radius option is the only one with its own listener: it takes its
 * first value from the filter's gaussian X sigma, writes one sigma back through setSigma, and then
 * calls refresh. Threshold and softness are bound directly as percentages from 0.01 to 1.
 */
package com.solvelin.TextureEditor.tools.filters;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.solvelin.TextureEditor.R;
import com.solvelin.TextureEditor.documents.layers.abstracts.Layer;
import com.solvelin.TextureEditor.filters.ErodeAlphaFilter;
import com.solvelin.TextureEditor.filters.abstracts.Filter;
import com.solvelin.TextureEditor.tools.abstracts.Tool;
import com.solvelin.TextureEditor.tools.opts.PercentOpt;
import com.solvelin.TextureEditor.tools.opts.PixelsOpt;
import com.solvelin.TextureEditor.tools.opts.listeners.OnChangedFloatListener;
import com.solvelin.appsupport.components.menu.MenuBuilder;

public class ErodeAlphaTool
        extends FilterTool<ErodeAlphaFilter> {

    public static final long serialVersionUID = -953940950872911282L;


    // Constructors

    public static Info<ErodeAlphaFilter> getNewInfo() {
        return new Info<ErodeAlphaFilter>(R.string.t_Erode_alpha, "ErodeAlpha", "6") {

            private static final long serialVersionUID = 4516818678892846097L;


            @Override
            @NonNull
            public FilterTool<ErodeAlphaFilter> createTool(@Nullable Layer targetLayer, @Nullable Filter.PresetBase<ErodeAlphaFilter> preset) {
                return new ErodeAlphaTool(targetLayer, preset);
            }

            @NonNull
            @Override
            public Filter.PresetBase<ErodeAlphaFilter>[] getPresets() {
                // Each preset passes a whole number and two floats. Going from Medium to Very
                // Strong, the first number falls from 3 to 0, the second rises from 0.5 to 0.9,
                // and the third falls from 1 to 0.01.
                return new ErodeAlphaFilter.Preset[]{
                        new ErodeAlphaFilter.Preset(R.string.Medium, "Medium", 3, 0.5f, 1),
                        new ErodeAlphaFilter.Preset(R.string.Stronger, "Stronger", 1, 0.8f, 0.3f),
                        new ErodeAlphaFilter.Preset(R.string.Very_Strong, "Very Strong", 0, 0.9f, 0.01f),
                };
            }

            // Marks the tool as advanced, as DilateTool and ErodeTool also do.
            @Override
            public boolean isAdvanced() {
                return true;
            }
        };
    }


    private ErodeAlphaTool(@Nullable Layer targetLayer, @Nullable Filter.PresetBase<ErodeAlphaFilter> preset) {
        // Builds a fresh descriptor through getNewInfo instead of reusing the creating one.
        super(getNewInfo(), targetLayer, preset);
    }

    // Build menu

    @Nullable
    @Override
    public MenuBuilder onCreateBottomMenu(@NonNull MenuBuilder builder) {
        // Radius is a pixel option from 0 to 100. It reads its starting value from getSigmaX_c but
        // writes through setSigma, which takes a single value. Threshold and softness start at
        // 0.01 rather than the 0 that DissolveTool uses.
        return builder
                .add(new PixelsOpt(Tool.getString(R.string.t_Radius), R.drawable.ic_size_black_24dp, filter.gaussian.getSigmaX_c(), 0, 100,
                        new OnChangedFloatListener() {
                            @Override
                            public void onChanged(float value) {
                                filter.gaussian.setSigma(value);
                                // refresh is called explicitly after setSigma, in the same way as
                                // DiffuseTool's scale listener.
                                refresh();
                            }
                        }))
                .add(new PercentOpt(Tool.getString(R.string.t_Threshold), R.drawable.ic_leak_add_black_24dp, 0.01f, 1, filter.u_threshold, this))
                .add(new PercentOpt(Tool.getString(R.string.t_Softness), R.drawable.ic_blur_black_24dp, 0.01f, 1, filter.u_softness, this));
    }
}
