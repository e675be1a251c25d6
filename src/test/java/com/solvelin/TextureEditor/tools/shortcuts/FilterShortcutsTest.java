/*
 * Tests that filter shortcuts open their tools and that concluding a filter records one rasterize
 * command on the document. The first test finds the Gaussian shortcut and clicks its thumb. The
 * second builds every filter in Shortcuts.FILTERS_GROUPS straight from its tool info and confirms
 * its options. It then pumps the main looper until the document's command count catches up.
 */
package com.solvelin.TextureEditor.tools.shortcuts;

import android.os.Looper;
import android.view.ViewGroup;

import com.solvelin.TextureEditor.R;
import com.solvelin.TextureEditor.documents.Document;
import com.solvelin.TextureEditor.tools.ToolTestBase;
import com.solvelin.TextureEditor.tools.filters.FilterTool;
import com.solvelin.TextureEditor.tools.filters.GaussianTool;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class FilterShortcutsTest extends ToolTestBase {

	@Test
	public void gaussianOpenedFromItsShortcutAndConcludedRasterizes() throws Exception {
		Document doc = newDocument(80, 60);
		documentMenu(R.id.actionFilters);
		// Shortcuts are matched by whether their string contains "GaussianTool$", and every match
		// is opened in turn. If none matches, no tool opens and the instanceof check below fails.
		for (ShortcutGroup group : Shortcuts.FILTERS_GROUPS)
			for (Shortcut shortcut : group.getShortcuts())
				if (shortcut.toString().contains("GaussianTool$"))
					openFromShortcut(shortcut);
		assertTrue(editor.getCurrentTool() instanceof GaussianTool);
		ok();
		// Waits for the single command that concluding the filter adds, which arrives after ok()
		// returns.
		until(() -> commands(doc).size() == 1);
		assertEquals("RasterizeCommand", lastCommand(doc));
	}

	@Test
	public void everyFilterOfTheGroupsOpensWithItsFirstPresetBuildsItsOptionsAndRasterizes() throws Exception {
		Document doc = newDocument(40, 30);
		documentMenu(R.id.actionFilters);
		int count = 0;
		for (ShortcutGroup group : Shortcuts.FILTERS_GROUPS)
			for (Shortcut shortcut : group.getShortcuts()) {
				// Opened as a filter thumb opens it (first preset, toolchain.add); only the main looper runs between
				// steps, each step being one rasterize on the document's worker
				FilterTool.Info info = ((FilterShortcut<?>) shortcut).toolInfo;
				FilterTool tool = info.createTool(null, info.getPresets()[0]);
				editor.getToolchain().add(tool);
				shadowOf(Looper.getMainLooper()).idle();
				tool.showOptions();
				clickTop(0);
				count++;
				// count is the running total of filters done so far, so the third filter waits for
				// a third command. The wait gives up after 20 seconds, and the assertion below
				// then names the filter that fell short.
				for (long end = System.currentTimeMillis() + 20000; commands(doc).size() < count && System.currentTimeMillis() < end; ) {
					shadowOf(Looper.getMainLooper()).idle();
					Thread.sleep(2);
				}
				String name = tool.getClass().getSimpleName();
				assertEquals(name, count, commands(doc).size());
				assertEquals(name, "RasterizeCommand", lastCommand(doc));
			}
	}

	/** Clicks the filter's thumb as the effects bar does: it opens the tool with the first preset. */
	private void openFromShortcut(Shortcut shortcut) {
		((ViewGroup) shortcut.createView(editor)).getChildAt(0).performClick();
		idle();
	}
}
