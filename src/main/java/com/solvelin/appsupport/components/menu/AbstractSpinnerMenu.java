/*
 * Keeps three parallel lists (titles, items, icon pairs), filled in step by add, so one index
 * addresses a title, its item and its off/on icons. A click shows a ListPopupWindow of the titles,
 * with the selected row on its on icon. Picking a row stores that item as selected, refreshes the
 * toolbar button and then calls the listener. The button shows the selected item's on icon, or the
 * menu's own icon when nothing matches.
 */
package com.solvelin.appsupport.components.menu;

import android.support.annotation.DrawableRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.solvelin.appsupport.dialogs.ListPopupWindow;

import java.util.ArrayList;

/**
 * Icon button showing the selected item's icon; a click opens the list of items to pick one from.
 */
public class AbstractSpinnerMenu<T> extends AbstractMenu {
	@NonNull
	private final ArrayList<String> titles = new ArrayList<>();
	@NonNull
	private final ArrayList<T> items = new ArrayList<>();
	/** Icons off and on, per item */
	@NonNull
	private final ArrayList<int[]> icons = new ArrayList<>();
	@Nullable
	private T selected;
	@Nullable
	private OnItemSelectedListener<T> listener;

	/**
	 * Shows the selected item's icon only.
	 */
	public AbstractSpinnerMenu(@Nullable String title, @Nullable T selected) {
		this(title, 0, selected);
	}

	public AbstractSpinnerMenu(@Nullable String title, @DrawableRes int icon, @Nullable T selected) {
		super(title, icon, null);
		this.selected = selected;
	}

	@NonNull
	public AbstractSpinnerMenu<T> add(@Nullable String title, @NonNull T item, @DrawableRes int icon) {
		return add(title, item, icon, icon);
	}

	@NonNull
	public AbstractSpinnerMenu<T> add(@Nullable String title, @NonNull T item, @DrawableRes int iconOff, @DrawableRes int iconOn) {
		titles.add(title);
		items.add(item);
		icons.add(new int[]{iconOff, iconOn});
		return this;
	}

	@NonNull
	public AbstractSpinnerMenu<T> setOnItemSelectedListener(@Nullable OnItemSelectedListener<T> l) {
		listener = l;
		return this;
	}

	@Override
	void onClick(@NonNull final MenuToolbar toolbar, @NonNull View v) {
		final ListPopupWindow lpw = new ListPopupWindow(v.getContext());
		lpw.setAnchorView(v);
		// 240 dp turned into pixels for the current screen density.
		lpw.setContentWidth(toolbar.px(240));
		lpw.setAdapter(new ArrayAdapter<String>(v.getContext(), android.R.layout.simple_list_item_1, titles) {
			@NonNull
			@Override
			public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
				TextView tv = (TextView) super.getView(position, convertView, parent);
				int[] ic = icons.get(position);
				// Compared with equals; while selected is null no row matches, so every row shows
				// its off icon.
				int res = items.get(position).equals(selected) ? ic[1] : ic[0];
				tv.setCompoundDrawablesWithIntrinsicBounds(res, 0, 0, 0);
				tv.setCompoundDrawablePadding(toolbar.px(16));
				return tv;
			}
		});
		lpw.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Dismissed first; the new selection is then shown on the button before the
				// listener runs.
				lpw.dismiss();
				T item = items.get(position);
				selected = item;
				_updateButton();
				if(listener != null)
					listener.onItemSelected(position, item);
			}
		});
		lpw.show();
	}

	@Override
	void _updateButton() {
		if(button != null && toolbar != null) {
			// indexOf uses equals and finds the first match; it gives -1 when selected is null or
			// was never added.
			int index = items.indexOf(selected);
			// Example: an item added with icons (a, b) and selected gives b; no match, or an on
			// icon of 0, falls back to the menu icon, and if that is 0 too, setIcon clears the
			// image.
			int res = index >= 0 ? icons.get(index)[1] : 0;
			toolbar.setIcon(button, res != 0 ? res : icon);
		}
	}

	public interface OnItemSelectedListener<T> {
		void onItemSelected(int position, @NonNull T item);
	}
}
