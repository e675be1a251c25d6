/*
 * Exercises layer add, delete, duplicate, reorder, merge, copy and paste, visibility and dragging
 * through the same menu clicks a user makes. addLayer leaves its layer selected, so a topMenu call
 * afterwards reaches that layer's menu. Tests compare historySteps before and after to show one
 * step per action, and none when an action refuses with a toast. The type of the last command
 * shows which path the action took.
 */
package com.solvelin.TextureEditor.tools;

import com.solvelin.TextureEditor.R;
import com.solvelin.TextureEditor.commands.AddLayerCommand;
import com.solvelin.TextureEditor.commands.DeleteCommand;
import com.solvelin.TextureEditor.commands.DuplicateCommand;
import com.solvelin.TextureEditor.commands.MergeAllCommand;
import com.solvelin.TextureEditor.commands.MergeDownCommand;
import com.solvelin.TextureEditor.commands.MoveToCommand;
import com.solvelin.TextureEditor.commands.ReorderCommand;
import com.solvelin.TextureEditor.documents.Document;
import com.solvelin.TextureEditor.documents.layers.ColorLayer;
import com.solvelin.TextureEditor.documents.layers.abstracts.Layer;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/** Layer management from LayerTool's top menu and the document menu, each ending in one history step. */
public class LayerMenuTest extends LayerToolsTestBase {

	@Test
	public void emptyLayerAddsATransparentCanvasSizedColorLayerAndOpensTheLayerMenu() {
		Document doc = newDocument(120, 80);
		// A new document has nothing selected, so the document menu is the one showing.
		documentMenu(R.id.actionEmptyLayer);

		assertEquals(2, doc.getLayers().size());
		Layer added = doc.getLayers().get(1);
		assertTrue(added instanceof ColorLayer);
		// The added layer matches the 120x80 canvas.
		assertEquals(120, added.getWidth());
		assertEquals(80, added.getHeight());
		assertSame(added, doc.getSelectedLayer());
		assertTrue(current() instanceof LayerTool);
		assertTrue(lastCommand() instanceof AddLayerCommand);
	}

	@Test
	public void deleteRemovesTheSelectedLayer() {
		Document doc = newDocument(100, 80);
		Layer layer = addLayer(10, 10, 30, 20, 0xffff0000);
		// Read after addLayer, so only the delete's own step is counted.
		int steps = historySteps();

		topMenu(R.id.actionDelete);

		assertFalse(doc.getLayers().contains(layer));
		assertEquals(1, doc.getLayers().size());
		assertEquals(steps + 1, historySteps());
		assertTrue(lastCommand() instanceof DeleteCommand);
	}

	@Test
	public void duplicateAddsASelectedCopyFiftyPixelsDownRight() {
		Document doc = newDocument(200, 150);
		Layer layer = addLayer(10, 20, 30, 20, 0xffff0000);

		topMenu(R.id.actionDuplicate);

		assertEquals(3, doc.getLayers().size());
		Layer copy = doc.getLayers().get(2);
		assertNotSame(layer, copy);
		// The copy sits 50 pixels right and down from 10,20, at 60,70, and keeps the width of 30.
		assertEquals(60, copy.getX());
		assertEquals(70, copy.getY());
		assertEquals(30, copy.getWidth());
		assertSame(copy, doc.getSelectedLayer());
		assertTrue(lastCommand() instanceof DuplicateCommand);
	}

	@Test
	public void sendToBackAndBringToFrontReorderTheSelectedLayer() {
		Document doc = newDocument(100, 80);
		Layer background = doc.getLayers().get(0);
		Layer a = addLayer(0, 0, 10, 10, 0xffff0000);
		Layer b = addLayer(5, 5, 10, 10, 0xff00ff00);

		// The order starts as background, a, b with b selected; sending b to the back puts it at
		// index 0.
		topMenu(R.id.actionSendToBack);
		assertEquals(Arrays.asList(b, background, a), doc.getLayers());
		assertTrue(lastCommand() instanceof ReorderCommand);

		// b is still selected, so bringing it to the front restores background, a, b.
		topMenu(R.id.actionBringToFront);
		assertEquals(Arrays.asList(background, a, b), doc.getLayers());
	}

