package com.solvelin.appsupport.adapter.item;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.annotation.StyleRes;

import com.solvelin.appsupport.R;
import com.solvelin.appsupport.runnables.Function1;

import java.util.ArrayList;

/**
 * A theme the activities can use, by name (BaseActivity.getThemesInitialiser()).
 */
public class ThemeInfo extends Item {
	public static final ArrayList<ThemeInfo> themes = new ArrayList<>();

	/** Fills themes (once) and returns it */
	public static Function1<ArrayList<ThemeInfo>, Context> themesListInitialiser = new Function1<ArrayList<ThemeInfo>, Context>() {
		@Override
		public ArrayList<ThemeInfo> run(Context context) {
			synchronized (themes) {
				if (themes.isEmpty())
					themes.add(new ThemeInfo("Material.DarkGrey", R.style.AppTheme));
			}
			return themes;
		}
	};

	@StyleRes
	public final int styleRes;

	public ThemeInfo(String name, @StyleRes int styleRes) {
		this.name = name;
		this.styleRes = styleRes;
	}

	/** The theme of the list with this name, null if none */
	@Nullable
	public static ThemeInfo get(@Nullable String name) {
		synchronized (themes) {
			for (ThemeInfo theme : themes)
				if (theme.name.equals(name))
					return theme;
		}
		return null;
	}
}
