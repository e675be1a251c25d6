package com.solvelin.appsupport.components.menu;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.util.ArrayList;

/**
 * The root items of a MenuToolbar.
 */
public class MenuBuilder {
	@NonNull
	final ArrayList<AbstractMenu> items = new ArrayList<>();
	/** The toolbar showing this menu, once shown. */
	@Nullable
	MenuToolbar toolbar;

	@NonNull
	public MenuBuilder add(@NonNull AbstractMenu item) {
		// One "more" menu per bar: the items of a second one join the first
		if(item instanceof MoreSubMenu)
			for(AbstractMenu existing : items)
				if(existing instanceof MoreSubMenu) {
					((MoreSubMenu) existing).items.addAll(((MoreSubMenu) item).items);
					return this;
				}
		items.add(item);
		return this;
	}

	/**
	 * Rebuilds the shown page, so that items changed with setVisible appear or disappear.
	 */
	public void updateAfterItemsToggledVisibility() {
		if(toolbar != null)
			toolbar.update();
	}
}
