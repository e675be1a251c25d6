/*
 * Search screen for the image editor that supplies IEThemeInfo's theme initialiser and names the
 * image editor's preference and editor screens. TESearchActivity uses these classes, so changing a
 * return value here changes where this screen leads.
 */
package com.solvelin.ImageEditor.activities.search;

import android.content.Context;
import android.support.annotation.NonNull;

import com.solvelin.ImageEditor.activities.IEPreferenceActivity;
import com.solvelin.ImageEditor.activities.IEThemeInfo;
import com.solvelin.ImageEditor.activities.editor.IEEditorActivity;
import com.solvelin.TextureEditor.activities.search.TESearchActivity;
import com.solvelin.appsupport.runnables.Function1;

public class IESearchActivity extends TESearchActivity {



    @Override
    protected Function1<String, Context> getThemesInitialiser() {
        return IEThemeInfo.themesListInitialiser;
    }

    @Override
    public Class<?> getPreferenceClass() {
        return IEPreferenceActivity.class;
    }

    @NonNull
    @Override
    public Class<?> getEditorClass() {
        return IEEditorActivity.class;
    }


}
