package com.solvelin.appsupport.components.actionbar;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.ActionMode;
import android.view.View;
import android.widget.AdapterView;

import com.solvelin.appsupport.adapter.item.Item;

/**
 * Starts and ends one action mode at a time on an activity, and wires lists for multi-selection.
 */
public class ActionModeCompat {

	public interface OnListItemClickListener<T> {
		void onListItemClick(T item);
	}

	protected final Activity activity;
	@Nullable protected ActionMode actionMode;
	@Nullable protected ActionModeListener actionModeListener;

	public ActionModeCompat(@NonNull Activity activity) {
		this.activity = activity;
	}

	/**
	 * @param toggle starting the mode that is open closes it
	 * @param restart starting the mode that is open starts it again, so its menu is rebuilt
	 */
	public void startActionMode(@NonNull ActionModeListener listener, boolean toggle, boolean restart) {
		if (actionMode != null) {
			if (actionModeListener == listener && toggle) {
				closeActionMode();
				return;
			}
			if (actionModeListener == listener && ! restart)
				return;
			closeActionMode();
		}
		actionModeListener = listener;
		actionMode = activity.startActionMode(listener);
		if (actionMode == null)
			actionModeListener = null;
	}

	public void closeActionMode() {
		if (actionMode != null)
			actionMode.finish();
	}

	void onActionModeDestroyed(ActionModeListener listener) {
		if (listener == actionModeListener) {
			actionMode = null;
			actionModeListener = null;
		}
	}

	/**
	 * Sets the listener's adapter on its list. A click opens the item, or while the mode is open
	 * toggles its selection; a long click selects the item and opens the mode. The mode ends when
	 * no item is left selected.
	 */
	public <T> void prepareListViewForMultiSelect(@NonNull final OnListItemClickListener<T> clickListener, @NonNull final ListActionModeListener listener) {
		listener.listView.setAdapter(listener.adapter);
		listener.listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (actionModeListener == listener)
					_toggleSelection(listener, position);
				else {
					//noinspection unchecked
					clickListener.onListItemClick((T) listener.adapter.getItem(position));
				}
			}
		});
		listener.listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				if (actionModeListener != listener)
					startActionMode(listener, false, false);
				if (actionModeListener == listener)
					_toggleSelection(listener, position);
				return true;
			}
		});
	}

	protected void _toggleSelection(@NonNull ListActionModeListener listener, int position) {
		Object o = listener.adapter.getItem(position);
		if (o instanceof Item)
			((Item) o).selected = ! ((Item) o).selected;
		listener.adapter.notifyDataSetChanged();
		if (listener.getSelectedCount() == 0)
			closeActionMode();
	}
}
