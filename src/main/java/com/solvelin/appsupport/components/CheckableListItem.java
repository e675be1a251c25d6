/*
 * Turns the vertical ListItem into a horizontal row, with the icon left of the text, and shows the
 * checked state as a translucent blue background.
 */
package com.solvelin.appsupport.components;

import android.content.Context;
import android.view.Gravity;
import android.widget.Checkable;

/**
 * A list row of an icon beside a text that shows a checked state.
 */
public class CheckableListItem extends ListItem implements Checkable {

	protected boolean checked;

	public CheckableListItem(Context context) {
		super(context);
		// This replaces the vertical orientation set by ListItem.
		setOrientation(HORIZONTAL);
		setGravity(Gravity.CENTER_VERTICAL | Gravity.START);
		int p = _px(12);
		setPadding(p, p, p, p);
		getTextView().setTextSize(16);
		getTextView().setGravity(Gravity.CENTER_VERTICAL | Gravity.START);
		getTextView().setPadding(p, 0, 0, 0);
	}

	/** Light text, for dark backgrounds */
	public void setInvertedTheme(boolean inverted) {
		getTextView().setTextColor(inverted ? 0xFFFFFFFF : 0xDE000000);
	}

	@Override
	public void setChecked(boolean checked) {
		this.checked = checked;
		// Unchecked sets a transparent background (0), which also drops any background set before.
		setBackgroundColor(checked ? 0x5533B5E5 : 0);
	}

	@Override
	public boolean isChecked() {
		return checked;
	}

	@Override
	public void toggle() {
		setChecked(! checked);
	}
}
