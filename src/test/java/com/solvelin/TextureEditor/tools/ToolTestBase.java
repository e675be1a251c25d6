package com.solvelin.TextureEditor.tools;

import android.content.Intent;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.solvelin.TextureEditor.EditorTestBase;
import com.solvelin.TextureEditor.R;
import com.solvelin.TextureEditor.activities.editor.TEEditorActivity;
import com.solvelin.TextureEditor.documents.Document;
import com.solvelin.TextureEditor.documents.history.HistoryStep;

import java.util.ArrayList;
import java.util.List;

import standin.Launcher;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** Drives tools the way the UI does: document menu, a tool's top bar (OK, layer menu), its bottom buttons. */
public abstract class ToolTestBase extends EditorTestBase {

	/** Starts the editor on a new blank document (one ColorLayer), as the NEW action does, and shows it. */
	protected Document newDocument(int width, int height) {
		start(new Intent(TEEditorActivity.ACTION_NEW).putExtra(TEEditorActivity.EXTRA_WIDTH, width)
			.putExtra(TEEditorActivity.EXTRA_HEIGHT, height));
		showSurface();
		return doc();
	}

	/** Gives the selected tab's GL view its surface, so its document gets a GL context. */
	protected void showSurface() {
		Launcher.showSurfaces(editor.getSelectedTab().getDocumentView());
		idle();
	}

	protected Document doc() {
		return editor.getSelectedTab().getDocument();
	}

	/** Clicks an item of the document menu (R.menu.document). */
	protected void documentMenu(int id) {
		assertNotNull(editor.menuToolbar.getMenu().findItem(id));
		editor.menuToolbar.getMenu().performIdentifierAction(id, 0);
		idle();
	}

	/** Clicks an item of the newest top bar holding it (a tool's menu, or its OK item when id is 0). */
	protected void topMenu(int id) {
		clickTop(id);
		idle();
	}

	/** As topMenu, leaving the main looper to the caller. */
	protected void clickTop(int id) {
		String ok = editor.getString(R.string.t_Ok);
		ViewGroup holder = editor.findViewById(R.id.appsupport_toolbar_holder);
		for (int i = holder.getChildCount() - 1; i >= 0; i--) {
			if (!(holder.getChildAt(i) instanceof Toolbar))
				continue;
			Menu menu = ((Toolbar) holder.getChildAt(i)).getMenu();
			for (int m = 0; m < menu.size(); m++) {
				MenuItem item = id != 0 ? menu.findItem(id) : menu.getItem(m);
				if (item != null && (id != 0 || ok.equals(String.valueOf(item.getTitle())))) {
					((android.support.v7.view.menu.MenuBuilder) menu).performItemAction(item, 0);
					return;
				}
			}
		}
		throw new AssertionError("no top bar item " + id);
	}

	protected void ok() {
		topMenu(0);
	}

	/** Clicks the bottom-bar button titled so (a ButtonMenu shows its title as content description). */
	protected void clickBottom(String title) {
		ArrayList<View> found = new ArrayList<>();
		editor.getBottomContainer().findViewsWithText(found, title, View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
		assertTrue("no bottom button " + title, !found.isEmpty());
		found.get(found.size() - 1).performClick();
		idle();
	}

	/** Command class names of the history steps after the first (the opened document). */
	protected static List<String> commands(Document document) {
		List<String> names = new ArrayList<>();
		List<HistoryStep> steps = document.getHistory().getAllSteps();
		for (int i = 1; i < steps.size(); i++) {
			assertNotNull(steps.get(i).getCommand());
			names.add(steps.get(i).getCommand().getClass().getSimpleName());
		}
		return names;
	}

	protected static String lastCommand(Document document) {
		List<String> names = commands(document);
		return names.isEmpty() ? null : names.get(names.size() - 1);
	}

	/** The newest view of that type under root, depth first from the last child. */
	protected static <V extends View> V findView(View root, Class<V> type) {
		if (type.isInstance(root))
			return type.cast(root);
		if (root instanceof ViewGroup)
			for (int i = ((ViewGroup) root).getChildCount() - 1; i >= 0; i--) {
				V found = findView(((ViewGroup) root).getChildAt(i), type);
				if (found != null)
					return found;
			}
		return null;
	}
}
