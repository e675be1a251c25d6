package com.solvelin.TextureEditor.dialogs;

import android.support.v4.app.DialogFragment;

/**
 * Base of the editor's dialog fragments.
 */
public abstract class DialogAbstractFragment extends DialogFragment {
}
