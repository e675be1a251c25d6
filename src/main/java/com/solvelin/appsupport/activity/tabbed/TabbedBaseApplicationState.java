package com.solvelin.appsupport.activity.tabbed;

import android.support.annotation.Nullable;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Application state holding the tabs of the TabbedBaseActivity, so they are persisted with it.
 */
public class TabbedBaseApplicationState<TAB extends TabbedBaseActivityTab> implements Serializable {
	private static final long serialVersionUID = 3315645618286564093L;

	/** Changed only while holding the lock of this state (see BaseApplication.persistState) */
	private final ArrayList<TAB> tabs = new ArrayList<>();
	@Nullable
	TAB selectedTab;

	public ArrayList<TAB> getTabs() {
		return tabs;
	}
}
