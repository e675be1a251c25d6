/*
 * Spinner option over every BlendFilter.BlendOperation value, bound to an integer uniform. It
 * opens on the operation whose id the uniform holds, and when an item is picked it stores that
 * item's id and refreshes the tool.
 */
package com.solvelin.TextureEditor.tools.opts;

import android.support.annotation.DrawableRes;
import android.support.annotation.NonNull;

import com.solvelin.TextureEditor.R;
import com.solvelin.TextureEditor.filters.abstracts.BlendFilter;
import com.solvelin.TextureEditor.tools.abstracts.Tool;
import com.solvelin.appsupport.components.menu.AbstractSpinnerMenu;
import com.solvelin.tengine.programs.vars.uniforms.TUniformInt;

public class BlendOperationOpt extends SpinnerOpt<BlendFilter.BlendOperation> {
	public BlendOperationOpt(@DrawableRes int iconResId, @NonNull final TUniformInt uniform, @NonNull final Tool tool) {
		super(Tool.getString(R.string.t_Operation), iconResId, BlendFilter.BlendOperation.getById(uniform.get()) );

		addAll(BlendFilter.BlendOperation.values());

		setOnItemSelectedListener(new AbstractSpinnerMenu.OnItemSelectedListener<BlendFilter.BlendOperation>() {
			@Override
			public void onItemSelected(int position, @NonNull BlendFilter.BlendOperation item) {
				// getId and getById have to map back to each other, or the spinner would reopen on
				// a different operation than the one stored.
				uniform.set(item.getId());
				tool.refresh();
			}
		});
	}
}
