/*
 * Builds the drop shadow tool, which its descriptor marks as advanced and gives one preset. Its
 * bottom menu edits blur radius, offset, opacity, color and two flags on the filter. The pixel
 * sliders write through their own listeners, which then call refresh, while the other options are
 * bound to filter fields with this tool as listener.
 */
package com.solvelin.TextureEditor.tools.filters;

import android.graphics.Color;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.solvelin.TextureEditor.R;
import com.solvelin.TextureEditor.documents.layers.abstracts.Layer;
import com.solvelin.TextureEditor.filters.ShadowFilter;
import com.solvelin.TextureEditor.filters.abstracts.Filter;
import com.solvelin.TextureEditor.tools.opts.CheckOpt;
import com.solvelin.TextureEditor.tools.opts.ColorOpt;
import com.solvelin.TextureEditor.tools.opts.PercentOpt;
import com.solvelin.TextureEditor.tools.opts.PixelsOpt;
import com.solvelin.TextureEditor.tools.opts.listeners.OnChangedFloatListener;
import com.solvelin.appsupport.components.menu.MenuBuilder;

public class ShadowTool extends FilterTool<ShadowFilter>
{
	public static final long serialVersionUID = -8558440405272418070L;

	public static Info<ShadowFilter> getNewInfo() {
		return new Info<ShadowFilter>(R.string.t_Shadow, "Shadow", "1") {
			private static final long serialVersionUID = 8172021391203723453L;

			@NonNull
			@Override
			public FilterTool createTool(@Nullable Layer layer, @Nullable Filter.PresetBase<ShadowFilter> preset) {
				return new ShadowTool(layer, preset);
			}

			@NonNull
			@Override
			public Filter.PresetBase<ShadowFilter>[] getPresets() {
				return new ShadowFilter.Preset[] {
						new ShadowFilter.Preset(R.string.t_Light, "Light", 5, 5, 5, .8f, Color.BLACK, false, true),
				};
			}
			// Unlike the other descriptors in this group, this one reports its tool as advanced.
			@Override public boolean isAdvanced() { return true; }
		};
	}

	/**
	 * Private; reached only through the descriptor's createTool.
	 */
	private ShadowTool(@Nullable Layer layer, @Nullable Filter.PresetBase<ShadowFilter> preset) {
		super(getNewInfo(), layer, preset);
	}

	@Nullable
	@Override
	public MenuBuilder onCreateBottomMenu(@NonNull MenuBuilder menu) {
		// Menu order is radius, X offset, Y offset, opacity, color, then the shadow-only and
		// add-margins check boxes. The last four options take a filter field and this tool as
		// listener, so only the three pixel sliders need anonymous listeners.
		return menu
				.add(new PixelsOpt(getString(R.string.t_Radius), R.drawable.ic_size_black_24dp,
						filter.gaussian.getSigmaX_c(),
						0, 10, new OnChangedFloatListener() {
					@Override
					public void onChanged(float p) {
						// The slider starts from the X sigma but writes back one value through
						// setSigma; its range is 0 to 10 pixels.
						filter.gaussian.setSigma(p);
						refresh();
					}
				}))

				.add(new PixelsOpt(getString(R.string.t_X_offset), R.drawable.ic_swap_horiz_black_24dp,
						filter.u_offset_c.getX(),
						-20, 20, new OnChangedFloatListener() {
					@Override
					public void onChanged(float v) {
						// Offsets range from -20 to 20 pixels on each axis and are stored in
						// u_offset_c without scaling; the Y slider below works the same way.
						filter.u_offset_c.setX(v);
						refresh();
					}
				}))
				.add(new PixelsOpt(getString(R.string.t_Y_offset), R.drawable.ic_swap_vert_black_24dp,
						filter.u_offset_c.getY(),
						-20, 20, new OnChangedFloatListener() {
					@Override
					public void onChanged(float v) {
						filter.u_offset_c.setY(v);
						refresh();
					}
				}))

				.add(new PercentOpt(getString(R.string.t_Opacity), R.drawable.ic_visibility_black_24dp, 0, 1,
						filter.u_opacity, this))
				.add(new ColorOpt(getString(R.string.t_Shadow_color), R.drawable.ic_format_color_fill_black_24dp,
						filter.u_shadowColor.get(), this))
				.add(new CheckOpt(getString(R.string.t_Shadow_only), R.drawable.ic_corner_black_24dp,
						filter.u_shadowOnly, this))
				.add(new CheckOpt(getString(R.string.t_Add_margins), R.drawable.ic_autocrop_black_24dp,
						filter.u_addMargins, this));
	}
}
