package com.solvelin.appsupport.components.menu;

import android.support.annotation.DrawableRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.TooltipCompat;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageButton;
import android.widget.PopupMenu;

/**
 * Common item of MenuBuilder, SubMenu and MoreSubMenu: an icon button in a MenuToolbar row. An item
 * that opens (SubMenu, SeekbarMenu...) replaces the row by its own page.
 */
public abstract class AbstractMenu {
	@Nullable
	protected final String title;
	@DrawableRes
	protected final int icon;
	@Nullable
	private final View.OnLongClickListener onLongClickListener;
	private boolean visible = true;

	/** The toolbar and button while this item is shown, else null. */
	@Nullable
	protected MenuToolbar toolbar;
	@Nullable
	protected ImageButton button;

	protected AbstractMenu(@Nullable String title, @DrawableRes int icon, @Nullable View.OnLongClickListener onLongClickListener) {
		this.title = title;
		this.icon = icon;
		this.onLongClickListener = onLongClickListener;
	}

	/**
	 * Takes effect in a shown toolbar after MenuBuilder.updateAfterItemsToggledVisibility().
	 */
	public void setVisible(boolean visible) {
		this.visible = visible;
	}

	public boolean isVisible() {
		return visible;
	}

	@NonNull
	View createButton(@NonNull final MenuToolbar toolbar) {
		this.toolbar = toolbar;
		button = toolbar.createButton(icon);
		button.setContentDescription(title);
		// Without a long click listener, a long press shows the title.
		if(onLongClickListener != null)
			button.setOnLongClickListener(onLongClickListener);
		else
			TooltipCompat.setTooltipText(button, title);
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AbstractMenu.this.onClick(toolbar, v);
			}
		});
		_updateButton();
		return button;
	}

	abstract void onClick(@NonNull MenuToolbar toolbar, @NonNull View v);

	/**
	 * @return The page shown in place of the row once the item is opened with MenuToolbar.open
	 */
	@Nullable
	View createPage(@NonNull MenuToolbar toolbar) {
		return null;
	}

	/**
	 * Shows the item's state on its button, if shown.
	 */
	void _updateButton() {
	}

	/**
	 * @return A menu item for the click listeners, titled and iconed like this item
	 */
	@NonNull
	MenuItem _createMenuItem(@NonNull View anchor) {
		MenuItem item = new PopupMenu(anchor.getContext(), anchor).getMenu().add(title);
		if(icon != 0)
			item.setIcon(icon);
		return item;
	}
}
