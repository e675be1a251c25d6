/*
 * Groups SeekbarMenu items under one button. A click opens it in the toolbar, and its page stacks
 * vertically the createPage row of each visible item, so all the seek bars can be set from one
 * page. Each item keeps its own value, views and listener.
 */
package com.solvelin.appsupport.components.menu;

import android.support.annotation.DrawableRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.LinearLayout;

import java.util.ArrayList;

/**
 * Icon button that opens all its seek bars at once, one row each.
 */
public class SeekbarsSubMenu extends AbstractMenu {
	@NonNull
	private final ArrayList<SeekbarMenu> items = new ArrayList<>();

	public SeekbarsSubMenu(@Nullable String title, @DrawableRes int icon) {
		super(title, icon, null);
	}

	@NonNull
	public SeekbarsSubMenu add(@NonNull SeekbarMenu item) {
		items.add(item);
		return this;
	}

	@Override
	void onClick(@NonNull MenuToolbar toolbar, @NonNull View v) {
		toolbar.open(this);
	}

	@NonNull
	@Override
	View createPage(@NonNull MenuToolbar toolbar) {
		LinearLayout page = new LinearLayout(toolbar.getContext());
		page.setOrientation(LinearLayout.VERTICAL);
		for(SeekbarMenu item : items)
			if(item.isVisible())
				page.addView(item.createPage(toolbar));
		return page;
	}
}
