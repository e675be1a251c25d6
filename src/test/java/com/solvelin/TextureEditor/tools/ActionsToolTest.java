/*
 * Records a document's command history as a named action, stores it in the database and replays it
 * on a second document. The test adds an empty layer and a duplicate, then saves that history
 * through the actions tool's save dialog and checks the actions table. It then applies the action
 * twice to a new document and deletes one of the applied layers through the selection.
 */
package com.solvelin.TextureEditor.tools;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.database.Cursor;
import android.widget.EditText;

import com.solvelin.TextureEditor.R;
import com.solvelin.TextureEditor.commands.DeleteCommand;
import com.solvelin.TextureEditor.database.SQLoh;
import com.solvelin.TextureEditor.documents.Document;
import com.solvelin.TextureEditor.documents.layers.abstracts.Layer;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

public class ActionsToolTest extends ToolTestBase {

	@Test
	public void historySavedAsANamedActionIsAppliedTwiceToAnotherDocumentAndAddsItsOwnLayers() throws Exception {
		Document first = newDocument(50, 40);
		documentMenu(R.id.actionEmptyLayer);
		topMenu(R.id.actionDuplicate);
		until(() -> commands(first).size() == 2);
		assertEquals(Arrays.asList("AddLayerCommand", "DuplicateCommand"), commands(first));

		documentMenu(R.id.actionActions);
		assertTrue(editor.getCurrentTool() instanceof ActionsTool);
		clickBottom(editor.getString(R.string.t_tool_Actions_save));
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		findView(dialog.getWindow().getDecorView(), EditText.class).setText("Two steps");
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		// The first row of the actions table must carry the name typed into the dialog.
		try (Cursor c = editor.getDb().getReadableDatabase().query(SQLoh.Tbl.actions.name(), new String[]{"name"}, null,
			null, null, null, null)) {
			assertTrue(c.moveToFirst());
			assertEquals("Two steps", c.getString(0));
		}

		editor.onDrawerItemSelected(R.id.action_drawer_new);
		idle();
		// The drawer's new item asks first; confirming opens a second tab with a document of its
		// own.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		showSurface();
		Document second = doc();
		assertNotSame(first, second);
		documentMenu(R.id.actionActions);
		clickBottom("Two steps");
		until(() -> commands(second).size() == 2);
		documentMenu(R.id.actionActions);
		clickBottom("Two steps");
		// Each application appends both recorded commands, so two runs give four commands on the
		// second document.
		until(() -> commands(second).size() == 4);
		assertEquals(Arrays.asList("AddLayerCommand", "DuplicateCommand", "AddLayerCommand", "DuplicateCommand"), commands(second));

		// the layer selected is the one deleted: each applied layer has an id of its own
		Layer firstAdded = second.getLayers().get(1);
		second.setSelectedLayer(firstAdded);
		editor.getSelectedTab().executeUsync(new DeleteCommand());
		idle();
		// The second document starts with one layer and gains one per command, five in all;
		// deleting the layer at index 1 leaves four, and that exact object must be gone.
		assertEquals(4, second.getLayers().size());
		assertFalse(second.getLayers().contains(firstAdded));
	}
}
