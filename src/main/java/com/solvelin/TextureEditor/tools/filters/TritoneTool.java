/*
 * Exposes the tritone filter as a tool whose menu edits three colors. The Info from getNewInfo
 * creates tools through the private constructor and lists six presets, each built from three color
 * values. onCreateBottomMenu reads the current shadow, mid and high colors from the filter and
 * adds one color option for each, with every option reporting edits back to this tool.
 */
package com.solvelin.TextureEditor.tools.filters;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.solvelin.TextureEditor.R;
import com.solvelin.TextureEditor.documents.layers.abstracts.Layer;
import com.solvelin.TextureEditor.filters.TritoneFilter;
import com.solvelin.TextureEditor.filters.abstracts.Filter;
import com.solvelin.TextureEditor.tools.opts.ColorOpt;
import com.solvelin.appsupport.components.menu.MenuBuilder;

public class TritoneTool extends FilterTool<TritoneFilter> {

	public static final long serialVersionUID = -322346719515821861L;

	public static Info<TritoneFilter> getNewInfo() {
		return new Info<TritoneFilter>(R.string.t_Tritone, "Tritone", "0") {
			private static final long serialVersionUID = 5776840920226058995L;

			@NonNull
			public FilterTool createTool(@Nullable Layer layer, @Nullable Filter.PresetBase<TritoneFilter> preset) {
				return new TritoneTool(layer, preset);
			}

			@NonNull
			public Filter.PresetBase<TritoneFilter>[] getPresets() {
				return new TritoneFilter.Preset[]{
						new TritoneFilter.Preset(R.string.Warm, "Warm", 0xFF000000, 0xFFE8991F, 0xFFFFFFFF),
						new TritoneFilter.Preset(R.string.Techno_Red, "Techno Red", 0xFF000000, 0xFFFF0000, 0xFF000000),
						new TritoneFilter.Preset(R.string.X_Ray, "X-Ray", 0xFF000000, 0xFFFFFFFF, 0xFF000000),
						new TritoneFilter.Preset(R.string.Y_Ray, "Y-Ray", 0xFFCBE7F2, 0xFFA8CDE0, 0xFF040507),
						new TritoneFilter.Preset(R.string.Halo, "Halo", 0xFF000000, 0xFFFFFFAA, 0xFFFFFFFF),
						new TritoneFilter.Preset(R.string.Z_Ray, "Z-Ray", 0xFFFFFFFF, 0xFFC4E4F4, 0xFFFFFFFF),
				};
			}
		};
	}

	/**
	 * getNewInfo builds a new Info on every call, so each tool gets its own descriptor object and
	 * does not share one with other instances.
	 */
	private TritoneTool(@Nullable Layer layer, @Nullable Filter.PresetBase<TritoneFilter> preset) {
        super(getNewInfo(), layer, preset);
    }

    // region Menu
    // ============================================================

    @Override
    public @Nullable MenuBuilder onCreateBottomMenu(@NonNull MenuBuilder mBS) {
        // Each ColorOpt starts from the value that get() returns when the menu is built, so it
        // shows whatever a preset or an earlier edit has already stored in the filter. The options
        // are added in the order dark, medium, light.
        return mBS.add(
                new ColorOpt(getString(R.string.t_Dark), R.drawable.ic_brightness_7_black_24dp,
                        filter.u_shadowColor.get(), this))
                .add(new ColorOpt(getString(R.string.Medium), R.drawable.ic_brightness_4_black_24dp,
                        filter.u_midColor.get(), this))
                .add(new ColorOpt(getString(R.string.t_Light), R.drawable.ic_brightness_5_black_24dp,
                        filter.u_highColor.get(), this));
    }
    // endregion
}
