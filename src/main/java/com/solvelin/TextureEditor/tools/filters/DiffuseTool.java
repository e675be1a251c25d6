/*
 * Builds the Diffuse filter tool. getNewInfo returns a descriptor whose createTool builds the tool
 * through the private constructor, and whose getPresets lists four fixed presets from 0.004 to
 * 0.010. Once built, the tool's bottom menu shows one scale slider. The slider is scaled against
 * the smaller side of the target bounds, and the class converts between slider units and the
 * filter's u_scale_c in both directions.
 */
package com.solvelin.TextureEditor.tools.filters;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.solvelin.TextureEditor.R;
import com.solvelin.TextureEditor.documents.layers.abstracts.Layer;
import com.solvelin.TextureEditor.filters.DiffuseFilter;
import com.solvelin.TextureEditor.filters.abstracts.Filter;
import com.solvelin.TextureEditor.tools.abstracts.Tool;
import com.solvelin.TextureEditor.tools.opts.PercentOpt;
import com.solvelin.TextureEditor.tools.opts.listeners.OnChangedFloatListener;
import com.solvelin.appsupport.components.menu.MenuBuilder;

public class DiffuseTool
        extends FilterTool<DiffuseFilter> {

    public static final long serialVersionUID = -2380810903147322745L;


    // Constructors

    public static Info<DiffuseFilter> getNewInfo() {
        return new Info<DiffuseFilter>(R.string.t_Diffuse, "Diffuse", "3") {

            private static final long serialVersionUID = 2360007022421226085L;


            @Override
            @NonNull
            public FilterTool<DiffuseFilter> createTool(@Nullable Layer targetLayer, @Nullable Filter.PresetBase<DiffuseFilter> preset) {
                // The constructor is private, so this descriptor is the only way to get a
                // DiffuseTool. Both arguments may be null and are passed on unchanged.
                return new DiffuseTool(targetLayer, preset);
            }

            @NonNull
            @Override
            public Filter.PresetBase<DiffuseFilter>[] getPresets() {
                // A new array and new preset objects are built on every call, so callers should
                // not expect the same instances twice.
                return new DiffuseFilter.Preset[]{
                        new DiffuseFilter.Preset(R.string.Soft, "Soft", 0.004f),
                        new DiffuseFilter.Preset(R.string.Medium, "Medium", 0.006f),
                        new DiffuseFilter.Preset(R.string.Strong, "Strong", 0.008f),
                        new DiffuseFilter.Preset(R.string.Very_Strong, "Very Strong", 0.010f),
                };
            }
        };
    }


    private DiffuseTool(@Nullable Layer targetLayer, @Nullable Filter.PresetBase<DiffuseFilter> preset) {
        // Each tool builds a fresh descriptor through getNewInfo instead of reusing the one that
        // created it.
        super(getNewInfo(), targetLayer, preset);
    }

    // Build menu

    @Nullable
    @Override
    public MenuBuilder onCreateBottomMenu(@NonNull MenuBuilder builder) {
        // The scale is measured against the smaller side of the target bounds. For bounds of 512
        // by 256, maxScale is 256.
        float maxScale = Math.min((float) _getTargetBounds().width(), (float) _getTargetBounds().height());
        // The slider shows u_scale_c * 1000 / maxScale over 0 to 10, and onChanged applies the
        // inverse. With maxScale 256, a slider value of 4 stores 4 / 1000 * 256 = 1.024, which
        // reads back as 4.
        return builder
                .add(new PercentOpt(Tool.getString(R.string.t_Scale), R.drawable.ic_camera_black_24dp, filter.u_scale_c.get() * 1000 / maxScale, 0, 10,
                        new OnChangedFloatListener() {
                            @Override
                            public void onChanged(float value) {
                                // maxScale is the local value captured when the menu was built;
                                // the bounds are not read again here.
                                filter.u_scale_c.set(value / 1000 * maxScale);
                                // refresh runs only after the new scale has been written, so it
                                // sees the updated value.
                                refresh();
                            }
                        }));
    }
}
