/*
 * Wraps one Tool.Info as a serializable shortcut. Its list item shows the tool's title and icon,
 * and a click opens the tool on the selected editor tab's document through interactHandled.
 */
package com.solvelin.TextureEditor.tools.shortcuts;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.View;

import com.solvelin.TextureEditor.activities.app.TEApplication;
import com.solvelin.TextureEditor.activities.app.TEApplicationTab;
import com.solvelin.TextureEditor.documents.layers.abstracts.Layer;
import com.solvelin.TextureEditor.tools.abstracts.Tool;
import com.solvelin.appsupport.components.ListItem;
import com.solvelin.appsupport.helper.DH;
import com.solvelin.appsupport.helper.OH;

/**
 * Shortcut that represents a Tool and opens it on click
 */
class ToolShortcut<TI extends Tool.Info<L>, L extends Layer> extends Shortcut {

	private static final long serialVersionUID = 6903848604309657837L;

	@NonNull
	TI toolInfo;

	ToolShortcut(@NonNull TI toolInfo) {
		this.toolInfo = toolInfo;
	}

	@Override public ListItem createView(@NonNull Context context) {
		ListItem listItem = new ListItem(context);
		listItem.setText(toolInfo.getTitle());
		listItem.setIcon(DH.getDrawableTinted(context, toolInfo.getIconRes()));
		listItem.setOnClickListener(new View.OnClickListener() {
			@Override public void onClick(View view) {
				// The tab is looked up at click time rather than when the view is built, so the
				// tool opens on whichever tab is selected at that moment. If no tab is selected,
				// the click does nothing.
				TEApplicationTab tab = TEApplication.getEditor().getSelectedTab();
				if (tab == null)
					return;

				// open the tool on the selected tab's document
				tab.interactHandled(new Runnable() {
					@Override
					public void run() {
						toolInfo.open(tab.getDocument());
					}
				});
			}
		});
		return listItem;
	}

	@Override public String toString() {
		return OH.format(this, "toolInfo=%s", toolInfo);
	}

	@Override
	public boolean isVisible() {
		// Always true, so ShortcutsListFragment adds every tool shortcut in a group to its list.
		return true;
	}
}
