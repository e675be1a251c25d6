package com.solvelin.appsupport.components.actionbar;

import android.support.annotation.NonNull;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;

/**
 * Callback of an action mode started through an ActionModeCompat. Subclasses fill the menu in
 * onCreateActionMode; menu items handle their own clicks.
 */
public abstract class ActionModeListener implements ActionMode.Callback {

	protected final ActionModeCompat actionModeCompat;
	/** Names the action mode (e.g. for logs) */
	protected final String name;

	public ActionModeListener(@NonNull ActionModeCompat actionModeCompat, String name) {
		this.actionModeCompat = actionModeCompat;
		this.name = name;
	}

	@Override
	public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
		return false;
	}

	@Override
	public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
		return false;
	}

	@Override
	public void onDestroyActionMode(ActionMode mode) {
		actionModeCompat.onActionModeDestroyed(this);
	}

	@Override
	public String toString() {
		return "ActionModeListener{" + name + "}";
	}
}
