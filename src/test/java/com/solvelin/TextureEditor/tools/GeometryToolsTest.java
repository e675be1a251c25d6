/*
 * Drives the geometry tools end to end through the editor's menus, bottom options and sliders,
 * then checks layer positions and sizes, canvas size, history step count and the last command.
 * Most tests start from documentWithLayer, whose 40x30 layer at 10,10 is selected, so topMenu
 * reaches the layer menu. Each step goes through helpers that settle the main looper and the
 * document worker afterwards, so the asserts that follow see finished work. conclude(true) commits
 * the current tool and conclude(false) cancels it.
 */
package com.solvelin.TextureEditor.tools;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.solvelin.TextureEditor.R;
import com.solvelin.TextureEditor.commands.ApplyStateCommand;
import com.solvelin.TextureEditor.commands.SelectCommand;
import com.solvelin.TextureEditor.commands.TransformCommand;
import com.solvelin.TextureEditor.documents.Document;
import com.solvelin.TextureEditor.documents.layers.abstracts.Layer;
import com.solvelin.tengine.context.TContext;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Select, crop, auto-crop, transform and its modes, align, layer properties and zoom, opened as the menus do. */
public class GeometryToolsTest extends LayerToolsTestBase {

	/** A 100x80 document with a 40x30 layer at 10,10, selected under the layer menu, viewed at zoom 1 */
	private Layer documentWithLayer() {
		newDocument(100, 80);
		Layer layer = addLayer(10, 10, 40, 30, 0xffff0000);
		doc().setViewZoom(1);
		return layer;
	}

	/**
	 * Turns a string resource into the title that clickOption and slide look up as a view's
	 * content description.
	 */
	private String s(int res) {
		return editor.getString(res);
	}

	/**
	 * The last entry of the layer list, where added, separated and transformed layers land in
	 * these tests.
	 */
	private Layer top() {
		return doc().getLayers().get(doc().getLayers().size() - 1);
	}

	@Test
	public void selectDeletesTheSelectedAreaOfTheLayer() {
		documentWithLayer();
		topMenu(R.id.actionSelect);
		assertTrue(current() instanceof SelectTool);

		// Concluding straight away applies the select tool's default action, which records one
		// SelectCommand step.
		conclude(true);

		assertEquals("[100x80:CL+IL40x30]", editor.getDocumentsDebug()); // rasterized to be erased
		assertTrue(lastCommand() instanceof SelectCommand);
	}

	@Test
	public void selectSeparatesOrDuplicatesTheSelectionIntoANewLayer() {
		documentWithLayer();
		topMenu(R.id.actionSelect);
		clickOption(s(R.string.t_Separate));
		clickOption(s(R.string.t_Position));
		// The layer spans x 10..50; moving its right edge leaves the separated part at 10..30, so
		// the new layer keeps x 10.
		slide(s(R.string.t_Right), 20); // right edge -20: 20 wide
		conclude(true);

		assertEquals("[100x80:CL+IL40x30+IL20x30]", editor.getDocumentsDebug());
		assertEquals(10, top().getX());
		assertSame(top(), doc().getSelectedLayer());
		assertTrue(lastCommand() instanceof SelectCommand);

		// Separate left the new layer selected, so the layer menu opens select on it and Duplicate
		// copies another 20x30 part.
		topMenu(R.id.actionSelect);
		clickOption(s(R.string.t_Duplicate));
		conclude(true);
		assertEquals("[100x80:CL+IL40x30+IL20x30+IL20x30]", editor.getDocumentsDebug());
	}

	@Test
	public void cropWithNoLayerSelectedCropsTheCanvas() {
		Document doc = newDocument(100, 80);
		// A new document has no layer selected, so crop from the document menu acts on the canvas
		// itself.
		documentMenu(R.id.actionCrop);
		assertTrue(current() instanceof CropTool);
		clickOption(s(R.string.t_Position));
		slide(s(R.string.t_Right), 60); // right edge -40
		slide(s(R.string.t_Bottom), 50); // bottom edge -30
		conclude(true);

		assertEquals(60, doc.getCanvasWidth());
		assertEquals(50, doc.getCanvasHeight());
		assertTrue(lastCommand() instanceof SelectCommand);
	}

	@Test
	public void autoCropShrinksTheCanvasToTheUnionOfTheLayers() {
		Document doc = newDocument(100, 80);
		// Selecting the background and deleting it leaves only a and b, so the crop union is
		// theirs alone.
		doc.setSelectedLayer(doc.getLayers().get(0));
		settle();
		topMenu(R.id.actionDelete);
		Layer a = addLayer(10, 10, 30, 20, 0xffff0000);
		Layer b = addLayer(50, 40, 30, 20, 0xff00ff00);
		conclude(true); // leaves the layer menu: nothing selected

		documentMenu(R.id.actionAutoCrop);

		// a spans 10..40 by 10..30 and b spans 50..80 by 40..60; their union is 10..80 by 10..60,
		// giving 70x50, and each layer shifts by -10,-10 (a to x 0, b to 40,30).
		assertEquals(70, doc.getCanvasWidth());
		assertEquals(50, doc.getCanvasHeight());
		assertEquals(0, a.getX());
		assertEquals(40, b.getX());
		assertEquals(30, b.getY());
	}

	@Test
	public void transformMovesTheLayerByTheDrag() {
		documentWithLayer();
		topMenu(R.id.actionTransform);
		assertTrue(current() instanceof TransformTool);
		// At zoom 1 a drag of 20,10 moves the layer from 10,10 to 30,20 without resizing it.
		editor.getToolchain().onDrag(20, 10);
		settle();
		conclude(true);

		assertTrue(lastCommand() instanceof TransformCommand);
		assertEquals(30, top().getX());
		assertEquals(20, top().getY());
		assertEquals(40, top().getWidth());
	}

