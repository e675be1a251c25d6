package com.solvelin.appsupport.components.menu;

import android.support.annotation.NonNull;

import com.solvelin.appsupport.R;

/**
 * The "more" submenu, shown as three dots at the end of a menu.
 */
public class MoreSubMenu extends SubMenu {

	public MoreSubMenu() {
		super(null, R.drawable.ic_more_horiz_black_24dp);
	}

	@NonNull
	@Override
	public MoreSubMenu add(@NonNull AbstractMenu item) {
		super.add(item);
		return this;
	}

	@NonNull
	public MoreSubMenu add(int index, @NonNull AbstractMenu item) {
		items.add(index, item);
		return this;
	}
}
