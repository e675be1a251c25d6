/*
 * Creates a submenu whose title is looked up from a string resource through Tool.getString before
 * being passed to SubMenu.
 */
package com.solvelin.TextureEditor.tools.opts;

import android.support.annotation.DrawableRes;
import android.support.annotation.StringRes;

import com.solvelin.TextureEditor.tools.abstracts.Tool;
import com.solvelin.appsupport.components.menu.SubMenu;

public class SubOpt extends SubMenu {
    
    public SubOpt(@StringRes int titleRes, @DrawableRes int icon) {
        super(Tool.getString(titleRes), icon);
    }
}
