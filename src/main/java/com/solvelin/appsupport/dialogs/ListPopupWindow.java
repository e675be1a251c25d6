package com.solvelin.appsupport.dialogs;

import android.content.Context;
import android.support.annotation.NonNull;

/**
 * List popup of the menus (ListMenu, AbstractSpinnerMenu), anchored to their button.
 */
public class ListPopupWindow extends android.support.v7.widget.ListPopupWindow {

	public ListPopupWindow(@NonNull Context context) {
		super(context);
		setModal(true);
	}
}
