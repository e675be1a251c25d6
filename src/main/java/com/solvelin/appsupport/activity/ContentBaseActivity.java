package com.solvelin.appsupport.activity;

import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;

import com.solvelin.appsupport.R;

/**
 * Activity whose content is one fragment (createContentFragment()) below the toolbar.
 */
public abstract class ContentBaseActivity<APP extends BaseApplication<?>, DRAWER extends BaseDrawerFragment<?>, STATE extends BaseActivityState>
	extends BaseActivity<APP, DRAWER, STATE> {

	@Override
	protected int getLayoutId() {
		return R.layout.appsupport_fragment;
	}

	@Override
	protected void initContentLayout() {
		super.initContentLayout();
		// a recreated activity gets its fragment back from the fragment manager
		if (getSupportFragmentManager().findFragmentById(R.id.appsupport_fragment) == null)
			getSupportFragmentManager().beginTransaction()
				.add(R.id.appsupport_fragment, createContentFragment())
				.commit();
	}

	/** The fragment shown as content; called once, not again when the activity is recreated */
	@NonNull
	protected abstract Fragment createContentFragment();
}
