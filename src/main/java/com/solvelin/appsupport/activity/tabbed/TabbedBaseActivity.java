package com.solvelin.appsupport.activity.tabbed;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.ViewGroup;

import com.solvelin.appsupport.R;
import com.solvelin.appsupport.activity.BaseActivity;
import com.solvelin.appsupport.activity.BaseApplication;
import com.solvelin.appsupport.activity.BaseDrawerFragment;

import java.util.ArrayList;

/**
 * Activity showing the tabs of the application state: each tab's view is in the tabs holder
 * (R.id.tabsHolder of the layout), and only the selected one is visible. The tabs are persisted with
 * the application state, and the views of the tabs found there are made again on create.
 */
public abstract class TabbedBaseActivity<
		APP extends BaseApplication<? extends TabbedBaseApplicationState<TAB>>,
		DRAWER extends BaseDrawerFragment<?>,
		TAB extends TabbedBaseActivityTab,
		STATE extends TabbedBaseActivityState>
	extends BaseActivity<APP, DRAWER, STATE> {

	@Override
	protected void initState(@Nullable Bundle savedInstanceState, @Nullable Intent savedInstanceIntent) {
		super.initState(savedInstanceState, savedInstanceIntent);
		for (TAB tab : getTabs())
			_addTabView(tab);
		selectTab(app.getState().selectedTab);
	}

	@Override
	protected void onPause() {
		super.onPause();
		for (TAB tab : getTabs())
			tab.onPersistState();
	}

	@NonNull
	public ArrayList<TAB> getTabs() {
		return app.getState().getTabs();
	}

	@Nullable
	public TAB getSelectedTab() {
		return app.getState().selectedTab;
	}

	/** Adds the tab and selects it */
	public void addTab(@NonNull TAB tab) {
		TabbedBaseApplicationState<TAB> appState = app.getState();
		synchronized (appState) {
			appState.getTabs().add(tab);
		}
		_addTabView(tab);
		selectTab(tab);
	}

	/** Shows the tab (null for none) and hides the others */
	public void selectTab(@Nullable TAB tab) {
		app.getState().selectedTab = tab;
		for (TAB t : getTabs())
			t.setVisible(t == tab);
		menuToolbar.setTitle(tab != null && canShowSingleTabTitleInActionbar() && getTabs().size() == 1 ? tab.name : getTitle());
		updateTabMenu();
	}

	/**
	 * Removes and destroys the tab; a removed selected tab is followed by the one before it
	 * @return false if the tab was not there
	 */
	public boolean removeTab(@NonNull TAB tab) {
		TabbedBaseApplicationState<TAB> appState = app.getState();
		int index;
		synchronized (appState) {
			index = appState.getTabs().indexOf(tab);
			if (index < 0)
				return false;
			appState.getTabs().remove(index);
		}
		// the next tab (or none) is selected while the closing one is still selected and not destroyed,
		// so what leaves with the selection (the extra tools) still finds its tab
		if (getSelectedTab() == tab) {
			ArrayList<TAB> tabs = getTabs();
			selectTab(tabs.isEmpty() ? null : tabs.get(Math.max(0, index - 1)));
		} else
			selectTab(getSelectedTab());
		View view = tab.getContentView();
		if (view != null)
			((ViewGroup) findViewById(R.id.tabsHolder)).removeView(view);
		tab.destroy();
		runOnNewThreadHandled("TabbedBaseActivity.persistState", new Runnable() {
			@Override
			public void run() {
				app.persistState();
			}
		});
		return true;
	}

	/** Whether the toolbar shows the tab name when there is only one tab (else the activity title) */
	public boolean canShowSingleTabTitleInActionbar() {
		return true;
	}

	/** Called when the tabs or the selection changed, to update menu items about the tabs */
	protected void updateTabMenu() {
	}

	private void _addTabView(@NonNull TAB tab) {
		ViewGroup holder = findViewById(R.id.tabsHolder);
		View view = tab.createContentView(holder);
		tab.contentView = view;
		holder.addView(view);
	}
}
