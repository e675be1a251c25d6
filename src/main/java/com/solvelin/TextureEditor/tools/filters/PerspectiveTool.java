/*
 * Supplies the perspective filter's tool. Its Info creates PerspectiveTool instances and lists
 * seven corner presets. The bottom menu offers eight sliders: an x and a y for each of the four
 * corner points u_TL, u_TR, u_BL and u_BR. Each listener writes one component of one corner,
 * leaves the other component untouched and then calls refresh(). The sliders are independent of
 * each other, so they can be changed in any order.
 */
package com.solvelin.TextureEditor.tools.filters;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.solvelin.TextureEditor.R;
import com.solvelin.TextureEditor.documents.layers.abstracts.Layer;
import com.solvelin.TextureEditor.filters.PerspectiveFilter;
import com.solvelin.TextureEditor.filters.abstracts.Filter;
import com.solvelin.TextureEditor.tools.opts.PercentOpt;
import com.solvelin.TextureEditor.tools.opts.listeners.OnChangedFloatListener;
import com.solvelin.appsupport.components.menu.MenuBuilder;

/**
 * Perspective Tool.
 */
@SuppressWarnings({"unused", "FieldCanBeLocal"})
public class PerspectiveTool extends FilterTool<PerspectiveFilter> {
	public static final long serialVersionUID = 2973112321669000600L;

	public static FilterTool.Info<PerspectiveFilter> getNewInfo() {
		return new FilterTool.Info<PerspectiveFilter>(R.string.t_Perspective, "Perspective", "5") {
			private static final long serialVersionUID = -2653767255317744971L;

			@Override
			@NonNull
			public FilterTool createTool(@Nullable Layer layer, @Nullable Filter.PresetBase<PerspectiveFilter> preset) {
				return new PerspectiveTool(layer, preset);
			}

			@Override
			@NonNull
			@SuppressWarnings("unchecked")
			public Filter.PresetBase<PerspectiveFilter>[] getPresets() {
				// Each preset passes eight floats after its labels, the same count as the corner
				// components the menu edits. All of these values lie between 0 and 1.
				return new PerspectiveFilter.Preset[]{
						new PerspectiveFilter.Preset(R.string.Incline_Left, "Incline Left", .0f, .2f, 1, .0f, 1, 1, 0, .8f),
						new PerspectiveFilter.Preset(R.string.Incline_Top, "Incline Top", .2f, .0f, .8f, 0, 1, 1, 0, 1),
						new PerspectiveFilter.Preset(R.string.Incline_Top_Right, "Incline Top Right", .0f, 0, .8f, 0.2f, 1.0f, 1.0f, 0.0f, 1.0f),
						new PerspectiveFilter.Preset(R.string.Incline_Bottom, "Incline Bottom", 0, 0, 1, 0, 0.8f, 1.0f, 0.2f, 1.0f),
						new PerspectiveFilter.Preset(R.string.Incline_Right, "Incline Right", 0, 0, 1, 0.2f, 1.0f, 0.8f, 0, 1.0f),

						new PerspectiveFilter.Preset(R.string.Postcard, "Postcard", .3f, .2f, 1, 0, .8f, 1, 0, .8f),
						new PerspectiveFilter.Preset(R.string.Wall, "Wall", 0, 0, 1, .6f, 1, .8f, 0, 1),

				};
			}
		};
	}

	private PerspectiveTool(@Nullable Layer layer, @Nullable Filter.PresetBase<PerspectiveFilter> preset) {
		super(getNewInfo(), layer, preset);
	}

	@Nullable
	@Override
	public MenuBuilder onCreateBottomMenu(@NonNull MenuBuilder builder) {
		// Slider ranges differ by corner: TL x, TL y and TR y run from -1 to 1, while TR x and
		// both components of BL and BR run from 0 to 2. Each slider starts at the corner's current
		// component, read once when the menu is built.
		return builder.add(new PercentOpt(getString(R.string.t_TL_x), R.drawable.ic_area_nw_black_24dp, filter.u_TL.getX(), -1, 1, new OnChangedFloatListener() {
					@Override
					public void onChanged(float progress) {
						filter.u_TL.setX(progress);
						refresh();
					}
				}))
				.add(new PercentOpt(getString(R.string.t_TL_y), R.drawable.ic_area_nw_black_24dp, filter.u_TL.getY(), -1, 1, new OnChangedFloatListener() {
					@Override
					public void onChanged(float progress) {
						filter.u_TL.setY(progress);
						refresh();
					}
				}))


				.add(new PercentOpt(getString(R.string.t_TR_x), R.drawable.ic_area_ne_black_24dp, filter.u_TR.getX(), 0, 2, new OnChangedFloatListener() {
					@Override
					public void onChanged(float progress) {
						filter.u_TR.setX(progress);
						refresh();
					}
				}))
				.add(new PercentOpt(getString(R.string.t_TR_y), R.drawable.ic_area_ne_black_24dp, filter.u_TR.getY(), -1, 1, new OnChangedFloatListener() {
					@Override
					public void onChanged(float progress) {
						filter.u_TR.setY(progress);
						refresh();
					}
				}))

				.add(new PercentOpt(getString(R.string.t_BL_x), R.drawable.ic_area_sw_black_24dp, filter.u_BL.getX(), 0, 2, new OnChangedFloatListener() {
					@Override
					public void onChanged(float progress) {
						// Bottom-left x is limited to 0 to 2, whereas top-left x can go down to
						// -1, so the two left-hand corners do not share an x range.
						filter.u_BL.setX(progress);
						refresh();
					}
				}))
				.add(new PercentOpt(getString(R.string.t_BL_y), R.drawable.ic_area_sw_black_24dp, filter.u_BL.getY(), 0, 2, new OnChangedFloatListener() {
					@Override
					public void onChanged(float progress) {
						filter.u_BL.setY(progress);
						refresh();
					}
				}))


				.add(new PercentOpt(getString(R.string.t_BR_x), R.drawable.ic_area_se_black_24dp, filter.u_BR.getX(), 0, 2, new OnChangedFloatListener() {
					@Override
					public void onChanged(float progress) {
						filter.u_BR.setX(progress);
						refresh();
					}
				}))
				.add(new PercentOpt(getString(R.string.t_BR_y), R.drawable.ic_area_se_black_24dp, filter.u_BR.getY(), 0, 2, new OnChangedFloatListener() {
					@Override
					public void onChanged(float progress) {
						filter.u_BR.setY(progress);
						refresh();
					}
				}))
		;
	}
}
