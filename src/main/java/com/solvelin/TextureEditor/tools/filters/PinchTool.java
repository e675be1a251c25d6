/*
 * Supplies the pinch filter's tool. Its Info creates PinchTool instances and lists six presets.
 * The bottom menu offers an angle control in radians, center and radius sliders, and an amount
 * slider. The center and radius are stored on the filter as sizes and coordinates tied to the
 * target layer bounds. Their sliders therefore convert between those values and fractions of the
 * bounds.
 */
package com.solvelin.TextureEditor.tools.filters;

import android.graphics.Rect;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.solvelin.TextureEditor.R;
import com.solvelin.TextureEditor.documents.layers.abstracts.Layer;
import com.solvelin.TextureEditor.filters.PinchFilter;
import com.solvelin.TextureEditor.filters.abstracts.Filter;
import com.solvelin.TextureEditor.tools.opts.DegreesOpt;
import com.solvelin.TextureEditor.tools.opts.PercentOpt;
import com.solvelin.TextureEditor.tools.opts.listeners.OnChangedFloatListener;
import com.solvelin.appsupport.components.menu.MenuBuilder;
import com.solvelin.appsupport.helper.MH;

/**
 * Pinch Tool.
 */
@SuppressWarnings({"unused", "FieldCanBeLocal"})
public class PinchTool extends FilterTool<PinchFilter> {
	public static final long serialVersionUID = 2973112321669000600L;

	public static FilterTool.Info<PinchFilter> getNewInfo() {
		return new FilterTool.Info<PinchFilter>(R.string.t_Pinch, "Pinch", "5") {
			private static final long serialVersionUID = -2653767255317744971L;

			@Override
			@NonNull
			public FilterTool createTool(@Nullable Layer layer, @Nullable Filter.PresetBase<PinchFilter> preset) {
				return new PinchTool(layer, preset);
			}

			@Override
			@NonNull
			@SuppressWarnings("unchecked")
			public Filter.PresetBase<PinchFilter>[] getPresets() {
				return new PinchFilter.Preset[]{
						new PinchFilter.Preset(R.string.Strong, "Strong", 0, .5f, .5f, 1, .5f),
						new PinchFilter.Preset(R.string.Medium, "Medium", 0, .5f, .5f, .5f, .5f),

						new PinchFilter.Preset(R.string.Melt, "Melt", 0, .5f, 1f, 1.5f, 0.7f),
						new PinchFilter.Preset(R.string.Swirl, "Swirl", 180, .5f, .5f, .5f, 1),

						new PinchFilter.Preset(R.string.Bowtie, "Bowtie", 0, .5f, .5f, 1.5f, 0.6f),

						new PinchFilter.Preset(R.string.Black_Hole, "Black Hole", 360, .5f, .5f, 1.2f, 0.3f),
				};
			}
		};
	}

	private PinchTool(@Nullable Layer layer, @Nullable Filter.PresetBase<PinchFilter> preset) {
		super(getNewInfo(), layer, preset);
	}

	@Nullable
	@Override
	@SuppressWarnings("unchecked")
	public MenuBuilder onCreateBottomMenu(@NonNull MenuBuilder builder) {
		// The bounds are read once, when the menu is built. The listeners below capture this Rect
		// along with width, height and radius_ref, so later slider moves convert using these same
		// numbers.
		final Rect target = _getTargetBounds();
		final float width = target.width();
		final float height = target.height();
		// The shorter side becomes the radius reference, so on a 200 by 400 target radius_ref is
		// 200.
		final float radius_ref = Math.min(width, height);

		// The center sliders start at the center's position within the target. With left 50, width
		// 200 and center x 150, the X slider starts at (150 - 50) / 200 = 0.5. The amount slider,
		// spanning 0 to 1, is bound directly to u_amount.
		return builder.add(
				new DegreesOpt(getString(R.string.t_Angle), R.drawable.ic_rotate_left_black_24dp, filter.u_angleRad,
						DegreesOpt.Unit.RADIANS, this))
				.add(new PercentOpt(getString(R.string.t_Center_X), R.drawable.ic_swap_horiz_black_24dp,
						(filter.u_center_cc.getX() - target.left) / width, 0, 1, new OnChangedFloatListener() {
					@Override
					public void onChanged(float progress) {
						// The slider value goes back to the filter through MH.mix with the
						// target's left and right edges, the same edges the start value was
						// measured against.
						filter.u_center_cc.setX(MH.mix(progress, target.left, target.right));
						refresh();
					}
				}))
				.add(new PercentOpt(getString(R.string.t_Center_Y), R.drawable.ic_swap_vert_black_24dp,
						(filter.u_center_cc.getY() - target.top) / height, 0, 1, new OnChangedFloatListener() {
					@Override
					public void onChanged(float progress) {
						filter.u_center_cc.setY(MH.mix(progress, target.top, target.bottom));
						refresh();
					}
				}))
				.add(new PercentOpt(getString(R.string.t_Radius), R.drawable.ic_size_black_24dp, filter.u_radius_c.get() / radius_ref, 0, 2, new OnChangedFloatListener() {
					@Override
					public void onChanged(float progress) {
						// The radius slider runs from 0 to 2 times radius_ref. With radius_ref
						// 200, a progress of 1.5 stores 300, and a stored radius of 100 first
						// shows as 0.5.
						filter.u_radius_c.set(progress * radius_ref);
						refresh();
					}
				}))
				.add(new PercentOpt(getString(R.string.t_Amount), R.drawable.ic_panorama_vertical_black_24dp, 0, 1, filter.u_amount, this))
		;
	}
}
