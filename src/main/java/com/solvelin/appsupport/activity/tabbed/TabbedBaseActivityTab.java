package com.solvelin.appsupport.activity.tabbed;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.ViewGroup;

import java.io.Serializable;

/**
 * A tab of a TabbedBaseActivity, kept in the application state; its view is made again by each
 * activity instance (createContentView).
 */
public abstract class TabbedBaseActivityTab implements Serializable {
	private static final long serialVersionUID = -6016662117749373012L;

	/** Shown as the title */
	@Nullable
	protected String name;
	@Nullable
	transient View contentView;

	public TabbedBaseActivityTab(@Nullable String name) {
		this.name = name;
	}

	/** Makes the tab's view, for the tabs holder root (not to be attached to it) */
	@NonNull
	public abstract View createContentView(@Nullable ViewGroup root);

	/** The view of createContentView while the tab is in an activity, else null */
	@Nullable
	public View getContentView() {
		return contentView;
	}

	/** Only the selected tab is visible */
	public void setVisible(boolean visible) {
		if (contentView != null)
			contentView.setVisibility(visible ? View.VISIBLE : View.GONE);
	}

	/** Called when the activity pauses, to save the tab's data */
	public void onPersistState() {
	}

	/** Called when the tab is removed */
	public void destroy() {
		contentView = null;
	}
}
