/*
 * These Robolectric tests start the editor with different intents and check its documents through
 * getDocumentsDebug. They cover a launcher start followed by the drawer's New dialog, a shared
 * PNG, and an open request that carries a file path as text.
 */
package com.solvelin.TextureEditor;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.widget.EditText;

import com.solvelin.TextureEditor.activities.editor.TEEditorActivity;
import com.solvelin.TextureEditor.documents.Document;
import com.solvelin.TextureEditor.documents.layers.ColorLayer;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class EditorStartTest extends EditorTestBase {

	@Test
	public void launcherStartThenDrawerNewMakesOneColorDocument() {
		start(new Intent(Intent.ACTION_MAIN));
		// After a launcher start, no document is open.
		assertEquals("", editor.getDocumentsDebug());

		editor.onDrawerItemSelected(R.id.action_drawer_new);
		idle();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) dialog.findViewById(R.id.width)).setText("120");
		((EditText) dialog.findViewById(R.id.height)).setText("80");
		// Confirming the dialog creates a document sized by the two fields.
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();

		// One 120 by 80 document whose layer is tagged CL, the colour layer checked below.
		assertEquals("[120x80:CL]", editor.getDocumentsDebug());
		Document doc = editor.getSelectedTab().getDocument();
		assertTrue(doc.getLayers().get(0) instanceof ColorLayer);
	}

	@Test
	public void sendOfASmallPngOpensItAsOneImageLayer() throws Exception {
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("image/png");
		intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(writePng(40, 30, 0xff00ff00)));
		start(intent);
		// The shared PNG opens as one document with a single image layer of the file's own 40 by
		// 30 size.
		assertEquals("[40x30:IL40x30]", editor.getDocumentsDebug());
	}

	@Test
	public void openWithABarePathAsTextOpensThatFile() throws Exception {
		// The path is sent as plain EXTRA_TEXT rather than as a stream URI.
		start(new Intent(TEEditorActivity.ACTION_OPEN).putExtra(Intent.EXTRA_TEXT, writePng(30, 20, 0xffff0000).getAbsolutePath()));
		assertEquals("[30x20:IL30x20]", editor.getDocumentsDebug());
	}
}
