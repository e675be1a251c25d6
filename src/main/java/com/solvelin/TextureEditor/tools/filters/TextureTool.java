package com.solvelin.TextureEditor.tools.filters;

import android.graphics.Color;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.solvelin.TextureEditor.R;
import com.solvelin.TextureEditor.documents.layers.abstracts.Layer;
import com.solvelin.TextureEditor.filters.TextureFilter;
import com.solvelin.TextureEditor.filters.abstracts.BlendFilter;
import com.solvelin.TextureEditor.filters.abstracts.Filter;
import com.solvelin.TextureEditor.tools.abstracts.Tool;
import com.solvelin.TextureEditor.tools.opts.BlendOperationOpt;
import com.solvelin.TextureEditor.tools.opts.ColorOpt;
import com.solvelin.TextureEditor.tools.opts.DegreesOpt;
import com.solvelin.TextureEditor.tools.opts.PercentOpt;
import com.solvelin.TextureEditor.tools.opts.PixelsOpt;
import com.solvelin.appsupport.components.menu.MenuBuilder;

/**
 * Defines the texture filter tool: its Info names the tool, creates TextureTool instances and
 * lists seven presets, each choosing a BlendFilter.BlendOperation and ending with two colours. The
 * bottom menu binds eight options straight to filter fields, with the tool itself as the listener
 * for every one. None is converted against the target bounds, unlike the sphere and swim tools.
 * The options cover a pixel amount, the blend operation, scale, stretch, angle, turbulence and the
 * start and end colours.
 */
public class TextureTool extends FilterTool<TextureFilter> {
	public static final long serialVersionUID = 54459357280719175L;


	/**
	 * Each call returns a new Info, and the constructor calls this as well, so no Info is shared
	 * between tools.
	 */
	public static Info<TextureFilter> getNewInfo() {
		return new Info<TextureFilter>(R.string.t_Texture, "Texture", "4") {
			private static final long serialVersionUID = 449502304380764002L;

			@NonNull
			@Override
			public FilterTool createTool(@Nullable Layer _layer, @Nullable Filter.PresetBase<TextureFilter> _preset) {
				return new TextureTool(_layer, _preset);
			}

			@Override
			@NonNull
			public Filter.PresetBase<TextureFilter>[] getPresets() {
				// A new array is built on every call; colours are ARGB ints given as Color
				// constants or opaque literals.
				return new TextureFilter.Preset[] {
						new TextureFilter.Preset(R.string.Light_Snow, "Light Snow", 4, BlendFilter.BlendOperation.MAX, 12, 1, 30, 1, Color.WHITE, Color.BLACK),
						new TextureFilter.Preset(R.string.Heavy_Snow, "Heavy Snow", 3, BlendFilter.BlendOperation.MAX, 18, 1, 30, 1, Color.WHITE, Color.BLACK),
						new TextureFilter.Preset(R.string.Myst, "Myst", 1, BlendFilter.BlendOperation.MAX, 128, 0.2f, 30, 1, Color.BLACK, Color.WHITE),
						new TextureFilter.Preset(R.string.Fog, "Fog", 1, BlendFilter.BlendOperation.AVERAGE, 32, 1, 30, 1, Color.WHITE, Color.BLACK),
						new TextureFilter.Preset(R.string.Aura_Vision, "Aura Vision", 2, BlendFilter.BlendOperation.COLOR, 32, 1, 30, 1, 0xFFE31515, 0xFFFFFFFF),
						new TextureFilter.Preset(R.string.Ghost_Myst, "Ghost Myst", 2, BlendFilter.BlendOperation.SCREEN, 128, 3, 30, 1, Color.BLACK, 0xFFC0FEFF),
						new TextureFilter.Preset(R.string.Heat_Vision, "Heat Vision", 1, BlendFilter.BlendOperation.HUE, 12, 1, 30, 1, Color.RED, Color.BLACK)
				};
			}
		};
	}

	/**
	 * Private, so tools are made only through Info.createTool; nullable layer and preset go to
	 * FilterTool as given.
	 */
	private TextureTool(@Nullable Layer _layer, @Nullable Filter.PresetBase<TextureFilter> _usePreset) {
		super(getNewInfo(), _layer, _usePreset);
	}


	@Override
	@Nullable
	public MenuBuilder onCreateBottomMenu(@NonNull MenuBuilder _menu) {
		// Amount is edited in pixels from 0 to 10 and scale from 0.01 to 128. Stretch runs from
		// 0.1 to 10 on a geometric seekbar, ends that are reciprocals around 1. Angle is shown in
		// degrees but stored in radians, turbulence spans 0 to 10, and both colour options start
		// from the filter's current colours.
		return _menu
				.add(new PixelsOpt(Tool.getString(R.string.t_Amount), R.drawable.ic_grain_black_24dp, 0, 10, filter.u_amount, this))
				.add(new BlendOperationOpt(R.drawable.ic_invert_colors_black_24dp, filter.u_operation, this))
				.add(new PercentOpt(Tool.getString(R.string.t_Scale), R.drawable.ic_size_black_24dp, 0.01f, 128, filter.u_scale, this))
				.add(new PercentOpt(Tool.getString(R.string.t_Stretch), R.drawable.ic_swap_horiz_black_24dp, 0.1f, 10, filter.u_stretch, this).setGeometricSeekbar(true))
				.add(new DegreesOpt(Tool.getString(R.string.t_Angle), R.drawable.ic_rotate_left_black_24dp, filter.u_angleRad, DegreesOpt.Unit.RADIANS, this))
				.add(new PercentOpt(Tool.getString(R.string.t_Turbulence), R.drawable.ic_blur_black_24dp, 0, 10, filter.u_turbulence, this))
				.add(new ColorOpt(Tool.getString(R.string.t_Start_color), R.drawable.ic_format_color_fill_black_24dp, filter.u_startColor.get(), this))
				.add(new ColorOpt(Tool.getString(R.string.t_End_color), R.drawable.ic_format_color_fill_black_24dp, filter.u_endColor.get(), this));
	}

}
