/*
 * Button menu entry whose title is a string resource resolved through Tool.getString; the click
 * listener may be null, and the last ButtonMenu argument is always null.
 */
package com.solvelin.TextureEditor.tools.opts;

import android.support.annotation.DrawableRes;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;
import android.view.MenuItem;

import com.solvelin.TextureEditor.tools.abstracts.Tool;
import com.solvelin.appsupport.components.menu.ButtonMenu;

public class ButtonOpt extends ButtonMenu {
	public ButtonOpt(@StringRes int title, @DrawableRes int icon, @Nullable MenuItem.OnMenuItemClickListener l) {
		super(Tool.getString(title), icon, l, null);
	}
}
