/*
 * Editor screen for the image editor that links to the image editor's preference and search
 * screens and always reports itself as advanced.
 */
package com.solvelin.ImageEditor.activities.editor;

import com.solvelin.ImageEditor.activities.IEPreferenceActivity;
import com.solvelin.ImageEditor.activities.search.IESearchActivity;
import com.solvelin.TextureEditor.activities.editor.TEEditorActivity;

public class IEEditorActivity extends TEEditorActivity {


	@Override
	public Class<?> getPreferenceClass() {
		return IEPreferenceActivity.class;
	}

    @Override
    public Class<?> getSearchClass() {
        return IESearchActivity.class;
    }

    @Override
    public boolean isAdvanced() {
		return true;
	}


}
