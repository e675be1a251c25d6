/*
 * Defines the page-curl filter tool. The descriptor creates tools and lists six presets, the first
 * four differing only in their second value, which steps down by 90 (336, 246, 156, 66). The
 * bottom menu binds a transition slider and an angle option in radians directly. The radius is
 * converted between the filter's stored value and a fraction of the target's smaller side.
 */
package com.solvelin.TextureEditor.tools.filters;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.solvelin.TextureEditor.R;
import com.solvelin.TextureEditor.documents.layers.abstracts.Layer;
import com.solvelin.TextureEditor.filters.CurlFilter;
import com.solvelin.TextureEditor.filters.abstracts.Filter;
import com.solvelin.TextureEditor.tools.opts.DegreesOpt;
import com.solvelin.TextureEditor.tools.opts.PercentOpt;
import com.solvelin.TextureEditor.tools.opts.listeners.OnChangedFloatListener;
import com.solvelin.appsupport.components.menu.MenuBuilder;

public class CurlTool
	extends FilterTool<CurlFilter>
{

	public static final long serialVersionUID = -5214683270967275699L;

	/**
	 * Builds a fresh descriptor per call, and the constructor takes one for each tool.
	 */
	public static Info<CurlFilter> getNewInfo()
	{
		return new Info<CurlFilter>(R.string.t_Curl, "Curl", "5") {

			private static final long serialVersionUID = 3766113128494585375L;

			@Override
			@NonNull
			public FilterTool createTool(@Nullable Layer layer,
				@Nullable Filter.PresetBase<CurlFilter> preset)
			{
				return new CurlTool(layer, preset);
			}

			@SuppressWarnings("unchecked")
			@Override
			@NonNull
			public Filter.PresetBase<CurlFilter>[] getPresets()
			{
				return new CurlFilter.Preset[] {
					new CurlFilter.Preset(
						R.string.Bottom_Left, "Bottom Left",
						0.2f, 336, 0.2f),
					new CurlFilter.Preset(
						R.string.Bottom_Right, "Bottom Right",
						0.2f, 246, 0.2f),
					new CurlFilter.Preset(
						R.string.Top_Right, "Top Right",
						0.2f, 156, 0.2f),
					new CurlFilter.Preset(
						R.string.Top_Left, "Top Left",
						0.2f, 66, 0.2f),
					new CurlFilter.Preset(
						R.string.Pinch_Left, "Pinch Left",
						.5f, 190, .1f),
					new CurlFilter.Preset(
						R.string.Pinch_Right, "Pinch Right",
						.5f, 336, .1f),
				};
			}
		};
	}

	/**
	 * The constructor is private, so createTool is the way in from other classes.
	 */
	private CurlTool(@Nullable final Layer layer,
		@Nullable final Filter.PresetBase<CurlFilter> preset)
	{
		super(getNewInfo(), layer, preset);
	}

	@Override
	@Nullable
	public MenuBuilder onCreateBottomMenu(@NonNull final MenuBuilder menu)
	{
		// radius is shown relative to the smaller side of the target
		final float s = Math.min((float) _getTargetBounds().width(),
			(float) _getTargetBounds().height());

		return menu
			.add(new PercentOpt(getString(R.string.t_Transition),
				R.drawable.ic_swap_horiz_black_24dp,
				0f, 1f, filter.u_transition, this))

			.add(new DegreesOpt(getString(R.string.t_Angle),
				R.drawable.ic_rotate_left_black_24dp,
				filter.u_angleRad, DegreesOpt.Unit.RADIANS, this))

			.add(new PercentOpt(getString(R.string.t_Radius),
				R.drawable.ic_brightness_5_black_24dp,
				filter.u_radius_c.get() / s, 0f, 5f,
				new OnChangedFloatListener() {
					@Override
					public void onChanged(float value)
					{
						filter.u_radius_c.set(s * value);
						// This listener calls refresh, not the requestRender used by the
						// correction sliders.
						refresh();
					}
				}))
			;
	}
}
