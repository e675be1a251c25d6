/*
 * Runs the draw, eraser, fill and erase-area tools against a new document, feeding DrawTool
 * synthetic touch strokes and waiting with until for the asynchronous results. Drawing with no
 * layer selected adds a canvas-sized layer. Drawing on a selected layer replaces it with an image
 * layer whose bitmap is read back pixel by pixel. Each test checks the class name of the newest
 * history command.
 */
package com.solvelin.TextureEditor.tools;

import android.graphics.Bitmap;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.solvelin.TextureEditor.R;
import com.solvelin.TextureEditor.documents.Document;
import com.solvelin.TextureEditor.documents.layers.ImageLayer;
import com.solvelin.TextureEditor.documents.layers.abstracts.Layer;
import com.solvelin.tengine.loadables.BitmapLoadable;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

public class PaintToolsTest extends ToolTestBase {

	@Test
	public void drawWithNoSelectionEndsInDrawCommandOnANewCanvasSizedLayer() throws Exception {
		Document doc = newDocument(200, 100);
		// A new document starts with no layer selected.
		assertEquals(null, doc.getSelectedLayer());
		documentMenu(R.id.actionDraw);
		until(() -> editor.getCurrentTool() instanceof DrawTool);
		stroke((DrawTool) editor.getCurrentTool(), 50, 50, 150, 50);
		ok();
		// The layer appears only once the command has run, so the test waits for a second layer.
		until(() -> doc.getLayers().size() == 2);

		assertEquals("DrawCommand", lastCommand(doc));
		assertEquals("[200x100:CL+IL200x100]", editor.getDocumentsDebug());
		assertSame(doc.getLayers().get(1), doc.getSelectedLayer());
	}

	@Test
	public void drawOnTheSelectedLayerWritesTheStrokeIntoItsPixels() throws Exception {
		Document doc = newDocument(200, 100);
		// Tapping the canvas centre, converted to view coordinates, selects the background layer
		// and opens the layer menu.
		editor.getCurrentTool().onTap(doc.getViewX_vv(100), doc.getViewY_vv(50));
		idle();
		Layer color = doc.getSelectedLayer();
		assertTrue(editor.getCurrentTool() instanceof LayerTool);
		topMenu(R.id.actionDraw);
		until(() -> editor.getCurrentTool() instanceof DrawTool);
		stroke((DrawTool) editor.getCurrentTool(), 20, 30, 180, 30);
		ok();
		// The draw replaces the colour layer with an image layer at the same index, so the test
		// waits for that type.
		until(() -> doc.getLayers().get(0) instanceof ImageLayer);

		assertEquals("DrawCommand", lastCommand(doc));
		assertNotSame(color, doc.getLayers().get(0));
		Bitmap[] loaded = new Bitmap[1];
		BitmapLoadable loader = ((ImageLayer) doc.getLayers().get(0)).getTexture().getBitmapLoader();
		// load hands the decoded bitmap to createFrom; createEmpty has nothing to do here.
		loader.load(new BitmapLoadable.Writer() {
			@Override
			public void createFrom(Bitmap bmp) {
				loaded[0] = bmp;
			}

			@Override
			public void createEmpty(int width, int height) {
			}
		});
		// x 100 on row 30 lies on the stroke from 20 to 180 and holds the drawn colour; row 90 is
		// far from it and stays fully transparent.
		assertEquals(0xffec407a, loaded[0].getPixel(100, 30));
		assertEquals(0, loaded[0].getPixel(100, 90));
	}

	@Test
	public void eraserRefusesWithAToastWhenSeveralLayersAndNoneSelected() throws Exception {
		Document doc = newDocument(100, 100);
		documentMenu(R.id.actionEmptyLayer);
		until(() -> doc.getLayers().size() == 2);
		doc.setSelectedLayer(null);
		idle();

		// With two layers and none selected the eraser refuses: it shows a toast and the document
		// tool stays current.
		EraserTool.getNewInfo().open(doc);
		idle();
		assertEquals(editor.getString(R.string.t_tool_Erase_empty_selection_toast), ShadowToast.getTextOfLatestToast());
		assertTrue(editor.getCurrentTool() instanceof DocumentTool);
	}

	@Test
	public void fillAndEraseAreaEndInFillCommands() throws Exception {
		Document doc = newDocument(60, 40);
		FillTool.getNewInfo().open(doc);
		until(() -> editor.getCurrentTool() instanceof FillTool);
		ok();
		// commands skips the opening step, so a size of 1 means the fill was recorded.
		until(() -> commands(doc).size() == 1);
		assertEquals("FillCommand", lastCommand(doc));

		topMenu(R.id.actionEraseArea);
		until(() -> editor.getCurrentTool() instanceof EraseAreaTool);
		ok();
		until(() -> commands(doc).size() == 2);
		assertEquals("FillCommand", lastCommand(doc));
	}

	/** Touches the tool from one canvas point to another, as Tool.onTouchEvent gets them from the view. */
	private void stroke(DrawTool tool, float x0, float y0, float x1, float y1) {
		Document doc = doc();
		long t = SystemClock.uptimeMillis();
		int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE,
			MotionEvent.ACTION_UP};
		for (int i = 0; i < actions.length; i++) {
			// f is 0, 1/3, 2/3, 1, 1 for the five events, so the UP lands on the end point.
			float f = Math.min(1f, i / 3f);
			// Events are 10 ms apart and carry view coordinates converted from the canvas points.
			MotionEvent me = MotionEvent.obtain(t, t + i * 10, actions[i], doc.getViewX_vv(x0 + (x1 - x0) * f),
				doc.getViewY_vv(y0 + (y1 - y0) * f), 0);
			tool.onTouchEvent(me);
			// recycle returns the event to the pool once the tool has consumed it.
			me.recycle();
		}
		idle();
	}
}
