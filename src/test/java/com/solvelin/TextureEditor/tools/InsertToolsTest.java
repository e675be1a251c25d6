/*
 * Opens the text, shape, sticker and frames tools from the document menu of a new 300x200 document
 * and checks that each adds one layer through an AddLayerCommand. Tools appear asynchronously
 * after the menu click, so each test waits with until before touching the tool's views. The text
 * test also reopens its layer through the layer menu's Edit, where OK records an ApplyStateCommand
 * instead of another layer.
 */
package com.solvelin.TextureEditor.tools;

import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ListView;

import com.solvelin.TextureEditor.R;
import com.solvelin.TextureEditor.documents.Document;
import com.solvelin.TextureEditor.documents.layers.ImageLayer;
import com.solvelin.TextureEditor.documents.layers.ShapeLayer;
import com.solvelin.TextureEditor.documents.layers.TextLayer;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class InsertToolsTest extends ToolTestBase {

	@Test
	public void textTypedAndOkAddsATextLayerThatTheLayerMenuEditsLater() throws Exception {
		Document doc = newDocument(300, 200);
		documentMenu(R.id.actionText);
		until(() -> editor.getCurrentTool() instanceof TextTool);
		typedText().setText("Hello");
		ok();
		assertEquals("AddLayerCommand", lastCommand(doc));
		// Index 1 is the layer above the new document's background.
		TextLayer text = (TextLayer) doc.getLayers().get(1);
		assertEquals("Hello", text.getText());

		// After OK the editor is back in the layer menu, which is what makes actionEdit reachable.
		assertTrue(editor.getCurrentTool() instanceof LayerTool);
		topMenu(R.id.actionEdit);
		until(() -> editor.getCurrentTool() instanceof TextTool);
		typedText().setText("Hello world");
		ok();
		assertEquals("ApplyStateCommand", lastCommand(doc));
		assertEquals(2, doc.getLayers().size());
		assertEquals("Hello world", ((TextLayer) doc.getLayers().get(1)).getText());
	}

	@Test
	public void shapeOkAddsAShapeLayerOfTheChosenShape() throws Exception {
		Document doc = newDocument(300, 200);
		documentMenu(R.id.actionShape);
		until(() -> editor.getCurrentTool() instanceof ShapeTool);
		clickBottom(editor.getString(R.string.t_Shape));
		// The Shape button opens a spinner popup, and row 1 is expected to be the ellipse.
		ListView list = findView(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView(),
			ListView.class);
		list.performItemClick(null, 1, 1);
		idle();
		ok();
		assertEquals("AddLayerCommand", lastCommand(doc));
		assertEquals(ShapeLayer.Shape.ELLIPSE, ((ShapeLayer) doc.getLayers().get(1)).getShape());
	}

	@Test
	public void stickerTapAddsAnImageLayerAndOpensTransform() throws Exception {
		Document doc = newDocument(300, 200);
		documentMenu(R.id.actionStickers);
		until(() -> editor.getCurrentTool() instanceof StickersTool);
		HorizontalScrollView strip = findView(editor.getBottomContainer(), HorizontalScrollView.class);
		((ViewGroup) strip.getChildAt(0)).getChildAt(0).performClick();
		idle();
		assertEquals("AddLayerCommand", lastCommand(doc));
		assertTrue(doc.getLayers().get(1) instanceof ImageLayer);
		assertTrue(editor.getCurrentTool() instanceof TransformTool);
	}

	@Test
	public void framesOkAddsACanvasSizedFrameLayer() throws Exception {
		Document doc = newDocument(300, 200);
		documentMenu(R.id.actionFrames);
		until(() -> editor.getCurrentTool() instanceof FramesTool);
		ok();
		// The layer is added after OK returns, so the test waits for the count to reach 2 before
		// reading history.
		until(() -> doc.getLayers().size() == 2);
		assertEquals("AddLayerCommand", lastCommand(doc));
		assertEquals("[300x200:CL+IL300x200]", editor.getDocumentsDebug());
	}

	private EditText typedText() {
		// The newest EditText in the document view, searched depth first from the last child.
		return findView(editor.getSelectedTab().getDocumentView(), EditText.class);
	}
}
