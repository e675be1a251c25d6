package com.solvelin.appsupport.components;

import android.content.Context;
import android.support.annotation.NonNull;

/**
 * A tab of a TabsView: an icon and a title, highlighted while selected.
 */
public class TabButton extends ListItem {

	public TabButton(Context context, String title) {
		super(context);
		setStyle(Style.Hover);
		setText(title);
	}

	/** @param padding left, top, right, bottom in px */
	public void setCustomPadding(@NonNull int[] padding) {
		setPadding(padding[0], padding[1], padding[2], padding[3]);
	}
}
