/*
 * Defines the crystallize filter tool. The descriptor creates tools and offers five presets, each
 * a float, two fractions and a color int. The bottom menu binds a point-radius option measured in
 * pixels, edge thickness and edge fade sliders, and an edge color picker to the filter's uniforms.
 */
package com.solvelin.TextureEditor.tools.filters;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.solvelin.TextureEditor.R;
import com.solvelin.TextureEditor.documents.layers.abstracts.Layer;
import com.solvelin.TextureEditor.filters.CrystallizeFilter;
import com.solvelin.TextureEditor.filters.abstracts.Filter;
import com.solvelin.TextureEditor.tools.opts.ColorOpt;
import com.solvelin.TextureEditor.tools.opts.PercentOpt;
import com.solvelin.TextureEditor.tools.opts.PixelsOpt;
import com.solvelin.appsupport.components.menu.MenuBuilder;

public class CrystallizeTool
	extends FilterTool<CrystallizeFilter>
{

	public static final long serialVersionUID = -8760908562043962777L;

	/**
	 * Returns a new descriptor each time. The tool's constructor relies on this to get its Info.
	 */
	public static Info<CrystallizeFilter> getNewInfo()
	{
		return new Info<CrystallizeFilter>(
			R.string.t_Crystallize, "Crystallize", "4") {

			private static final long serialVersionUID = 1715703448135320324L;

			@Override
			@NonNull
			public FilterTool createTool(@Nullable Layer layer,
				@Nullable Filter.PresetBase<CrystallizeFilter> preset)
			{
				return new CrystallizeTool(layer, preset);
			}

			@SuppressWarnings("unchecked")
			@NonNull
			@Override
			public Filter.PresetBase<CrystallizeFilter>[] getPresets()
			{
				// The first values of the presets range from 6 to 12, and all four 8 Bit values
				// after the name are zero apart from its color int.
				return new CrystallizeFilter.Preset[] {
					new CrystallizeFilter.Preset(
						R.string.Wax_Wall, "Wax Wall",
						12f, 0.1f, 0.1f, 0xFF000000),
					new CrystallizeFilter.Preset(
						R.string.Black_Comb, "Black Comb",
						12f, 0.2f, 0.75f, 0xFF000000),
					new CrystallizeFilter.Preset(
						R.string._8_Bit, "8 Bit",
						6f, 0f, 0f, 0xFF000000),
					new CrystallizeFilter.Preset(
						R.string.Hexagons, "Hexagons",
						12f, 0.5f, 0.3f, 0xFF000000),
					new CrystallizeFilter.Preset(
						R.string.Honey_Comb, "Honey Comb",
						10f, 0.4f, 0.5f, 0xFFA4921B),
				};
			}
		};
	}

	/**
	 * Private. Tools come from the descriptor's createTool, which forwards a nullable layer and
	 * preset.
	 */
	private CrystallizeTool(@Nullable final Layer layer,
		@Nullable final Filter.PresetBase<CrystallizeFilter> preset)
	{
		super(getNewInfo(), layer, preset);
	}

	@Override
	@Nullable
	public MenuBuilder onCreateBottomMenu(@NonNull final MenuBuilder menu)
	{
		// The point radius uses PixelsOpt with a range of 3 to 20, while the two edge sliders are
		// plain 0-to-1 percentages.
		return menu
			.add(new PixelsOpt(getString(R.string.t_Point_Radius),
				R.drawable.ic_exposure_black_24dp,
				3.0f, 20.0f, filter.u_pointRadius_c, this))

			.add(new PercentOpt(getString(R.string.t_Edge_thickness),
				R.drawable.ic_size_black_24dp,
				0.0f, 1.0f, filter.u_edgeThickness, this))
			.add(new PercentOpt(getString(R.string.t_Fade_edges),
				R.drawable.ic_blur_black_24dp,
				0.0f, 1.0f, filter.u_edgeFade, this))

			.add(new ColorOpt(getString(R.string.t_Edge_color),
				R.drawable.ic_format_color_fill_black_24dp,
				filter.u_edgeColor.get(), this))
			;
	}
}
