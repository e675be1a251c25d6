/*
 * Defines the sphere filter tool: the static getNewInfo builds an Info that names the tool,
 * creates SphereTool instances and lists five presets, and the tool builds a bottom menu of four
 * sliders over its filter. Refraction index binds straight to the filter with the tool itself as
 * listener. Radius and centre are converted between pixels of the target bounds and the fractions
 * the sliders show, and each of their listeners writes the converted value into the filter before
 * calling refresh so the refresh sees it.
 */
package com.solvelin.TextureEditor.tools.filters;

import android.graphics.Rect;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.solvelin.TextureEditor.R;
import com.solvelin.TextureEditor.documents.layers.abstracts.Layer;
import com.solvelin.TextureEditor.filters.SphereFilter;
import com.solvelin.TextureEditor.filters.abstracts.Filter;
import com.solvelin.TextureEditor.tools.abstracts.Tool;
import com.solvelin.TextureEditor.tools.opts.PercentOpt;
import com.solvelin.TextureEditor.tools.opts.listeners.OnChangedFloatListener;
import com.solvelin.appsupport.components.menu.MenuBuilder;
import com.solvelin.appsupport.helper.MH;

public class SphereTool extends FilterTool<SphereFilter> {
	public static final long serialVersionUID = -5689206827662569279L;


	/**
	 * A new anonymous Info is built on every call, and the private constructor calls this as well,
	 * so no two tools share one Info.
	 */
	public static Info<SphereFilter> getNewInfo() {
		return new Info<SphereFilter>(R.string.t_Sphere, "Sphere", "5") {
			private static final long serialVersionUID = -2154079976003160149L;

			@NonNull
			@Override
			public FilterTool createTool(@Nullable Layer _layer, @Nullable Filter.PresetBase<SphereFilter> _preset) {
				return new SphereTool(_layer, _preset);
			}

			@Override
			@NonNull
			public Filter.PresetBase<SphereFilter>[] getPresets() {
				// A new array is built per call, listing the presets in the order written here.
				return new SphereFilter.Preset[] {
						new SphereFilter.Preset(R.string.Globe, "Globe", 2f, 0.4f, 0.5f, 1),
						new SphereFilter.Preset(R.string.t_Sphere, "Sphere", 2.5f, 0.4f, 0.5f, 0.5f),
						new SphereFilter.Preset(R.string.Inverse, "Inverse", 0.6f, 0.4f, 0.5f, 0.5f),
						new SphereFilter.Preset(R.string.Small, "Small", 2.5f, 0.2f, 0.5f, 0.5f),
						new SphereFilter.Preset(R.string.Large, "Large", 2.5f, 0.6f, 0.5f, 0.5f)
				};
			}
		};
	}

	/**
	 * Private, so tools come from Info.createTool; a null layer or preset is handed on to
	 * FilterTool unchecked.
	 */
	private SphereTool(@Nullable Layer _layer, @Nullable Filter.PresetBase<SphereFilter> _usePreset) {
		super(getNewInfo(), _layer, _usePreset);
	}


	@Override
	@Nullable
	public MenuBuilder onCreateBottomMenu(@NonNull MenuBuilder _menu) {
		// The bounds and the shorter side are read once and captured by the listeners, so they
		// keep scaling by the size seen when the menu was built.
		final Rect b = _getTargetBounds();
		final float w = b.width(), h = b.height();
		// Radius is shown as a fraction of the shorter side: on a 400x300 target minSide is 300, a
		// radius of 150 shows as 0.5, and a slider value of 2 stores 600; a zero width or height
		// makes these float divisions give NaN or infinity instead of throwing.
		final float minSide = Math.min(w, h);
		return _menu.add(new PercentOpt(Tool.getString(R.string.t_Refraction_index), R.drawable.ic_panorama_vertical_black_24dp, 0.01f, 3, filter.u_refractionIndex, this))
				.add(new PercentOpt(Tool.getString(R.string.t_Radius), R.drawable.ic_size_black_24dp, filter.u_radius_c.get() / minSide, 0, 2, new OnChangedFloatListener() {
					@Override
					public void onChanged(float _value) {
						filter.u_radius_c.set(_value * minSide);
						refresh();
					}
				}))
				.add(new PercentOpt(Tool.getString(R.string.t_Center_X), R.drawable.ic_swap_horiz_black_24dp, (filter.u_center_cc.getX() - b.left) / w, 0, 1, new OnChangedFloatListener() {
					@Override
					public void onChanged(float _value) {
						// The slider started from (x - left) / width, so with left 100, width 400
						// and centre x 300 it showed 0.5, with 0 at the left edge and 1 at the
						// right edge.
						filter.u_center_cc.setX(MH.mix(_value, b.left, b.right));
						refresh();
					}
				}))
				.add(new PercentOpt(Tool.getString(R.string.t_Center_Y), R.drawable.ic_swap_vert_black_24dp, (filter.u_center_cc.getY() - b.top) / h, 0, 1, new OnChangedFloatListener() {
					@Override
					public void onChanged(float _value) {
						// Same scheme as X, measured from the top edge over the height.
						filter.u_center_cc.setY(MH.mix(_value, b.top, b.bottom));
						refresh();
					}
				}));
	}
}
