/*
 * Provides the hue, saturation and brightness adjustment tool: getNewInfo describes it and
 * supplies twenty presets, and the bottom menu shows three sliders for the filter's h, s and v
 * factors. The tool is created only through the Info's createTool, which calls the private
 * constructor.
 */
package com.solvelin.TextureEditor.tools.filters;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.solvelin.TextureEditor.R;
import com.solvelin.TextureEditor.documents.layers.abstracts.Layer;
import com.solvelin.TextureEditor.filters.HSVAdjustFilter;
import com.solvelin.TextureEditor.filters.abstracts.Filter;
import com.solvelin.TextureEditor.tools.opts.PercentOpt;
import com.solvelin.appsupport.components.menu.MenuBuilder;

public class HSVAdjustTool extends FilterTool<HSVAdjustFilter> {

	public static final long serialVersionUID = 1205211809933110980L;

	public static Info<HSVAdjustFilter> getNewInfo() {
		return new Info<HSVAdjustFilter>(R.string.t_Hue, "HSBAdjust", "0") {
			private static final long serialVersionUID = 5148829064712456430L;

			@Override @NonNull public FilterTool createTool(@Nullable Layer layer, @Nullable Filter.PresetBase<HSVAdjustFilter> preset) {
				return new HSVAdjustTool(layer, preset);
			}

			@Override @NonNull public Filter.PresetBase<HSVAdjustFilter>[] getPresets() {
				// Presets come in Face and Spray pairs sharing the same first value, the Spray
				// variant adding 0.8 as its second value, for example Green Face 0.25, 0, 0 and
				// Green Spray 0.25, 0.8, 0; Brighten and Saturate each set one non-zero value. A
				// new array is built on every call.
				return new HSVAdjustFilter.Preset[]{
						new HSVAdjustFilter.Preset(R.string.Violet_Face, "Violet Face", .65f, 0, 0),
						new HSVAdjustFilter.Preset(R.string.Blue_Face, "Blue Face", .5f, 0, 0),
						new HSVAdjustFilter.Preset(R.string.Yellow_Face, "Yellow Face", 0.05f, 0, 0),
						new HSVAdjustFilter.Preset(R.string.Turquoise_Face, "Turquoise Face", 0.37f, 0, 0),
						new HSVAdjustFilter.Preset(R.string.Red_Face, "Red Face", 0.87f, 0, 0),
						new HSVAdjustFilter.Preset(R.string.Green_Face, "Green Face", 0.25f, 0, 0),
						new HSVAdjustFilter.Preset(R.string.Chartreuse_Face, "Chartreuse Face", 0.15f, 0, 0),
						new HSVAdjustFilter.Preset(R.string.Pink_Face, "Pink Face", 0.75f, 0, 0),
						new HSVAdjustFilter.Preset(R.string.Orange_Face, "Orange Face", 0.95f, 0, 0),
						new HSVAdjustFilter.Preset(R.string.Brighten, "Brighten", 0, 0, .1f),
						new HSVAdjustFilter.Preset(R.string.Saturate, "Saturate", 0, 0.4f, 0),
						new HSVAdjustFilter.Preset(R.string.Green_Spray, "Green Spray", 0.25f, 0.8f, 0),
						new HSVAdjustFilter.Preset(R.string.Chartreuse_Spray, "Chartreuse Spray", 0.15f, 0.8f, 0),
						new HSVAdjustFilter.Preset(R.string.Orange_Spray, "Orange Spray", 0.95f, 0.8f, 0),
						new HSVAdjustFilter.Preset(R.string.Blue_Spray, "Blue Spray", 0.5f, 0.8f, 0),
						new HSVAdjustFilter.Preset(R.string.Yellow_Spray, "Yellow Spray", 0.05f, 0.8f, 0),
						new HSVAdjustFilter.Preset(R.string.Red_Spray, "Red Spray", 0.87f, 0.8f, 0),
						new HSVAdjustFilter.Preset(R.string.Violet_Spray, "Violet Spray", .65f, 0.8f, 0),
						new HSVAdjustFilter.Preset(R.string.Pink_Spray, "Pink Spray", 0.75f, 0.8f, 0),
						new HSVAdjustFilter.Preset(R.string.Turquoise_Spray, "Turquoise Spray", 0.37f, 0.8f, 0),
				};
			}
		};
	}

	/**
	 * Private; layer and preset may be null and go straight to FilterTool together with a fresh
	 * Info.
	 */
	private HSVAdjustTool(@Nullable Layer layer, @Nullable Filter.PresetBase<HSVAdjustFilter> preset) {
		super(getNewInfo(), layer, preset);
	}

	@SuppressWarnings("unchecked")
	@Override @Nullable public MenuBuilder onCreateBottomMenu(@NonNull MenuBuilder builder) {
		// Each slider gets a -1 to +1 range and the filter field itself rather than a copied
		// value, with the tool passed as listener; unlike the gradient start-point sliders, no
		// local listener converts the value.
		return builder
				.add(new PercentOpt(getString(R.string.t_Hue), R.drawable.ic_brush_black_24dp, -1, +1, filter.u_hFactor, this))
				.add(new PercentOpt(getString(R.string.t_Saturation), R.drawable.ic_palette_black_24dp, -1, +1, filter.u_sFactor, this))
				.add(new PercentOpt(getString(R.string.t_Brightness), R.drawable.ic_wb_sunny_black_24dp, -1, +1, filter.u_vFactor, this));
	}

}
