/*
 * Tests the sticker collection flow end to end. An activity is installed for the GET_BITMAP
 * action, and the editor starts with tool "StickerColl" on a 100x80 document. The single offered
 * app is picked from the chooser dialog and its request intent is checked. A 40x30 PNG is returned
 * as the result, and it must become a layer with TransformTool current.
 */
package com.zalvotec.appchooser;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;

import com.solvelin.TextureEditor.EditorTestBase;
import com.solvelin.TextureEditor.activities.editor.TEEditorActivity;
import com.solvelin.TextureEditor.tools.TransformTool;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import standin.Launcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class AppChooserTest extends EditorTestBase {

	/** The sticker collections: the one installed collection app is offered, started for a result, and its image becomes a layer */
	@Test
	public void theChosenCollectionAppIsStartedAndTheImageItReturnsBecomesALayer() throws Exception {
		ComponentName collection = new ComponentName("org.example.stickers", "org.example.stickers.PickActivity");
		installImageActivity(collection, "imageeditor.intent.action.GET_BITMAP");
		start(new Intent(TEEditorActivity.ACTION_NEW).putExtra(TEEditorActivity.EXTRA_WIDTH, 100)
			.putExtra(TEEditorActivity.EXTRA_HEIGHT, 80).putExtra(TEEditorActivity.EXTRA_TOOL, "StickerColl"));
		// Gives each SurfaceView its surface before idling, so documents get their GL context, as
		// Launcher.showSurfaces does for the launcher.
		Launcher.showSurfaces(editor.getWindow().getDecorView());
		idle();

		AlertDialog chooser = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(1, chooser.getListView().getCount());
		shadowOf(chooser).clickOnItem(0);
		ShadowActivity.IntentForResult request = shadowOf(editor).getNextStartedActivityForResult();
		assertEquals(collection, request.intent.getComponent());
		assertEquals("imageeditor.intent.action.GET_BITMAP", request.intent.getAction());

		// The result carries a file URI to a 40x30 green PNG, and the debug string then shows it
		// as a layer on the 100x80 document.
		shadowOf(editor).receiveResult(request.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(writePng(40, 30, 0xff00ff00))));
		idle();
		assertEquals("[100x80:CL+IL40x30]", editor.getDocumentsDebug());
		assertTrue(editor.getToolchain().getCurrentTool() instanceof TransformTool);
	}
}
