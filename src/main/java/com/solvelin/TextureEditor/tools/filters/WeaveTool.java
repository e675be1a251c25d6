/*
 * Registers the weave filter as an editor tool. getNewInfo builds a descriptor that names the
 * tool, creates WeaveTool instances and supplies eight fixed presets. Each WeaveTool is built from
 * its own fresh descriptor of that kind. The bottom menu reads the filter's current uniforms as
 * starting values and writes each edit back into the same uniform before asking the tool to
 * refresh.
 */
package com.solvelin.TextureEditor.tools.filters;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.solvelin.TextureEditor.R;
import com.solvelin.TextureEditor.documents.layers.abstracts.Layer;
import com.solvelin.TextureEditor.filters.WeaveFilter;
import com.solvelin.TextureEditor.filters.abstracts.Filter;
import com.solvelin.TextureEditor.tools.abstracts.Tool;
import com.solvelin.TextureEditor.tools.opts.CheckOpt;
import com.solvelin.TextureEditor.tools.opts.ColorOpt;
import com.solvelin.TextureEditor.tools.opts.PixelsOpt;
import com.solvelin.TextureEditor.tools.opts.listeners.OnChangedFloatListener;
import com.solvelin.appsupport.components.menu.MenuBuilder;

public class WeaveTool extends FilterTool<WeaveFilter> {
	private static final long serialVersionUID = -8487524147350839018L;

	/**
	 * Returns a new anonymous descriptor on every call rather than a shared one; the constructor
	 * below calls it too, so each tool holds its own descriptor.
	 */
	public static FilterTool.Info<WeaveFilter> getNewInfo() {
		return new FilterTool.Info<WeaveFilter>(R.string.t_Weave, "Weave", "4") {
			private static final long serialVersionUID = -3261264055619057419L;

			@NonNull
			@Override
			public FilterTool createTool(@Nullable Layer layer, @Nullable Filter.PresetBase<WeaveFilter> preset) {
				return new WeaveTool(layer, preset);
			}

			@NonNull
			@Override
			public Filter.PresetBase<WeaveFilter>[] getPresets() {
				// A new array and new preset objects are built on each call, so changing one
				// returned array does not affect later calls.
				return new WeaveFilter.Preset[]{
				    new WeaveFilter.Preset(R.string.Weaved_Wool, "Weaved Wool", 0.064f, 0.064f, 0.064f, 0.064f, false, true, true, -16, -1045),
				    new WeaveFilter.Preset(R.string.Huge, "Huge", 0.06666667f, 0.06666667f, 0.4f, 0.4f, true, false, true, -1, -16777216),
				    new WeaveFilter.Preset(R.string.Large, "Large", 0.032f, 0.032f, 0.08533333f, 0.08533333f, true, false, true, -32640, -8355585),
				    new WeaveFilter.Preset(R.string.Knit, "Knit", 0.010666667f, 0.010666667f, 0.026666667f, 0.026666667f, true, false, true, -32640, -8355585),
				    new WeaveFilter.Preset(R.string.Medium, "Medium", 0.016f, 0.016f, 0.042666666f, 0.042666666f, true, false, true, -32640, -8355585),
				    new WeaveFilter.Preset(R.string.Large_Spaced, "Large Spaced", 0.08533333f, 0.08533333f, 0.08533333f, 0.08533333f, true, false, true, -32640, -8355585),
				    new WeaveFilter.Preset(R.string.Weaved_Wood, "Weaved Wood", 0.064f, 0.064f, 0.064f, 0.064f, false, false, true, -265280, -1189998),
				    new WeaveFilter.Preset(R.string.Grid, "Grid", 0.128f, 0.128f, 0.064f, 0.064f, false, false, false, -1, -1),
				};
			}
		};
	}

	/**
	 * Private, and within this class only createTool calls it; layer and preset may both be null
	 * and are passed to FilterTool unchanged.
	 */
	private WeaveTool(@Nullable Layer layer, @Nullable Filter.PresetBase<WeaveFilter> preset) {
		super(getNewInfo(), layer, preset);
	}

	@Nullable
	@Override
	public MenuBuilder onCreateBottomMenu(@NonNull MenuBuilder creator) {
		// Option starting values are read from the filter when the menu is built. Pixel options
		// take a plain value and a listener, so each axis of the two-component gap and width
		// vectors gets its own handler. The check and colour options further down are given this
		// tool instead and write their uniform and refresh on their own.
		return creator
		       .add(new PixelsOpt(Tool.getString(R.string.t_X_gap), R.drawable.ic_swap_horiz_black_24dp,
			       filter.u_gap_c.getX(), 0, 500, new OnChangedFloatListener() {
			@Override
			public void onChanged(float newValue) {
				// Only X is written here; the Y component of the same vector keeps its value.
				filter.u_gap_c.setX(newValue);
				refresh();
			}
		}))
		       .add(new PixelsOpt(Tool.getString(R.string.t_Y_gap), R.drawable.ic_swap_vert_black_24dp,
			       filter.u_gap_c.getY(), 0, 500, new OnChangedFloatListener() {
			@Override
			public void onChanged(float newValue) {
				filter.u_gap_c.setY(newValue);
				refresh();
			}
		}))

		       .add(new PixelsOpt(Tool.getString(R.string.t_X_width), R.drawable.ic_swap_horiz_black_24dp,
			       filter.u_size_c.getX(), 0, 500, new OnChangedFloatListener() {
			@Override
			public void onChanged(float newValue) {
				filter.u_size_c.setX(newValue);
				refresh();
			}
		}))
		       .add(new PixelsOpt(Tool.getString(R.string.t_Y_width), R.drawable.ic_swap_vert_black_24dp,
			       filter.u_size_c.getY(), 0, 500, new OnChangedFloatListener() {
			@Override
			public void onChanged(float newValue) {
				filter.u_size_c.setY(newValue);
				refresh();
			}
		}))

		       .add(new CheckOpt(Tool.getString(R.string.t_Use_image_colors), R.drawable.ic_invert_colors_black_24dp,
			       filter.u_useImageColors, this))
		       .add(new CheckOpt(Tool.getString(R.string.t_Round_threads), R.drawable.ic_corner_black_24dp,
			       filter.u_roundThreads, this))
		       .add(new CheckOpt(Tool.getString(R.string.t_Shade_crossings), R.drawable.ic_corner_black_24dp,
			       filter.u_shadeCrossings, this))

		       .add(new ColorOpt(Tool.getString(R.string.t_Start_color), R.drawable.ic_format_color_fill_black_24dp,
			       filter.u_xColor.get(), this))
		       .add(new ColorOpt(Tool.getString(R.string.t_End_color), R.drawable.ic_format_color_fill_black_24dp,
			       filter.u_yColor.get(), this))
		;
	}
}