	@Test
	public void mergeDownJoinsTheLayerWithTheOneBeneathAndRefusesAtTheBottom() {
		Document doc = newDocument(100, 80);
		addLayer(10, 10, 30, 20, 0xffff0000);

		topMenu(R.id.actionMergeLayers);
		// The layer merges into the background, leaving one layer, and the selection moves to that
		// merged layer.
		assertEquals(1, doc.getLayers().size());
		assertTrue(lastCommand() instanceof MergeDownCommand);
		assertSame(doc.getLayers().get(0), doc.getSelectedLayer());

		int steps = historySteps();
		// The merged layer is now at the bottom, so merge down only shows its toast and adds no
		// step.
		topMenu(R.id.actionMergeLayers);
		assertEquals(editor.getString(R.string.t_tool_MergeDown_no_layers_beneath_toast), ShadowToast.getTextOfLatestToast());
		assertEquals(1, doc.getLayers().size());
		assertEquals(steps, historySteps());
	}

	@Test
	public void mergeAllFromTheDocumentMenuLeavesOneLayer() {
		Document doc = newDocument(100, 80);
		addLayer(10, 10, 30, 20, 0xffff0000);
		addLayer(50, 40, 30, 20, 0xff00ff00);

		// The two added layers and the background merge into one with a single command.
		documentMenu(R.id.actionMergeAllLayers);

		assertEquals(1, doc.getLayers().size());
		assertTrue(lastCommand() instanceof MergeAllCommand);
	}

	@Test
	public void copiedLayerIsPastedAsANewLayer() {
		Document doc = newDocument(100, 80);
		Layer layer = addLayer(10, 10, 30, 20, 0xffff0000);
		topMenu(R.id.actionCopy);
		// Steps are read after copying, so the paste alone must add one.
		int steps = historySteps();

		documentMenu(R.id.actionPaste);

		assertEquals(3, doc.getLayers().size());
		// The pasted copy lands on top at index 2 with the copied 30x20 size.
		Layer pasted = doc.getLayers().get(2);
		assertNotSame(layer, pasted);
		assertEquals(30, pasted.getWidth());
		assertEquals(20, pasted.getHeight());
		assertEquals(steps + 1, historySteps());
		assertTrue(lastCommand() instanceof AddLayerCommand);
	}

	@Test
	public void pasteWithNothingCopiedOnlyToasts() {
		Document doc = newDocument(100, 80);
		int steps = historySteps();

		documentMenu(R.id.actionPaste);

		// With nothing copied, paste shows a toast and changes neither the layers nor history.
		assertEquals(editor.getString(R.string.t_paste_nothing_toast), ShadowToast.getTextOfLatestToast());
		assertEquals(1, doc.getLayers().size());
		assertEquals(steps, historySteps());
	}

	@Test
	public void toggleVisibilityHidesAndShowsTheLayer() {
		newDocument(100, 80);
		Layer layer = addLayer(10, 10, 30, 20, 0xffff0000);

		topMenu(R.id.actionToggleVisibility);
		assertFalse(layer.getVisible());
		topMenu(R.id.actionToggleVisibility);
		assertTrue(layer.getVisible());
	}

	@Test
	public void layerDraggedUnderTheLayerMenuIsMovedByOneCommand() {
		Document doc = newDocument(100, 80);
		Layer layer = addLayer(10, 10, 30, 20, 0xffff0000);
		doc.setViewZoom(1);
		int steps = historySteps();

		// At zoom 1 the two drags add up to 20,10, moving 10,10 to 30,20; the preview already
		// shows x 30 after onDragEnd.
		editor.getToolchain().onDrag(15, 5);
		editor.getToolchain().onDrag(5, 5);
		editor.getToolchain().onDragEnd();
		assertEquals(30, layer.getX());
		// Concluding records the whole drag as one MoveToCommand step, not one per drag.
		conclude(true);

		assertEquals(30, layer.getX());
		assertEquals(20, layer.getY());
		assertEquals(steps + 1, historySteps());
		assertTrue(lastCommand() instanceof MoveToCommand);
	}

	@Test
	public void layerDraggedPastTheCanvasEdgeIsCommittedWhereThePreviewClampedIt() {
		Document doc = newDocument(100, 80);
		Layer layer = addLayer(10, 10, 30, 20, 0xffff0000);
		doc.setViewZoom(1);

		// 10 + 200 would put x at 210, but the preview holds it at 100, the canvas width;
		// concluding keeps that value and y stays 10.
		editor.getToolchain().onDrag(200, 0);
		editor.getToolchain().onDragEnd();
		assertEquals(100, layer.getX());
		conclude(true);

		assertEquals(100, layer.getX());
		assertEquals(10, layer.getY());
		assertTrue(lastCommand() instanceof MoveToCommand);
	}
}
