/*
 * Builds a pixel-valued slider menu entry; like PercentOpt, its constructors chain to one that
 * calls SeekbarMenu. That call passes no color, false instead of true, null instead of "%", and a
 * caller-chosen precision that defaults to 0. Uniform-bound constructors seed the slider from the
 * uniform and, on change, store the value and refresh the tool.
 */
package com.solvelin.TextureEditor.tools.opts;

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

public class PixelsOpt extends SeekbarMenu {
    
    public PixelsOpt(@Nullable String title, @DrawableRes Integer icon, float max, float defMax
            , @NonNull TUniformFloat uniform, @NonNull Tool tool) {
        // Precision 0 is the default when omitted.
        this(title, icon, max, defMax, 0, uniform, tool);
    }
    
    public PixelsOpt(@Nullable String title, @DrawableRes Integer icon, float max, float defMax, int precision
            , @NonNull TUniformFloat uniform, @NonNull Tool tool) {
        // _getIcon is applied here and again in the final constructor; the second call is harmless
        // because the result is never null or 0.
        this(title, _getIcon(icon), uniform.get(), max, defMax, precision, new OnChangedFloatListener() {
            @Override
            public void onChanged(float value) {
                uniform.set(value);
                tool.refresh();
            }
        });
    }
    
    public PixelsOpt(@Nullable String title, @DrawableRes Integer icon, float value, float max, float defMax
            , @Nullable OnChangedFloatListener onChangedListener) {
        this(title, icon, value, max, defMax, 0, onChangedListener);
    }
    
    public PixelsOpt(@Nullable String title, @DrawableRes Integer icon, float value, float max, float defMax, int precision
            , @Nullable OnChangedFloatListener onChangedListener) {
        super(title, _getIcon(icon), TEApplication.getEditor(), value, max, defMax, false, precision, null
                , new OnChangedWrapper(onChangedListener));
    }
    
    /**
     * A null or 0 icon falls back to the focus-centre drawable.
     */
    private static int _getIcon(@DrawableRes Integer icon) {
        return (icon == null) || (icon == 0) ? R.drawable.ic_filter_center_focus_black_24dp : icon;
    }
}
