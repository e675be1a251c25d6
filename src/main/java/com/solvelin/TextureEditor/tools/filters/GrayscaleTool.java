/*
 * Provides the grayscale filter tool: getNewInfo describes it and supplies six presets, each
 * fixing one Composition, and the bottom menu holds a single spinner for that composition.
 * Instances are created only through the Info's createTool, which calls the private constructor
 * with a layer and preset that may be null.
 */
package com.solvelin.TextureEditor.tools.filters;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.solvelin.TextureEditor.R;
import com.solvelin.TextureEditor.documents.layers.abstracts.Layer;
import com.solvelin.TextureEditor.filters.GrayscaleFilter;
import com.solvelin.TextureEditor.filters.GrayscaleFilter.Composition;
import com.solvelin.TextureEditor.filters.abstracts.Filter;
import com.solvelin.TextureEditor.tools.opts.SpinnerOpt;
import com.solvelin.appsupport.components.menu.MenuBuilder;

public class GrayscaleTool extends FilterTool<GrayscaleFilter> {

	public static final long serialVersionUID = -5694319034117423960L;

	public static Info<GrayscaleFilter> getNewInfo() {
		return new Info<GrayscaleFilter>(R.string.t_Gray, "Grayscale", "0") {
			private static final long serialVersionUID = -1789125680869955825L;

			@Override @NonNull public FilterTool createTool(@Nullable Layer layer, @Nullable Filter.PresetBase<GrayscaleFilter> preset) {
				return new GrayscaleTool(layer, preset);
			}

			// The Average preset maps to Composition.EQUAL; a fresh array is returned on each
			// call.
			@Override @NonNull public Filter.PresetBase<GrayscaleFilter>[] getPresets() {
				return new GrayscaleFilter.Preset[]{
						new GrayscaleFilter.Preset(R.string.t_From_Red, "From Red", Composition.FROM_RED),
						new GrayscaleFilter.Preset(R.string.t_From_Green, "From Green", Composition.FROM_GREEN),
						new GrayscaleFilter.Preset(R.string.t_From_Blue, "From Blue", Composition.FROM_BLUE),
						new GrayscaleFilter.Preset(R.string.t_Intensity, "Intensity", Composition.INTENSITY),
						new GrayscaleFilter.Preset(R.string.t_Average, "Average", Composition.EQUAL),
						new GrayscaleFilter.Preset(R.string.t_Ntsc_Luma, "Ntsc Luma", Composition.NTSC_LUMA)
				};
			}
		};
	}

	private GrayscaleTool(@Nullable Layer layer, @Nullable Filter.PresetBase<GrayscaleFilter> preset) {
		super(getNewInfo(), layer, preset);
	}

	/**
	 * Silences unchecked warnings from using SpinnerOpt as a raw type.
	 */
	@SuppressWarnings("unchecked")
	@Override @Nullable public MenuBuilder onCreateBottomMenu(@NonNull MenuBuilder builder) {
		// The spinner starts on the composition whose id the filter currently stores and lists
		// every Composition value, so a constant added to the enum appears in the menu without
		// changes here.
		return builder
				.add(new SpinnerOpt(getString(R.string.t_Composition), R.drawable.ic_invert_colors_black_24dp, filter.u_composition, this, Composition.getById(filter.u_composition.get()))
						.addAll(Composition.values()));
	}

}
