/*
 * Checkbox menu entry with two modes. Bound to a boolean uniform, it copies the item's checked
 * state into the uniform and refreshes the tool on each click. Otherwise it takes a plain initial
 * state and a caller-supplied listener.
 */
package com.solvelin.TextureEditor.tools.opts;

import android.support.annotation.DrawableRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.MenuItem;

import com.solvelin.TextureEditor.R;
import com.solvelin.TextureEditor.tools.abstracts.Tool;
import com.solvelin.appsupport.components.menu.CheckMenu;
import com.solvelin.tengine.programs.vars.uniforms.TUniformBool;

public class CheckOpt extends CheckMenu {
	public CheckOpt(@NonNull String title, @DrawableRes Integer icon, @NonNull final TUniformBool uniform, @NonNull final Tool tool) {
		super(title, _getIcon(icon), uniform.get(), new MenuItem.OnMenuItemClickListener() {
			@Override
			public boolean onMenuItemClick(MenuItem item) {
				uniform.set(item.isChecked());
				tool.refresh();
				// Returning true marks the click as handled.
				return true;
			}
		});
	}

	public CheckOpt(@NonNull String title, @DrawableRes Integer icon, boolean checked, @Nullable MenuItem.OnMenuItemClickListener l) {
		super(title, _getIcon(icon), checked, l);
	}

	private static int _getIcon(@DrawableRes Integer icon) {
		// Null or 0 falls back to the check-box icon; the null test comes first, so unboxing never
		// sees null.
		return icon == null || icon == 0 ? R.drawable.ic_check_box_black_24dp : icon;
	}
}
