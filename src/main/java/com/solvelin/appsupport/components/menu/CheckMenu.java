package com.solvelin.appsupport.components.menu;

import android.support.annotation.DrawableRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.MenuItem;
import android.view.View;

/**
 * Icon button with a checked state. A click toggles the state first, so the listener's item
 * already reports the new state. Unchecked, the button shows iconOff, or the dimmed icon when both
 * icons are the same.
 */
public class CheckMenu extends AbstractMenu {
	@DrawableRes
	private final int iconOff;
	private boolean checked;
	@Nullable
	private final MenuItem.OnMenuItemClickListener listener;

	public CheckMenu(@Nullable String title, @DrawableRes int icon, boolean checked, @Nullable MenuItem.OnMenuItemClickListener l) {
		this(title, icon, icon, checked, l, null);
	}

	public CheckMenu(@Nullable String title, @DrawableRes int icon, boolean checked, @Nullable MenuItem.OnMenuItemClickListener l, @Nullable View.OnLongClickListener onLongClickListener) {
		this(title, icon, icon, checked, l, onLongClickListener);
	}

	public CheckMenu(@Nullable String title, @DrawableRes int iconOn, @DrawableRes int iconOff, boolean checked, @Nullable MenuItem.OnMenuItemClickListener l, @Nullable View.OnLongClickListener onLongClickListener) {
		super(title, iconOn, onLongClickListener);
		this.iconOff = iconOff;
		this.checked = checked;
		listener = l;
	}

	public boolean isChecked() {
		return checked;
	}

	public void setChecked(boolean checked) {
		this.checked = checked;
		_updateButton();
	}

	@Override
	void onClick(@NonNull MenuToolbar toolbar, @NonNull View v) {
		setChecked(!checked);
		if(listener != null)
			listener.onMenuItemClick(_createMenuItem(v).setCheckable(true).setChecked(checked));
	}

	@Override
	void _updateButton() {
		if(button != null && toolbar != null) {
			toolbar.setIcon(button, checked ? icon : iconOff);
			button.setAlpha(checked || icon != iconOff ? 1f : .4f);
		}
	}
}
