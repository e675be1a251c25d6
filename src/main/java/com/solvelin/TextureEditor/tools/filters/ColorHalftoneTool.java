/*
 * Defines the color halftone filter tool. Its descriptor creates tools and lists five dot-size
 * presets, each a float followed by four ints. The tool's bottom menu binds one dot-radius slider
 * and four screen-angle options to the filter's uniforms. The cyan, magenta, yellow and key
 * options each get their own color int, and all four store their uniforms in radians.
 */
package com.solvelin.TextureEditor.tools.filters;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.solvelin.TextureEditor.R;
import com.solvelin.TextureEditor.documents.layers.abstracts.Layer;
import com.solvelin.TextureEditor.filters.ColorHalftoneFilter;
import com.solvelin.TextureEditor.filters.abstracts.Filter;
import com.solvelin.TextureEditor.tools.opts.DegreesOpt;
import com.solvelin.TextureEditor.tools.opts.PercentOpt;
import com.solvelin.appsupport.components.menu.MenuBuilder;

public class ColorHalftoneTool
	extends FilterTool<ColorHalftoneFilter>
{

	public static final long serialVersionUID = -1488230539499237035L;

	/**
	 * Returns a new anonymous descriptor on each call, and the constructor calls it again for
	 * every tool it makes.
	 */
	public static Info<ColorHalftoneFilter> getNewInfo()
	{
		return new Info<ColorHalftoneFilter>(
			R.string.t_Color_halftone, "ColorHalftone", "4") {

			private static final long serialVersionUID = -6060607836005614341L;

			@Override
			@NonNull
			public FilterTool createTool(@Nullable Layer layer,
				@Nullable Filter.PresetBase<ColorHalftoneFilter> preset)
			{
				return new ColorHalftoneTool(layer, preset);
			}

			// A concrete Preset array is returned where the generic array type is declared,
			// because Java cannot create generic arrays directly.
			@SuppressWarnings("unchecked")
			@Override
			@NonNull
			public Filter.PresetBase<ColorHalftoneFilter>[] getPresets()
			{
				return new ColorHalftoneFilter.Preset[] {
					new ColorHalftoneFilter.Preset(
						R.string.Large_Dots, "Large Dots",
						0.3f, 77, 104, 192, 92),
					new ColorHalftoneFilter.Preset(
						R.string.Tiny_Dots, "Tiny Dots",
						0.1f, 252, 133, 0, 93),
					new ColorHalftoneFilter.Preset(
						R.string.Small_Dots, "Small Dots",
						0.2f, 180, 31, 31, 94),
					new ColorHalftoneFilter.Preset(
						R.string.Huge_Dots, "Huge Dots",
						1f, 91, 89, 91, 89),
					new ColorHalftoneFilter.Preset(
						R.string.Medium_Dots, "Medium Dots",
						0.25f, 325, 102, 330, 89),
				};
			}
		};
	}

	/**
	 * Private, so tools are normally made through the descriptor's createTool. A null preset is
	 * passed on unchanged.
	 */
	private ColorHalftoneTool(@Nullable final Layer layer,
		@Nullable final Filter.PresetBase<ColorHalftoneFilter> preset)
	{
		super(getNewInfo(), layer, preset);
	}

	@Override
	@Nullable
	public MenuBuilder onCreateBottomMenu(@NonNull final MenuBuilder menu)
	{
		// The dot radius range runs from 0.05 to 10, a ratio of 200, and this slider alone is
		// switched to the geometric seekbar mode.
		return menu
			.add(new PercentOpt(getString(R.string.t_Dot_radius),
				R.drawable.ic_size_black_24dp,
				0.05f, 10.0f, filter.u_pointSize, this)
				.setGeometricSeekbar(true))

			.add(new DegreesOpt(getString(R.string.t_Cyan_angle),
				R.drawable.ic_replay_black_24dp, 0xFF00BCD4, 0.0f, 360.0f,
				filter.u_cyanAngleRad, DegreesOpt.Unit.RADIANS, this))
			.add(new DegreesOpt(getString(R.string.t_Magenta_angle),
				R.drawable.ic_replay_black_24dp, 0xFF9C27B0, 0.0f, 360.0f,
				filter.u_magentaAngleRad, DegreesOpt.Unit.RADIANS, this))
			.add(new DegreesOpt(getString(R.string.t_Yellow_angle),
				R.drawable.ic_replay_black_24dp, 0xFFFFEB3B, 0.0f, 360.0f,
				filter.u_yellowAngleRad, DegreesOpt.Unit.RADIANS, this))
			.add(new DegreesOpt(getString(R.string.t_Key_angle),
				R.drawable.ic_replay_black_24dp, 0xFF000000, 0.0f, 360.0f,
				filter.u_keyAngleRad, DegreesOpt.Unit.RADIANS, this))
			;
	}
}
