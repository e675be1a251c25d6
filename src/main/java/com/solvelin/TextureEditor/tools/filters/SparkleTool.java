/*
 * Builds the sparkle tool with five presets. The bottom menu reads the target bounds once, limits
 * the center picker to those bounds and scales the radius option by the shorter side. Every option
 * is bound directly to a filter field with this tool as listener, so none needs its own listener.
 */
package com.solvelin.TextureEditor.tools.filters;

import android.graphics.Rect;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.solvelin.TextureEditor.R;
import com.solvelin.TextureEditor.documents.layers.abstracts.Layer;
import com.solvelin.TextureEditor.filters.SparkleFilter;
import com.solvelin.TextureEditor.filters.abstracts.Filter;
import com.solvelin.TextureEditor.tools.opts.ColorOpt;
import com.solvelin.TextureEditor.tools.opts.IntOpt;
import com.solvelin.TextureEditor.tools.opts.PercentOpt;
import com.solvelin.TextureEditor.tools.opts.PixelsOpt;
import com.solvelin.TextureEditor.tools.opts.PixelsXYOpt;
import com.solvelin.appsupport.components.menu.MenuBuilder;

public class SparkleTool extends FilterTool<SparkleFilter>
{
	public static final long serialVersionUID = 7059654907708573790L;

	public static Info<SparkleFilter> getNewInfo() {
		// A new descriptor on each call; the constructor below fetches one per tool.
		return new Info<SparkleFilter>(R.string.t_Sparkle, "Sparkle", "1") {
			private static final long serialVersionUID = -1224560363776747671L;

			@NonNull
			@Override
			public FilterTool createTool(@Nullable Layer layer, @Nullable Filter.PresetBase<SparkleFilter> preset) {
				return new SparkleTool(layer, preset);
			}

			@NonNull
			@Override
			public Filter.PresetBase<SparkleFilter>[] getPresets() {
				return new SparkleFilter.Preset[] {
						new SparkleFilter.Preset(R.string.Aura, "Aura", -1, 0, 0.95f, 75, 0.75f, 0.25f, 0.04f),
						new SparkleFilter.Preset(R.string.Spark, "Spark", -1, 0.25f, 0.5f, 50, 0.75f, 0.25f, 0.2f),
						new SparkleFilter.Preset(R.string.Petals, "Petals", 0xFFFFFBC3, 0.4f, 0.3f, 35, 0.75f, 0.25f, 0.3f),
						new SparkleFilter.Preset(R.string.Burst, "Burst", -1, 0.25f, 0.35f, 200, 0.75f, 0.25f, 0.25f),
						new SparkleFilter.Preset(R.string.Shine, "Shine", -1, 0.15f, 0.6f, 75, 0.75f, 0.25f, 0.4f),
				};
			}
		};
	}

	/**
	 * Private; reached through the descriptor's createTool.
	 */
	private SparkleTool(@Nullable Layer layer, @Nullable Filter.PresetBase<SparkleFilter> preset) {
		super(getNewInfo(), layer, preset);
	}

	@Nullable
	@Override
	public MenuBuilder onCreateBottomMenu(@NonNull MenuBuilder menu) {
		// The bounds are read once here, and the options built from them keep these values even if
		// the target changes later.
		Rect b = _getTargetBounds();
		// This is an int because Rect sides are ints; for a 500x800 target, size is 500.
		final int size = Math.min(b.width(), b.height());
		// The center option limits X to left..right and Y to top..bottom of the bounds. The radius
		// option gets size*0.01 and size*2, which are 5 and 1000 for a 500-pixel side, together
		// with a fixed 8192. Rays run from 1 to 200.
		return menu
				.add(new ColorOpt(getString(R.string.t_Color), R.drawable.ic_format_color_fill_black_24dp,
						filter.u_color.get(), this))
				.add(new PercentOpt(getString(R.string.t_Randomness), R.drawable.ic_exposure_black_24dp,
						0, 1, filter.u_randomnessRatio, this))
				.add(new PercentOpt(getString(R.string.t_Amount), R.drawable.ic_brightness_5_black_24dp,
						0, 1, filter.u_amount, this))

				.add(new IntOpt(getString(R.string.t_Rays), R.drawable.ic_wb_sunny_black_24dp,
						1, 200, filter.u_rays, this))

				.add(new PixelsXYOpt(getString(R.string.t_Center), R.drawable.ic_gps_fixed_black_24dp,
						null, b.left, b.right, null, b.top, b.bottom, filter.u_center_cc, this))

				.add(new PixelsOpt(getString(R.string.t_Radius), R.drawable.ic_size_black_24dp,
						size * 0.01f, size * 2f, 8192, filter.u_radius_c, this));
	}
}
