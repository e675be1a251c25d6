/*
 * Defines the brightness, contrast and saturation correction tool. The descriptor creates tools
 * and lists ten presets of three floats each. The bottom menu builds three 0-to-2 sliders, each
 * seeded with its uniform's current value. Each slider's own listener writes the new value into
 * the filter and then requests a render.
 */
package com.solvelin.TextureEditor.tools.filters;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.solvelin.TextureEditor.R;
import com.solvelin.TextureEditor.documents.layers.abstracts.Layer;
import com.solvelin.TextureEditor.filters.CorrectFilter;
import com.solvelin.TextureEditor.filters.abstracts.Filter;
import com.solvelin.TextureEditor.tools.opts.PercentOpt;
import com.solvelin.TextureEditor.tools.opts.listeners.OnChangedFloatListener;
import com.solvelin.appsupport.components.menu.MenuBuilder;

public class CorrectTool
	extends FilterTool<CorrectFilter>
{

	private static final long serialVersionUID = 2748296060889656692L;

	public static Info<CorrectFilter> getNewInfo()
	{
		return new Info<CorrectFilter>(R.string.t_Correct, "Correct", "0") {

			private static final long serialVersionUID = 2111719783970393553L;

			@Override
			@NonNull
			public FilterTool createTool(@Nullable Layer layer,
				@Nullable Filter.PresetBase<CorrectFilter> preset)
			{
				return new CorrectTool(layer, preset);
			}

			// getPresets is declared with the concrete CorrectFilter.Preset array type, which
			// Java's covariant return types permit.
			@SuppressWarnings("unchecked")
			@Override
			@NonNull
			public CorrectFilter.Preset[] getPresets()
			{
				// Every preset value lies between 0.5 and 2.0, inside the 0-to-2 range of the
				// sliders below.
				return new CorrectFilter.Preset[] {
					new CorrectFilter.Preset(
						R.string.Colorful, "Colorful",
						1f, 1f, 1.75f
					),
					new CorrectFilter.Preset(
						R.string.Brighter, "Brighter",
						1.25f, 1.0f, 1.0f
					),
					new CorrectFilter.Preset(
						R.string.Contrasted, "Contrasted",
						1.0f, 1.5f, 1.0f
					),
					new CorrectFilter.Preset(
						R.string.Blush, "Blush",
						1.0f, 1.0f, 1.25f
					),
					new CorrectFilter.Preset(
						R.string.More_Contrast, "More Contrast",
						1.0f, 1.25f, 1.0f
					),
					new CorrectFilter.Preset(
						R.string.Vivid, "Vivid",
						1.5f, 1.5f, 1.5f
					),
					new CorrectFilter.Preset(
						R.string.Pale, "Pale",
						1.0f, 1.0f, 0.5f
					),
					new CorrectFilter.Preset(
						R.string.Less_Contrast, "Less Contrast",
						1f, .75f, 1f
					),
					new CorrectFilter.Preset(
						R.string.Deep_Contrast, "Deep Contrast",
						1.0f, 2.0f, 1.0f
					),
					new CorrectFilter.Preset(
						R.string.Very_Bright, "Very Bright",
						2.0f, 1.0f, 1.0f
					),
				};
			}

		};
	}

	/**
	 * Unlike the other constructors here, this one is public, so code outside the descriptor can
	 * also construct the tool directly.
	 */
	public CorrectTool(@Nullable final Layer layer,
		@Nullable final Filter.PresetBase<CorrectFilter> preset)
	{
		super(getNewInfo(), layer, preset);
	}

	@Override
	@Nullable
	public MenuBuilder onCreateBottomMenu(@NonNull final MenuBuilder menu)
	{
		// This PercentOpt overload takes the starting value before the range and an explicit
		// listener instead of the tool itself.
		return menu
			.add(new PercentOpt(getString(R.string.t_Brightness),
				R.drawable.ic_wb_sunny_black_24dp,
				filter.u_brightness.get(),
				0.0f, 2.0f,
				new OnChangedFloatListener() {
					@Override
					public void onChanged(float value)
					{
						// The uniform is updated before requestRender so that the requested frame
						// already uses the new brightness.
						filter.u_brightness.set(value);
						requestRender();
					}
				}))

			.add(new PercentOpt(getString(R.string.t_Contrast),
				R.drawable.ic_brightness_6_black_24dp,
				filter.u_contrast.get(),
				0.0f, 2.0f,
				new OnChangedFloatListener() {
					@Override
					public void onChanged(float value)
					{
						// Same order as for brightness: store the contrast first, then request the
						// render.
						filter.u_contrast.set(value);
						requestRender();
					}
				}))

			.add(new PercentOpt(getString(R.string.t_Saturation),
				R.drawable.ic_palette_black_24dp,
				filter.u_saturation.get(),
				0.0f, 2.0f,
				new OnChangedFloatListener() {
					@Override
					public void onChanged(float value)
					{
						// The saturation is stored before the render request, as with the other
						// two sliders.
						filter.u_saturation.set(value);
						requestRender();
					}
				}))
			;
	}
}
