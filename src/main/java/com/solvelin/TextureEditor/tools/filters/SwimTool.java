/*
 * Defines the swim filter tool: its Info names the tool, creates SwimTool instances and lists five
 * presets. The bottom menu has six options. Amount and scale are held in pixels by the filter but
 * shown as fractions of the target's shorter side, with listeners that convert back and refresh.
 * Stretch, angle, turbulence and time bind straight to filter fields with the tool itself as
 * listener.
 */
package com.solvelin.TextureEditor.tools.filters;

import android.graphics.Rect;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.solvelin.TextureEditor.R;
import com.solvelin.TextureEditor.documents.layers.abstracts.Layer;
import com.solvelin.TextureEditor.filters.SwimFilter;
import com.solvelin.TextureEditor.filters.abstracts.Filter;
import com.solvelin.TextureEditor.tools.abstracts.Tool;
import com.solvelin.TextureEditor.tools.opts.DegreesOpt;
import com.solvelin.TextureEditor.tools.opts.PercentOpt;
import com.solvelin.TextureEditor.tools.opts.listeners.OnChangedFloatListener;
import com.solvelin.appsupport.components.menu.MenuBuilder;

public class SwimTool extends FilterTool<SwimFilter> {
	public static final long serialVersionUID = 1419524130176674038L;


	/**
	 * A new Info per call; the private constructor calls it too, so each tool keeps its own.
	 */
	public static Info<SwimFilter> getNewInfo() {
		return new Info<SwimFilter>(R.string.t_Swim, "Swim", "5") {
			private static final long serialVersionUID = 1877847539916048080L;

			@NonNull
			@Override
			public FilterTool createTool(@Nullable Layer _layer, @Nullable Filter.PresetBase<SwimFilter> _preset) {
				return new SwimTool(_layer, _preset);
			}

			@Override
			@NonNull
			public Filter.PresetBase<SwimFilter>[] getPresets() {
				// Built fresh on each call; the five presets differ only in their first three
				// numbers and share the last four.
				return new SwimFilter.Preset[] {
						new SwimFilter.Preset(R.string.Ripples, "Ripples", 0.1f, 0.3f, 1, 0, 1, 0),
						new SwimFilter.Preset(R.string.Distort, "Distort", 0.3f, 0.3f, 1, 0, 1, 0),
						new SwimFilter.Preset(R.string.Splatter, "Splatter", 1, 0.25f, 1, 0, 1, 0),
						new SwimFilter.Preset(R.string.Flag, "Flag", 0.1f, 0.5f, 1, 0, 1, 0),
						new SwimFilter.Preset(R.string.Drape, "Drape", 0.5f, 0.25f, 10, 0, 1, 0)
				};
			}
		};
	}

	/**
	 * Only Info.createTool constructs a SwimTool; null layer or preset pass through to FilterTool.
	 */
	private SwimTool(@Nullable Layer _layer, @Nullable Filter.PresetBase<SwimFilter> _usePreset) {
		super(getNewInfo(), _layer, _usePreset);
	}


	@Override
	@Nullable
	public MenuBuilder onCreateBottomMenu(@NonNull MenuBuilder _menu) {
		// The bounds are used only to derive minSide, which the listeners capture, so they keep
		// the size seen at menu creation.
		Rect b = _getTargetBounds();
		final float w = b.width(), h = b.height();
		final float minSide = Math.min(w, h);
		return _menu
				.add(new PercentOpt(Tool.getString(R.string.t_Amount), R.drawable.ic_panorama_vertical_black_24dp, filter.u_amount_c.get() / minSide, 0, 1, new OnChangedFloatListener() {
					@Override
					public void onChanged(float _value) {
						// On a 400x300 target minSide is 300, so a slider value of 0.1 stores an
						// amount of 30 and the full slider value of 1 stores 300.
						filter.u_amount_c.set(_value * minSide);
						refresh();
					}
				}))
				.add(new PercentOpt(Tool.getString(R.string.t_Scale), R.drawable.ic_size_black_24dp, filter.u_scale_c.get() / minSide, 0.01f, 1, new OnChangedFloatListener() {
					@Override
					public void onChanged(float _value) {
						// With a slider minimum of 0.01, the stored scale on a 300-pixel shorter
						// side never drops below 3 through this control.
						filter.u_scale_c.set(_value * minSide);
						refresh();
					}
				}))
				.add(new PercentOpt(Tool.getString(R.string.t_Stretch), R.drawable.ic_swap_horiz_black_24dp, 0.1f, 10, filter.u_stretch, this).setGeometricSeekbar(true))
				.add(new DegreesOpt(Tool.getString(R.string.t_Angle), R.drawable.ic_rotate_left_black_24dp, filter.u_angleRad, DegreesOpt.Unit.RADIANS, this))
				.add(new PercentOpt(Tool.getString(R.string.t_Turbulence), R.drawable.ic_leak_add_black_24dp, 0, 10, filter.u_turbulence, this))
				.add(new PercentOpt(Tool.getString(R.string.t_Time), R.drawable.ic_exposure_black_24dp, 0, 1, filter.u_time, this));
	}

}
