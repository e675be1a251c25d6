/*
 * Builds the sharpen tool: its descriptor creates the tool and lists five strength presets, and
 * the bottom menu holds one amount slider bound to the filter's u_amount.
 */
package com.solvelin.TextureEditor.tools.filters;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.solvelin.TextureEditor.R;
import com.solvelin.TextureEditor.documents.layers.abstracts.Layer;
import com.solvelin.TextureEditor.filters.SharpenFilter;
import com.solvelin.TextureEditor.filters.abstracts.Filter;
import com.solvelin.TextureEditor.tools.opts.PercentOpt;
import com.solvelin.appsupport.components.menu.MenuBuilder;

public class SharpenTool extends FilterTool<SharpenFilter>
{
	public static final long serialVersionUID = 5779575535386440849L;

	public static Info<SharpenFilter> getNewInfo() {
		// A fresh descriptor on each call; the constructor below asks for one per tool.
		return new Info<SharpenFilter>(R.string.t_Sharpen, "Sharpen", "2") {
			public static final long serialVersionUID = -3491987641314387659L;

			@NonNull
			@Override
			public FilterTool createTool(@Nullable Layer layer, @Nullable Filter.PresetBase<SharpenFilter> preset) {
				return new SharpenTool(layer, preset);
			}

			@NonNull
			@Override
			public Filter.PresetBase<SharpenFilter>[] getPresets() {
				// The preset amounts roughly double from step to step: 0.4, 0.8, 1.5, 3, 6.
				return new SharpenFilter.Preset[] {
						new SharpenFilter.Preset(R.string.Weak, "Weak", 0.4f),
						new SharpenFilter.Preset(R.string.Soft, "Soft", 0.8f),
						new SharpenFilter.Preset(R.string.Medium, "Medium", 1.5f),
						new SharpenFilter.Preset(R.string.Strong, "Strong", 3f),
						new SharpenFilter.Preset(R.string.Extreme, "Extreme", 6f),
				};
			}
		};
	}

	/**
	 * Private; tools are made through the descriptor's createTool, with nullable layer and preset.
	 */
	private SharpenTool(@Nullable Layer layer, @Nullable Filter.PresetBase<SharpenFilter> preset) {
		super(getNewInfo(), layer, preset);
	}

	@Nullable
	@Override
	public MenuBuilder onCreateBottomMenu(@NonNull MenuBuilder menu) {
		// The range 0.01 to 20 spans a factor of 2000, and the slider is put in geometric mode for
		// it; the option is bound to u_amount with this tool as listener.
		return menu.add(new PercentOpt(getString(R.string.t_Amount), R.drawable.ic_camera_black_24dp,
				0.01f, 20, filter.u_amount, this)
				.setGeometricSeekbar(true));
	}
}
