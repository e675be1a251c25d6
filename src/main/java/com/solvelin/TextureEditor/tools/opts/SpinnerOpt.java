/*
 * Wraps AbstractSpinnerMenu for choosing among labeled, id-carrying enum items. One constructor
 * binds the choice to an int uniform, storing the selected item's id and refreshing the tool;
 * another takes any selection listener, and the third sets none. Items are added through chaining
 * methods that resolve string resources via Tool.getString before handing them to the base menu.
 */
package com.solvelin.TextureEditor.tools.opts;

import android.support.annotation.DrawableRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;

import com.solvelin.TextureEditor.R;
import com.solvelin.TextureEditor.filters.FilterProgram;
import com.solvelin.TextureEditor.tools.abstracts.Tool;
import com.solvelin.appsupport.components.menu.AbstractSpinnerMenu;
import com.solvelin.tengine.programs.vars.uniforms.TUniformInt;

public class SpinnerOpt<T extends FilterProgram.LabeledIdEnum> extends AbstractSpinnerMenu<T> {
    
    /**
     * @param selectedItem Can be null
     */
    public SpinnerOpt(@NonNull String title, @DrawableRes @Nullable Integer icon, @NonNull TUniformInt uniform
            , @NonNull Tool tool, @Nullable T selectedItem) {
        super(title, _getIcon(icon), selectedItem);
        
        setOnItemSelectedListener(new OnItemSelectedListener<T>() {
            @Override
            public void onItemSelected(int position, @NonNull T item) {
                // The uniform receives the item's id, not its spinner position.
                uniform.set(item.getId());
                tool.refresh();
            }
        });
    }
    
    public SpinnerOpt(@NonNull String title, @DrawableRes @Nullable Integer icon, @Nullable T selectedItem) {
        super(title, _getIcon(icon), selectedItem);
    }
    
    public SpinnerOpt(@NonNull String title, @DrawableRes @Nullable Integer icon, @Nullable T selectedItem
            , @NonNull OnItemSelectedListener<T> onItemSelectedListener) {
        super(title, _getIcon(icon), selectedItem);
        setOnItemSelectedListener(onItemSelectedListener);
    }
    
    /**
     * Null or 0 falls back to the checked radio button drawable.
     */
    private static int _getIcon(@DrawableRes Integer icon) {
        return (icon == null) || (icon == 0) ? R.drawable.ic_radio_button_checked_black_24dp : icon;
    }
    
    
    /**
     * Uses the same drawable for the off and on states.
     */
    public SpinnerOpt<T> add(@StringRes int titleRes, @NonNull T item, @DrawableRes int iconOff) {
        return this.add(titleRes, item, iconOff, iconOff);
    }
    
    /**
     * Each item supplies its own label resource and gets icon 0 for both states; the call targets
     * this class's add, so labels go through Tool.getString.
     */
    public SpinnerOpt<T> addAll(@NonNull T[] tList) {
        for(T item : tList)
            //noinspection ConstantConditions
            this.add(item.getLabelRes(), item, 0, 0);
        
        return this;
    }
    
    public SpinnerOpt<T> add(@StringRes int titleRes, @NonNull T item, @DrawableRes int iconOff, @DrawableRes int iconOn) {
        super.add(Tool.getString(titleRes), item, iconOff, iconOn);
        return this;
    }
}
