package com.solvelin.appsupport.activity.tabbed;

import com.solvelin.appsupport.activity.BaseActivityState;

/**
 * Instance state of a TabbedBaseActivity; its tabs are kept in the application state
 * (TabbedBaseApplicationState).
 */
public class TabbedBaseActivityState extends BaseActivityState {
	private static final long serialVersionUID = -2470412917208255190L;
}
