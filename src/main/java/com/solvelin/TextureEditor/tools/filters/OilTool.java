/*
 * Supplies the oil filter's tool. Its Info reports the filter as slow, creates OilTool instances
 * and offers Soft, Medium and Strong presets. The tool's bottom menu has a single radius control,
 * bound directly to the filter's radius field.
 */
package com.solvelin.TextureEditor.tools.filters;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.solvelin.TextureEditor.R;
import com.solvelin.TextureEditor.documents.layers.abstracts.Layer;
import com.solvelin.TextureEditor.filters.OilFilter;
import com.solvelin.TextureEditor.filters.abstracts.Filter;
import com.solvelin.TextureEditor.tools.opts.PixelsOpt;
import com.solvelin.appsupport.components.menu.MenuBuilder;

/**
 * Oil Tool.
 */
@SuppressWarnings({"unused", "FieldCanBeLocal"})
public class OilTool extends FilterTool<OilFilter> {
	public static final long serialVersionUID = -3934990832918272787L;

	public static FilterTool.Info<OilFilter> getNewInfo() {
		return new Info<OilFilter>(R.string.t_Oil, "Oil", "3") {
			private static final long serialVersionUID = -2898984226670029053L;

			@Override
			public boolean isSlow() {
				return true;
			}

			@Override
			@NonNull
			public FilterTool createTool(@Nullable Layer layer, @Nullable Filter.PresetBase<OilFilter> preset) {
				return new OilTool(layer, preset);
			}

			@Override
			@NonNull
			@SuppressWarnings("unchecked")
			public Filter.PresetBase<OilFilter>[] getPresets() {
				// The numbers 6, 14 and 20 rise with the preset names, and all three lie inside
				// the 0 to 40 range that the radius control in the menu allows.
				return new OilFilter.Preset[]{
						new OilFilter.Preset(R.string.Soft, "Soft", 6),
						new OilFilter.Preset(R.string.Medium, "Medium", 14),
						new OilFilter.Preset(R.string.Strong, "Strong", 20),
				};
			}
		};
	}

	private OilTool(@Nullable Layer layer, @Nullable Filter.PresetBase<OilFilter> preset) {
		super(OilTool.getNewInfo(), layer, preset);
	}

	@Nullable
	@Override
	@SuppressWarnings("unchecked")
	public MenuBuilder onCreateBottomMenu(@NonNull MenuBuilder builder) {
		// The control edits filter.u_radius_c directly with this tool as its handler, so no custom
		// listener is needed here.
		return builder.add(
				new PixelsOpt(getString(R.string.t_Radius), R.drawable.ic_size_black_24dp,
						0, 40, filter.u_radius_c, this));
	}
}
