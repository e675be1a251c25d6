/*
 * Defines the contour filter tool. Its descriptor creates the tool and offers three presets that
 * share the same third value (0) and the same color int, so they differ only in their first two
 * floats. The bottom menu binds the levels, scale and offset sliders and a contour color picker to
 * the filter's uniforms.
 */
package com.solvelin.TextureEditor.tools.filters;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.solvelin.TextureEditor.R;
import com.solvelin.TextureEditor.documents.layers.abstracts.Layer;
import com.solvelin.TextureEditor.filters.ContourFilter;
import com.solvelin.TextureEditor.filters.abstracts.Filter;
import com.solvelin.TextureEditor.tools.opts.ColorOpt;
import com.solvelin.TextureEditor.tools.opts.PercentOpt;
import com.solvelin.appsupport.components.menu.MenuBuilder;

public class ContourTool
	extends FilterTool<ContourFilter>
{

	public static final long serialVersionUID = -2377903938604719408L;

	/**
	 * Builds a fresh descriptor per call, and the constructor uses one of these for each new tool.
	 */
	public static Info<ContourFilter> getNewInfo()
	{
		return new Info<ContourFilter>(R.string.t_Contour, "Contour", "7") {

			private static final long serialVersionUID = -3882609067651120375L;

			@Override
			@NonNull
			public FilterTool createTool(@Nullable Layer layer,
				@Nullable Filter.PresetBase<ContourFilter> preset)
			{
				return new ContourTool(layer, preset);
			}

			@SuppressWarnings("unchecked")
			@Override
			@NonNull
			public Filter.PresetBase<ContourFilter>[] getPresets()
			{
				// The presets are created anew on every call. Strong, Weak and Medium differ only
				// in their first two numbers.
				return new ContourFilter.Preset[] {
					new ContourFilter.Preset(
						R.string.Strong, "Strong",
						10f, .5f, 0f, 0xFF000000),
					new ContourFilter.Preset(
						R.string.Weak, "Weak",
						2.5f, 3f, 0f, 0xFF000000),
					new ContourFilter.Preset(
						R.string.Medium, "Medium",
						5f, 1f, 0f, 0xFF000000),
				};
			}
		};
	}

	/**
	 * The constructor is private, so tools are built only through createTool here.
	 */
	private ContourTool(@Nullable final Layer layer,
		@Nullable final Filter.PresetBase<ContourFilter> preset)
	{
		super(getNewInfo(), layer, preset);
	}

	@Override
	@Nullable
	public MenuBuilder onCreateBottomMenu(@NonNull final MenuBuilder menu)
	{
		// Offset is the only slider whose range reaches below zero (minus 10 to 10). Levels runs 0
		// to 10 and scale runs 0 to 5.
		return menu
			.add(new PercentOpt(getString(R.string.t_Levels),
				R.drawable.ic_edit_black_24dp,
				0.0f, 10.0f, filter.u_levels, this))
			.add(new PercentOpt(getString(R.string.t_Scale),
				R.drawable.ic_grain_black_24dp,
				0.0f, 5.0f, filter.u_scale, this))
			.add(new PercentOpt(getString(R.string.t_Offset),
				R.drawable.ic_looks_black_24dp,
				-10.0f, 10.0f, filter.u_offset, this))

			.add(new ColorOpt(getString(R.string.t_Contour_color),
				R.drawable.ic_format_color_fill_black_24dp,
				filter.u_contourColor.get(), this))
			;
	}
}
