package com.solvelin.TextureEditor.tools;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;

import com.solvelin.TextureEditor.activities.app.TEApplicationTab;
import com.solvelin.TextureEditor.commands.AddLayerCommand;
import com.solvelin.TextureEditor.commands.abstracts.Command;
import com.solvelin.TextureEditor.documents.Document;
import com.solvelin.TextureEditor.documents.layers.ColorLayer;
import com.solvelin.TextureEditor.documents.layers.abstracts.Layer;
import com.solvelin.TextureEditor.tools.abstracts.Tool;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** A new document made by the editor; menus, bottom options and commands driven as the UI does. */
abstract class LayerToolsTestBase extends ToolTestBase {

	@Override
	protected Document newDocument(int width, int height) {
		super.newDocument(width, height);
		settle();
		return doc();
	}

	protected TEApplicationTab tab() {
		return editor.getSelectedTab();
	}

	protected Tool current() {
		return editor.getToolchain().getCurrentTool();
	}

	/** Adds a coloured layer of that size at that place, as the tools do; it ends selected. */
	protected Layer addLayer(int x, int y, int width, int height, int color) {
		ColorLayer layer = new ColorLayer(width, height, color);
		layer.setLocation(x, y);
		execute(new AddLayerCommand<>(layer));
		return layer;
	}

	protected void execute(Command command) {
		tab().executeUsync(command);
		settle();
	}

	/** Runs the main looper until the document worker has done what was posted to it, twice (UI and worker post to each other). */
	protected void settle() {
		for (int i = 0; i < 2; i++) {
			final CountDownLatch done = new CountDownLatch(1);
			doc().runInWorkerAsync(new Runnable() {
				@Override
				public void run() {
					done.countDown();
				}
			});
			try {
				for (int wait = 0; wait < 4000 && !done.await(5, TimeUnit.MILLISECONDS); wait++)
					shadowOf(Looper.getMainLooper()).idle();
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
			assertEquals("document worker stalled", 0, done.getCount());
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	@Override
	protected void topMenu(int itemId) {
		clickTop(itemId);
		settle();
	}

	@Override
	protected void documentMenu(int itemId) {
		super.documentMenu(itemId);
		settle();
	}

	protected void conclude(boolean apply) {
		current().conclude(apply);
		settle();
	}

	/** Clicks the bottom menu button (or page icon) titled so. */
	protected void clickOption(String title) {
		View button = find(editor.getBottomContainer(), title);
		assertNotNull(title, button);
		button.performClick();
		idle();
	}

	/** Moves the seek bar shown after the option titled so, as the user's finger does. */
	protected void slide(String title, int progress) {
		View icon = find(editor.getBottomContainer(), title);
		ViewGroup row = (ViewGroup) icon.getParent();
		SeekBar seekBar = (SeekBar) row.getChildAt(row.indexOfChild(icon) + 1);
		seekBar.setProgress(progress);
		shadowOf(seekBar).getOnSeekBarChangeListener().onProgressChanged(seekBar, progress, true);
		settle();
	}

	protected static View find(View view, String contentDescription) {
		if (contentDescription.equals(view.getContentDescription()) && view.isShown())
			return view;
		if (view instanceof ViewGroup)
			for (int i = ((ViewGroup) view).getChildCount() - 1; i >= 0; i--) {
				View found = find(((ViewGroup) view).getChildAt(i), contentDescription);
				if (found != null)
					return found;
			}
		return null;
	}

	protected int historySteps() {
		return doc().getHistory().getCurrentPosition();
	}

	protected Command lastCommand() {
		return doc().getHistory().getCurrentStep().getCommand();
	}
}
