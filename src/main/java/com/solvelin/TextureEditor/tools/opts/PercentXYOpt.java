/*
 * Groups two PercentOpt sliders, one for x and one for y, under a single submenu titled by the
 * caller. One constructor binds them to a vec2 uniform, writing the changed component and
 * refreshing the tool. The other reports changes through an OnChange callback that receives both
 * coordinates and which slider moved, reading the untouched coordinate from the sibling slider.
 */
package com.solvelin.TextureEditor.tools.opts;

import android.support.annotation.DrawableRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.solvelin.TextureEditor.R;
import com.solvelin.TextureEditor.tools.abstracts.Tool;
import com.solvelin.TextureEditor.tools.opts.listeners.OnChangedFloatListener;
import com.solvelin.appsupport.components.menu.SeekbarsSubMenu;
import com.solvelin.tengine.programs.vars.uniforms.TUniformVec2;

public class PercentXYOpt extends SeekbarsSubMenu {
    
    /**
     * Both fields are assigned in every constructor, and each slider's callback reads the other
     * slider through them.
     */
    @NonNull
    private PercentOpt optX, optY;
    
    public PercentXYOpt(@NonNull String title, @DrawableRes int icon, float maxX, float defMaxX, float maxY
            , float defMaxY, @NonNull TUniformVec2 xy, final @NonNull Tool tool) {
        super(title, icon);
        
        // A null icon makes the x slider use PercentOpt's default horizontal swap drawable; its
        // title is the group title with " x" appended.
        optX = new PercentOpt(title + " x", null, 0, xy.getX(), maxX, defMaxX, new OnChangedFloatListener() {
            @Override
            public void onChanged(float value) {
                xy.setX(value);
                tool.refresh();
            }
        });
        add(optX);
        
        optY = new PercentOpt(title + " y", R.drawable.ic_swap_vert_black_24dp, 0, xy.getY(), maxY, defMaxY, new OnChangedFloatListener() {
            @Override
            public void onChanged(float value) {
                xy.setY(value);
                tool.refresh();
            }
        });
        add(optY);
    }
    
    public PercentXYOpt(@NonNull String title, @DrawableRes int icon, float valueX, float maxX, float defMaxX
            , float valueY, float maxY, float defMaxY, final @Nullable OnChange onChange) {
        super(title, icon);
        
        optX = new PercentOpt(title + " x", null, 0, valueX, maxX, defMaxX, new OnChangedFloatListener() {
            @Override
            public void onChanged(float value) {
                // The callback may be null, in which case slider moves are not reported; the other
                // slider's getValue result is narrowed to float.
                if(onChange != null)
                    onChange.onChange(value, (float) optY.getValue(), ChangeSource.USER_X_CHANGE);
            }
        });
        add(optX);
        
        optY = new PercentOpt(title + " y", R.drawable.ic_swap_vert_black_24dp, 0, valueY, maxY, defMaxY, new OnChangedFloatListener() {
            @Override
            public void onChanged(float value) {
                if(onChange != null)
                    onChange.onChange((float) optX.getValue(), value, ChangeSource.USER_Y_CHANGE);
            }
        });
        add(optY);
    }

    /**
     * Sets both sliders directly, with no check against their current values.
     */
    public void setValue(float valueX, float valueY) {
        optX.setValue(valueX);
        optY.setValue(valueY);
    }

    public interface OnChange {
        void onChange(float x, float y, @NonNull ChangeSource changeSource);
    }
    
    public enum ChangeSource {
        USER_X_CHANGE,
        USER_Y_CHANGE
    }
}