	@Test
	public void transformLeftAsItWasAddsNoStep() {
		Layer layer = documentWithLayer();
		int steps = historySteps();
		topMenu(R.id.actionTransform);
		// Concluding an unchanged transform must neither push a step nor replace the layer object.
		conclude(true);

		assertEquals(steps, historySteps());
		assertSame(layer, top());
	}

	@Test
	public void resizeScalesTheLayerKeepingItsAspect() {
		documentWithLayer();
		topMenu(R.id.actionResize);
		clickOption(s(R.string.t_Resize));
		clickOption(s(R.string.t_Size));
		// The width doubles from 40 to 80, and keeping the 40:30 aspect makes the height 60.
		slide(s(R.string.t_Size) + " x", 160); // -80 + 160: 80 wide
		conclude(true);

		assertTrue(lastCommand() instanceof TransformCommand);
		assertEquals(80, top().getWidth());
		assertEquals(60, top().getHeight());
	}

	@Test
	public void rotateTurnsTheLayerAQuarterSwappingItsSides() {
		documentWithLayer();
		topMenu(R.id.actionRotate);
		// Concluding at once applies a quarter turn, so 40x30 becomes 30x40.
		conclude(true);

		assertTrue(lastCommand() instanceof TransformCommand);
		assertEquals(30, top().getWidth());
		assertEquals(40, top().getHeight());
	}

	@Test
	public void flipMirrorsTheLayerInPlace() {
		Layer layer = documentWithLayer();
		topMenu(R.id.actionFlip);
		conclude(true);

		assertTrue(lastCommand() instanceof TransformCommand);
		// Flipping replaces the layer with a new object but keeps its place and size.
		assertTrue(top() != layer);
		assertEquals(10, top().getX());
		assertEquals(40, top().getWidth());
		assertEquals(30, top().getHeight());
	}

	@Test
	public void alignLeftMovesTheLayerToTheLeftEdge() {
		Layer layer = documentWithLayer();
		topMenu(R.id.actionAlign);
		clickOption(s(R.string.t_align_hor_left));
		conclude(true);

		assertEquals(0, layer.getX());
		// Only x moves; y stays at 10.
		assertEquals(10, layer.getY());
		assertTrue(lastCommand() instanceof ApplyStateCommand);
	}

	@Test
	public void alignDragAddsUpFractionsOfAPixel() {
		Layer layer = documentWithLayer();
		topMenu(R.id.actionAlign);
		// Ten half-pixel drags sum to 5, so x goes from 10 to 15; dropping each fraction would
		// leave it at 10.
		for (int i = 0; i < 10; i++)
			editor.getToolchain().onDrag(0.5f, 0);
		conclude(true);

		assertEquals(15, layer.getX());
	}

	@Test
	public void layerPropertiesApplyOpacityAndBlendAsOneStep() {
		Layer layer = documentWithLayer();
		int steps = historySteps();
		topMenu(R.id.actionProperties);
		clickOption(s(R.string.t_Overlay));
		// MULTIPLY is picked by its ordinal, used as the row position in the blend popup.
		pick(LayerPropertiesTool.BlendOperation.MULTIPLY.ordinal());
		clickOption(s(R.string.t_Opacity));
		// Progress 500 gives opacity 0.5, as 200 gives 0.2 in the cancel test.
		slide(s(R.string.t_Opacity), 500);
		conclude(true);

		assertEquals(0.5f, layer.getOpacity(), 0.01f);
		assertEquals(TContext.BlendMode.MULTIPLY, layer.getBlendMode());
		// Opacity and blend mode together push a single ApplyStateCommand step.
		assertEquals(steps + 1, historySteps());
		assertTrue(lastCommand() instanceof ApplyStateCommand);
	}

	@Test
	public void layerPropertiesCancelRestoresTheLayer() {
		Layer layer = documentWithLayer();
		int steps = historySteps();
		topMenu(R.id.actionProperties);
		clickOption(s(R.string.t_Opacity));
		slide(s(R.string.t_Opacity), 200);
		// The slider already previews the opacity on the layer before anything is committed.
		assertEquals(0.2f, layer.getOpacity(), 0.01f);
		conclude(false);

		// Cancelling puts the opacity back to 1 and leaves history as it was.
		assertEquals(1f, layer.getOpacity(), 0.01f);
		assertEquals(steps, historySteps());
	}

	@Test
	public void zoomSliderStartsAtTheCurrentZoomAndCancelRestoresIt() {
		Document doc = newDocument(100, 80);
		doc.setViewZoom(2);
		documentMenu(R.id.actionZoom);
		clickOption(s(R.string.t_Zoom_slider));
		View icon = find(editor.getBottomContainer(), s(R.string.t_Zoom_slider));
		ViewGroup row = (ViewGroup) icon.getParent();
		// The label is the last child of the slider's row and shows the zoom of 2 as a percentage.
		assertEquals("200%", ((TextView) row.getChildAt(row.getChildCount() - 1)).getText().toString());

		slide(s(R.string.t_Zoom_slider), 500);
		// Progress 500 sets a view zoom of about 8, undone by the cancel below.
		assertEquals(8f, doc.getViewZoomX(), 0.1f);
		conclude(false);

		assertEquals(2f, doc.getViewZoomX(), 0.001f);
	}

	/** Picks an entry of the spinner popup shown last */
	private void pick(int position) {
		// Robolectric's shadow application keeps the latest popup window; the spinner's rows are
		// the ListView inside it.
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		ListView list = findView(popup.getContentView(), ListView.class);
		// Clicks the row with its adapter id, as a touch on that row would; settle then lets the
		// choice reach the worker.
		list.performItemClick(null, position, list.getAdapter().getItemId(position));
		settle();
	}
}
