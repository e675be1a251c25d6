/*
 * Registers the four-corner color filter as an editor tool. getNewInfo builds the Info descriptor,
 * which lists ten presets and creates the tool through the private constructor. The tool's bottom
 * menu lets the user edit the filter's four corner colors and its blend operation. The menu reads
 * the current colors when it is built.
 */
package com.solvelin.TextureEditor.tools.filters;

import android.graphics.Color;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.solvelin.TextureEditor.R;
import com.solvelin.TextureEditor.documents.layers.abstracts.Layer;
import com.solvelin.TextureEditor.filters.FourColorFilter;
import com.solvelin.TextureEditor.filters.abstracts.BlendFilter;
import com.solvelin.TextureEditor.filters.abstracts.Filter;
import com.solvelin.TextureEditor.tools.opts.BlendOperationOpt;
import com.solvelin.TextureEditor.tools.opts.ColorOpt;
import com.solvelin.appsupport.components.menu.MenuBuilder;

public class FourColorTool extends FilterTool<FourColorFilter> {
	public static final long serialVersionUID = 7811584933759930475L;

	/**
	 * Builds a new anonymous Info on every call, so no two callers share a descriptor; the Info
	 * both supplies this tool's presets and turns a layer and preset into a tool.
	 */
	public static Info<FourColorFilter> getNewInfo() {
		return new Info<FourColorFilter>(R.string.t_Stained, "FourColor", "0") {
			private static final long serialVersionUID = -1555347466942268511L;

			@NonNull
			@Override
			public FilterTool createTool(@Nullable Layer layer, @Nullable Filter.PresetBase<FourColorFilter> preset) {
				// Layer and preset may both be null and are passed through unchanged; within this
				// file, this is the only call to the private constructor.
				return new FourColorTool(layer, preset);
			}

			@NonNull
			@Override
			public Filter.PresetBase<FourColorFilter>[] getPresets() {
				// A new array is allocated on each call, so changing a returned array does not
				// affect later calls. Each preset gives four colors and then a blend operation,
				// and a few colors are raw ARGB literals rather than Color constants.
				return new FourColorFilter.Preset[]{
						new FourColorFilter.Preset(R.string.Blue_Sunset, "Blue Sunset", Color.BLUE, Color.RED, Color.RED, Color.BLUE, BlendFilter.BlendOperation.VALUE),
						new FourColorFilter.Preset(R.string.Crown, "Crown", Color.RED, Color.YELLOW, Color.MAGENTA, Color.GREEN, BlendFilter.BlendOperation.VALUE),
						new FourColorFilter.Preset(R.string.Disco, "Disco", Color.WHITE, Color.RED, Color.YELLOW, Color.WHITE, BlendFilter.BlendOperation.VALUE),
						new FourColorFilter.Preset(R.string.Classic_Red, "Classic Red", Color.WHITE, Color.WHITE, Color.RED, 0xfffff800, BlendFilter.BlendOperation.VALUE),
						new FourColorFilter.Preset(R.string.Blue_Sky, "Blue Sky", Color.BLUE, Color.WHITE, Color.WHITE, Color.BLUE, BlendFilter.BlendOperation.SCREEN),
						new FourColorFilter.Preset(R.string.Green_Soda, "Green Soda", Color.WHITE, Color.GREEN, Color.GREEN, Color.BLACK, BlendFilter.BlendOperation.VALUE),
						new FourColorFilter.Preset(R.string.Colorful_Paint, "Colorful Paint", Color.GREEN, Color.YELLOW, Color.RED, Color.MAGENTA, BlendFilter.BlendOperation.ADD),
						new FourColorFilter.Preset(R.string.Ruby, "Ruby", Color.RED, Color.MAGENTA, Color.YELLOW, Color.RED, BlendFilter.BlendOperation.SATURATION),
						new FourColorFilter.Preset(R.string.Sunrise, "Sunrise", 0xffffb200, 0xfffff059, Color.RED, 0xff770000, BlendFilter.BlendOperation.SCREEN),
						new FourColorFilter.Preset(R.string.Pinky, "Pinky", Color.WHITE, Color.MAGENTA, Color.MAGENTA, Color.WHITE, BlendFilter.BlendOperation.ADD),
				};
			}
		};
	}

	/**
	 * instances are created via Tool.Info.<br>
	 */
	private FourColorTool(@Nullable Layer layer, @Nullable Filter.PresetBase<FourColorFilter> preset) {
		// getNewInfo builds a fresh descriptor here as well, so the tool does not keep the Info
		// instance that created it.
		super(getNewInfo(), layer, preset);
	}

	@Nullable
	@Override
	public MenuBuilder onCreateBottomMenu(@NonNull MenuBuilder menu) {
		// Each ColorOpt gets only the corner color read at this moment, together with this tool.
		// BlendOperationOpt gets the u_operation object itself. The menu order is NW, NE, SW, SE,
		// then the blend operation.
		return menu
				.add(new ColorOpt(getString(R.string.t_Color_NW), R.drawable.ic_area_nw_black_24dp, filter.u_colorNW.get(), this))
				.add(new ColorOpt(getString(R.string.t_Color_NE), R.drawable.ic_area_ne_black_24dp, filter.u_colorNE.get(), this))
				.add(new ColorOpt(getString(R.string.t_Color_SW), R.drawable.ic_area_sw_black_24dp, filter.u_colorSW.get(), this))
				.add(new ColorOpt(getString(R.string.t_Color_SE), R.drawable.ic_area_se_black_24dp, filter.u_colorSE.get(), this))
				.add(new BlendOperationOpt(R.drawable.ic_invert_colors_black_24dp, filter.u_operation, this));
	}
}
