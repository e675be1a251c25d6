/*
 * Callback that receives a changed value as a float.
 */
package com.solvelin.TextureEditor.tools.opts.listeners;

public interface OnChangedFloatListener {
    void onChanged(float value);
}
