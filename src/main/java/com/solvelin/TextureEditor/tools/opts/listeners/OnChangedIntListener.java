/*
 * Callback that receives a changed value as an integer.
 */
package com.solvelin.TextureEditor.tools.opts.listeners;

public interface OnChangedIntListener {
    void onChanged(int value);
}
