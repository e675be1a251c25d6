/*
 * Checks how the editor starts and keeps its tabs. A document created from intent extras survives
 * activity recreation as the very same tab object. The drawer's just-draw item sizes a new
 * document to the display and selects the draw tool, and a tool named in the start intent opens
 * together with the document. Each test reads the outcome through the editor's document debug
 * string and its current tool.
 */
package com.solvelin.TextureEditor.activities.editor;

import android.content.Intent;

import com.solvelin.ImageEditor.activities.editor.IEEditorActivity;
import com.solvelin.TextureEditor.EditorTestBase;
import com.solvelin.TextureEditor.R;
import com.solvelin.TextureEditor.activities.app.TEApplicationTab;
import com.solvelin.TextureEditor.tools.DrawTool;
import com.solvelin.TextureEditor.tools.EmptyLayerTool;
import com.solvelin.TextureEditor.tools.StickersTool;
import com.solvelin.appsupport.helper.AH;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/** The editor's start actions, drawer actions and its tabs across recreation. */
public class TEEditorActivityTest extends EditorTestBase {

	@Test
	public void aTabAndItsLayersSurviveTheEditorsRecreation() {
		grantStorage();
		ActivityController<IEEditorActivity> controller = Robolectric.buildActivity(IEEditorActivity.class,
			new Intent(TEEditorActivity.ACTION_NEW).putExtra(TEEditorActivity.EXTRA_WIDTH, 50).putExtra(TEEditorActivity.EXTRA_HEIGHT, 20)).setup();
		editor = controller.get();
		idle();
		TEApplicationTab tab = editor.getSelectedTab();
		// Adding an empty layer gives two layers, so the kept state holds more than the start
		// intent alone would rebuild.
		EmptyLayerTool.getNewInfo().open(tab.getDocument());
		idle();
		assertEquals("[50x20:CL+CL]", editor.getDocumentsDebug());

		// The activity is rebuilt, so the test base's editor field has to be pointed at the new
		// instance.
		controller.recreate();
		idle();
		assertNotSame(editor, controller.get());
		editor = controller.get();
		// the start intent is not processed again: still one tab, the same one
		assertEquals("[50x20:CL+CL]", editor.getDocumentsDebug());
		assertSame(tab, editor.getSelectedTab());
		// The kept tab's document view must now belong to the new activity, not to the destroyed
		// one.
		assertSame(editor, tab.getDocumentView().getContext());
	}

	@Test
	public void drawerJustDrawWithNoTabMakesAScreenSizedDocumentWithTheDrawTool() {
		start(new Intent(Intent.ACTION_MAIN));
		editor.onDrawerItemSelected(R.id.action_drawer_just_draw);
		idle();

		// The expected document size is the display's width and height in pixels.
		int w = AH.getDefaultDisplayMetrics(editor).widthPixels, h = AH.getDefaultDisplayMetrics(editor).heightPixels;
		assertEquals("[" + w + "x" + h + ":CL]", editor.getDocumentsDebug());
		assertTrue(editor.getCurrentTool() instanceof DrawTool);
	}

	@Test
	public void newWithToolStickersOpensTheStickersTool() {
		start(new Intent(TEEditorActivity.ACTION_NEW).putExtra(TEEditorActivity.EXTRA_TOOL, "Stickers"));
		assertEquals(1, editor.getTabs().size());
		assertTrue(editor.getCurrentTool() instanceof StickersTool);
	}
}
