/*
 * Shows a bottom bar of shortcut groups: a row of tabs above a ViewPager with one page per group.
 * _recreateBottomView inflates the bar and wires up the tabs and pages, and _removeBottomViews
 * detaches the bar and clears the adapter. notifyShortcutsUpdate refreshes the pages only while
 * the bar exists. Tabs and pages stay in step both ways: a tab click selects its page, and a page
 * change selects the matching tab. In non-advanced mode the tool groups come before the filter
 * groups, and the pager opens on the first filter group.
 */
package com.solvelin.TextureEditor.tools.abstracts;

import android.support.annotation.NonNull;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.solvelin.TextureEditor.R;
import com.solvelin.TextureEditor.activities.app.TEApplication;
import com.solvelin.TextureEditor.activities.editor.TEEditorActivity;
import com.solvelin.TextureEditor.documents.layers.abstracts.Layer;
import com.solvelin.TextureEditor.tools.FiltersTool;
import com.solvelin.TextureEditor.tools.shortcuts.ShortcutGroup;
import com.solvelin.TextureEditor.tools.shortcuts.Shortcuts;
import com.solvelin.TextureEditor.tools.shortcuts.ShortcutsListAdapter;
import com.solvelin.TextureEditor.utils.TEA;
import com.solvelin.TextureEditor.utils.ThumbsManager;
import com.solvelin.appsupport.components.TabButton;
import com.solvelin.appsupport.components.TabsView;
import com.zalvotec.helpers.Arr;

public abstract class ShortcutsTool extends Tool<Layer, Tool.Info<Layer>> {

	private static final long serialVersionUID = 4113247933557526182L;

	/**
	 * These views are null whenever no bar is shown; notifyShortcutsUpdate checks shortcutsBar for
	 * that reason.
	 */
	private transient View shortcutsBar;
	private transient ViewPager shortcutsView;

	private transient ShortcutsListAdapter shortcutsAdapter;

	// ---------------------------

	protected ShortcutsTool(@NonNull Info<Layer> info) {
		super(info);
	}

	// ---------------------------

	@Override
	protected void _recreateBottomView() {
		final TEEditorActivity a = TEApplication.getEditor();
		// Inflating with the container as root attaches the layout to it, so the bar is then
		// looked up by id inside the container.
		a.getLayoutInflater().inflate(R.layout.shortcuts_bar, a.getBottomContainer());
		shortcutsBar = a.getBottomContainer().findViewById(R.id.shortcuts_bar);

		setupShortcuts();
	}

	@Override
	protected void _removeBottomViews() {
		if(shortcutsBar != null) {
			TEApplication.getEditor().getBottomContainer().removeView(shortcutsBar);
			shortcutsBar = null;
		}
		if(shortcutsView != null) {
			// Clearing the adapter before dropping the reference detaches the pages from the
			// pager.
			shortcutsView.setAdapter(null);
			shortcutsView = null;
		}
		shortcutsAdapter = null;
	}

	// ---------------------------

	private void setupShortcuts() {
		final TEEditorActivity a = TEApplication.getEditor();

		// Init views
		shortcutsView = (ViewPager)shortcutsBar.findViewById(R.id.shortcuts);
		final TabsView shortcutGroupsView = (TabsView)shortcutsBar.findViewById(R.id.shortcut_groups);
		shortcutGroupsView.setUseSeparators(false);

		// Index of the first page shown; it stays 0 in advanced mode.
		int currentItem = 0;
		ShortcutGroup[] shortcutGroups = Shortcuts.FILTERS_GROUPS;
		if(! a.isAdvanced()) {
			// With the tool groups put first, index TOOLS_GROUP.length is the first filter group;
			// e.g. with 2 tool groups the pager opens on page 2.
			currentItem = Shortcuts.TOOLS_GROUP.length;
			shortcutGroups = Arr.concat(Shortcuts.TOOLS_GROUP, shortcutGroups);
		}
		for(ShortcutGroup shortcutGroup : shortcutGroups) {
			TabButton shortcutGroupTB = new TabButton(a, shortcutGroup.getTitle(a));
			shortcutGroupTB.setCustomPadding(new int[]{ a.px(2), a.px(8), 0, 0 });
			shortcutGroupTB.setIcon(a.getDrawable(shortcutGroup.getIconResId(), R.attr.drawableTint));
			shortcutGroupTB.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Open the menu category given the index of the clicked category button
					shortcutsView.setCurrentItem(shortcutGroupsView.indexOfTab(v));
				}
			});
			shortcutGroupsView.addTab(shortcutGroupTB);
		}

		// Connect the viewpager
		shortcutsAdapter = new ShortcutsListAdapter(a.getSupportFragmentManager(), shortcutGroups);
		shortcutsView.setAdapter(shortcutsAdapter);

		shortcutsView.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}

			@Override
			public void onPageScrollStateChanged(int state) {}

			@Override
			public void onPageSelected(int position) {

				// A page change stops any running preset preview when the presets bar is visible.
				View presetsBar = TEApplication.getEditor().findViewById(R.id.presets_bar);
				if(presetsBar.getVisibility() == View.VISIBLE)
					FiltersTool.stopPresetPreview();

				// Navigate the menu
				shortcutGroupsView.selectTab(position);

				// Update the thumbs
				ThumbsManager.notifyChanges();

				// Analytics event - open non-tool category
				if(a.isAdvanced() || position > Shortcuts.TOOLS_GROUP.length - 1)
					TEA.sendFilterCategoryEvent(shortcutsAdapter.getShortcutGroupAnalyticsLabel(position));
			}
		});
		shortcutsView.setCurrentItem(currentItem);

		// The presets close button also ends the preview.
		shortcutsBar.findViewById(R.id.presets_close).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				FiltersTool.stopPresetPreview();
			}
		});
	}

	// ---------------------------

	protected void notifyShortcutsUpdate() {
		// The guard is needed because the adapter and pager are null between _removeBottomViews
		// and the next _recreateBottomView.
		if(shortcutsBar != null) {
			shortcutsAdapter.notifyDataSetChanged();
			shortcutsView.invalidate();
		}
	}

	// ---------------------------

}
