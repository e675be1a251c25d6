/*
 * Defines the chroma-key filter tool. getNewInfo builds the descriptor whose createTool constructs
 * the tool and whose getPresets supplies four fixed presets. Once the tool exists, its bottom menu
 * binds three 0-to-1 sliders and a color picker to the filter's uniforms. The constructor fetches
 * a fresh descriptor and passes it to FilterTool, along with the layer and the optional preset.
 */
package com.solvelin.TextureEditor.tools.filters;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.solvelin.TextureEditor.R;
import com.solvelin.TextureEditor.documents.layers.abstracts.Layer;
import com.solvelin.TextureEditor.filters.ChromeKeyFilter;
import com.solvelin.TextureEditor.filters.abstracts.Filter;
import com.solvelin.TextureEditor.tools.opts.ColorOpt;
import com.solvelin.TextureEditor.tools.opts.PercentOpt;
import com.solvelin.appsupport.components.menu.MenuBuilder;

public class ChromeKeyTool
	extends FilterTool<ChromeKeyFilter>
{

	public static final long serialVersionUID = -6527782232456846105L;

	/**
	 * Each call builds a new anonymous Info and caches nothing, so the constructor below receives
	 * its own descriptor instance.
	 */
	public static Info<ChromeKeyFilter> getNewInfo()
	{
		return new Info<ChromeKeyFilter>(
			R.string.t_Erase_color, "ChromaKey", "6") {

			private static final long serialVersionUID = -6528807608446107055L;

			@Override
			@NonNull
			public FilterTool createTool(@Nullable Layer layer,
				@Nullable Filter.PresetBase<ChromeKeyFilter> preset)
			{
				return new ChromeKeyTool(layer, preset);
			}

			@SuppressWarnings("unchecked")
			@Override
			@NonNull
			public Filter.PresetBase<ChromeKeyFilter>[] getPresets()
			{
				// Each preset passes a label resource, a name, three floats and a color int, and
				// the array is rebuilt on every call.
				return new ChromeKeyFilter.Preset[] {
					new ChromeKeyFilter.Preset(
						R.string.Chrome_Key_White, "Chrome Key White", .5f, .5f, .5f, 0xFFFFFFFF),
					new ChromeKeyFilter.Preset(
						R.string.Crop_Faces, "Crop Faces", 1f, 1f, .5f, 0xFF490D0D),
					new ChromeKeyFilter.Preset(
						R.string.Chrome_Key_Blue, "Chrome Key Blue", .5f, .5f, .5f, 0xFF0000FF),
					new ChromeKeyFilter.Preset(
						R.string.Chrome_Key_Green, "Chrome Key Green", .5f, .5f, .5f, 0xFF00FF00),
				};
			}
		};
	}

	/**
	 * Being private, the constructor is reached from outside this class only through the
	 * descriptor's createTool. Either argument may be null.
	 */
	private ChromeKeyTool(@Nullable final Layer layer,
		@Nullable final Filter.PresetBase<ChromeKeyFilter> preset)
	{
		super(getNewInfo(), layer, preset);
	}

	@Override
	@Nullable
	public MenuBuilder onCreateBottomMenu(@NonNull final MenuBuilder menu)
	{
		// The three sliders pass the tool itself as their listener. The color option receives only
		// the value u_backColor holds at the moment the menu is built.
		return menu
			.add(new PercentOpt(getString(R.string.t_Hue), R.drawable.ic_brush_black_24dp,
				0.0f, 1.0f, filter.u_hTolerance,
				this))
			.add(new PercentOpt(getString(R.string.t_Saturation),
				R.drawable.ic_palette_black_24dp,
				0.0f, 1.0f, filter.u_sTolerance,
				this))
			.add(new PercentOpt(getString(R.string.t_Brightness),
				R.drawable.ic_brightness_5_black_24dp,
				0.0f, 1.0f, filter.u_vTolerance,
				this))
			.add(new ColorOpt(getString(R.string.t_Color),
				R.drawable.ic_format_color_fill_black_24dp,
				filter.u_backColor.get(), this));
	}
}
