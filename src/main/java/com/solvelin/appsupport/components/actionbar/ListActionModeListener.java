/*
 * Tracks the selection of a list-backed action mode through the selected flag of each Item the
 * adapter holds, so the adapter's items are the only selection state. getSelectedItems and
 * clearSelection scan every adapter position. closeListActionMode clears the flags before asking
 * ActionModeCompat to close. onDestroyActionMode clears them again before the base class reports
 * the end, so a mode ended by the system also leaves no item selected.
 */
package com.solvelin.appsupport.components.actionbar;

import android.support.annotation.NonNull;
import android.view.ActionMode;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.solvelin.appsupport.adapter.item.Item;

import java.util.ArrayList;
import java.util.List;

/**
 * Action mode over a list whose adapter items are Items: long clicks select items, the mode lasts
 * while any is selected and ending it clears the selection.
 */
public abstract class ListActionModeListener extends ActionModeListener {

	protected final ListView listView;
	protected final BaseAdapter adapter;

	public ListActionModeListener(@NonNull ActionModeCompat actionModeCompat, String name, @NonNull ListView listView, @NonNull BaseAdapter adapter) {
		super(actionModeCompat, name);
		this.listView = listView;
		this.adapter = adapter;
	}

	/**
	 * Keeps adapter order and takes only items that are selected Items and instances of cls; with
	 * cls = Item.class every selected Item counts, which getSelectedCount relies on.
	 */
	@NonNull
	public <T> List<T> getSelectedItems(@NonNull Class<T> cls) {
		List<T> selected = new ArrayList<>();
		for (int i = 0; i < adapter.getCount(); i++) {
			Object o = adapter.getItem(i);
			if (o instanceof Item && ((Item) o).selected && cls.isInstance(o))
				selected.add(cls.cast(o));
		}
		return selected;
	}

	int getSelectedCount() {
		return getSelectedItems(Item.class).size();
	}

	void clearSelection() {
		for (int i = 0; i < adapter.getCount(); i++) {
			Object o = adapter.getItem(i);
			if (o instanceof Item)
				((Item) o).selected = false;
		}
		// Redraws the rows so that the cleared flags show at once.
		adapter.notifyDataSetChanged();
	}

	public void closeListActionMode() {
		clearSelection();
		actionModeCompat.closeActionMode();
	}

	@Override
	public void onDestroyActionMode(ActionMode mode) {
		// Clears first, so the list is already unselected when ActionModeCompat learns the mode is
		// gone.
		clearSelection();
		super.onDestroyActionMode(mode);
	}
}
