package com.solvelin.appsupport.activity;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;

/**
 * Content fragment of a ContentBaseActivity: shows getFragmentLayoutId() and adds its items to the
 * activity's toolbar menu.
 */
public abstract class BaseContentFragment<APP extends BaseApplication<?>, ACT extends ContentBaseActivity<?, ?, ?>> extends Fragment {

	/** Null while detached */
	@Nullable
	protected ACT activity;
	/** The activity's menu, set before inflateMenu() */
	protected Menu menu;

	public abstract int getFragmentLayoutId();

	@Override
	@SuppressWarnings("unchecked")
	public void onAttach(Context context) {
		super.onAttach(context);
		activity = (ACT) context;
	}

	@Override
	public void onDetach() {
		super.onDetach();
		activity = null;
	}

	@Override
	public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		return inflater.inflate(getFragmentLayoutId(), container, false);
	}

	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		menu = activity.menu;
		inflateMenu();
		onInitFinished();
	}

	/** Adds the fragment's items to menu */
	protected void inflateMenu() {
	}

	/** Called once the view and the menu are set up */
	protected void onInitFinished() {
	}

	public boolean isFinishing() {
		ACT a = activity;
		return a == null || a.isFinishing();
	}
}
