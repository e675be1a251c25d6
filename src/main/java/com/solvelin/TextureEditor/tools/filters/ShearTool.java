/*
 * Builds the shear tool: its descriptor creates the tool and offers five presets of two numbers
 * each, and the bottom menu has one slider per axis that writes into u_shear and then calls
 * refresh.
 */
package com.solvelin.TextureEditor.tools.filters;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.solvelin.TextureEditor.R;
import com.solvelin.TextureEditor.documents.layers.abstracts.Layer;
import com.solvelin.TextureEditor.filters.ShearFilter;
import com.solvelin.TextureEditor.filters.abstracts.Filter;
import com.solvelin.TextureEditor.tools.opts.PercentOpt;
import com.solvelin.TextureEditor.tools.opts.listeners.OnChangedFloatListener;
import com.solvelin.appsupport.components.menu.MenuBuilder;

public class ShearTool extends FilterTool<ShearFilter>
{
	public static final long serialVersionUID = 237363710119000935L;

	public static Info<ShearFilter> getNewInfo() {
		// A new descriptor on each call; the constructor below fetches one for each tool.
		return new Info<ShearFilter>(R.string.t_Shear, "Shear", "5") {
			private static final long serialVersionUID = -2955592525694992004L;

			@NonNull
			@Override
			public FilterTool createTool(@Nullable Layer layer, @Nullable Filter.PresetBase<ShearFilter> preset) {
				return new ShearTool(layer, preset);
			}

			@NonNull
			@Override
			public Filter.PresetBase<ShearFilter>[] getPresets() {
				return new ShearFilter.Preset[] {
						new ShearFilter.Preset(R.string.t_Bottom, "Bottom", 0, 2),
						new ShearFilter.Preset(R.string.t_Right, "Right", 1, 0),
						new ShearFilter.Preset(R.string.t_Top, "Top", 0, -4),
						new ShearFilter.Preset(R.string.t_Left, "Left", -1, 0),
						new ShearFilter.Preset(R.string.Shrink, "Shrink", -3, 4),
				};
			}
		};
	}

	/**
	 * Private; created only through the descriptor's createTool.
	 */
	private ShearTool(@Nullable Layer layer, @Nullable Filter.PresetBase<ShearFilter> preset) {
		super(getNewInfo(), layer, preset);
	}

	@Nullable
	@Override
	public MenuBuilder onCreateBottomMenu(@NonNull MenuBuilder menu) {
		return menu
				.add(new PercentOpt(getString(R.string.t_Shear_X), R.drawable.ic_swap_horiz_black_24dp,
						filter.u_shear.getX(), -4, 4, new OnChangedFloatListener() {
					@Override
					public void onChanged(float p) {
						// Unlike RippleTool's sliders, this value is not scaled by the target
						// size: the slider value, from -4 to 4, is stored as the X shear as it is,
						// so 0.5 stores 0.5.
						filter.u_shear.setX(p);
						refresh();
					}
				}))
				.add(new PercentOpt(getString(R.string.t_Shear_Y), R.drawable.ic_swap_vert_black_24dp,
						filter.u_shear.getY(), -4, 4, new OnChangedFloatListener() {
					@Override
					public void onChanged(float p) {
						// The Y slider mirrors X on the second component, with the same range of
						// -4 to 4.
						filter.u_shear.setY(p);
						refresh();
					}
				}));
	}
}
