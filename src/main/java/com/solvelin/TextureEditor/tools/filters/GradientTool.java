/*
 * Sets up the gradient filter tool: a static factory describes the tool and its five ready-made
 * presets, and the bottom menu exposes each editable gradient setting. Creation goes through the
 * Info returned by getNewInfo, whose createTool calls the private constructor, which hands a fresh
 * Info, the layer and the preset to FilterTool. The menu options read their starting values from
 * the tool's filter when the menu is built. The two start-point sliders convert between the
 * filter's coordinates and fractions of the target bounds.
 */
package com.solvelin.TextureEditor.tools.filters;

import android.graphics.Color;
import android.graphics.Rect;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.solvelin.TextureEditor.R;
import com.solvelin.TextureEditor.documents.layers.abstracts.Layer;
import com.solvelin.TextureEditor.filters.GradientFilter;
import com.solvelin.TextureEditor.filters.GradientFilter.Interpolation;
import com.solvelin.TextureEditor.filters.GradientFilter.Type;
import com.solvelin.TextureEditor.filters.abstracts.BlendFilter.BlendOperation;
import com.solvelin.TextureEditor.filters.abstracts.Filter;
import com.solvelin.TextureEditor.tools.opts.BlendOperationOpt;
import com.solvelin.TextureEditor.tools.opts.CheckOpt;
import com.solvelin.TextureEditor.tools.opts.ColorOpt;
import com.solvelin.TextureEditor.tools.opts.DegreesOpt;
import com.solvelin.TextureEditor.tools.opts.PercentOpt;
import com.solvelin.TextureEditor.tools.opts.SpinnerOpt;
import com.solvelin.TextureEditor.tools.opts.listeners.OnChangedFloatListener;
import com.solvelin.appsupport.components.menu.MenuBuilder;
import com.solvelin.appsupport.helper.MH;

public class GradientTool extends FilterTool<GradientFilter> {

	/**
	 * Fixed serialization version; changing it makes previously serialized tool instances
	 * unreadable.
	 */
	public static final long serialVersionUID = 3607326675732463538L;

	/**
	 * Each call returns a new anonymous Info object, including the one the constructor below
	 * passes to FilterTool.
	 */
	public static Info<GradientFilter> getNewInfo() {
		return new Info<GradientFilter>(R.string.t_Gradient, "Gradient", "4") {
			private static final long serialVersionUID = 1248834162355537081L;

			@Override @NonNull public FilterTool createTool(@Nullable Layer layer, @Nullable Filter.PresetBase<GradientFilter> preset) {
				return new GradientTool(layer, preset);
			}

			// A newly allocated array is returned on every call, so changing an element does not
			// affect later calls; Vintage is the only preset with smooth interpolation and a 45
			// value where the others use 90.
			@Override @NonNull public Filter.PresetBase<GradientFilter>[] getPresets() {
				return new GradientFilter.Preset[]{
						new GradientFilter.Preset(R.string.Old_Photo, "Old Photo", Color.WHITE, 0xff4e330a, Type.RADIAL, 90f, false,
						                          Interpolation.LINEAR, 0.5f, 0.5f, BlendOperation.MIN),
						new GradientFilter.Preset(R.string.Worn, "Worn", Color.WHITE, Color.BLACK, Type.LINEAR, 90f, false,
						                          Interpolation.LINEAR, 0, 0, BlendOperation.OVERLAY),
						new GradientFilter.Preset(R.string.t_Light, "Light", Color.WHITE, Color.BLACK, Type.RADIAL, 90f, false,
						                          Interpolation.LINEAR, 0.75f, 0.25f, BlendOperation.OVERLAY),
						new GradientFilter.Preset(R.string.Vintage, "Vintage", 0xffecc470, 0xff0d0903, Type.BICONICAL, 45f, false,
						                          Interpolation.SMOOTH, 0.5f, 0.75f, BlendOperation.OVERLAY),
						new GradientFilter.Preset(R.string.Horizon, "Horizon", Color.BLACK, Color.WHITE, Type.BILINEAR, 90f, false,
						                          Interpolation.LINEAR, 0f, 0f, BlendOperation.OVERLAY)
				};
			}
		};
	}

	/**
	 * Private, so instances come only from the Info's createTool; layer and preset may be null and
	 * are passed on unchecked.
	 */
	private GradientTool(@Nullable Layer layer, @Nullable Filter.PresetBase<GradientFilter> preset) {
		super(getNewInfo(), layer, preset);
	}

	@SuppressWarnings("unchecked")
	@Override @Nullable public MenuBuilder onCreateBottomMenu(@NonNull MenuBuilder builder) {
		// Read once here and captured by both start-point listeners, so they work against the
		// bounds obtained when the menu was built.
		final Rect bounds = _getTargetBounds();
		// Most options take the filter's field with the tool itself as listener, while the start
		// point is shown as a fraction of the target bounds in a 0 to 1 slider; for example left
		// 100, width 200 and x 150 give a starting value of 0.25.
		return builder
				.add(new ColorOpt(getString(R.string.t_Color_1), R.drawable.ic_format_color_fill_black_24dp, filter.u_color1.get(), this))
				.add(new ColorOpt(getString(R.string.t_Color_2), R.drawable.ic_format_color_fill_black_24dp, filter.u_color2.get(), this))
				.add(new SpinnerOpt(getString(R.string.t_Type), null, filter.u_type, this, Type.getById(filter.u_type.get())).addAll(Type.values()))
				.add(new DegreesOpt(getString(R.string.t_Angle), R.drawable.ic_rotate_left_black_24dp, filter.u_angleRad, DegreesOpt.Unit.RADIANS, this))
				.add(new CheckOpt(getString(R.string.t_Repeat), R.drawable.ic_repeat_black_24dp, filter.u_repeat, this))
				.add(new SpinnerOpt(getString(R.string.t_Interpolation), 0, filter.u_interpolation, this, Interpolation.getById(filter.u_interpolation.get()))
						.addAll(Interpolation.values()))
				.add(new PercentOpt(getString(R.string.t_Start_x), R.drawable.ic_swap_horiz_black_24dp, (filter.u_start_cc.getX() - bounds.left) / bounds.width(), 0, 1f, new OnChangedFloatListener() {
					@Override public void onChanged(float percentX) {
						// The new fraction and the left and right bounds edges go to MH.mix, whose
						// result becomes the start point's x; refresh is called after every such
						// write.
						filter.u_start_cc.setX(MH.mix(percentX, bounds.left, bounds.right));
						refresh();
					}
				})).add(new PercentOpt(getString(R.string.t_Start_y), R.drawable.ic_swap_vert_black_24dp, (filter.u_start_cc.getY() - bounds.top) / bounds.height(), 0, 1f, new OnChangedFloatListener() {
					@Override public void onChanged(float percentY) {
						// Same as the x slider, using the top and bottom edges of the captured
						// bounds.
						filter.u_start_cc.setY(MH.mix(percentY, bounds.top, bounds.bottom));
						refresh();
					}
				}))
				.add(new BlendOperationOpt(R.drawable.ic_invert_colors_black_24dp, filter.u_operation, this));
	}

}
