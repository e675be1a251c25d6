/*
 * Builds a percentage slider menu entry for editor tools; every constructor chains down to the
 * last one, which hands the title, a resolved icon, color, initial value and limits to SeekbarMenu
 * together with a "%" string and a wrapped change listener. The uniform-bound constructors read
 * the uniform once for the starting value and, on each change, write the new value into it and
 * then refresh the tool.
 */
package com.solvelin.TextureEditor.tools.opts;

import android.support.annotation.ColorInt;
import android.support.annotation.DrawableRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.solvelin.TextureEditor.R;
import com.solvelin.TextureEditor.activities.app.TEApplication;
import com.solvelin.TextureEditor.tools.abstracts.Tool;
import com.solvelin.TextureEditor.tools.opts.listeners.OnChangedFloatListener;
import com.solvelin.TextureEditor.tools.opts.listeners.OnChangedWrapper;
import com.solvelin.appsupport.components.menu.SeekbarMenu;
import com.solvelin.tengine.programs.vars.uniforms.TUniformFloat;

public class PercentOpt extends SeekbarMenu {

    public PercentOpt(@NonNull String title, @DrawableRes @Nullable Integer icon, float max, float defMax
            , @NonNull TUniformFloat var, @NonNull Tool tool) {
        // Color 0 is passed when the caller gives none.
        this(title, icon, 0, max, defMax, var, tool);
    }

    public PercentOpt(@NonNull String title, @DrawableRes @Nullable Integer icon, @ColorInt int color
            , float max, float defMax, @NonNull TUniformFloat uniform, @NonNull Tool tool) {
        this(title, icon, color, uniform.get(), max, defMax, new OnChangedFloatListener() {
            @Override
            public void onChanged(float value) {
                // The uniform is updated before refresh so the tool redraws with the new value.
                uniform.set(value);
                tool.refresh();
            }
        });
    }

    public PercentOpt(@NonNull String title, @DrawableRes @Nullable Integer icon, float value
            , float max, float defMax, @Nullable OnChangedFloatListener onChanged) {
        this(title, icon, 0, value, max, defMax, onChanged);
    }
    
    public PercentOpt(@NonNull String title, @DrawableRes @Nullable Integer icon
            , @ColorInt int color, float value, float max, float defMax, @Nullable OnChangedFloatListener onChanged) {
        super(title, _getIcon(icon), color, TEApplication.getEditor(),
            value, max, defMax, true, 0, "%", new OnChangedWrapper(onChanged));
    }

    /**
     * A null or 0 icon falls back to the horizontal swap drawable.
     */
    private static int _getIcon(@DrawableRes Integer icon) {
        return (icon == null) || (icon == 0) ? R.drawable.ic_swap_horiz_black_24dp : icon;
    }
}
