/*
 * Opens its items as a nested toolbar page: a click pushes this menu onto the toolbar's opened
 * pages. The page is the same scrolling button row the root menu gets, built from the visible
 * items. MenuBuilder reaches into items to merge a second "more" menu into the first.
 */
package com.solvelin.appsupport.components.menu;

import android.support.annotation.DrawableRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;

import java.util.ArrayList;

/**
 * Icon button that opens its items as a new toolbar row, with a back button.
 */
public class SubMenu extends AbstractMenu {
	@NonNull
	final ArrayList<AbstractMenu> items = new ArrayList<>();

	public SubMenu(@Nullable String title, @DrawableRes int icon) {
		super(title, icon, null);
	}

	@NonNull
	public SubMenu add(@NonNull AbstractMenu item) {
		items.add(item);
		return this;
	}

	@Override
	void onClick(@NonNull MenuToolbar toolbar, @NonNull View v) {
		toolbar.open(this);
	}

	@Nullable
	@Override
	View createPage(@NonNull MenuToolbar toolbar) {
		return toolbar.createRow(items);
	}
}
