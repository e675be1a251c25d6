/*
 * Supplies the opacity filter's tool. Its Info creates OpacityTool instances and offers five fixed
 * decrease presets plus a reset preset. The bottom menu pairs an opacity slider with a spinner
 * that picks the operation type, and both controls are bound directly to the filter's fields.
 */
package com.solvelin.TextureEditor.tools.filters;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.solvelin.TextureEditor.R;
import com.solvelin.TextureEditor.documents.layers.abstracts.Layer;
import com.solvelin.TextureEditor.filters.OpacityFilter;
import com.solvelin.TextureEditor.filters.abstracts.Filter;
import com.solvelin.TextureEditor.tools.opts.PercentOpt;
import com.solvelin.TextureEditor.tools.opts.SpinnerOpt;
import com.solvelin.appsupport.components.menu.MenuBuilder;

/**
 * Opacity Tool.
 */
@SuppressWarnings({"unused", "FieldCanBeLocal"})
public class OpacityTool extends FilterTool<OpacityFilter> {
	public static final long serialVersionUID = -529540785004974510L;

	public static FilterTool.Info<OpacityFilter> getNewInfo() {
		return new FilterTool.Info<OpacityFilter>(R.string.t_Opacity, "Opacity", "6") {
			private static final long serialVersionUID = 1074402311773403561L;

			@Override
			@NonNull
			public FilterTool createTool(@Nullable Layer layer, @Nullable Filter.PresetBase<OpacityFilter> preset) {
				return new OpacityTool(layer, preset);
			}

			@Override
			@NonNull
			@SuppressWarnings("unchecked")
			public Filter.PresetBase<OpacityFilter>[] getPresets() {
				// Five presets use DECREASE with fractions from .1 to .75. Reset Opacity uses
				// RESET and still passes .5f, because every Preset call here takes an amount
				// whatever its type.
				return new OpacityFilter.Preset[]{
						new OpacityFilter.Preset(R.string.Opacity_50, "Opacity 50%", OpacityFilter.Type.DECREASE, .5f),
						new OpacityFilter.Preset(R.string.Opacity_75, "Opacity 75%", OpacityFilter.Type.DECREASE, .75f),
						new OpacityFilter.Preset(R.string.Opacity_30, "Opacity 30%", OpacityFilter.Type.DECREASE, .3f),
						new OpacityFilter.Preset(R.string.Opacity_20, "Opacity 20%", OpacityFilter.Type.DECREASE, .2f),
						new OpacityFilter.Preset(R.string.Opacity_10, "Opacity 10%", OpacityFilter.Type.DECREASE, .1f),
						new OpacityFilter.Preset(R.string.Reset_Opacity, "Reset Opacity", OpacityFilter.Type.RESET, .5f),
				};
			}
		};
	}

	private OpacityTool(@Nullable Layer layer, @Nullable Filter.PresetBase<OpacityFilter> preset) {
		super(getNewInfo(), layer, preset);
	}

	@Nullable
	@Override
	@SuppressWarnings("unchecked")
	public MenuBuilder onCreateBottomMenu(@NonNull MenuBuilder builder) {
		// The opacity slider spans 0 to 1 and is bound to u_opacity. The type spinner is bound to
		// u_type and starts on the Type that getById returns for the current u_type value. addAll
		// fills it with every Type from values() before the spinner itself is added to the menu.
		return builder.add(new PercentOpt(getString(R.string.t_Opacity), R.drawable.ic_visibility_black_24dp, 0, 1, filter.u_opacity, this))
				.add(new SpinnerOpt(getString(R.string.t_Type), 0, filter.u_type, this, OpacityFilter.Type.getById(filter.u_type.get()))
				.addAll(OpacityFilter.Type.values())
				);
	}
}
