/*
 * Opens a fresh ListPopupWindow anchored to the button on every click and fills it with the
 * adapter the listener returns for that popup. The list contents can therefore differ from one
 * open to the next. The listener receives the popup before it is shown.
 */
package com.solvelin.appsupport.components.menu;

import android.content.Context;
import android.support.annotation.DrawableRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ArrayAdapter;

import com.solvelin.appsupport.dialogs.ListPopupWindow;

/**
 * Icon button that opens a list popup; the listener supplies the list's adapter on each open.
 */
public class ListMenu extends AbstractMenu {
	@NonNull
	private final Context context;
	@NonNull
	private final OnCreateListListener listener;

	public ListMenu(@NonNull Context context, @Nullable String title, @DrawableRes int icon, @NonNull OnCreateListListener l, @Nullable View.OnLongClickListener onLongClickListener) {
		super(title, icon, onLongClickListener);
		this.context = context;
		listener = l;
	}

	@Override
	void onClick(@NonNull MenuToolbar toolbar, @NonNull View v) {
		ListPopupWindow lpw = new ListPopupWindow(context);
		lpw.setAnchorView(v);
		// The listener is required and is asked anew on each click.
		lpw.setAdapter(listener.getAdapter(lpw));
		lpw.show();
	}

	public interface OnCreateListListener {
		ArrayAdapter<?> getAdapter(ListPopupWindow lpw);
	}
}
