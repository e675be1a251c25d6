/*
 * Holds a titled, iconed group of shortcuts with an analytics label. The title is resolved from
 * its string resource only when getTitle is called with a Context.
 */
package com.solvelin.TextureEditor.tools.shortcuts;

import android.content.Context;
import android.support.annotation.DrawableRes;
import android.support.annotation.NonNull;
import android.support.annotation.StringRes;

public class ShortcutGroup {

	@StringRes
	private final int titleRes;
	@DrawableRes
	private final int iconResId;

	@NonNull
	private String analyticsLabel;
	@NonNull
	protected Shortcut[] shortcuts;

	/**
	 * DO NOT USE!
	 */
	@Deprecated
	ShortcutGroup(@StringRes int titleRes, @DrawableRes int iconResId,
				  @NonNull String analyticsLabel) {
		this.titleRes = titleRes;
		this.iconResId = iconResId;
		this.analyticsLabel = analyticsLabel;
		// An empty array keeps getShortcuts non-null even for this constructor.
		this.shortcuts = new Shortcut[0];
	}

	ShortcutGroup(@StringRes int titleRes, @DrawableRes int iconResId,
				  @NonNull String analyticsLabel,
				  @NonNull Shortcut... shortcuts) {
		this.titleRes = titleRes;
		this.iconResId = iconResId;
		this.analyticsLabel = analyticsLabel;
		// The varargs array is stored as-is, so a caller passing an explicit array shares it with
		// this group.
		this.shortcuts = shortcuts;
	}

	public String getTitle(Context context) {
		return context.getString(titleRes);
	}

	@DrawableRes
	public int getIconResId() {
		return iconResId;
	}

	@NonNull
	public String getAnalyticsLabel() {
		return analyticsLabel;
	}

	@NonNull
	public Shortcut[] getShortcuts() {
		return shortcuts;
	}
}
