/*
 * Shows one group's shortcuts as a list of tabs. create() stores the shortcuts in the fragment
 * arguments, and onCreateView reads them back under the same key and adds a view for each visible
 * one.
 */
package com.solvelin.TextureEditor.tools.shortcuts;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.solvelin.TextureEditor.R;
import com.solvelin.TextureEditor.activities.app.TEApplication;
import com.solvelin.appsupport.components.TabsView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ShortcutsListFragment extends Fragment {

	public static ShortcutsListFragment create(@NonNull Shortcut[] shortcuts) {
		final ShortcutsListFragment fragment = new ShortcutsListFragment();
		final Bundle args = new Bundle();
		// The array is copied into an ArrayList because putSerializable needs a Serializable
		// value. onCreateView reads it back under the same "shortcuts" key.
		args.putSerializable("shortcuts", new ArrayList<>(Arrays.asList(shortcuts)));
		fragment.setArguments(args);
		return fragment;
	}

	protected TabsView<?> shortcutsListView;

	@Nullable @Override
	public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		try {
			shortcutsListView = (TabsView<?>) inflater.inflate(R.layout.shortcuts_bar_shortcuts, container, false);
			shortcutsListView.setSmallSeparator(false);
			// If the activity is gone or finishing, the inflated list is returned with no shortcut
			// views added.
			if (getActivity() == null || getActivity().isFinishing())
				return shortcutsListView;

			//noinspection unchecked
			List<Shortcut> shortcuts = (List<Shortcut>)getArguments().getSerializable("shortcuts");
			// Only shortcuts whose isVisible() is true get a tab, and they are added in list
			// order.
			if (shortcuts != null)
				for (Shortcut shortcut : shortcuts)
					if (shortcut.isVisible())
						shortcutsListView.addTab(shortcut.createView(getContext()));
		}
		catch (Throwable t) {
			// Any failure goes to the application handler, and the method still returns
			// shortcutsListView. That view may be null if inflation itself failed.
			TEApplication.handleException(getContext(), t, null);
		}

		return shortcutsListView;
	}

	@Override public void onAttach(Context context) {
		super.onAttach(context);
	}

	@Override public void onDetach() {
		super.onDetach();
	}

	@Override public void onDestroy() {
		super.onDestroy();
	}
}
