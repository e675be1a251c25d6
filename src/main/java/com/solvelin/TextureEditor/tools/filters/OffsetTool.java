/*
 * Supplies the offset filter's tool. A static factory builds the Info that creates OffsetTool
 * instances and lists five offset presets. Each instance builds a bottom menu with two sliders and
 * a wrap checkbox, all of which write straight into the filter's fields. The slider listeners
 * update one component of the offset vector and then call refresh(). The checkbox is bound to the
 * filter's wrap field, with this tool passed as its handler.
 */
package com.solvelin.TextureEditor.tools.filters;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.solvelin.TextureEditor.R;
import com.solvelin.TextureEditor.documents.layers.abstracts.Layer;
import com.solvelin.TextureEditor.filters.OffsetFilter;
import com.solvelin.TextureEditor.filters.abstracts.Filter;
import com.solvelin.TextureEditor.tools.opts.CheckOpt;
import com.solvelin.TextureEditor.tools.opts.PercentOpt;
import com.solvelin.TextureEditor.tools.opts.listeners.OnChangedFloatListener;
import com.solvelin.appsupport.components.menu.MenuBuilder;

/**
 * Offset Tool.
 */
@SuppressWarnings({"unused", "FieldCanBeLocal"})
public class OffsetTool extends FilterTool<OffsetFilter> {
	public static final long serialVersionUID = -4013815690054056090L;

	// Returns a new anonymous Info on every call, and the private constructor calls it as well, so
	// each tool is built with its own Info instance rather than a shared one.
	public static final FilterTool.Info<OffsetFilter> getNewInfo() {
		return new Info<OffsetFilter>(R.string.t_Offset, "Offset", "5") {
			private static final long serialVersionUID = 4021106497601342531L;

			@Override
			@NonNull
			public FilterTool createTool(@Nullable Layer layer, @Nullable Filter.PresetBase<OffsetFilter> preset) {
				return new OffsetTool(layer, preset);
			}

			@Override
			@NonNull
			@SuppressWarnings("unchecked")
			public Filter.PresetBase<OffsetFilter>[] getPresets() {
				// The array is built as the concrete OffsetFilter.Preset type because Java cannot
				// create an array of the generic PresetBase type, which is why the unchecked
				// warning is suppressed. Each preset passes two fractions and true. Swap Corners
				// sets both fractions to .5.
				return new OffsetFilter.Preset[]{
						new OffsetFilter.Preset(R.string.Swap_X_1_2, "Swap X 1/2", .5f, 0, true),
						new OffsetFilter.Preset(R.string.Swap_X_3_4, "Swap X 3/4", .75f, 0, true),

						new OffsetFilter.Preset(R.string.Swap_Corners, "Swap Corners", .5f, .5f, true),

						new OffsetFilter.Preset(R.string.Swap_Y_1_2, "Swap Y 1/2", 0, .5f, true),
						new OffsetFilter.Preset(R.string.Swap_Y_3_4, "Swap Y 3/4", 0, .75f, true),
				};
			}
		};
	}

	private OffsetTool(@Nullable Layer layer, @Nullable Filter.PresetBase<OffsetFilter> preset) {
		super(OffsetTool.getNewInfo(), layer, preset);
	}

	@Nullable
	@Override
	@SuppressWarnings("unchecked")
	public MenuBuilder onCreateBottomMenu(@NonNull MenuBuilder builder) {
		return builder.add(
				new PercentOpt(getString(R.string.t_X_offset), R.drawable.ic_swap_horiz_black_24dp, filter.u_offset_uu.getX(), 0, 1,
						new OnChangedFloatListener() {
							@Override
							public void onChanged(float progress) {
								// Only the X component changes and Y keeps its value. Each slider
								// starts from the current component and is limited to 0 to 1.
								filter.u_offset_uu.setX(progress);
								refresh();
							}
						}))
				.add(new PercentOpt(getString(R.string.t_Y_offset), R.drawable.ic_swap_vert_black_24dp, filter.u_offset_uu.getY(), 0, 1,
						new OnChangedFloatListener() {
							@Override
							public void onChanged(float progress) {
								filter.u_offset_uu.setY(progress);
								refresh();
							}
						}))

				.add(new CheckOpt(getString(R.string.t_Wrap), R.drawable.ic_repeat_black_24dp, filter.u_wrap, this));
	}
}
