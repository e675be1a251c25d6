/*
 * Forwards each click of its toolbar button to the listener as a MenuItem made on the spot from
 * the title and icon, so a listener written for menu items can serve it. Without a listener a
 * click does nothing.
 */
package com.solvelin.appsupport.components.menu;

import android.support.annotation.DrawableRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.MenuItem;
import android.view.View;

/**
 * Icon button that reports each click to its listener.
 */
public class ButtonMenu extends AbstractMenu {
	@Nullable
	private final MenuItem.OnMenuItemClickListener listener;

	public ButtonMenu(@Nullable String title, @DrawableRes int icon, @Nullable MenuItem.OnMenuItemClickListener l, @Nullable View.OnLongClickListener onLongClickListener) {
		super(title, icon, onLongClickListener);
		listener = l;
	}

	@Override
	void onClick(@NonNull MenuToolbar toolbar, @NonNull View v) {
		if(listener != null)
			listener.onMenuItemClick(_createMenuItem(v));
	}
}
