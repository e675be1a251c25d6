/*
 * Serves one ShortcutsListFragment per entry of the given group array, with position i mapping to
 * group i. The same array also answers label lookups by position.
 */
package com.solvelin.TextureEditor.tools.shortcuts;

import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

/**
 * Pager adapter with one page of shortcuts per ShortcutGroup
 */
public class ShortcutsListAdapter extends FragmentPagerAdapter {

	private final ShortcutGroup[] shortcutGroups;

	public ShortcutsListAdapter(@NonNull FragmentManager fm, @NonNull ShortcutGroup[] shortcutGroups) {
		super(fm);
		this.shortcutGroups = shortcutGroups;
	}

	@Override
	public Fragment getItem(int position) {
		// Builds a new fragment from the group's shortcuts on each call. A position outside the
		// array throws ArrayIndexOutOfBoundsException.
		return ShortcutsListFragment.create(shortcutGroups[position].getShortcuts());
	}

	@Override
	public int getCount() {
		return shortcutGroups.length;
	}

	public String getShortcutGroupAnalyticsLabel(int position) {
		return shortcutGroups[position].getAnalyticsLabel();
	}

	@Override
	public int getItemPosition(Object object) {
		// all pages are recreated on notifyDataSetChanged()
		return POSITION_NONE;
	}
}
