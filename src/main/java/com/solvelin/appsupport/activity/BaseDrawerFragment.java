package com.solvelin.appsupport.activity;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Content of the activity's drawer (the DRAWER type of BaseActivity, created by it).
 */
public abstract class BaseDrawerFragment<ACT extends BaseActivity<?, ?, ?>> extends Fragment {

	protected ACT activity;
	/** The inflated getFragmentLayoutId(), set by onCreateView */
	protected View fragRootLayout;

	public abstract int getFragmentLayoutId();

	@Override
	@SuppressWarnings("unchecked")
	public void onAttach(Context context) {
		super.onAttach(context);
		activity = (ACT) context;
	}

	@Override
	public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		fragRootLayout = inflater.inflate(getFragmentLayoutId(), container, false);
		return fragRootLayout;
	}

	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		if (savedInstanceState == null && canOpenDrawerOnAppStart())
			activity._setDrawerOpen(true);
	}

	/** Whether the drawer is shown when the activity starts (not when it is recreated) */
	protected boolean canOpenDrawerOnAppStart() {
		return true;
	}

	/** A click on the view viewId closes the drawer and goes to activity.onDrawerItemSelected(viewId) */
	public void listenItem(final int viewId) {
		fragRootLayout.findViewById(viewId).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				logDrawerSelected(getResources().getResourceEntryName(viewId));
				closeDrawer();
				activity.onDrawerItemSelected(viewId);
			}
		});
	}

	public void logDrawerSelected(String msg) {
	}

	public void closeDrawer() {
		activity._setDrawerOpen(false);
	}
}
