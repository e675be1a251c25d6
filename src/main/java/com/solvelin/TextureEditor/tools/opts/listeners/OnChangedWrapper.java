/*
 * Adapts the seekbar menu's double-valued change callback to either a float or an int listener,
 * chosen by which constructor was used. Only the float path applies the multiplier.
 */
package com.solvelin.TextureEditor.tools.opts.listeners;

import android.support.annotation.Nullable;

import com.solvelin.appsupport.components.menu.SeekbarMenu;

public class OnChangedWrapper implements SeekbarMenu.OnChangedListener {

    @Nullable
    private OnChangedFloatListener floatListener;
    @Nullable
    private OnChangedIntListener intListener;
    private double multiplier = 1;

    public OnChangedWrapper(@Nullable OnChangedFloatListener listener) {
        floatListener = listener;
    }

    public OnChangedWrapper(@Nullable OnChangedFloatListener listener, double multiplier) {
        floatListener = listener;
        this.multiplier = multiplier;
    }

    public OnChangedWrapper(@Nullable OnChangedIntListener listener) {
        intListener = listener;
    }

    /**
     * The float listener wins if set; for example, value 50 with multiplier 0.01 delivers 0.5f.
     * The int path casts, truncating toward zero. With both listeners null, nothing happens.
     */
    public void onChanged(double value) {
        if (floatListener != null)
            floatListener.onChanged((float) (value * multiplier));
        else if (intListener != null)
            intListener.onChanged((int) value);
    }
}
