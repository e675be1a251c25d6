package com.solvelin.appsupport.activity;

import com.solvelin.appsupport.subclasses.StaticRequestCallback;

import java.io.Serializable;
import java.util.HashMap;

/**
 * State of one activity instance, kept in its saved instance state across recreation.
 */
public class BaseActivityState implements Serializable {
	private static final long serialVersionUID = 5176095398163625281L;

	/** True when the activity was recreated from a saved instance state */
	public boolean recreated = false;

	/** Callbacks of the activities started for a result that did not answer yet, by request code */
	final HashMap<Integer, StaticRequestCallback<?>> pendingRequests = new HashMap<>();
	int lastRequestCode = 0;
}
