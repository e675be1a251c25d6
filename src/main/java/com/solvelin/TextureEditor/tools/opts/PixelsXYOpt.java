/*
 * Pairs two PixelsOpt sliders for x and y inside one submenu and offers a setter and getters over
 * both. The first constructor ties the sliders to a vec2 uniform, writing each changed component
 * and refreshing the tool. The others report changes through an optional OnChange callback
 * carrying both coordinates and which slider moved. Per-axis titles default to the group title
 * plus " x" or " y", and the sliders always use the horizontal and vertical swap icons.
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

public class PixelsXYOpt extends SeekbarsSubMenu {
    
    @NonNull
    private PixelsOpt optX, optY;
    
    public PixelsXYOpt(@NonNull String title, @DrawableRes Integer icon, @Nullable String titleX, float maxX, float defMaxX
            , @Nullable String titleY, float maxY, float defMaxY, @NonNull TUniformVec2 uniform, final @NonNull Tool tool) {
        super(title, _getIcon(icon));

        //noinspection ConstantConditions
        optX = new PixelsOpt(titleX != null ? titleX : (title + " x"), R.drawable.ic_swap_horiz_black_24dp
            , uniform.getX(), maxX, defMaxX, new OnChangedFloatListener() {
            @Override
            public void onChanged(float value) {
                uniform.setX(value);
                tool.refresh();
            }
        });
        add(optX);

        //noinspection ConstantConditions
        optY = new PixelsOpt(titleY != null ? titleY : (title + " y"), R.drawable.ic_swap_vert_black_24dp
            , uniform.getY(), maxY, defMaxY, new OnChangedFloatListener() {
            @Override
            public void onChanged(float value) {
                uniform.setY(value);
                tool.refresh();
            }
        });
        add(optY);
    }
    
    public PixelsXYOpt(@NonNull String title, @DrawableRes Integer icon, float valueX, float maxX, float defMaxX
            , float valueY, float maxY, float defMaxY, final @Nullable OnChange onChange) {
        // Delegates with null axis titles, so the default " x" and " y" suffixes are used.
        this(title, icon, null, valueX, maxX, defMaxX, null, valueY, maxY, defMaxY, onChange);
    }
    
    public PixelsXYOpt(@NonNull String title, @DrawableRes Integer icon
            , @Nullable String titleX, float valueX, float maxX, float defMaxX
            , @Nullable String titleY, float valueY, float maxY, float defMaxY
            , final @Nullable OnChange onChange) {
        super(title, _getIcon(icon));
        
        //noinspection ConstantConditions
        optX = new PixelsOpt(titleX != null ? titleX : (title + " x"), R.drawable.ic_swap_horiz_black_24dp
            , valueX, maxX, defMaxX, new OnChangedFloatListener() {
            @Override
            public void onChanged(float value) {
                // With no callback, moves are ignored; the sibling's double value is narrowed to
                // float so both arguments share a type.
                if(onChange != null)
                    onChange.onChange(value, (float) optY.getValue(), ChangeSource.USER_X_CHANGE);
            }
        });
        add(optX);
        
        //noinspection ConstantConditions
        optY = new PixelsOpt(titleY != null ? titleY : (title + " y"), R.drawable.ic_swap_vert_black_24dp
            , valueY, maxY, defMaxY, new OnChangedFloatListener() {
            @Override
            public void onChanged(float value) {
                // Mirrors the x branch with the arguments swapped and USER_Y_CHANGE as the source.
                if(onChange != null)
                    onChange.onChange((float) optX.getValue(), value, ChangeSource.USER_Y_CHANGE);
            }
        });
        add(optY);
    }
    
    /**
     * Null or 0 selects the gps drawable for the group entry.
     */
    private static int _getIcon(@DrawableRes Integer icon) {
        return (icon == null) || (icon == 0) ? R.drawable.ic_gps_fixed_black_24dp : icon;
    }
    
    /**
     * Each slider is set only when the new value differs from its current one; x is widened to
     * double for the comparison.
     */
    public void setValue(float x, float y) {
        if(x != optX.getValue())
            optX.setValue(x);
        if(y != optY.getValue())
            optY.setValue(y);
    }
    
    /**
     * Returns the x slider's current value as a double, unlike the float used in callbacks.
     */
    public double getX() {
        return optX.getValue();
    }
    
    public double getY() {
        return optY.getValue();
    }
    
    public interface OnChange {
        void onChange(float x, float y, @NonNull ChangeSource changeSource);
    }
    
    public enum ChangeSource {
        USER_X_CHANGE,
        USER_Y_CHANGE
    }
}
