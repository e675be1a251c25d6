/*
 * Registers the wood filter as an editor tool the way WeaveTool does: a descriptor from getNewInfo
 * names it, creates WoodTool instances and lists six presets, and the bottom menu binds each
 * option to one of the filter's uniforms.
 */
package com.solvelin.TextureEditor.tools.filters;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.solvelin.TextureEditor.R;
import com.solvelin.TextureEditor.documents.layers.abstracts.Layer;
import com.solvelin.TextureEditor.filters.WoodFilter;
import com.solvelin.TextureEditor.filters.abstracts.BlendFilter;
import com.solvelin.TextureEditor.filters.abstracts.Filter;
import com.solvelin.TextureEditor.tools.abstracts.Tool;
import com.solvelin.TextureEditor.tools.opts.BlendOperationOpt;
import com.solvelin.TextureEditor.tools.opts.ColorOpt;
import com.solvelin.TextureEditor.tools.opts.DegreesOpt;
import com.solvelin.TextureEditor.tools.opts.PercentOpt;
import com.solvelin.appsupport.components.menu.MenuBuilder;

public class WoodTool extends FilterTool<WoodFilter> {
	public static final long serialVersionUID = 7569503002437810110L;

	public static FilterTool.Info<WoodFilter> getNewInfo() {
		return new FilterTool.Info<WoodFilter>(R.string.t_Wood, "Wood", "4") {
			private static final long serialVersionUID = 4112501983882198081L;

			@NonNull
			@Override
			public FilterTool createTool(@Nullable Layer layer, @Nullable Filter.PresetBase<WoodFilter> preset) {
				return new WoodTool(layer, preset);
			}

			@NonNull
			@Override
			public Filter.PresetBase<WoodFilter>[] getPresets() {
				// Several presets share the same two colour ints and differ only in their other
				// values; Psychedelic and Liquid, for example, differ only in OVERLAY versus
				// AVERAGE.
				return new WoodFilter.Preset[]{
				    new WoodFilter.Preset(R.string.Woody, "Woody", 0.5f, 200, 10f, 90, 0, 0.5f, BlendFilter.BlendOperation.AVERAGE, -1719148, -6784175),
				    new WoodFilter.Preset(R.string.Myst, "Myst", 0.16f, 350, 7f, 80, 0, 0f, BlendFilter.BlendOperation.MAX, -1427832833, -16777216),
				    new WoodFilter.Preset(R.string.Trunk, "Trunk", 0.3f, 500f, 2f, 90, 0, 0.5f, BlendFilter.BlendOperation.AVERAGE, -1719148, -6784175),
				    new WoodFilter.Preset(R.string.Plasma, "Plasma", 0.1f, 250, 1f, 90, 0, 0.5f, BlendFilter.BlendOperation.OVERLAY, -594551, -2005981),
				    new WoodFilter.Preset(R.string.Psychedelic, "Psychedelic", 0.1f, 250, 1f, 90, 0, 0.5f, BlendFilter.BlendOperation.OVERLAY, -1719148, -6784175),
				    new WoodFilter.Preset(R.string.Liquid, "Liquid", 0.1f, 250, 1f, 90, 0, 0.5f, BlendFilter.BlendOperation.AVERAGE, -1719148, -6784175),
				};
			}
		};
	}

	/**
	 * Private and reached through createTool; layer and preset, either of which may be null, go to
	 * FilterTool unchanged.
	 */
	private WoodTool(@Nullable Layer layer, @Nullable Filter.PresetBase<WoodFilter> preset) {
		super(getNewInfo(), layer, preset);
	}

	@Nullable
	@Override
	public MenuBuilder onCreateBottomMenu(@NonNull MenuBuilder creator) {
		// Every option gets a uniform and this tool, so edits go straight into the filter followed
		// by a refresh. Ranges differ per option: Rings and Fibres run 0 to 1, Scale runs 0 to
		// 500, and Turbulence is the only one that goes below zero, to -0.1. Stretch uses a
		// geometric seekbar over 0.05 to 20, whose geometric middle is 1 because 0.05 × 20 = 1.
		// The angle uniform holds radians but is shown as 0 to 360 degrees, and u_operation holds
		// a blend operation's integer id.
		return creator
		       .add(new PercentOpt(Tool.getString(R.string.t_Rings), R.drawable.ic_grain_black_24dp, 0f, 1f, filter.u_rings, this))
		       .add(new PercentOpt(Tool.getString(R.string.t_Scale), R.drawable.ic_size_black_24dp, 0f, 500f, filter.u_scale_c, this))
		       .add(new PercentOpt(Tool.getString(R.string.t_Stretch), R.drawable.ic_swap_horiz_black_24dp, 0.05f, 20f, filter.u_stretch, this)
		            .setGeometricSeekbar(true))
		       .add(new DegreesOpt(Tool.getString(R.string.t_Angle), R.drawable.ic_rotate_left_black_24dp, filter.u_angle,
			       DegreesOpt.Unit.RADIANS, this))
		       .add(new PercentOpt(Tool.getString(R.string.t_Turbulence), R.drawable.ic_leak_add_black_24dp, -0.1f, 0.5f, filter.u_turbulence, this))
		       .add(new PercentOpt(Tool.getString(R.string.t_Fibres), R.drawable.ic_grain_black_24dp, 0f, 1f, filter.u_fibres, this))
		       .add(new BlendOperationOpt(R.drawable.ic_invert_colors_black_24dp, filter.u_operation, this))

		       .add(new ColorOpt(Tool.getString(R.string.t_Start_color), R.drawable.ic_format_color_fill_black_24dp,
			       filter.u_startColor.get(), this))
		       .add(new ColorOpt(Tool.getString(R.string.t_End_color), R.drawable.ic_format_color_fill_black_24dp,
			       filter.u_endColor.get(), this))
		;
	}
}
