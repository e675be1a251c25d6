/*
 * Builds the ripple filter tool. getNewInfo returns a descriptor whose createTool makes the tool
 * and whose getPresets offers five starting settings. onCreateBottomMenu adds a wave type spinner
 * and four sliders for X and Y amplitude and wave length; each slider multiplies its value back by
 * the shorter side before storing it, then calls refresh.
 */
package com.solvelin.TextureEditor.tools.filters;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.solvelin.TextureEditor.R;
import com.solvelin.TextureEditor.documents.layers.abstracts.Layer;
import com.solvelin.TextureEditor.filters.RippleFilter;
import com.solvelin.TextureEditor.filters.abstracts.Filter;
import com.solvelin.TextureEditor.tools.opts.PercentOpt;
import com.solvelin.TextureEditor.tools.opts.SpinnerOpt;
import com.solvelin.TextureEditor.tools.opts.listeners.OnChangedFloatListener;
import com.solvelin.appsupport.components.menu.MenuBuilder;

public class RippleTool extends FilterTool<RippleFilter>
{
	public static final long serialVersionUID = -540836013419111184L;

	public static Info<RippleFilter> getNewInfo() {
		// Each call builds a new anonymous descriptor, and the constructor below calls this too,
		// so every tool gets its own descriptor.
		return new Info<RippleFilter>(R.string.t_Ripple, "Ripple", "5") {
			private static final long serialVersionUID = -9096084576578343888L;

			@NonNull
			@Override
			public FilterTool createTool(@Nullable Layer layer, @Nullable Filter.PresetBase<RippleFilter> preset) {
				return new RippleTool(layer, preset);
			}

			@NonNull
			@Override
			public Filter.PresetBase<RippleFilter>[] getPresets() {
				return new RippleFilter.Preset[] {
						new RippleFilter.Preset(R.string.Ondulate, "Ondulate", RippleFilter.WaveType.SINE, 0.100f, 0.03f, 0, 0.03f),
						new RippleFilter.Preset(R.string.Wave, "Wave", RippleFilter.WaveType.SINE, 0.400f, 0.1f, 0.15f, 0.15f),
						new RippleFilter.Preset(R.string.Saw, "Saw", RippleFilter.WaveType.TRIANGLE, 0.3f, 0.35f, 0, 0.03f),
						new RippleFilter.Preset(R.string.Melt, "Melt", RippleFilter.WaveType.NOISE, 0.4f, 0.1f, 0.15f, 0.15f),
						new RippleFilter.Preset(R.string.Tremble, "Tremble", RippleFilter.WaveType.SINE, 0.01f, 0.03f, 0, 0.03f),
				};
			}
		};
	}

	/**
	 * Private, so tools are created only through the descriptor's createTool; the nullable layer
	 * and preset go to FilterTool unchanged.
	 */
	private RippleTool(@Nullable Layer layer, @Nullable Filter.PresetBase<RippleFilter> preset) {
		super(getNewInfo(), layer, preset);
	}

	@Nullable
	@Override
	public MenuBuilder onCreateBottomMenu(@NonNull MenuBuilder menu) {
		// amplitudes and wave lengths are shown as fractions of the smaller target side
		final float size = Math.min(_getTargetBounds().width(), _getTargetBounds().height());

		// The spinner is bound to u_waveType with this tool as listener. Its first choice is found
		// by id from the stored value, and every WaveType value is listed.
		return menu.add(new SpinnerOpt(getString(R.string.t_Composition), 0, filter.u_waveType,
				this, RippleFilter.WaveType.getById(filter.u_waveType.get()))
				.addAll(RippleFilter.WaveType.values()))

				.add(new PercentOpt(getString(R.string.t_X_amplitude), R.drawable.ic_panorama_vertical_black_24dp,
						filter.u_amplitude.getX() / size, 0, 1, new OnChangedFloatListener() {
					@Override
					public void onChanged(float p) {
						// size is captured when the menu is built, so the value is converted back
						// with the same side that was used to show it: for a 400x300 target, size
						// is 300 and 0.1 stores an X amplitude of 30 pixels.
						filter.u_amplitude.setX(p * size);
						refresh();
					}
				}))
				.add(new PercentOpt(getString(R.string.t_X_wave_length), R.drawable.ic_format_line_spacing_black_24dp,
						filter.u_waveLength.getX() / size, 0.01f, 1, new OnChangedFloatListener() {
					@Override
					public void onChanged(float p) {
						// The slider minimum of 0.01 keeps the wave length at least 1% of the
						// shorter side, which is 3 pixels for a 300-pixel side, while amplitudes
						// may go down to zero.
						filter.u_waveLength.setX(p * size);
						refresh();
					}
				}))

				.add(new PercentOpt(getString(R.string.t_Y_amplitude), R.drawable.ic_panorama_vertical_black_24dp,
						filter.u_amplitude.getY() / size, 0, 1, new OnChangedFloatListener() {
					@Override
					public void onChanged(float p) {
						filter.u_amplitude.setY(p * size);
						refresh();
					}
				}))
				.add(new PercentOpt(getString(R.string.t_Y_wave_length), R.drawable.ic_format_line_spacing_black_24dp,
						filter.u_waveLength.getY() / size, 0.01f, 1, new OnChangedFloatListener() {
					@Override
					public void onChanged(float p) {
						filter.u_waveLength.setY(p * size);
						refresh();
					}
				}));
	}

}
