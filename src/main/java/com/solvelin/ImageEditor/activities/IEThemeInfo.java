/*
 * Holds a theme-list initialiser that runs the shared ThemeInfo initialiser with the given context
 * and then returns the fixed name "Material.DarkGrey".
 */
package com.solvelin.ImageEditor.activities;

import android.content.Context;

import com.solvelin.appsupport.adapter.item.ThemeInfo;
import com.solvelin.appsupport.runnables.Function1;

public class IEThemeInfo {

    public static Function1<String, Context> themesListInitialiser = new Function1<String, Context>() {
        @Override
        public String run(Context context) {
            ThemeInfo.themesListInitialiser.run(context);
            return "Material.DarkGrey";

        }

    };


}
